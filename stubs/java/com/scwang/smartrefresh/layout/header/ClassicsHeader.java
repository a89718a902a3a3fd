/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * ClassicsHeader: a centered row of a spinner and a title that follows the refresh state
 * ("下拉可以刷新", "释放立即刷新", "正在刷新...", "刷新完成"/"刷新失败"); the row is internal.InternalClassics.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

public class ClassicsHeader extends InternalClassics implements h {

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        // Unlike the real ClassicsHeader, this row has no arrow and no last-update time line, only
        // the spinner and the title.
        super(context, attrs, "下拉可以刷新", "释放立即刷新", "正在刷新...", "刷新完成", "刷新失败",
                com.scwang.smartrefresh.layout.b.b.PullDownToRefresh,
                com.scwang.smartrefresh.layout.b.b.ReleaseToRefresh,
                com.scwang.smartrefresh.layout.b.b.Refreshing);
    }

    @Override
    protected void requestBackground(j kernel, int color) {
        kernel.a(color);
    }
}
