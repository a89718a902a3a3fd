/*
 * Implements l with two checks on a content view. If a delegate checker b has been set, both
 * checks defer to it. Otherwise they call helper e.e with the last MotionEvent stored by
 * a(MotionEvent). When flag c is true, the second check uses the negated e.e.c result instead of
 * e.e.b.
 */
package com.scwang.smartrefresh.layout.c;

import android.view.MotionEvent;
import android.view.View;

import com.scwang.smartrefresh.layout.a.l;

public class e implements l {

    protected MotionEvent a;

    protected l b;

    protected boolean c;

    void a(l checker) {
        this.b = checker;
    }

    void a(MotionEvent event) {
        this.a = event;
    }

    @Override
    public boolean a(View content) {
        if (b != null) {
            return b.a(content);
        }
        return com.scwang.smartrefresh.layout.e.e.a(content, a);
    }

    @Override
    public boolean b(View content) {
        if (b != null) {
            return b.b(content);
        }
        return c ? !com.scwang.smartrefresh.layout.e.e.c(content, a) :
                com.scwang.smartrefresh.layout.e.e.b(content, a);
    }

    public void a(boolean inverted) {
        this.c = inverted;
    }
}
