// Stand-in for the NetEase NIM SDK (not the real one): the observer interface the SDK's
// services call with each event on the main thread.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
