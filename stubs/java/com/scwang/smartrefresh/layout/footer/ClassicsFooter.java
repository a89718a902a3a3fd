/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * ClassicsFooter: a centered row of a spinner and a title that follows the load-more state
 * ("上拉加载更多", "释放立即加载", "正在加载...", "加载完成"/"加载失败"); a(float) sets the spinner
 * size in dp.
 */
package com.scwang.smartrefresh.layout.footer;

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

import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.a.k;

public class ClassicsFooter extends LinearLayout implements g {

    public static String REFRESH_FOOTER_PULLING = "上拉加载更多";
    public static String REFRESH_FOOTER_RELEASE = "释放立即加载";
    public static String REFRESH_FOOTER_LOADING = "正在加载...";
    public static String REFRESH_FOOTER_FINISH = "加载完成";
    public static String REFRESH_FOOTER_FAILED = "加载失败";

    protected TextView mTitleText;
    protected ImageView mProgressView;
    protected com.scwang.smartrefresh.layout.internal.a mProgressDrawable;
    protected j mKernel;
    protected int mBackgroundColor;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = dp(20);
        setPadding(0, padding, 0, padding);
        mProgressDrawable = new com.scwang.smartrefresh.layout.internal.a();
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
        mTitleText.setText(REFRESH_FOOTER_PULLING);
        addView(mTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Spinner size, in dp. */
    public ClassicsFooter a(float sizeDp) {
        LayoutParams params = (LayoutParams) mProgressView.getLayoutParams();
        params.width = dp(sizeDp);
        params.height = dp(sizeDp);
        mProgressView.setLayoutParams(params);
        return this;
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
                mKernel.b(colors[0]);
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
        mKernel.b(mBackgroundColor);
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
        // The load starts next: b(k, int, int).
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
        mTitleText.setText(success ? REFRESH_FOOTER_FINISH : REFRESH_FOOTER_FAILED);
        return 0;
    }

    @Override
    public void a(k refreshLayout, com.scwang.smartrefresh.layout.b.b oldState, com.scwang.smartrefresh.layout.b.b newState) {
        switch (newState) {
            case None:
            case PullUpToLoad:
                mTitleText.setText(REFRESH_FOOTER_PULLING);
                mProgressView.setVisibility(GONE);
                break;
            case ReleaseToLoad:
                mTitleText.setText(REFRESH_FOOTER_RELEASE);
                break;
            case Loading:
                mTitleText.setText(REFRESH_FOOTER_LOADING);
                mProgressView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }
}
