// Stand-in for the NetEase NIM SDK (not the real one): voice calls with no peer and no media.
// call2 opens a call (a new chat id; onJoinedChannel to the state observers; onSuccess with its
// AVChatData) that keeps ringing, since nobody answers, rejects or hangs up: the caller's own
// no-answer timeout ends it with hangUp2, which closes it (onLeaveChannel) and succeeds. No one
// calls in either, and accept2 fails, unless a test plays the other side: peerAnswers,
// peerHangsUp and callIn. Callbacks and events come on the main Looper. One instance per
// NIMClient.init.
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
    /** A call that rings here and is not accepted yet, 0 when there is none. */
    private long incomingChatId;
    private boolean rtcEnabled;
    private boolean muted;
    private boolean speakerOn;

    public static AVChatManager getInstance() {
        return NIMClient.getService(AVChatManager.class);
    }

    /**
     * Only sets a flag that nothing here reads, unlike the SDK, where enableRtc starts the audio
     * and video engine that a call uses.
     */
    public void enableRtc() {
        rtcEnabled = true;
    }

    public void disableRtc() {
        rtcEnabled = false;
    }

    /**
     * Only records the flag, which nothing here reads; in the SDK, muting stops sending the local
     * microphone's audio to the other side.
     */
    public void muteLocalAudio(boolean mute) {
        muted = mute;
    }

    /**
     * Only records the flag, which nothing here reads; in the SDK, this switches the call's audio
     * between the loudspeaker and the earpiece.
     */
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

    /** Accepts the call ringing here (it is then in progress and established); any other id fails. */
    public void accept2(long chatId, final AVChatCallback<Void> callback) {
        final boolean known = chatId != 0 && chatId == incomingChatId;
        if (known) {
            currentChatId = chatId;
            incomingChatId = 0;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (known) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailed(ResponseCode.RES_ENONEXIST);
                    }
                }
                if (known) {
                    established();
                }
            }
        });
    }

    /** For tests: the other side answers the call in progress, which is then established. */
    public void peerAnswers() {
        post(new Runnable() {
            @Override
            public void run() {
                established();
            }
        });
    }

    /** For tests: the other side hangs up the call in progress or ringing here. */
    public void peerHangsUp() {
        currentChatId = 0;
        incomingChatId = 0;
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer<AVChatCommonEvent> observer : copy(hangUpObservers)) {
                    observer.onEvent(new AVChatCommonEvent());
                }
            }
        });
    }

    /** For tests: account calls in (the call rings here), with the extra text its caller attaches. */
    public void callIn(String account, String extra) {
        incomingChatId = ++lastChatId;
        final AVChatData data = new AVChatData(incomingChatId, account, extra);
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer<AVChatData> observer : copy(incomingCallObservers)) {
                    observer.onEvent(data);
                }
            }
        });
    }

    private void established() {
        for (AVChatStateObserverLite observer : copy(stateObservers)) {
            observer.onCallEstablished();
        }
    }

    /**
     * Ends the call with this id if it is in progress (or declines it if it rings here); either way
     * no call is left, so it succeeds.
     */
    public void hangUp2(long chatId, final AVChatCallback<Void> callback) {
        final boolean ended = chatId != 0 && chatId == currentChatId;
        if (ended) {
            currentChatId = 0;
        }
        if (chatId != 0 && chatId == incomingChatId) {
            incomingChatId = 0;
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
