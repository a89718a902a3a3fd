/*
 * Glide transformation that center-crops the source to a width/height ratio, or keeps its full
 * size when the ratio is 0. It rounds the corners by drawing a rounded rectangle and then drawing
 * the source over it with SRC_IN. The requested output size is not used; the result is rescaled
 * only when targetWidth is positive. Radius and ratio make up the cache key, equality and hash.
 */
package com.prilavia.academy.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedCornersTransform extends BitmapTransformation {

    private static final String cacheKeyBase = RoundedCornersTransform.class.getName();
    private static final byte[] cacheKeyBytes = cacheKeyBase.getBytes(CHARSET);

    private float radius;
    /**
     * Width divided by height; 0 means keep the source's proportions.
     */
    private float aspectRatio;
    private int targetWidth;

    public RoundedCornersTransform(float radius) {
        this.radius = radius;
        aspectRatio = 0;
    }
    public RoundedCornersTransform(float radius,float aspectRatio) {
        this.radius = radius;
        this.aspectRatio = aspectRatio;
    }
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap target;
        if (aspectRatio==0){
            target = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        }else {
            float currentRatio = (float)width/height;
            // A source wider than the ratio keeps its height and loses width, so 400x200 with
            // ratio 1.0 gives 200x200; a taller source keeps its width, so 200x400 gives 200x200.
            if (currentRatio>aspectRatio){
                target = Bitmap.createBitmap((int)(height*aspectRatio),height, Bitmap.Config.ARGB_8888);
            }else {
                target = Bitmap.createBitmap(width,(int)(width/aspectRatio), Bitmap.Config.ARGB_8888);
            }
        }

        Canvas canvas = new Canvas(target);
        RectF rectF = new RectF(0, 0, target.getWidth(), target.getHeight());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Negative offsets center the source on the smaller target: for 400x200 into 200x200, x is
        // -(400-200)/2 = -100, trimming 100 pixels from each side.
        canvas.drawBitmap(source, -(width - target.getWidth())/2,-(height - target.getHeight())/2, paint);

        //如果设定了目標寬度，則縮放
        if (targetWidth>0){
            // Uniform scale that makes the width equal targetWidth; 200 wide with targetWidth 100
            // gives 0.5 and a 100x100 result.
            float factor = (float) targetWidth/target.getWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(factor,factor);
            Bitmap bitmap = Bitmap.createBitmap(target,0,0,target.getWidth(),target.getHeight(), matrix,true);
            if(bitmap!=target){
                target.recycle();
            }
            target = bitmap;
        }
        return target;
    }
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKeyBytes);
        // Raw 4-byte float encodings, so any change to radius or ratio yields a different key.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
        messageDigest.update(ByteBuffer.allocate(4).putFloat(aspectRatio).array());
    }
    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransform
                && ((RoundedCornersTransform) o).radius == radius
                && ((RoundedCornersTransform) o).aspectRatio == aspectRatio;
    }
    @Override
    public int hashCode() {
        return (cacheKeyBase+String.valueOf(radius)+String.valueOf(aspectRatio)).hashCode();
    }
}
