/*
 * Single-method callback interface whose b method receives a k.
 */
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.k;

public interface c {
    void b(k refreshlayout);
}
