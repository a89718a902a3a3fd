package com.bratador.analysis.codec;

import java.io.File;
import java.io.IOException;

/**
 * Writes frames one by one into a video file; finish completes the file.
 */
public abstract class VideoFrameWriter {

    protected File file;

    public VideoFrameWriter(File file) throws IOException {
        this.file = file;
    }

    public void writeFrame(YuvFrame frame) throws IOException {
        encodeFrame(frame);
    }

    public abstract void encodeFrame(YuvFrame frame) throws IOException;

    public abstract void finish() throws IOException;
}
