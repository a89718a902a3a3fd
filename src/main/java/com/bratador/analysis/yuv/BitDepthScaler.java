/*
 * Copies the luma plane and halves each chroma plane vertically by averaging pairs of rows. It
 * then shifts every sample of all three target planes by the difference between the two depths,
 * with no shift when they are equal. The shift loops run over the whole length of each target
 * array, not just the part that was filled.
 */
package com.bratador.analysis.yuv;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

public class BitDepthScaler implements Transform
{
  private int sourceDepth;
  private int targetDepth;

  public BitDepthScaler(int sourceDepth, int targetDepth)
  {
    this.sourceDepth = sourceDepth;
    this.targetDepth = targetDepth;
  }

  private void shiftRight(int[] plane, int bits) {
    for (int i = 0; i < plane.length; i++) {
      plane[i] >>= bits;
    }
  }

  /**
   * Writes width samples per output row for height/2 rows. Each is the rounded mean of a sample
   * and the one below it: 10 and 13 give (10+13+1)>>1 = 12. After each row the source offset skips
   * one more row, so pairs never overlap, and an odd last row is ignored.
   */
  private void averageChroma(int[] source, int[] target, int width, int height) {
    int offset = 0; int targetOffset = 0;
    for (int row = 0; row < height / 2; row++) {
      for (int col = 0; col < width; col++) {
        target[targetOffset] = (source[offset] + source[(offset + width)] + 1 >> 1);
        targetOffset++; offset++;
      }

      offset += width;
    }
  }

  private void shiftLeft(int[] plane, int bits) {
    for (int i = 0; i < plane.length; i++) {
      plane[i] <<= bits;
    }
  }

  @Override
  public void transform(Picture source, Picture target)
  {
    // Copies getWidth()*getHeight() luma samples, so the target's first plane must hold at least
    // that many.
    System.arraycopy(source.getPlaneData(0), 0, target.getPlaneData(0), 0, source.getWidth() * source.getHeight());

    averageChroma(source.getPlaneData(1), target.getPlaneData(1), source.getPlaneWidth(1), source.getPlaneHeight(1));

    averageChroma(source.getPlaneData(2), target.getPlaneData(2), source.getPlaneWidth(2), source.getPlaneHeight(2));
    if (this.sourceDepth > this.targetDepth) {
     shiftLeft(target.getPlaneData(0), this.sourceDepth - this.targetDepth);
      shiftLeft(target.getPlaneData(1), this.sourceDepth - this.targetDepth);
     shiftLeft(target.getPlaneData(2), this.sourceDepth - this.targetDepth); } else {
      if (this.targetDepth > this.sourceDepth) {
        shiftRight(target.getPlaneData(0), this.targetDepth - this.sourceDepth);
        shiftRight(target.getPlaneData(1), this.targetDepth - this.sourceDepth);
        shiftRight(target.getPlaneData(2), this.targetDepth - this.sourceDepth);
      }
    }
  }
}
