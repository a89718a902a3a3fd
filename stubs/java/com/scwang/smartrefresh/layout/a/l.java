/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * a.l is ScrollBoundaryDecider: whether the content is at its top (a pull down may refresh) or at
 * its bottom (a pull up may load more).
 */
package com.scwang.smartrefresh.layout.a;

import android.view.View;

public interface l {
    boolean a(View content);

    boolean b(View content);
}
