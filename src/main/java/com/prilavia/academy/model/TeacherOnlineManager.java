/*
 * Tracks a counsellor's taking-orders status locally and pushes switches to the backend. onLogin
 * seeds the status. The chat and call hooks move it between waiting, consulting and calling
 * without any request. The switch methods change it only after the server answers with
 * resultStatus "1". chatOpen is the shared state that lets a finished call return to the right
 * status.
 */
package com.prilavia.academy.model;

import android.content.Context;

import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.bean.Result;
import com.prilavia.academy.bean.UserDetailInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;

/**
 * A counsellor's taking-orders status. Logging in sets it from the user's onlineStatus ("1"
 * waiting for orders, "2" in service, anything else resting); opening a chat or a call moves a
 * counsellor who takes orders into consulting / calling and back when they end. Switching between
 * taking orders and resting goes through the backend's user update (onlineStatus "1" / "3").
 */
public class TeacherOnlineManager {

    /**
     * WAIT_ORDER and OFFLINE are the states the switches set; the other two are reached only
     * through onLogin or the chat and call hooks.
     */
    public enum OnlineStatus {
        WAIT_ORDER, CONSULTATIVE_ING, CALL_ING, OFFLINE
    }

    /**
     * Hooks of one status switch, all optional: onStart before the request, then onSuccess or
     * onError (no answer, or the server refused), then onStop.
     */
    public static abstract class OnlineStatusCallback {
        public void onStart() {
        }

        public void onSuccess() {
        }

        public void onError() {
        }

        public void onStop() {
        }
    }

    private static final String UPDATE_URL = "http://api.example/owner/user/update";

    private OnlineStatus status = OnlineStatus.OFFLINE;
    /**
     * Whether a chat is open right now; it is read when a call ends.
     */
    private boolean chatOpen;

    /**
     * Type "1" is a client, who takes no orders and so always rests.
     */
    public void onLogin(Context context, String type, String onlineStatus) {
        chatOpen = false;
        if ("1".equals(type)) {
            status = OnlineStatus.OFFLINE;
        } else if ("1".equals(onlineStatus)) {
            status = OnlineStatus.WAIT_ORDER;
        } else if ("2".equals(onlineStatus)) {
            status = OnlineStatus.CONSULTATIVE_ING;
        } else {
            status = OnlineStatus.OFFLINE;
        }
    }

    public OnlineStatus getStatus() {
        return status;
    }

    public void onChatOpened() {
        chatOpen = true;
        // Only a waiting counsellor moves to consulting. A resting one stays OFFLINE, but chatOpen
        // is still set.
        if (status == OnlineStatus.WAIT_ORDER) {
            status = OnlineStatus.CONSULTATIVE_ING;
        }
    }

    public void onChatClosed() {
        chatOpen = false;
        if (status == OnlineStatus.CONSULTATIVE_ING) {
            status = OnlineStatus.WAIT_ORDER;
        }
    }

    public void onCallStarted() {
        // Starts from waiting or consulting. A resting user never enters CALL_ING, so the later
        // dismiss changes nothing for them.
        if (status != OnlineStatus.OFFLINE) {
            status = OnlineStatus.CALL_ING;
        }
    }

    /**
     * A call that ends goes back to consulting while its chat is still open, else to waiting.
     */
    public void onCallDialogDismissed() {
        if (status == OnlineStatus.CALL_ING) {
            // For example, from WAIT_ORDER, onChatOpened gives CONSULTATIVE_ING and onCallStarted
            // gives CALL_ING. onChatClosed then leaves CALL_ING as it is but clears chatOpen, so
            // the dismiss gives WAIT_ORDER.
            status = chatOpen ? OnlineStatus.CONSULTATIVE_ING : OnlineStatus.WAIT_ORDER;
        }
    }

    public void switchToWaitOrder(OnlineStatusCallback callback) {
        switchStatus("1", OnlineStatus.WAIT_ORDER, callback);
    }

    public void switchToOffline(OnlineStatusCallback callback) {
        switchStatus("3", OnlineStatus.OFFLINE, callback);
    }

    private void switchStatus(final String onlineStatus, final OnlineStatus target, final OnlineStatusCallback callback) {
        // Without a logged-in user the userID parameter is left out of the request, because
        // addParam drops null values.
        final UserDetailInfo user = EmotionApp.getInstance().getUserDetailInfo();
        HttpRequest.create(UPDATE_URL)
                .addParam("userID", user == null ? null : user.getUserID())
                .addParam("onlineStatus", onlineStatus)
                .execute(new ResultCallback<Result>() {
                    @Override
                    public void onStart() {
                        // The callback must be non-null, since each hook is called on it directly.
                        callback.onStart();
                    }

                    @Override
                    public Result doInBackground(String json) {
                        return JsonResultUtils.parseResult(json, Result.class);
                    }

                    @Override
                    public void onSuccess(Result result) {
                        // The status here and the cached user's onlineStatus change only on a
                        // confirmed answer; any other answer keeps the old status.
                        if (result != null && "1".equals(result.resultStatus)) {
                            status = target;
                            if (user != null) {
                                // Keeps the cached user in line with the server, so it now reports
                                // "1" or "3" too.
                                user.setOnlineStatus(onlineStatus);
                            }
                            callback.onSuccess();
                        } else {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onNetFailed() {
                        callback.onError();
                    }

                    @Override
                    public void onFailure() {
                        callback.onError();
                    }

                    @Override
                    public void onStop() {
                        callback.onStop();
                    }
                });
    }
}
