/*
 * Request callback with empty start and stop hooks, a step turning a response String into a
 * Result, and success, failure and network-failure handlers.
 */
package com.prilavia.academy.net.callback;

/**
 * @Description: 请求结果回调
 *
 */
public abstract class ResultCallback<Result> {

    public void onStart() {
    }

    public void onStop() {
    }

    public abstract void onNetFailed();

    public abstract void onSuccess(Result result);

    public abstract Result doInBackground(String result);

    public abstract void onFailure();

}
