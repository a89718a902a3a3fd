/*
 * Stand-in for the Tencent QQ open SDK (an obfuscated build: com.tencent.tauth.c = Tencent,
 * b = IUiListener, d = UiError, connect.c.b = QQShare, open.d.i = ThreadManager), not the real one.
 * open.d.i is ThreadManager: a() is the main-thread handler.
 */
package com.tencent.open.d;

import android.os.Handler;
import android.os.Looper;

public class i {

    public static Handler a() {
        return new Handler(Looper.getMainLooper());
    }
}
