/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * ClassicsFooter: a centered row of a spinner and a title that follows the load-more state
 * ("上拉加载更多", "释放立即加载", "正在加载...", "加载完成"/"加载失败"); the row is
 * internal.InternalClassics. a(float) sets the spinner size in dp.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

public class ClassicsFooter extends InternalClassics implements g {

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        // Unlike the real ClassicsFooter, no arrow is shown beside the title while the user pulls
        // up.
        super(context, attrs, "上拉加载更多", "释放立即加载", "正在加载...", "加载完成", "加载失败",
                com.scwang.smartrefresh.layout.b.b.PullUpToLoad,
                com.scwang.smartrefresh.layout.b.b.ReleaseToLoad,
                com.scwang.smartrefresh.layout.b.b.Loading);
    }

    @Override
    protected void requestBackground(j kernel, int color) {
        kernel.b(color);
    }

    /** Spinner size, in dp. */
    public ClassicsFooter a(float sizeDp) {
        LayoutParams params = (LayoutParams) mProgressView.getLayoutParams();
        params.width = dp(sizeDp);
        params.height = dp(sizeDp);
        mProgressView.setLayoutParams(params);
        return this;
    }
}
