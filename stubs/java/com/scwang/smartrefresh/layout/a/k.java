/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * a.k is RefreshLayout, implemented by SmartRefreshLayout. Letters as the app calls them:
 * a(boolean) enable load more, b(boolean) enable refresh, b(int...) primary colors, d(boolean) nested
 * scroll, g() finish refresh, c(int) finish refresh after a delay, h() finish load more,
 * i() refreshing?, j() loading?, k() auto refresh, l() refresh enabled?, m() load more enabled?,
 * a(delayed, duration, dragRate) auto refresh, a(listener) set a listener.
 */
package com.scwang.smartrefresh.layout.a;

public interface k {
    k a(boolean enabled);

    k b(boolean enabled);

    k b(int... primaryColors);

    k d(boolean enabled);

    k g();

    k c(int delayed);

    k h();

    boolean i();

    boolean j();

    boolean k();

    boolean a(int delayed, int duration, float dragRate);

    boolean l();

    boolean m();

    k a(com.scwang.smartrefresh.layout.d.c listener);

    k a(com.scwang.smartrefresh.layout.d.a listener);

    k a(com.scwang.smartrefresh.layout.d.d listener);

    k a(com.scwang.smartrefresh.layout.d.b listener);
}
