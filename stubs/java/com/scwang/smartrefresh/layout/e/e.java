/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * e.e is the scroll-boundary test the shipped c.e uses: a = at the top (may refresh), b = at the
 * bottom of content that fills the view (may load more), c = can still scroll down. With an event,
 * the child under the touch point is tested too; without one, every visible child is.
 */
package com.scwang.smartrefresh.layout.e;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class e {

    public static boolean a(View target, MotionEvent event) {
        return !anywhere(target, event, UP);
    }

    public static boolean b(View target, MotionEvent event) {
        return anywhere(target, event, AT_BOTTOM);
    }

    public static boolean c(View target, MotionEvent event) {
        return anywhere(target, event, DOWN);
    }

    private static final int UP = 0;
    private static final int AT_BOTTOM = 1;
    private static final int DOWN = 2;

    /** Whether the visible target, else the child under the event (all visible ones without one) passes the test. */
    private static boolean anywhere(View target, MotionEvent event, int test) {
        if (target.getVisibility() == View.VISIBLE && passes(target, test)) {
            return true;
        }
        if (target instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) target;
            if (event != null) {
                View child = childAt(group, event);
                if (child != null) {
                    MotionEvent inner = inChild(group, child, event);
                    boolean result = anywhere(child, inner, test);
                    inner.recycle();
                    return result;
                }
            } else {
                for (int n = 0; n < group.getChildCount(); n++) {
                    View child = group.getChildAt(n);
                    if (child.getVisibility() == View.VISIBLE && anywhere(child, null, test)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean passes(View view, int test) {
        if (test == UP) {
            return view.canScrollVertically(-1);
        }
        if (test == AT_BOTTOM) {
            return !view.canScrollVertically(1) && view.canScrollVertically(-1);
        }
        return view.canScrollVertically(1);
    }

    /** The topmost visible child under the event's point, or null. */
    private static View childAt(ViewGroup group, MotionEvent event) {
        for (int n = group.getChildCount() - 1; n >= 0; n--) {
            View child = group.getChildAt(n);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            PointF p = offset(group, child);
            float x = event.getX() + p.x;
            float y = event.getY() + p.y;
            if (x >= 0 && y >= 0 && x < child.getWidth() && y < child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    private static MotionEvent inChild(ViewGroup group, View child, MotionEvent event) {
        PointF p = offset(group, child);
        MotionEvent inner = MotionEvent.obtain(event);
        inner.offsetLocation(p.x, p.y);
        return inner;
    }

    private static PointF offset(ViewGroup group, View child) {
        return new PointF(group.getScrollX() - child.getLeft() - child.getTranslationX(),
                group.getScrollY() - child.getTop() - child.getTranslationY());
    }
}
