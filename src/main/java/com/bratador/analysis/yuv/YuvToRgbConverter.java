/*
 * Converts planar YUV with one chroma sample per pixel into packed RGB, three ints per pixel in
 * the target's first plane. Each input sample is first scaled by a left shift and then a right
 * shift.
 */
package com.bratador.analysis.yuv;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

public class YuvToRgbConverter implements Transform
{
  private int rightShift;
  private int leftShift;

  public YuvToRgbConverter(int rightShift, int leftShift)
  {
    this.rightShift = rightShift;
    this.leftShift = leftShift;
  }

  private static int clamp(int value) {
    return value < 0 ? 0 : value > 255 ? 255 : value;
  }

  // Fixed-point YUV to RGB, writing three components at pixOffset.
  public static final void yuvToRgb(int y, int u, int v, int[] rgb, int pixOffset)
  {
    // The sums are in 8-bit fixed point: adding 128 and shifting right 8 rounds. y=16 with u=v=128
    // gives 0 in all three, and y=235 gives (219*298+128)>>8 = 255.
    y -= 16; u -= 128; v -= 128;

    rgb[(pixOffset + 0)] = clamp(y * 298 + u * 516 + 128 >> 8);
    rgb[(pixOffset + 1)] = clamp(y * 298 - u * 100 - v * 208 + 128 >> 8);
    rgb[(pixOffset + 2)] = clamp(y * 298 + v * 409 + 128 >> 8);
  }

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
        // The left shift runs before the right shift, so leftShift 0 and rightShift 2 map the
        // 10-bit value 1023 to 255.
        yuvToRgb(y[yuvOffset] << this.leftShift >> this.rightShift, u[yuvOffset] << this.leftShift >> this.rightShift, v[yuvOffset] << this.leftShift >> this.rightShift, rgb, rgbOffset);

        yuvOffset++; rgbOffset += 3;
      }
    }
  }
}
