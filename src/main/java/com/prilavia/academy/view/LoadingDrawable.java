/*
 * Draws a spinner of twelve capsule-shaped marks arranged at 30° steps around the bounds' centre.
 * While the animator runs, the whole ring rotates in 30° jumps and each mark has its own fixed
 * fading alpha. When stopped, the marks up to progress/30 are drawn fully opaque and the rest dim,
 * so setProgress can show a step count. start() and stop() drive the animator that feeds progress.
 */
package com.prilavia.academy.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.LinearInterpolator;

public class LoadingDrawable extends Drawable implements Animatable {

    /**
     * Holds degrees while animating, always a multiple of 30. In the stopped state it is read as a
     * count of lit marks times 30.
     */
    private int progress = 0;
    private Path dotPath = new Path();
    private Paint dotPaint = new Paint();
    private ValueAnimator animator;

    public LoadingDrawable() {
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.parseColor("#AAAAAA"));
        initAnimator();
    }

    private void initAnimator() {
        // Sweeps 30 to 3600 over 10 s, repeating linearly, which is roughly ten turns per cycle,
        // or about one per second.
        animator = ValueAnimator.ofInt(30, 30 * 120);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Snaps down to a multiple of 30, so the spinner jumps between the twelve mark
                // positions; for example 47 becomes 30 and 95 becomes 90.
                progress = (value / 30) * 30;
                invalidateSelf();
            }
        });
        animator.setDuration(10000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    /**
     * Mainly meaningful while stopped; while running, the next animator update overwrites it.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator.isRunning()) {
            // cancel() freezes progress at its last snapped value, which the stopped branch of
            // draw() then reads.
            animator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        int width;
        int height;
        int size;
        if (isRunning()) {
            Rect rect = getBounds();
            width = rect.width();
            height = rect.height();
            canvas.save();
            canvas.rotate(progress, width / 2, height / 2);
            // Mark thickness is 1/20 of the width, at least 1 px. A 200 px width gives 10, so each
            // capsule spans x 140 to 200 at mid-height.
            size = Math.max(1, width / 20);
            for (int index = 0; index < 12; index++) {
                dotPath.reset();
                dotPath.addCircle(width - size, height / 2, size, Path.Direction.CW);
                dotPath.addRect(width - size * 5, height / 2 - size, width - size, height / 2 + size, Path.Direction.CW);
                dotPath.addCircle(width - size * 5, height / 2, size, Path.Direction.CW);
                // Alpha rises with the index so the marks form a fading trail; index 0 gets 85.
                dotPaint.setAlpha((index + 5) * 255 / 15);
                // Rotating before each draw spaces the twelve marks 30° apart, on top of the
                // progress rotation.
                canvas.rotate(30, width / 2, height / 2);
                canvas.drawPath(dotPath, dotPaint);
            }
            canvas.restore();
        } else {
            Rect rect = getBounds();
            width = rect.width();
            height = rect.height();
            canvas.save();
            // For example, progress 90 gives index 2, so marks 0 to 2 draw at 255 and the rest at
            // 70.
            int currentIndex = (progress / 30) - 1;
            size = Math.max(1, width / 20);
            for (int index = 0; index < 12; index++) {
                dotPath.reset();
                dotPath.addCircle(width - size, height / 2, size, Path.Direction.CW);
                dotPath.addRect(width - size * 5, height / 2 - size, width - size, height / 2 + size, Path.Direction.CW);
                dotPath.addCircle(width - size * 5, height / 2, size, Path.Direction.CW);
                if (index <= currentIndex) {
                    dotPaint.setAlpha(255);
                } else {
                    dotPaint.setAlpha(70);
                }
                canvas.rotate(30, width / 2, height / 2);
                canvas.drawPath(dotPath, dotPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Affects only the next draw, because both branches of draw() reset the paint's alpha per
        // mark.
        dotPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        dotPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
