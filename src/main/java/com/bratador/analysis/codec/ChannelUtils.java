package com.bratador.analysis.codec;

import org.jcodec.common.NIOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ChannelUtils {

    /**
     * Creates or truncates the file.
     */
    public static SeekableChannel openForWrite(File file) throws FileNotFoundException {
        return new SeekableChannel(new FileOutputStream(file).getChannel());
    }

    public static void close(SeekableChannel channel) {
        NIOUtils.closeQuietly(channel);
    }
}
