/*
 * Callback receiving a k with its old and new b.b states.
 */
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.k;

public interface e {
    void a(k refreshLayout, com.scwang.smartrefresh.layout.b.b oldState, com.scwang.smartrefresh.layout.b.b newState);
}
