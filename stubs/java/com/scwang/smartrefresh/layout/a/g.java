/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * a.g is RefreshFooter: the view below the content, shown by a pull up (load more).
 */
package com.scwang.smartrefresh.layout.a;

public interface g extends i {
}
