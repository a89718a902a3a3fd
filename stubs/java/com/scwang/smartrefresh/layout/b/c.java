/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * b.c is SpinnerStyle: Translate moves the header/footer with the drag, Scale sizes it to the drag.
 */
package com.scwang.smartrefresh.layout.b;

public enum c {
    Translate,
    Scale
}
