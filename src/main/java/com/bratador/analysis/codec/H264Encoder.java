package com.bratador.analysis.codec;

import java.nio.ByteBuffer;

/**
 * jcodec's baseline H.264 encoder: every frame becomes an IDR frame with its SPS/PPS in front.
 */
public class H264Encoder {

    private org.jcodec.codecs.h264.H264Encoder encoder = new org.jcodec.codecs.h264.H264Encoder();

    public ByteBuffer encodeFrame(YuvFrame frame, ByteBuffer out) {
        return encoder.encodeFrame(frame, out);
    }

    public ColorSpace[] getSupportedColorSpaces() {
        org.jcodec.common.model.ColorSpace[] spaces = encoder.getSupportedColorSpaces();
        ColorSpace[] result = new ColorSpace[spaces.length];
        for (int i = 0; i < spaces.length; i++) {
            result[i] = ColorSpace.fromJcodec(spaces[i]);
        }
        return result;
    }
}
