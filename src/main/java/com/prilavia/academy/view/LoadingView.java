package com.prilavia.academy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a LoadingDrawable spinner over the whole view; startLoading/stopLoading run and stop its
 * rotation.
 */
public class LoadingView extends View {

    private LoadingDrawable drawable;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawable = new LoadingDrawable();
        // The drawable's invalidateSelf redraws this view on every animation step.
        drawable.setCallback(this);
    }

    public void startLoading() {
        drawable.start();
    }

    public void stopLoading() {
        drawable.stop();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A square centred in the view, so the spokes keep their proportions.
        int size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        int left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        int top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        drawable.setBounds(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // LoadingDrawable draws from (0, 0) with the size of its bounds.
        canvas.translate(drawable.getBounds().left, drawable.getBounds().top);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }
}
