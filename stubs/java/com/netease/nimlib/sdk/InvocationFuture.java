// Stand-in for the NetEase NIM SDK (not the real one): the answer of an asynchronous service
// call. The outcome is fixed when the call is made; setCallback delivers it later on the main
// Looper, as the real SDK does, so the caller's code after the call runs first.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class InvocationFuture<T> {
    private final int code;
    private final T result;

    /** A successful answer. */
    public InvocationFuture(T result) {
        this(ResponseCode.RES_SUCCESS, result);
    }

    /** An answer with the given code; any code but RES_SUCCESS reaches onFailed. */
    public InvocationFuture(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isAborted()) {
                    return;
                }
                if (code == ResponseCode.RES_SUCCESS) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }

    protected boolean isAborted() {
        return false;
    }
}
