package com.prilavia.academy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * One page of a photo browser: the image fitted on a black background, with "index/total" drawn
 * at the bottom centre once setPosition is called.
 */
public class PhotoBrowserView extends ImageView {

    private int position = -1;
    private int total;
    private Paint textPaint;

    public PhotoBrowserView(Context context) {
        this(context, null);
    }

    public PhotoBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setBackgroundColor(Color.BLACK);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /**
     * position is 0-based; the page shows position + 1 of total.
     */
    public void setPosition(int position, int total) {
        this.position = position;
        this.total = total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (position >= 0 && total > 0) {
            float bottomGap = textPaint.getTextSize() * 2;
            canvas.drawText((position + 1) + "/" + total, getWidth() / 2f, getHeight() - bottomGap, textPaint);
        }
    }
}
