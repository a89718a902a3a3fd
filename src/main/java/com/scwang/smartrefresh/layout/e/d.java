/*
 * Only when the content view is a CoordinatorLayout, calls d(false) on the kernel's layout and
 * hooks its AppBarLayout children. Each hooked child gets an offset listener that reports two
 * booleans to the callback: whether the bar is at offset 0 or above, and whether layout.m() holds
 * and the bar is fully collapsed.
 */
package com.scwang.smartrefresh.layout.e;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.a.k;

public class d {
    public static void a(final View content, j kernel, a callback) {
        try {
            if (content instanceof CoordinatorLayout) {
                kernel.a().d(false);
                a((ViewGroup) content, kernel.a(), callback);
            }
        } catch (Throwable ignored) {}
    }

    private static void a(ViewGroup root, final k layout, final a call) {
        // Only direct children are scanned, last to first.
        int i = root.getChildCount() - 1;
        for (; i >= 0; i--) {
            final View layoutChild = root.getChildAt(i);
            if (layoutChild instanceof AppBarLayout) {
                ((AppBarLayout) layoutChild).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // Example: with a total scroll range of 200, offset −200 gives a sum of 0,
                        // so the second value is true when layout.m() is true. Offset 0 makes the
                        // first value true.
                        call.a(verticalOffset >= 0,
                                layout.m() && (appBarLayout.getTotalScrollRange() + verticalOffset) <= 0);
                    }
                });
            }
        }
    }
}
