/*
 * Single-method callback interface receiving a k.
 */
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.k;

public interface a {
    void a(k refreshlayout);
}
