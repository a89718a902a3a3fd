/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * c.a wraps the content view: the shipped boundary decider c.e (fed the touch event) says whether
 * it is at its top or bottom, and the shipped e.d, for a CoordinatorLayout, narrows that through
 * the AppBarLayout offset (a(boolean, boolean)).
 */
package com.scwang.smartrefresh.layout.c;

import android.view.MotionEvent;
import android.view.View;

import com.scwang.smartrefresh.layout.a.j;

public class a implements com.scwang.smartrefresh.layout.e.a {

    protected View a;
    protected e b = new e();
    protected boolean c = true;
    protected boolean d = true;

    public a(View content) {
        a = content;
    }

    public View a() {
        return a;
    }

    /** The touch the next boundary test looks at. */
    public void a(MotionEvent event) {
        b.a(event);
    }

    /** At the top: a pull down may refresh. */
    public boolean b() {
        return c && b.a(a);
    }

    /** At the bottom: a pull up may load more. */
    public boolean c() {
        return d && b.b(a);
    }

    public void a(j kernel) {
        com.scwang.smartrefresh.layout.e.d.a(a, kernel, this);
    }

    @Override
    public void a(boolean enableRefresh, boolean enableLoadMore) {
        c = enableRefresh;
        d = enableLoadMore;
    }
}
