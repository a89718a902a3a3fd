// Stand-in for the NetEase NIM SDK (not the real one): the callback an InvocationFuture answers,
// on the main thread, with the result, a failure code or an exception.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
