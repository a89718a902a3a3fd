/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * a.j is RefreshKernel: what a header or footer may ask of its layout. The header requests are
 * a(int), c(), a(boolean); the footer ones b(int), d(), b(boolean) (the shipped c.c reroutes a
 * wrapped view's footer requests to the header ones).
 */
package com.scwang.smartrefresh.layout.a;

import android.support.annotation.NonNull;

public interface j {
    /** The layout itself. */
    @NonNull
    k a();

    /** Paint this color behind the header while it shows (0 = none). */
    j a(int backgroundColor);

    /** Paint this color behind the footer while it shows (0 = none). */
    j b(int backgroundColor);

    /** Let the header take touches while refreshing. */
    j a(boolean request);

    /** Let the footer take touches while loading. */
    j b(boolean request);

    /** Measure the header again. */
    j c();

    /** Measure the footer again. */
    j d();
}
