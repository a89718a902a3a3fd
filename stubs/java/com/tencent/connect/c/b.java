/*
 * Stand-in for the Tencent QQ open SDK (an obfuscated build: com.tencent.tauth.c = Tencent,
 * b = IUiListener, d = UiError, connect.c.b = QQShare, open.d.i = ThreadManager), not the real one.
 * connect.c.b is QQShare: a(activity, params, listener) reaches no QQ client, so nothing is shared;
 * the listener is told the share was cancelled, on the main thread after the call returns.
 */
package com.tencent.connect.c;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class b {

    private final QQToken token;

    public b(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Params go unchecked, so a bad request that the real share rejects as an error still cancels.
     */
    public void a(Activity activity, Bundle params, final com.tencent.tauth.b listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
    }
}
