// Stand-in for the NetEase NIM SDK (not the real one): the answer to a call operation, on the
// main Looper.
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
