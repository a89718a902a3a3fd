/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * Makes the footer of every SmartRefreshLayout that has none of its own.
 */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.k;

public interface DefaultRefreshFooterCreator {
    @NonNull
    g createRefreshFooter(@NonNull Context context, @NonNull k layout);
}
