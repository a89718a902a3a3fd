package com.bratador.analysis;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles the result of a request, delivered through the creating thread's looper when it has one
 */

abstract class AsyncResultHandler implements Handler.Callback {
    /**
     * The handler stays null when this object is built on a thread without a Looper. The callbacks
     * then run synchronously on whichever thread calls sendSuccess or sendFailure.
     */
    private Handler handler;
    //constructor
    AsyncResultHandler() {
        //only when the current thread has a looper
        if (Looper.myLooper() != null) {
            // you make a handler from current thread , that thread handles the callback
            handler = new Handler(this);
        }
    }

    public abstract void onSuccess(RequestResult result);

    public void sendFailure(String failMsg) {
        RequestResult result = new RequestResult();
        result.setFailMsg(failMsg);
        if (handler != null) {
            // what code 2 means failure. It must match the case in handleMessage.
            Message flag = handler.obtainMessage(2, result);
            handler.sendMessage(flag);
        } else {
            onFailure(result);
        }
    }

    public void sendSuccess(String flag, String responseString) {
        RequestResult result = new RequestResult();
        result.setFlag(flag);
        result.setResponseString(responseString);
        if (handler != null) {
            // what code 1 means success. It must match the case in handleMessage.
            Message requestResp = handler.obtainMessage(1, result);
            handler.sendMessage(requestResp);
        }else {
            onSuccess(result);
        }

    }

    public abstract void onFailure(RequestResult result);

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    onSuccess((RequestResult) msg.obj);
                    break;
                case 2:
                    onFailure((RequestResult) msg.obj);
                    break;
            }
        } catch (Exception e) {
            // Exceptions thrown by callbacks are logged, not rethrown, so they never reach the
            // looper thread.
            Logger.logException(AsyncResultHandler.class, e);
        }
        // Returns true so the Handler treats every message as consumed.
        return true;
    }

}
