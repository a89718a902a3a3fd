/*
 * Adapter that implements i around any View. Each i method delegates to the wrapped view when that
 * view is itself an i. Otherwise it does nothing or returns 0 or false. getSpinnerStyle is the
 * exception: for a plain view it derives a style from the view's layout params and caches it in b.
 */
package com.scwang.smartrefresh.layout.c;

import android.annotation.SuppressLint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.a.k;

@SuppressLint("RestrictedApi")
public class d implements i {
    /**
     * Package-private so subclass c can read the wrapped view.
     */
    View a;
    private com.scwang.smartrefresh.layout.b.c b;

    d(View wrapperView) {
        a = wrapperView;
    }

    @NonNull
    @Override
    public View getView() {
        return a;
    }

    @Override
    public int a(@NonNull k layout, boolean success) {
        if (a instanceof i) {
            return ((i) a).a(layout, success);
        }
        return 0;
    }

    @Deprecated
    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
        if (a instanceof i) {
            ((i) a).setPrimaryColors(colors);
        }
    }

    /**
     * The first result is cached in b for plain views, so later changes to their layout params are
     * not picked up.
     */
    @NonNull
    @Override
    public com.scwang.smartrefresh.layout.b.c getSpinnerStyle() {
        if(a instanceof i){
            return ((i) a).getSpinnerStyle();
        } else if (b != null){
            return b;
        } else {
            // An explicit style in SmartRefreshLayout.c params wins. Otherwise a height of 0 or
            // MATCH_PARENT means Scale, and any other height, or no params, means Translate. For
            // example, a MATCH_PARENT view with no explicit style gets Scale.
            ViewGroup.LayoutParams lp = a.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.c) {
                b = ((SmartRefreshLayout.c) lp).b;
                if (b != null) {
                    return b;
                }
            }
            if (lp != null && (lp.height == 0 || lp.height == ViewGroup.LayoutParams.MATCH_PARENT)) {
                b = com.scwang.smartrefresh.layout.b.c.Scale;
            } else {
                b = com.scwang.smartrefresh.layout.b.c.Translate;
            }
            return b;
        }
    }

    @Override
    public void a(@NonNull j kernel, int height, int maxDragHeight) {
        if (a instanceof i){
            ((i) a).a(kernel, height, maxDragHeight);
        }
    }

    @Override
    public boolean a() {
        // Always false for a view that is not an i.
        return a instanceof i && ((i) a).a();
    }

    @Override
    public void a(float percent, int offset, int height) {
        if (a instanceof i){
            ((i) a).a(percent, offset, height);
        }
    }

    @Override
    public void a(float percent, int offset, int height, int maxDragHeight) {
        if (a instanceof i){
            ((i) a).a(percent, offset, height, maxDragHeight);
        }
    }

    @Override
    public void b(float percent, int offset, int height, int maxDragHeight) {
        if (a instanceof i){
            ((i) a).b(percent, offset, height, maxDragHeight);
        }
    }

    @Override
    public void a(k layout, int height, int maxDragHeight) {
        if (a instanceof i){
            ((i) a).a(layout, height, maxDragHeight);
        }
    }

    @Override
    public void b(@NonNull k layout, int height, int maxDragHeight) {
        if (a instanceof i){
            ((i) a).b(layout, height, maxDragHeight);
        }
    }

    @Override
    public void a(k refreshLayout, com.scwang.smartrefresh.layout.b.b oldState, com.scwang.smartrefresh.layout.b.b newState) {
        if (a instanceof i){
            ((i) a).a(refreshLayout, oldState, newState);
        }
    }
}
