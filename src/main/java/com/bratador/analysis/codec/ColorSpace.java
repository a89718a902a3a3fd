package com.bratador.analysis.codec;

/**
 * Colour spaces of YuvFrame, one for each of org.jcodec.common.model.ColorSpace (same names).
 */
public enum ColorSpace {
    RGB, YUV420, YUV420J, YUV422, YUV422J, YUV444, YUV444J, YUV422_10, GREY, MONO, YUV444_10;

    org.jcodec.common.model.ColorSpace toJcodec() {
        return org.jcodec.common.model.ColorSpace.valueOf(name());
    }

    static ColorSpace fromJcodec(org.jcodec.common.model.ColorSpace colorSpace) {
        return valueOf(colorSpace.name());
    }
}
