/*
 * Adds byte progress reports and an empty, overridable retry hook to the result callback.
 */
package com.prilavia.academy.net.callback;

/**
 * @Description: 请求进度回调
 *
 */
public abstract class ProgressCallback<Result> extends ResultCallback<Result> {

    public abstract void onProgress(long currentBytes, long totalBytes, double percent);

    public void onRetry() {

    }

}
