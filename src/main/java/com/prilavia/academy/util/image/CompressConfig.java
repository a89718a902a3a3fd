/*
 * Holds image compression settings: JPEG format, quality 90 on a 0 to 100 scale, and a scale
 * factor of 1.0. The getters return these values.
 */
package com.prilavia.academy.util.image;

import android.graphics.Bitmap;

/**
 * 图像压缩配置
 *
 */
public class CompressConfig {

    public static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.JPEG;

    private Bitmap.CompressFormat format = DEFAULT_FORMAT;   //默认照片格式
    private int quality = 90;           //默认质量 0~100
    private float scale = 1.0f;         //宽高比缩放

    public CompressConfig() {

    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public int getQuality() {
        return quality;
    }

    public float getScale() {
        return scale;
    }
}
