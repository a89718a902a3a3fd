/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * e.a is the CoordinatorLayout callback of the shipped e.d: whether the content may refresh / load
 * more given its AppBarLayout's offset.
 */
package com.scwang.smartrefresh.layout.e;

public interface a {
    void a(boolean enableRefresh, boolean enableLoadMore);
}
