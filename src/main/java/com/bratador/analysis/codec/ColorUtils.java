package com.bratador.analysis.codec;

import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

public class ColorUtils {

    /**
     * jcodec's transform between the two spaces, or null when it has none.
     */
    public static FrameConverter getConverter(ColorSpace from, ColorSpace to) {
        final Transform transform = ColorUtil.getTransform(from.toJcodec(), to.toJcodec());
        if (transform == null) {
            return null;
        }
        return new FrameConverter() {
            @Override
            public void convert(YuvFrame source, YuvFrame target) {
                transform.transform(source, target);
            }
        };
    }
}
