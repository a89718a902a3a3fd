// Stand-in for the NetEase NIM SDK (not the real one): voice calls with no peer and no media.
// call2 opens a call (a new chat id; onJoinedChannel to the state observers; onSuccess with its
// AVChatData) that keeps ringing, since nobody ever answers, rejects or hangs up: the caller's own
// no-answer timeout ends it with hangUp2, which closes it (onLeaveChannel) and succeeds. No one
// calls in either, so incoming-call, callee-ack and hang-up observers are kept but never called,
// and accept2 fails. Callbacks and events come on the main Looper. One instance per NIMClient.init.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;

import java.util.ArrayList;
import java.util.List;

public class AVChatManager {
    private final List<Observer<AVChatData>> incomingCallObservers = new ArrayList<>();
    private final List<AVChatStateObserverLite> stateObservers = new ArrayList<>();
    private final List<Observer<AVChatCommonEvent>> hangUpObservers = new ArrayList<>();
    private final List<Observer<AVChatCalleeAckEvent>> calleeAckObservers = new ArrayList<>();
    private long lastChatId;
    private long currentChatId;
    private boolean rtcEnabled;
    private boolean muted;
    private boolean speakerOn;

    public static AVChatManager getInstance() {
        return NIMClient.getService(AVChatManager.class);
    }

    public void enableRtc() {
        rtcEnabled = true;
    }

    public void disableRtc() {
        rtcEnabled = false;
    }

    public void muteLocalAudio(boolean mute) {
        muted = mute;
    }

    public void setSpeaker(boolean on) {
        speakerOn = on;
    }

    /** The id of the call in progress, 0 when there is none. */
    public long getCurrentChatId() {
        return currentChatId;
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        register(incomingCallObservers, observer, register);
    }

    public void observeAVChatState(AVChatStateObserverLite observer, boolean register) {
        register(stateObservers, observer, register);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        register(hangUpObservers, observer, register);
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        register(calleeAckObservers, observer, register);
    }

    public void call2(String account, AVChatType callType, AVChatNotifyOption notifyOption,
                      final AVChatCallback<AVChatData> callback) {
        currentChatId = ++lastChatId;
        final AVChatData data = new AVChatData(currentChatId, account,
                notifyOption != null ? notifyOption.extendMessage : null);
        post(new Runnable() {
            @Override
            public void run() {
                for (AVChatStateObserverLite observer : copy(stateObservers)) {
                    observer.onJoinedChannel(ResponseCode.RES_SUCCESS, null, null, 0);
                }
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    /** Nobody calls in here, so there is no call to accept. */
    public void accept2(long chatId, final AVChatCallback<Void> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(ResponseCode.RES_ENONEXIST);
                }
            }
        });
    }

    /** Ends the call with this id if it is in progress; either way no call is left, so it succeeds. */
    public void hangUp2(long chatId, final AVChatCallback<Void> callback) {
        final boolean ended = chatId != 0 && chatId == currentChatId;
        if (ended) {
            currentChatId = 0;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    for (AVChatStateObserverLite observer : copy(stateObservers)) {
                        observer.onLeaveChannel();
                    }
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /** A control command reaches the other side of a call in progress; any other id fails. */
    public void sendControlCommand(final long chatId, byte command, final AVChatCallback<Void> callback) {
        final boolean known = chatId != 0 && chatId == currentChatId;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (known) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailed(ResponseCode.RES_ENONEXIST);
                }
            }
        });
    }

    private static <T> void register(List<T> observers, T observer, boolean register) {
        synchronized (observers) {
            observers.remove(observer);
            if (register) {
                observers.add(observer);
            }
        }
    }

    private static <T> List<T> copy(List<T> observers) {
        synchronized (observers) {
            return new ArrayList<>(observers);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
