/*
 * Converts planar YUV into packed RGB, three ints per pixel in the target's first plane, with no
 * depth shift. U and V are read at the Y index, so each chroma plane needs one sample per target
 * pixel.
 */
package com.bratador.analysis.yuv;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

public class YuvPackedConverter implements Transform
{
  @Override
  public void transform(Picture source, Picture target)
  {
    int[] y = source.getPlaneData(0);
    int[] u = source.getPlaneData(1);
    int[] v = source.getPlaneData(2);
    int[] rgb = target.getPlaneData(0);
    int yuvOffset = 0; int rgbOffset = 0;
    for (int j = 0; j < target.getHeight(); j++) {
      for (int i = 0; i < target.getWidth(); i++) {
        YuvToRgbConverter.yuvToRgb(y[yuvOffset], u[yuvOffset], v[yuvOffset], rgb, rgbOffset);
        yuvOffset++; rgbOffset += 3;
      }
    }
  }
}
