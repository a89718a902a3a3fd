/*
 * Extends wrapper d so that, when the wrapped view is itself an i, initialization hands it a
 * dynamic proxy of j instead of the kernel. While the kernel field b is null, invoke learns which
 * methods to remap. After b is set, it routes every call to the stored kernel. For other views,
 * the a value from SmartRefreshLayout.c layout params is passed to kernel.a.
 */
package com.scwang.smartrefresh.layout.c;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.j;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class c extends d implements h, InvocationHandler {

    private Method c;
    private Method d;
    private Method e;
    private j b;

    public c(View wrapperView) {
        super(wrapperView);
    }

    @Override
    public void a(@NonNull j kernel, int height, int extendHeight) {
        if (a instanceof i) {
            final j proxy = (j) Proxy.newProxyInstance(
                    j.class.getClassLoader(), new Class<?>[]{j.class},
                    this);
            // Order matters: these three calls run while b is still null. That lets invoke record
            // their Method objects, if they return j, into c, d and e before the kernel is stored
            // on the next line.
            proxy.b(0);
            proxy.d();
            proxy.b(false);
            this.b = kernel;
            ((i) a).a(proxy, height, extendHeight);
        } else {
            ViewGroup.LayoutParams lp = a.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.c) {
                kernel.a(((SmartRefreshLayout.c) lp).a);
            }
        }
    }

    /*
     * Before the real kernel is set, the first three kernel methods called on the proxy are recorded;
     * afterwards those calls are redirected to other kernel methods and all others are forwarded.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        if (this.b != null){
            if (method.equals(c)) {
                this.b.a((Integer) args[0]);
            } else if (method.equals(d)) {
                this.b.c();
            } else if (method.equals(e)) {
                this.b.a((Boolean) args[0]);
            } else{
                // args is null for no-argument methods, and Method.invoke accepts that.
                result = method.invoke(this.b, args);
            }
        }
        // For j-returning methods the proxy itself is returned, so chained calls stay on the
        // proxy. Otherwise the forwarded result is returned, or null before the kernel is set.
        if (method.getReturnType().equals(j.class)) {
            if (b == null && j.class.equals(method.getDeclaringClass())) {
                if (c == null) {
                    c = method;
                } else if (d == null) {
                    d = method;
                } else if (e == null) {
                    e = method;
                }
            }
        } else {
            proxy = result;
        }
        return proxy;
    }
}
