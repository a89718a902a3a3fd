/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * internal.a is ProgressDrawable: twelve spokes turning while running (start/stop/isRunning);
 * a(int) sets their color. Draws in its bounds.
 */
package com.scwang.smartrefresh.layout.internal;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public class a extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final ValueAnimator mAnimator;
    protected int mRotate = 0;

    public a() {
        mPaint.setColor(0xffaaaaaa);
        mAnimator = ValueAnimator.ofInt(0, 360);
        mAnimator.setDuration(1000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.addUpdateListener(this);
    }

    /** Spoke color. */
    public void a(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // One step per spoke, as the spinner turns in 30 degree ticks.
        mRotate = ((Integer) animation.getAnimatedValue() / 30) * 30;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float r = size / 2f;
        float w = Math.max(1f, size / 11f);
        RectF spoke = new RectF(cx - w / 2f, cy - r, cx + w / 2f, cy - r / 2f);
        int alpha = mPaint.getAlpha();
        canvas.save();
        canvas.rotate(mRotate, cx, cy);
        for (int n = 0; n < 12; n++) {
            mPaint.setAlpha(alpha * (n + 5) / 17);
            canvas.drawRoundRect(spoke, w / 2f, w / 2f, mPaint);
            canvas.rotate(30, cx, cy);
        }
        canvas.restore();
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        if (mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }
}
