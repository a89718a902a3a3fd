/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * a.h is RefreshHeader: the view above the content, shown by a pull down.
 */
package com.scwang.smartrefresh.layout.a;

public interface h extends i {
}
