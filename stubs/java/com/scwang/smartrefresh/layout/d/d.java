/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * d.d is OnRefreshLoadMoreListener: b(k) on refresh (as d.c), a(k) on load more (as d.a).
 */
package com.scwang.smartrefresh.layout.d;

public interface d extends c, a {
}
