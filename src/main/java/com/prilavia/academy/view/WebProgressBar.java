/*
 * A ProgressBar split into a simulated phase, from 0 up to a ratio of 100, and a real phase
 * covering the rest, which fades the bar out as it nears 100. Durations and ratio come from styled
 * attributes, with the ratio falling back to 0.75 outside (0, 1).
 */
package com.prilavia.academy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.prilavia.academy.R;

public class WebProgressBar extends ProgressBar {

    private int simulateProgressTime; // 模拟进度条的时间
    private int realProgressTime; // 真实进度条的显示时间
    private int simulateMax; // 模拟进度的最大值(整数)
    private int realRange; // 真实进度的区间值(整数)

    public WebProgressBar(Context context) {
        this(context, null);
    }

    public WebProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WebProgressBar, defStyleAttr, 0);
        float ratio = array.getFloat(1, 0.75f);
        if (ratio >= 1.0f || ratio <= 0f) {
            ratio = 0.75f;
        }
        // Styleable index 2 is the simulated phase time, default 500. Index 0 is the real phase
        // time, default 400, and index 1 is the ratio.
        simulateProgressTime = array.getInt(2, 500);
        realProgressTime = array.getInt(0, 400);
        array.recycle();

        // With the default ratio, simulateMax is 75 and realRange 25.
        simulateMax = (int) (ratio * 100);
        realRange = 100 - simulateMax;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // At 100 or above the bar is invisible. Above simulateMax it fades linearly, so 90 gives 1
        // − 15/25 = 0.4. Exactly simulateMax leaves alpha unchanged.
        if (progress >= 100) {
            setAlpha(0f);
        } else if (progress > simulateMax) {
            setAlpha(1.0f - (float) (progress - simulateMax) / realRange);
        } else if (progress < simulateMax) {
            setAlpha(1f);
        }
    }

    /**
     * 设置模拟阶段的进度
     *
     * @param value 0f-1f
     */
    public void setSimulateProgress(float value) {
        // Maps 0 to 1 onto 0 to simulateMax; for example 0.5 gives 37.
        setProgress((int) (value * simulateMax));
    }

    /**
     * 设置真实阶段的进度
     *
     * @param value 0f-1f
     */
    public void setRealProgress(float value) {
        // Maps 0 to 1 onto simulateMax to 100; for example 0.6 gives 15 + 75 = 90.
        setProgress((int) (value * realRange) + simulateMax);
    }

    public int getSimulateProgressTime() {
        return simulateProgressTime;
    }

    public int getRealProgressTime() {
        return realProgressTime;
    }
}
