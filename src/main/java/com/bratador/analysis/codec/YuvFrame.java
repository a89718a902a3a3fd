package com.bratador.analysis.codec;

import org.jcodec.common.model.Picture;

/**
 * A picture of planes of int samples (jcodec Picture). RGB frames have one plane of r, g, b
 * triples; YUV frames have Y, U and V planes.
 */
public class YuvFrame extends Picture {

    public YuvFrame(int width, int height, int[][] data, org.jcodec.common.model.ColorSpace color) {
        super(width, height, data, color);
    }

    public static YuvFrame create(int width, int height, ColorSpace colorSpace) {
        Picture picture = Picture.create(width, height, colorSpace.toJcodec());
        return new YuvFrame(picture.getWidth(), picture.getHeight(), picture.getData(), picture.getColor());
    }

    public int[] getPlane(int index) {
        return getPlaneData(index);
    }
}
