/*
 * Stand-in for the Tencent QQ open SDK (an obfuscated build: com.tencent.tauth.c = Tencent,
 * b = IUiListener, d = UiError, connect.c.b = QQShare, open.d.i = ThreadManager), not the real one.
 * b is IUiListener: a(Object) done, a(d) error, a() cancelled.
 */
package com.tencent.tauth;

public interface b {
    void a(Object response);

    void a(d error);

    void a();
}
