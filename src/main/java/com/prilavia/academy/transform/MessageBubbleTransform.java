/*
 * Glide transformation that shapes an image like a chat bubble. The nine-patch background for the
 * style is stretched to the output size, then the center-cropped image is drawn with SRC_IN, so it
 * shows only where the bubble is opaque. Cache key, equality and hash depend only on the class
 * name and style, so Glide shares results between instances of the same style.
 */
package com.prilavia.academy.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.prilavia.academy.R;
import com.prilavia.academy.util.BitmapUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class MessageBubbleTransform extends BitmapTransformation {

    private static final String cacheKeyBase = MessageBubbleTransform.class.getName();
    private static final byte[] cacheKeyBytes = cacheKeyBase.getBytes(CHARSET);

    private Context context;
    private BubbleStyle style;
    /**
     * SRC_IN keeps source pixels only where the destination already has alpha, that is, inside the
     * drawn bubble.
     */
    Paint paint;

    public MessageBubbleTransform(Context context, BubbleStyle style) {
        this.context = context;
        this.style = style;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        Bitmap target = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Rect rect = new Rect(0, 0, outWidth, outHeight);
        Bitmap nbmp;
        if (style == BubbleStyle.SEND) {
            nbmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.message_item_send_bg);
        } else if (style == BubbleStyle.RECEIVE) {
            nbmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.message_item_receive_bg);
        } else {
            // With no matching style, which here can only be a null style, the image is returned
            // untouched.
            return source;
        }
        // Decoding a nine-patch resource keeps its chunk, which lets the background stretch to any
        // size without distorting its corners.
        NinePatch npch = new NinePatch(nbmp, nbmp.getNinePatchChunk(), null);
        npch.draw(canvas, rect);
        nbmp.recycle();
        Bitmap bitmap = BitmapUtils.centerCrop(source, outWidth, outHeight, true, false);
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // centerCrop may return the source itself, which Glide owns and must not be recycled here.
        if (bitmap != source) {
            bitmap.recycle();
        }
        return target;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKeyBytes);
        // The style name separates SEND and RECEIVE entries in the disk cache.
        messageDigest.update(style.toString().getBytes());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MessageBubbleTransform
                && ((MessageBubbleTransform) o).style == style;
    }

    @Override
    public int hashCode() {
        return (cacheKeyBase + style.toString()).hashCode();
    }


    //气泡样式枚举
    public enum BubbleStyle {
        SEND, RECEIVE
    }

}
