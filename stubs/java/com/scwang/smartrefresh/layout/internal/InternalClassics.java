/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * InternalClassics: what ClassicsHeader and ClassicsFooter share, a centered row of a spinner and a
 * title that follows the state. The subclass gives the five texts (pulling, release, working,
 * finished, failed), the three states that show the first three, and which kernel call paints its
 * background (header a(int), footer b(int)).
 */
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.a.k;

public abstract class InternalClassics extends LinearLayout implements i {

    protected TextView mTitleText;
    protected ImageView mProgressView;
    protected a mProgressDrawable;
    protected j mKernel;
    protected int mBackgroundColor;

    private final String mTextPulling;
    private final String mTextRelease;
    private final String mTextWorking;
    private final String mTextFinish;
    private final String mTextFailed;
    private final com.scwang.smartrefresh.layout.b.b mStatePulling;
    private final com.scwang.smartrefresh.layout.b.b mStateRelease;
    private final com.scwang.smartrefresh.layout.b.b mStateWorking;

    protected InternalClassics(Context context, AttributeSet attrs,
                               String textPulling, String textRelease, String textWorking,
                               String textFinish, String textFailed,
                               com.scwang.smartrefresh.layout.b.b statePulling,
                               com.scwang.smartrefresh.layout.b.b stateRelease,
                               com.scwang.smartrefresh.layout.b.b stateWorking) {
        super(context, attrs);
        mTextPulling = textPulling;
        mTextRelease = textRelease;
        mTextWorking = textWorking;
        mTextFinish = textFinish;
        mTextFailed = textFailed;
        mStatePulling = statePulling;
        mStateRelease = stateRelease;
        mStateWorking = stateWorking;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = dp(20);
        setPadding(0, padding, 0, padding);
        mProgressDrawable = new a();
        mProgressDrawable.a(0xff666666);
        mProgressView = new ImageView(context);
        mProgressView.setImageDrawable(mProgressDrawable);
        mProgressView.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(dp(20), dp(20));
        iconParams.rightMargin = dp(10);
        addView(mProgressView, iconParams);
        mTitleText = new TextView(context);
        mTitleText.setTextColor(0xff666666);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleText.setText(mTextPulling);
        addView(mTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Asks the kernel to paint this color behind the view (header a(int), footer b(int)). */
    protected abstract void requestBackground(j kernel, int color);

    protected int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public com.scwang.smartrefresh.layout.b.c getSpinnerStyle() {
        return com.scwang.smartrefresh.layout.b.c.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            mBackgroundColor = colors[0];
            setBackgroundColor(colors[0]);
            if (mKernel != null) {
                requestBackground(mKernel, colors[0]);
            }
            // With one color the text is dark on white and white on anything else.
            int accent = colors.length > 1 ? colors[1]
                    : (colors[0] == Color.WHITE ? 0xff666666 : Color.WHITE);
            mTitleText.setTextColor(accent);
            mProgressDrawable.a(accent);
        }
    }

    @Override
    public void a(@NonNull j kernel, int height, int maxDragHeight) {
        mKernel = kernel;
        requestBackground(mKernel, mBackgroundColor);
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public void a(float percentX, int offsetX, int offsetMax) {
        // a() is false: the layout sends no horizontal drags.
    }

    @Override
    public void a(float percent, int offset, int height, int maxDragHeight) {
        // The title follows the state (a(k, old, new)), not each move.
    }

    @Override
    public void b(float percent, int offset, int height, int maxDragHeight) {
        // As above.
    }

    @Override
    public void a(k layout, int height, int maxDragHeight) {
        // The refresh (or load) starts next: b(k, int, int).
    }

    @Override
    public void b(@NonNull k layout, int height, int maxDragHeight) {
        mProgressView.setVisibility(VISIBLE);
        mProgressDrawable.start();
    }

    @Override
    public int a(@NonNull k layout, boolean success) {
        mProgressDrawable.stop();
        mProgressView.setVisibility(GONE);
        mTitleText.setText(success ? mTextFinish : mTextFailed);
        // Always 0 here, so the view hides at once; the real ClassicsHeader and ClassicsFooter
        // return their finish duration (500 ms unless changed), which keeps the finished or failed
        // text on screen for that long.
        return 0;
    }

    @Override
    public void a(k refreshLayout, com.scwang.smartrefresh.layout.b.b oldState, com.scwang.smartrefresh.layout.b.b newState) {
        if (newState == com.scwang.smartrefresh.layout.b.b.None || newState == mStatePulling) {
            mTitleText.setText(mTextPulling);
            mProgressView.setVisibility(GONE);
        } else if (newState == mStateRelease) {
            mTitleText.setText(mTextRelease);
        } else if (newState == mStateWorking) {
            mTitleText.setText(mTextWorking);
            mProgressView.setVisibility(VISIBLE);
        }
    }
}
