// Stand-in for the NetEase NIM SDK (not the real one): a picture message's file. Nothing is
// uploaded, so the URLs stay null and the local path is what shows the picture.
package com.netease.nimlib.sdk.msg.attachment;

public class ImageAttachment implements MsgAttachment {
    private final String path;
    private final long size;
    private final int width;
    private final int height;

    public ImageAttachment(String path, long size, int width, int height) {
        this.path = path;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return null;
    }

    public String getThumbUrl() {
        return null;
    }
}
