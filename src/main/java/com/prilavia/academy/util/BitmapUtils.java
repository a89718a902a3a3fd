package com.prilavia.academy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.support.annotation.IntRange;
import android.support.annotation.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩、保存（生成缩略图）
 */

public class BitmapUtils
{
	/**
	 * 等比缩放后居中裁剪为指定宽高
	 * @param hasAlpha 为 true 时使用 ARGB_8888，否则使用 RGB_565
	 * @param recycleSource 是否回收原图
	 */
	public static Bitmap centerCrop(Bitmap bitmap, @Size(min = 1L) int width, @Size(min = 1L) int height,
			boolean hasAlpha, boolean recycleSource) {
		// When the size already matches, the same bitmap is returned untouched and hasAlpha and
		// recycleSource are ignored.
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		if (srcWidth != width || srcHeight != height) {
			Bitmap target;
			if (hasAlpha) {
				target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} else {
				target = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			}
			// 取较大的缩放比例，保证铺满目标区域
			float scale = (float) width / srcWidth;
			float scaleY = (float) height / srcHeight;
			// The larger ratio makes the scaled image cover the target. Example: 400x200 into
			// 100x100 gives 0.25 and 0.5, so 0.5 is used and the scaled image is 200x100.
			if (!(scale > scaleY)) {
				scale = scaleY;
			}
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
			// createBitmap can return the source itself, so recycling it then would destroy the
			// image still to be drawn.
			if (recycleSource && scaled != bitmap) {
				bitmap.recycle();
			}
			Canvas canvas = new Canvas(target);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// Negative offsets cut the overflow evenly from both sides. For 200x100 into 100x100
			// the image is drawn at x = -50, y = 0.
			canvas.drawBitmap(scaled, -(scaled.getWidth() - width) / 2, -(scaled.getHeight() - height) / 2, paint);
			// When scale is 1, scaled can be the source, and the source is then recycled here only
			// when recycleSource is true.
			if (scaled != bitmap || recycleSource) {
				scaled.recycle();
			}
			bitmap = target;
		}
		return bitmap;
	}

	/**
	 * @param fileName 文件名，按原样作为保存的文件名
	 * @return 保存后的文件绝对路径
	 */
	public static String saveBitmap(Bitmap bitmap, String dir, String fileName,
			@IntRange(from = 0L, to = 100L) int jpgCompressLevel,boolean isPng) {
		// The mkdirs result is not checked. An existing file of the same name is deleted first.
		File f = new File(dir);
		f.mkdirs();
		File mfile = new File(f, fileName);
		if (mfile.exists()) {
			mfile.delete();
		}
		java.io.FileOutputStream fOut = null;
		try {
			fOut = new java.io.FileOutputStream(mfile);
			// The level is clamped to 0..100. PNG output always passes 100.
			if (jpgCompressLevel > 100)
				jpgCompressLevel = 100;
			if (jpgCompressLevel < 0)
				jpgCompressLevel = 0;

			if (isPng)
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			else
				bitmap.compress(Bitmap.CompressFormat.JPEG, jpgCompressLevel, fOut);
		} catch (Exception ex) {
			// Failures are only logged, and the path is returned even when nothing was written.
			ex.printStackTrace();
		} finally {
			try {
				if (fOut != null) {
					fOut.flush();
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return mfile.getAbsolutePath();
	}

	/**
	 * 按采样解码图片，根据exif信息旋转后以jpg格式保存
	 */
	public static String saveRotatedBitmap(String imageUri, @Size(min = 0) int maxDecodeWidth,
										   @Size(min = 0) int maxDecodeHeight, String dir, String fileName,
										   @IntRange(from = 0L, to = 100L) int jpgCompressLevel, boolean multisDecodeBounds){
		// A file that is missing or cannot be decoded gives a null src; it is then left as it is,
		// and its own path is returned.
		Bitmap src = decodeSampled(imageUri, maxDecodeWidth,
				maxDecodeHeight, multisDecodeBounds);
		if (src == null) {
			return imageUri;
		}
		int rotate = readExifRotation(imageUri);
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);

		// Rotating by the EXIF angle makes the saved JPEG upright without relying on the
		// orientation tag.
		Bitmap bm = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		if(bm!=src){
			src.recycle();
		}

		String saveFile = saveBitmap(bm, dir, fileName, jpgCompressLevel, false);

		bm.recycle();

		return saveFile;
	}

	public static int readExifRotation(String path){
		try {
			ExifInterface exif = new ExifInterface(path);
			int rotate = 0;
			// A missing tag defaults to 1. Flipped and transposed orientations fall through to 0,
			// so only pure rotations are corrected.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
			}
			return rotate;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An unreadable file is treated as not rotated.
		return 0;
	}

	/**等比缩放压缩
         * 其中 requiredWidth 和 requiredHeight 这两个值不能均为小于等于 0，若有一个确定，则通过这一个（长或宽）来确定另一个
         * @param requiredWidth 要多宽(像素值)，如果小于等于0表示不考虑
         * @param requiredHeight 要多高(像素值)，如果小于等于0表示不考虑
         * @param multisDecodeBounds 若对实际的宽和高无要求，而只是需要一定比例的大小，则可设为 true，最后得到的图片可能要比要求的大。
         */
	public static Bitmap decodeSampled(String imageUri, @Size(min = 0) int requiredWidth, @Size(min = 0) int requiredHeight, boolean multisDecodeBounds) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// In the bounds-only pass decodeFile allocates no pixels and only fills outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageUri, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, requiredWidth,
				requiredHeight, multisDecodeBounds);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		// The second pass decodes at 1/inSampleSize of each side.
		return BitmapFactory.decodeFile(imageUri, options);
	}

	/*等比缩放压缩
       其中 requiredWidth 和 requiredHeight 这两个值不能均为小于等于 0，若有一个确定，则通过这一个（长或宽）来确定另一个
       @param requiredWidth 要多宽(像素值)，如果小于等于0表示不考虑
       @param requiredHeight 要多高(像素值)，如果小于等于0表示不考虑
       @param multisDecodeBounds 若对实际的宽和高无要求，而只是需要一定比例的大小，则可设为 true，最后得到的图片可能要比要求的大。
        */
	private static int calculateInSampleSize(BitmapFactory.Options options,
											 @Size(min = 0) int requiredWidth,
											 @Size(min = 0) int requiredHeight, boolean multisDecodeBounds) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// The result is always a power of 2. It stays 1 when both limits are 0 or less, or the
		// image already fits.
		int inSampleSize = 1;

		if (requiredWidth <= 0 || requiredHeight <= 0) {//没有限制大小，只有一个指定了边长
			if (requiredWidth > 0 && width > requiredWidth) {

				final int halfWidth = width / 2;

				// Calculate the largest inSampleSize value that is a power of 2
				// and keeps width larger than the requested width.
				while ((halfWidth / inSampleSize) > requiredWidth) {
					// Example: width 4000 and requiredWidth 1000 give halfWidth 2000, so the loop
					// stops at 2. The decoded width is 2000, which is still at least the
					// requirement.
					inSampleSize *= 2;
				}
			}else if(requiredHeight > 0 && height > requiredHeight) {

				final int halfHeight = height / 2;

				// Calculate the largest inSampleSize value that is a power of 2
				// and keeps height larger than the requested height.
				while ((halfHeight / inSampleSize) > requiredHeight) {
					inSampleSize *= 2;
				}
			}
		} else {
			// false keeps halving until both sides fit; true stops once either side fits. Example:
			// 4000x2000 with 1000x1000 gives 2 (2000x1000) with false, but 1 (4000x2000) with
			// true.
			if (!multisDecodeBounds) {
				if (width > requiredWidth || height > requiredHeight) {

					final int halfHeight = height / 2;
					final int halfWidth = width / 2;

					// 按2的幂增大，直到宽和高都不再超过要求
					while ((halfHeight / inSampleSize) > requiredHeight
							|| (halfWidth / inSampleSize) > requiredWidth) {
						inSampleSize *= 2;
					}
				}
			} else {
				if (width > requiredWidth && height > requiredHeight) {
					int halfHeight = height / 2;
					int halfWidth = width / 2;

					while (halfHeight / inSampleSize > requiredHeight
							&& halfWidth / inSampleSize > requiredWidth) {
						inSampleSize *= 2;
					}
				}
			}
		}

		return inSampleSize;
	}
}
