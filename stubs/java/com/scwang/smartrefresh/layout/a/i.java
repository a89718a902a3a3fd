/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * a.i is RefreshInternal: what the layout calls on a header or footer. The names follow the app's
 * shipped wrapper c.d, which implements all of them.
 */
package com.scwang.smartrefresh.layout.a;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;

public interface i extends com.scwang.smartrefresh.layout.d.e {
    /** The view the layout adds and positions. */
    @NonNull
    View getView();

    /** How the view follows the drag: moved (Translate) or resized (Scale). */
    @NonNull
    com.scwang.smartrefresh.layout.b.c getSpinnerStyle();

    /** [0] background, [1] accent (text, icon). */
    void setPrimaryColors(@ColorInt int... colors);

    /** Called once the layout knows the height; maxDragHeight is the extra height a drag may reach. */
    void a(@NonNull j kernel, int height, int maxDragHeight);

    /** Whether a(float,int,int) horizontal drag reports are wanted. */
    boolean a();

    /** Horizontal drag report: fraction, offset, width. */
    void a(float percentX, int offsetX, int offsetMax);

    /** Pulled by the finger: percent = offset / height. */
    void a(float percent, int offset, int height, int maxDragHeight);

    /** Moving back after the finger let go. */
    void b(float percent, int offset, int height, int maxDragHeight);

    /** The finger let go past the height: the refresh (or load) is about to start. */
    void a(k layout, int height, int maxDragHeight);

    /** The refresh (or load) has started. */
    void b(@NonNull k layout, int height, int maxDragHeight);

    /** The refresh (or load) ended; returns how long (ms) to keep the view shown before it hides. */
    int a(@NonNull k layout, boolean success);
}
