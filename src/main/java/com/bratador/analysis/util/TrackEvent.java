/*
 * Converts an Android bitmap into a jcodec RGB Picture by copying each pixel's three colour bytes
 * into the picture's first plane.
 */
package com.bratador.analysis.util;

import android.graphics.Bitmap;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

/**
 * Turns a screenshot into the RGB frame the video writer encodes.
 */
public class TrackEvent {

    /**
     * One plane of r, g, b samples (0-255) per pixel, row by row; alpha is dropped.
     */
    public static Picture encode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Picture frame = Picture.create(width, height, ColorSpace.RGB);
        int[] pixels = new int[width * height];
        // A stride of width packs the rows back to back, one ARGB int per pixel.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] rgb = frame.getPlaneData(0);
        int offset = 0;
        for (int pixel : pixels) {
            // Red is bits 16-23, green 8-15 and blue 0-7, so pixel 0xFF336699 writes 0x33, 0x66,
            // 0x99.
            rgb[offset++] = (pixel >> 16) & 0xff;
            rgb[offset++] = (pixel >> 8) & 0xff;
            rgb[offset++] = pixel & 0xff;
        }
        return frame;
    }
}
