// Stand-in for the NetEase NIM SDK (not the real one): an InvocationFuture whose callback can be
// called off before it is delivered.
package com.netease.nimlib.sdk;

public class AbortableFuture<T> extends InvocationFuture<T> {
    private boolean aborted;

    public AbortableFuture(T result) {
        super(result);
    }

    public AbortableFuture(int code, T result) {
        super(code, result);
    }

    /** The callback set on this future is not called after this. */
    public boolean abort() {
        aborted = true;
        return true;
    }

    @Override
    protected boolean isAborted() {
        return aborted;
    }
}
