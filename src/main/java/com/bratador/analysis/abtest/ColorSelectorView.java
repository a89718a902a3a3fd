/*
 * A custom view that holds the colour as three floats: hue, saturation and value. onSizeChanged
 * splits the area into the square and the hue bar, and onDraw paints both from the current hue and
 * marks the current pick. Touches map positions back to HSV through pick. setColor and pick both
 * invalidate to trigger a redraw. Alpha is never stored, so every colour read back is opaque.
 */
package com.bratador.analysis.abtest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV colour picker: a saturation/value square with a hue bar at its right. Touching either picks
 * an opaque colour and reports it to the listener.
 */
public class ColorSelectorView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Records which part a gesture started in. It is set on down and kept until up, so dragging
     * out of the square keeps editing saturation and value with clamped values.
     */
    private static final int AREA_NONE = 0;
    private static final int AREA_SV = 1;
    private static final int AREA_HUE = 2;

    /**
     * hue runs from 0 to below 360, and sat and val from 0 to 1. All start at 0, so a new view
     * reports opaque black.
     */
    private float hue;
    private float sat;
    private float val;

    private OnColorChangedListener listener;

    private RectF svRect = new RectF();
    private RectF hueRect = new RectF();
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint trackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cached so that strokes, markers, gaps and default size can be given in dp.
     */
    private float density;
    private int touchArea = AREA_NONE;

    public ColorSelectorView(Context context) {
        this(context, null);
    }

    public ColorSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        trackerPaint.setStyle(Paint.Style.STROKE);
        trackerPaint.setStrokeWidth(2 * density);
        trackerPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{hue, sat, val});
    }

    /**
     * callback true also tells the listener, as a touch would.
     */
    public void setColor(int color, boolean callback) {
        float[] hsv = new float[3];
        // colorToHSV drops alpha, so a half-transparent red reads back as opaque red. A grey has
        // no hue, so the hue marker moves to the top.
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
        invalidate();
        if (callback && listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is 220 by 180 dp, which is 660 by 540 px at density 3. This is used unless
        // the parent imposes a size.
        int size = (int) (220 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize((int) (180 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bar is a tenth of the width but at least 24 dp. For example, with w=660 at density
        // 3, the bar is max(72, 66)=72 px and the gap is 24 px, so without padding the square ends
        // at 660-72-24=564.
        float hueWidth = Math.max(24 * density, w / 10f);
        float gap = 8 * density;
        // The square gets whatever width remains. On a very small view this can be zero or
        // negative, which onDraw checks.
        svRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight() - hueWidth - gap, h - getPaddingBottom());
        hueRect.set(svRect.right + gap, getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the square has a positive size.
        if (svRect.width() <= 0 || svRect.height() <= 0) {
            return;
        }
        // Saturation grows to the right, value falls downwards.
        int pureHue = Color.HSVToColor(new float[]{hue, 1f, 1f});
        // The square is drawn in two passes: a horizontal white-to-pure-hue fill, then a vertical
        // transparent-to-black fill on top of it.
        fillPaint.setShader(new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, pureHue, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, fillPaint);
        fillPaint.setShader(new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, fillPaint);

        // Hue runs from 0 at the top to 360 at the bottom.
        int[] hueColors = new int[7];
        // Seven stops at 0, 60 and so on up to 360 are spaced evenly because the positions are
        // null. Both ends are red, so the bar wraps cleanly.
        for (int i = 0; i < hueColors.length; i++) {
            hueColors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        fillPaint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hueColors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, fillPaint);
        fillPaint.setShader(null);

        // For example, sat 0.5 and val 0.25 on a 300 by 300 square at the origin put the marker at
        // (150, 225).
        float svX = svRect.left + sat * svRect.width();
        float svY = svRect.top + (1f - val) * svRect.height();
        canvas.drawCircle(svX, svY, 6 * density, trackerPaint);
        // Hue 180 puts the bar marker halfway down.
        float hueY = hueRect.top + hue / 360f * hueRect.height();
        canvas.drawRect(hueRect.left, hueY - 2 * density, hueRect.right, hueY + 2 * density, trackerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (svRect.contains(x, y)) {
                    touchArea = AREA_SV;
                } else if (hueRect.contains(x, y)) {
                    touchArea = AREA_HUE;
                } else {
                    touchArea = AREA_NONE;
                }
                // Down also picks, so a tap without movement sets the colour.
                pick(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                pick(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pick(x, y);
                touchArea = AREA_NONE;
                break;
            default:
                break;
        }
        // Returns true for every event, so this view keeps the whole gesture even when down lands
        // outside both areas.
        return true;
    }

    private void pick(float x, float y) {
        if (touchArea == AREA_SV) {
            // For example, x=75 on a square starting at 0 with width 300 gives sat 0.25.
            sat = clamp((x - svRect.left) / svRect.width());
            val = 1f - clamp((y - svRect.top) / svRect.height());
        } else if (touchArea == AREA_HUE) {
            hue = clamp((y - hueRect.top) / hueRect.height()) * 360f;
            // clamp allows 1.0, which would make hue 360. Capping just below keeps the hue inside
            // the range used by the marker and the square.
            if (hue >= 360f) {
                hue = 359.9f;
            }
        } else {
            return;
        }
        invalidate();
        // The listener fires on every move, not only on release.
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    private static float clamp(float value) {
        // Keeps the ratios within 0 to 1 for touches outside the rectangles.
        return Math.max(0f, Math.min(1f, value));
    }
}
