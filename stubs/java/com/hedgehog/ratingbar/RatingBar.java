/*
 * Stand-in for the hedgehog RatingBar (com.hedgehog.ratingbar), not the real one.
 * Five stars in a row, filled up to the rating (halves drawn half filled); setStar sets the rating,
 * a tap on the n-th star sets it to n and tells the OnRatingChangeListener.
 */
package com.hedgehog.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RatingBar extends View {

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    /**
     * This stub always has five stars, whereas the real RatingBar reads its star count from the
     * starCount attribute.
     */
    private static final int STAR_COUNT = 5;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final float starSize;
    private final float starPadding;
    private float rating;
    private OnRatingChangeListener listener;

    public RatingBar(Context context) {
        this(context, null);
    }

    /**
     * In this stub, attrs only reach View, so star images, size, padding and clickable set in XML
     * are ignored, unlike in the real bar.
     */
    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        starSize = 24 * density;
        starPadding = 8 * density;
        fillPaint.setColor(0xffffb400);
        emptyPaint.setColor(0xffdddddd);
        setClickable(true);
    }

    public void setStar(float count) {
        rating = Math.max(0, Math.min(STAR_COUNT, count));
        invalidate();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (STAR_COUNT * starSize + (STAR_COUNT - 1) * starPadding) + getPaddingLeft() + getPaddingRight();
        int height = (int) starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = event.getX() - getPaddingLeft();
            int index = (int) (x / (starSize + starPadding));
            if (index >= 0 && index < STAR_COUNT) {
                setStar(index + 1);
                if (listener != null) {
                    listener.onRatingChange(index + 1);
                }
            }
        }
        return super.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        for (int n = 0; n < STAR_COUNT; n++) {
            float left = getPaddingLeft() + n * (starSize + starPadding);
            buildStar(left, top);
            canvas.drawPath(star, emptyPaint);
            // In this stub, any fraction fills that share of the star, for example a rating of 2.3
            // fills 30% of the third star; the real bar shows its half-star image for any
            // fraction.
            float fill = Math.max(0, Math.min(1, rating - n));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + starSize * fill, top + starSize);
                canvas.drawPath(star, fillPaint);
                canvas.restore();
            }
        }
    }

    /** A five-pointed star in the square at (left, top). */
    private void buildStar(float left, float top) {
        star.reset();
        float cx = left + starSize / 2;
        float cy = top + starSize / 2;
        float outer = starSize / 2;
        float inner = outer * 0.4f;
        for (int n = 0; n < 10; n++) {
            double angle = Math.PI / 5 * n - Math.PI / 2;
            float r = n % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (n == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
