/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk 4.x), not the real one.
 * WbShareHandler: shareMessage keeps the message but reaches no Weibo client, so nothing is shared.
 * doResultIntent answers from the returned intent's "_weibo_resp_errcode" (1 = cancelled); any
 * other answer is a failure, never a success.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private final Activity activity;
    private boolean registered;
    private WeiboMultiMessage pendingMessage;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        pendingMessage = message;
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (callback == null || intent == null) {
            return;
        }
        pendingMessage = null;
        // Errcode 0, a success in the real handler, falls here to failure, as does a missing extra
        // (read as 2).
        if (intent.getIntExtra("_weibo_resp_errcode", 2) == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
