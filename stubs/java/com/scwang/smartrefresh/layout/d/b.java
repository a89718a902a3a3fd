/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * d.b is OnMultiPurposeListener: the header and footer moves plus refresh, load more and state
 * changes. Set with SmartRefreshLayout.a(d.b); it is told in addition to the refresh/load listeners.
 */
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.h;

public interface b extends d, e {
    /** Header pulled by the finger: percent = offset / headerHeight. */
    void a(h header, float percent, int offset, int headerHeight, int extendHeight);

    /** Header let go past its height: the refresh starts. */
    void a(h header, int headerHeight, int extendHeight);

    /** Header moving back after the finger let go. */
    void b(h header, float percent, int offset, int headerHeight, int extendHeight);

    /** Header refresh started. */
    void b(h header, int headerHeight, int extendHeight);

    /** Refresh finished. */
    void a(h header, boolean success);

    void a(g footer, float percent, int offset, int footerHeight, int extendHeight);

    void a(g footer, int footerHeight, int extendHeight);

    void b(g footer, float percent, int offset, int footerHeight, int extendHeight);

    void b(g footer, int footerHeight, int extendHeight);

    void a(g footer, boolean success);
}
