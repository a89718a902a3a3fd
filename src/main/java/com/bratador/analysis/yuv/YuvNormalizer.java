/*
 * Rescales samples by multiplier/2^shift. Luma first has 16 removed, while chroma is re-centred
 * from bias to offset and each chroma plane is halved vertically. The constructor turns the two
 * depths into shift, bias and offset. multiplier is public static and shared by all instances.
 */
package com.bratador.analysis.yuv;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

public class YuvNormalizer implements Transform
{
  public static int multiplier = 9362;

  private int shift;
  private int bias;
  private int offset;

  public YuvNormalizer(int sourceDepth, int targetDepth)
  {
    // Shift is 13 at equal depths and moves with the depth difference. A negative result is
    // rejected, which happens only when sourceDepth exceeds targetDepth by more than 13.
    shift = (13 + targetDepth) - sourceDepth;
    if (shift < 0) {
      throw new IllegalArgumentException("Maximum upshift allowed: " + (targetDepth + 13));
    }
    // bias is 128 scaled up by any positive target-minus-source difference, and offset by any
    // positive source-minus-target difference; at equal depths both are 128.
    bias = (128 << Math.max(targetDepth - sourceDepth, 0));
    offset = (128 << Math.max(sourceDepth - targetDepth, 0));
  }

  // Rescales chroma and averages each pair of rows into one.
  private void averageChroma(int[] source, int[] target, int width, int height) {
    int rowBytes = width;

    int sourceOffset = 0; int targetOffset = 0;
    for (int row = 0; row < height / 2; row++) {
      for (int col = 0; col < rowBytes; col++) {
        // At 8 to 8 bits, a chroma value of 240 gives (112*9362>>13)+128 = 127+128 = 255, and two
        // such rows average to 255.
        target[targetOffset] = (((((source[sourceOffset] - bias) * multiplier >> shift) + offset + ((source[(sourceOffset + rowBytes)] - bias) * multiplier >> shift) + offset) + 1) >> 1);
        targetOffset++; sourceOffset++;
      }
      sourceOffset += rowBytes;
    }
  }

  @Override
  public void transform(Picture source, Picture target)
  {
    int[] sourcePlane = source.getPlaneData(0);
    int[] targetPlane = target.getPlaneData(0);
    for (int i = 0; i < source.getPlaneWidth(0) * source.getPlaneHeight(0); i++) {
      // At 8 to 8 bits the shift is 13, so luma 235 gives 219*9362>>13 = 250 and luma 16 gives 0.
      targetPlane[i] = (sourcePlane[i] - 16) * multiplier >> shift;
    }

    averageChroma(source.getPlaneData(1), target.getPlaneData(1), source.getPlaneWidth(1), source.getPlaneHeight(1));

    averageChroma(source.getPlaneData(2), target.getPlaneData(2), source.getPlaneWidth(2), source.getPlaneHeight(2));
  }
}
