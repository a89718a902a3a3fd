/*
 * Scroll view that shows a chosen view once the scroll offset reaches a set threshold and hides it
 * again above that threshold, for example a header that sticks after scrolling.
 */
package com.prilavia.academy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class MyFragmentScrollView extends ScrollView {

    private int visibleTop;
    private View visibleTopView;

    public MyFragmentScrollView(Context context) {
        super(context);
    }

    public MyFragmentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFragmentScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing until a threshold above 0 and a view are both set. With a threshold of 300, t =
     * 320 shows the view and t = 250 hides it.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (visibleTop > 0 && visibleTopView != null) {

            if (t >= visibleTop) {
                visibleTopView.setVisibility(VISIBLE);
            }
            if (t < visibleTop) {
                visibleTopView.setVisibility(GONE);
            }
        }
    }

    public void setVisibleTop(int top) {
        visibleTop = top;
    }

    public void setVisibleTopView(View v) {
        visibleTopView = v;
    }
}
