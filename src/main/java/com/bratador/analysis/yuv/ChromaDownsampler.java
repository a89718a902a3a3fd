/*
 * Scales sample values by the fixed-point factor 7168/8192 = 0.875. Luma becomes y*0.875+16, and
 * chroma is scaled around 128 with each 2x2 chroma block averaged into one output sample.
 * multiplier is a public static field, so a change to it applies to every instance.
 */
package com.bratador.analysis.yuv;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

public class ChromaDownsampler implements Transform
{
  public static int multiplier = 7168;

  // Rescales chroma and averages each 2x2 block into one sample.
  private void downsampleChroma(int[] source, int[] target, int width, int height) {
    int offset = 0; int targetOffset = 0;
    for (int row = 0; row < height >> 1; row++) {
      for (int col = 0; col < width; col += 2) {
        // Each of the four samples becomes ((c-128)*multiplier>>13)+128 before the rounded mean
        // (sum+2)>>2. With the default multiplier, a block of 255s maps to 111+128 = 239.
        target[targetOffset] = (((((source[offset] - 128) * multiplier >> 13) + 128 + ((source[(offset + 1)] - 128) * multiplier >> 13) + 128 + ((source[(offset + width)] - 128) * multiplier >> 13) + 128 + ((source[(offset + width + 1)] - 128) * multiplier >> 13) + 128 + 2) >> 2));
        targetOffset++; offset += 2;
      }

      offset += width;
    }
  }

  @Override
  public void transform(Picture source, Picture target)
  {
    int[] sourcePlane = source.getPlaneData(0);
    int[] targetPlane = target.getPlaneData(0);
    for (int i = 0; i < source.getPlaneWidth(0) * source.getPlaneHeight(0); i++) {
      // With the default multiplier, 0 maps to 16 and 255 maps to 223+16 = 239.
      targetPlane[i] = ((sourcePlane[i] * multiplier >> 13) + 16);
    }

    downsampleChroma(source.getPlaneData(1), target.getPlaneData(1), source.getPlaneWidth(1), source.getPlaneHeight(1));

    downsampleChroma(source.getPlaneData(2), target.getPlaneData(2), source.getPlaneWidth(2), source.getPlaneHeight(2));
  }
}
