/*
 * Pairs a file with the form field name it is uploaded under; the file's own name becomes the
 * filename of the part.
 */
package com.prilavia.academy.net;

import java.io.File;

/**
 * A file sent by HttpRequest.upload as one part of a multipart form, under the given field name.
 */
public class FileParam {

    private final File file;
    private final String name;

    public FileParam(File file, String name) {
        this.file = file;
        this.name = name;
    }

    /**
     * The path is not checked for an existing file here.
     */
    public FileParam(String path, String name) {
        this(new File(path), name);
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

}
