/*
 * Custom View that draws a bar chart with a labelled y axis of yDivisions+1 ticks and one bar per
 * value, laid out in label-sized slots along x. setData stores values and labels, rounds the y
 * maximum up to a multiple of yDivisions and rebuilds the y labels. onDraw recomputes all geometry
 * from the current view size on each pass. BarAnimation grows animatedValues from zero toward
 * values, and those are the heights onDraw draws. A tap selects the slot under the finger so that
 * bar's value is printed above it. init supplies placeholder data so the view can draw before
 * setData is called.
 */
package com.bratador.analysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class BarChart extends View{
    //y轴最大值
    private int yMax = 5;
    //y轴刻度线
    private int yDivisions = 5;
    private final int barSpacing = 1;


    private int ySegments;
    private int yStep;
    private int yRange;
    /**
     * The geometry fields are set only in onDraw. onTouchEvent reads xCount and xStep, so a touch
     * before the first draw sees zero slots and selects nothing.
     */
    private int xCount;
    private int xStep;
    private int xRange;


    /**
     * These run after the View constructor, so getContext() inside dpToPx is already available.
     */
    private int leftPadding = dpToPx(50);
    private int bottomPadding = dpToPx(20);
    private int topPadding = dpToPx(8);


    //坐标轴画笔
    private Paint axisPaint;
    //坐标字体颜色
    private Paint textPaint;
    //柱状图画笔颜色 bar的颜色
    private Paint barPaint;
    //x轴
    private String[] labels;
    //y轴
    private String[] yLabels;
    //值
    private int[] values;
    /**
     * These are the heights actually drawn. They are reset to zero whenever data is set, so bars
     * stay flat until the animation runs.
     */
    private double[] animatedValues;
    /**
     * A value of 1 marks the tapped slot. Because slot ranges are half-open and disjoint, at most
     * one entry is 1 after a tap.
     */
    private int[] selected;
    /**
     * When false, BarAnimation skips the intermediate frames and sets the final heights at once.
     */
    private boolean animating;
    private BarAnimation animation;
    private int animationDuration = 1000;

    public BarChart(Context context) {
        super(context);
        init();
    }
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 50 dp at density 2.75 gives 137.5 +
        // 0.5, truncated to 138.
        return (int) (dp * density + 0.5f);
    }

    private void init() {
        values = new int[]{1, 2, 3, 4, 5};
        labels = new String[]{SessionTracker.formatDate(System.currentTimeMillis())};
        int interval;
        // This is a ceiling division. With the defaults 5 and 5, interval is 1, yMax stays 5, and
        // the labels are "0 人" through "5 人".
        if (yMax % yDivisions == 0) {
            interval = yMax / yDivisions;
        } else {
            interval = (yMax / yDivisions) + 1;
        }
        yMax = yDivisions * interval;
        yLabels = new String[yDivisions + 1];
        for (int i = 0; i < yDivisions + 1; i++) {
            yLabels[i] = (i * interval) + " 人";
        }
        // The arrays are resized to match values, so a selection or height from earlier data
        // cannot carry over.
        selected = new int[values.length];
        animatedValues = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            selected[i] = 0;
            animatedValues[i] = 0;
        }
        animation = new BarAnimation();
        animation.setDuration(animationDuration);
        axisPaint = new Paint();
        textPaint = new Paint();
        barPaint = new Paint();
        axisPaint.setColor(Color.parseColor("#999999"));
        textPaint.setColor(Color.parseColor("#666666"));
    }

    /**
     * The flag only decides whether intermediate frames are scaled; startAnimation runs in either
     * case.
     */
    public void animate(boolean animating) {
        this.animating = animating;
        startAnimation(animation);
    }

    public void setData(int[] values, String[] labels) {
        // If either array is null or empty, both are replaced by the placeholders. This keeps
        // values and labels paired, so a real labels array with empty values is also discarded.
        if(values == null || values.length <= 0){
            values = new int[] {0, 2, 3, 4, 5};
            labels = new String[]{SessionTracker.formatDate(System.currentTimeMillis())};
        }
        if(labels == null || labels.length <= 0){
            values = new int[] {0, 2, 3, 4, 5};
            labels = new String[]{SessionTracker.formatDate(System.currentTimeMillis())};
        }
        this.values = values;
        this.labels = labels;

        // Sorting a copy leaves the caller's array, which becomes this.values, in its original
        // order.
        int[] temp = new int[values.length];
        for (int i = 0; i < values.length; i++){
            temp[i] = values[i];
        }
        sortAscending(temp);
        yMax = temp[temp.length-1];
        // An all-zero or negative maximum falls back to 5 so that interval never becomes zero.
        if(yMax <= 0){
            yMax = 5;
        }
        // Example: a maximum of 23 with 5 divisions gives 23/5 = 4, remainder 3, so interval is 5.
        // yMax becomes 25 and the ticks read 0, 5, …, 25.
        int interval = yMax / yDivisions ;
        if (yMax % yDivisions != 0) {
            interval ++;
        }
        yMax = yDivisions * interval;

        yLabels = new String[yDivisions + 1];

        for (int i = 0; i < yDivisions + 1; i++) {
            int labelint = i * interval;
            // Large ticks are scaled to the Chinese units of ten thousand and one hundred million.
            // For example, 25000 becomes "2.50 万人" and 150000000 becomes "1.50 亿人".
            if(labelint >= 10000){
                float flval = labelint / 10000.f;
                if(labelint >= 100000000){
                    flval = labelint / 100000000.f;
                    yLabels[i] = String.format("%.2f", flval) + " 亿人";
                }else{
                    yLabels[i] = String.format("%.2f", flval) + " 万人";
                }
            }else{
                yLabels[i] = (labelint)+" 人";
            }

        }
        selected = new int[values.length];
        animatedValues = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            selected[i] = 0;
            animatedValues[i] = 0;
        }
    }

    /**
     * Exchange sort in place, O(n²). It returns the same array it was given.
     */
    public int[] sortAscending(int[] m) {
        for (int i = 0; i < m.length - 1; i++) {
            for (int j = i + 1; j < m.length; j++) {
                if (m[i] > m[j]) {
                    int temp = m[i];
                    m[i] = m[j];
                    m[j] = temp;
                }
            }
        }
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth() - leftPadding;
        // The height here is the y of the x axis. The bottom padding below it holds the x labels.
        int height = getHeight() - bottomPadding;
        ySegments = yLabels.length-1;
        // Integer division leaves any remainder above the top tick. For example, height 400 minus
        // top padding 20 gives 380, so yStep is 76 and yRange is 380.
        yStep = (height - topPadding) / (ySegments);
        yRange = yStep * (ySegments);
        xCount = labels.length;
        // setData and init never leave labels empty, so xCount is at least one. Reusing topPadding
        // here leaves a small right margin.
        xStep = (width - topPadding) / xCount;
        xRange = xCount * xStep;
        canvas.drawLine(leftPadding, height, leftPadding + width, height, axisPaint);
        canvas.drawLine(leftPadding, 0, leftPadding, height, axisPaint);


        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < yLabels.length; i++) {
            int x = leftPadding/2;
            int y = height - (yStep * i);

            float tx = x-textPaint.measureText(yLabels[i])/2;
            Paint.FontMetrics fm = textPaint.getFontMetrics();

            float offsetY = fm.descent - fm.ascent ;
            // The baseline sits half the text height below the tick, minus the descent, which
            // centres the label vertically on its tick line.
            float ax =   y + offsetY/2 - fm.descent;
            canvas.drawText(yLabels[i], tx, ax, textPaint);

            canvas.drawLine(leftPadding - dpToPx(2), height - (yStep * i), leftPadding , height - (yStep * i), axisPaint);

            //隔行颜色改变
            if (i != 0 && i % 2 == 0) {
                Rect newRect = new Rect();
                newRect.left = leftPadding + 1;
                newRect.top = height - (yStep * i);
                newRect.right = leftPadding + width;
                newRect.bottom = height - (yStep * (i - 1));
                Paint p = new Paint();
                p.setColor(Color.parseColor("#f5f5f5"));
                canvas.drawRect(newRect, p);
            }

            //最后一个Y刻度处画顶线
            if (i == yLabels.length - 1) {
                Paint ps = new Paint();
                ps.setColor(Color.parseColor("#f0f0f0"));
                canvas.drawLine(leftPadding, height - (yStep * i), leftPadding + width, height - (yStep * i), ps);
            }
        }

        for (int i = 0; i < xCount; i++) {
            // With five or more slots, only labels at even indices (0, 2, 4…) are drawn to avoid
            // crowding. Tick marks are still drawn for every slot.
            if (xCount >=5){
                if((i + 1) % 2 == 1){
                    // The label is centred in slot i at leftPadding + xStep·(i+1) − xStep/2.
                    canvas.drawText(labels[i], leftPadding + (xStep * (i + 1)) - xStep/2,  bottomPadding+height - dpToPx(2), textPaint);
                }
            }else{
                canvas.drawText(labels[i], leftPadding + (xStep * (i + 1)) - xStep/2,  bottomPadding+height - dpToPx(2), textPaint);
            }
            canvas.drawLine(leftPadding + (xStep * i), height, leftPadding + (xStep * i), height+  + dpToPx(2), axisPaint);
            if(i == xCount-1){
                // Adds the closing tick at the right edge of the last slot.
                canvas.drawLine(leftPadding + (xStep * xCount), height, leftPadding + (xStep * xCount), height+  + dpToPx(2), axisPaint);
            }
       }

        if (animatedValues != null && animatedValues.length > 0) {
            for (int i = 0; i < animatedValues.length; i++) {
                double value = animatedValues[i];

                    barPaint.setAntiAlias(true);
                    barPaint.setStyle(Paint.Style.FILL);
                    barPaint.setTextSize(16);
                    barPaint.setColor(Color.parseColor("#008eb4"));

                    Rect newRect = new Rect();
                    // Each bar fills the middle half of its slot. With xStep 100, it spans from 25
                    // to 75 past the slot's left edge.
                    newRect.left = (int) (leftPadding + (xStep) * i + (xStep / 4));
                    // Height is proportional to value/yMax over yRange. For example, value 10 with
                    // yMax 25 and yRange 380 gives a bar 152 px tall.
                    newRect.top = (int) (height - yRange * (value/ yMax));
                    newRect.right = (int) (leftPadding + (xStep) * (i + 1) - (xStep / 4));
                    newRect.bottom = height ;
                    canvas.drawRect(newRect, barPaint);

                    // The selected bar's integer value is drawn, centred horizontally, with its
                    // baseline a sixth of yStep above the bar top.
                    if (selected[i] == 1) {

                        int tx = leftPadding + (xStep * (i + 1)) - xStep / 2;
                        int y = newRect.top - (yStep / 6);

                        float ax = tx - barPaint.measureText((int) value + "")/2;
                        Paint.FontMetrics fm = barPaint.getFontMetrics();
                        float offsetY = fm.descent - fm.ascent ;
                        float ay =   offsetY/2 - fm.descent + y;
                        canvas.drawText((int) value + "", ax, y, barPaint);
                    }

            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boolean needRefresh = false;
                for (int i = 0; i < xCount; i++) {
                    // Slots are half-open, so an x exactly on a boundary belongs to the right-hand
                    // slot. A tap outside every slot clears all selections but triggers no redraw,
                    // because needRefresh stays false.
                    if (x >= leftPadding + (xStep * i) && x < leftPadding + (xStep * (i + 1))) {
                        selected[i] = 1;
                        needRefresh = true;
                    } else {
                        selected[i] = 0;
                    }
                }
                if (needRefresh) {
                    // invalidate() must run on the UI thread; postInvalidate() schedules the
                    // redraw from any other thread.
                    if (Looper.getMainLooper() == Looper.myLooper())
                        //myLooper()方法获取当前线程的looper
                        invalidate();
                    else {
                        postInvalidate();
                    }
                }
                break;
                default: break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Each frame sets animatedValues to values scaled by interpolatedTime, so at 0.5 a value of 10
     * draws as 5. The last frame, or any frame with animating false, sets the exact values, then
     * invalidate triggers onDraw.
     */
    private class BarAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (interpolatedTime < 1.0f && animating) {
                for (int i = 0; i < animatedValues.length; i++)
                    animatedValues[i] = values[i] * interpolatedTime;
            } else {
                for (int i = 0; i < animatedValues.length; i++)
                    animatedValues[i] = values[i];
            }
            invalidate();
        }
    }

}
