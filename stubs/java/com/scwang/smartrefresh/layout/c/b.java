/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * c.b wraps a plain view given as the footer (the header counterpart is the shipped c.c): calls go
 * through the shipped c.d, and a plain view's SmartRefreshLayout.c background is asked for behind it.
 */
package com.scwang.smartrefresh.layout.c;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.j;

public class b extends d implements g {

    public b(View wrapperView) {
        super(wrapperView);
    }

    @Override
    public void a(@NonNull j kernel, int height, int maxDragHeight) {
        if (a instanceof i) {
            super.a(kernel, height, maxDragHeight);
        } else {
            ViewGroup.LayoutParams lp = a.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.c) {
                kernel.b(((SmartRefreshLayout.c) lp).a);
            }
        }
    }
}
