package com.prilavia.academy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row of tab RadioButtons with a slider bar under the tab of the current page. The bar is as
 * wide as the tab's text and follows a ViewPager's drag: moveSlider(position, offset) puts it
 * offset of the way from tab position to tab position + 1.
 */
public class SliderRadioGroup extends RadioGroup {

    private Paint sliderPaint;
    private float sliderHeight;
    private float slideBottomMargin;
    private SliderGravity sliderGravity = SliderGravity.BOTTOM;
    private int position;
    private float positionOffset;

    public SliderRadioGroup(Context context) {
        this(context, null);
    }

    public SliderRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        sliderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sliderPaint.setColor(Color.parseColor("#FF6F32"));
        sliderHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    public void moveSlider(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    /**
     * Gap in px between the bar and the bottom edge.
     */
    public void setSlideBottomMagin(float slideBottomMargin) {
        this.slideBottomMargin = slideBottomMargin;
        invalidate();
    }

    public void setSliderGravity(SliderGravity sliderGravity) {
        this.sliderGravity = sliderGravity;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View current = getTab(position);
        if (current == null) {
            return;
        }
        float left = textLeft(current);
        float right = left + textWidth(current);
        View next = getTab(position + 1);
        if (next != null && positionOffset > 0) {
            float nextLeft = textLeft(next);
            float nextRight = nextLeft + textWidth(next);
            left += (nextLeft - left) * positionOffset;
            right += (nextRight - right) * positionOffset;
        }
        if (sliderGravity == SliderGravity.BOTTOM) {
            float bottom = getHeight() - slideBottomMargin;
            canvas.drawRect(left, bottom - sliderHeight, right, bottom, sliderPaint);
        }
    }

    /**
     * The index-th RadioButton child, skipping other children such as dividers.
     */
    private View getTab(int index) {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioButton) {
                if (count == index) {
                    return child;
                }
                count++;
            }
        }
        return null;
    }

    private float textWidth(View tab) {
        RadioButton button = (RadioButton) tab;
        float width = button.getPaint().measureText(button.getText().toString());
        return Math.min(width, tab.getWidth());
    }

    private float textLeft(View tab) {
        return tab.getLeft() + (tab.getWidth() - textWidth(tab)) / 2f;
    }

    public enum SliderGravity {
        BOTTOM
    }
}
