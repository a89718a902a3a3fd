/*
 * RecyclerView that grows with its content up to an optional height limit. It measures against a
 * very large AT_MOST height, then clamps the measured height to maxHeight when a limit is set.
 */
package com.prilavia.academy.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class AdaptiveRecyclerView extends RecyclerView{
    
    /**
     * Zero or negative means no limit. This is the default until setMaxHeight stores a positive
     * value.
     */
    private int maxHeight;
    
    public AdaptiveRecyclerView(Context context) {
        super(context);
    }

    public AdaptiveRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptiveRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * The incoming heightMeasureSpec is never used, so the parent's height constraint does not
     * bound the content height. Only maxHeight does.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightMeasureSpec){
        // Set a large measureSpec (just under max pixel counts)
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, View.MeasureSpec.AT_MOST));
        int measuredHeight = getMeasuredHeight();
        // Example: with maxHeight 600, content measuring 900 is cut to 600, while content of 400
        // keeps 400.
        if (maxHeight > 0 && measuredHeight > maxHeight){
            // Force height to be exactly the max height
            setMeasuredDimension(getMeasuredWidth(), maxHeight);
        }
    }

    public void setMaxHeight(int height){
        this.maxHeight = height;
    }
}
