package com.bratador.analysis.codec;

/**
 * Converts a frame into a target frame of another colour space or depth.
 */
public interface FrameConverter {

    void convert(YuvFrame source, YuvFrame target);
}
