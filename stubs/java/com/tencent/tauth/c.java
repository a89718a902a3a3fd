/*
 * Stand-in for the Tencent QQ open SDK (an obfuscated build: com.tencent.tauth.c = Tencent,
 * b = IUiListener, d = UiError, connect.c.b = QQShare, open.d.i = ThreadManager), not the real one.
 * c is Tencent: a(appId, context) makes the instance, b() gives its (empty) token.
 */
package com.tencent.tauth;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class c {

    private final QQToken token;

    private c(String appId) {
        token = new QQToken(appId);
    }

    /**
     * Makes a new instance on each call and ignores the context; the real factory reuses one.
     */
    public static c a(String appId, Context context) {
        return new c(appId);
    }

    public QQToken b() {
        return token;
    }
}
