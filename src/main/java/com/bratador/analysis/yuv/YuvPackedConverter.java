package com.bratador.analysis.yuv;

import com.bratador.analysis.codec.FrameConverter;
import com.bratador.analysis.codec.YuvFrame;

public class YuvPackedConverter implements FrameConverter
{
  @Override
  public void convert(YuvFrame source, YuvFrame target)
  {
    int[] y = source.getPlane(0);
    int[] u = source.getPlane(1);
    int[] v = source.getPlane(2);
    int[] rgb = target.getPlane(0);
    int yuvOffset = 0; int rgbOffset = 0;
    // Chroma is read at the luma offset, so u and v must be full resolution. Output packs three
    // ints per pixel.
    for (int j = 0; j < target.getHeight(); j++) {
      for (int i = 0; i < target.getWidth(); i++) {
        YuvToRgbConverter.yuvToRgb(y[yuvOffset], u[yuvOffset], v[yuvOffset], rgb, rgbOffset);
        yuvOffset++; rgbOffset += 3;
      }
    }
  }
}
