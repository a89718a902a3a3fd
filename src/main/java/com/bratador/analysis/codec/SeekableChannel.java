package com.bratador.analysis.codec;

import org.jcodec.common.FileChannelWrapper;

import java.io.FileNotFoundException;
import java.nio.channels.FileChannel;

/**
 * A file channel the MP4 muxer writes and seeks in.
 */
public class SeekableChannel extends FileChannelWrapper {

    SeekableChannel(FileChannel channel) throws FileNotFoundException {
        super(channel);
    }
}
