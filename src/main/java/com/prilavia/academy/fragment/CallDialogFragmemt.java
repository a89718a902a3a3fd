/*
 * Runs an outgoing audio call to one peer inside a full-screen dialog and switches among three
 * layouts: before the call, ringing, and connected. Calls go through AVChatManager, and SDK
 * observers plus click handlers drive every ending path. The class counts connected seconds, hangs
 * up by itself when the remaining service time runs out, reports used seconds to the server in
 * 150-second chunks plus a final remainder, and saves local tip messages into the P2P
 * conversation. The fields elapsedSeconds, totalDuration, billedSeconds, callConnected and
 * chatData are shared by all these paths, and every timer runs on one Handler. Call setCallManager
 * and setTotalDuration before show, because onActivityCreated and onDetach depend on both values.
 */
package com.prilavia.academy.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.activity.ChatActivity;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.config.SwitchState;
import com.prilavia.academy.model.ServiceState;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StringUtil2;
import com.netease.nim.avchatkit.controll.AVChatSoundPlayer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserverLite;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Also acts as a java.util.Observer of the ServiceState passed to setCallManager, so it can
 * refresh the remaining time until the call connects.
 */
public class CallDialogFragmemt extends DialogFragment implements View.OnClickListener, Observer {
    private ImageView closeIv;
    private TextView otherNameTv;
    private ImageView otherHeadIv;
    private TextView otherDescTv;

    private LinearLayout beforeCallLayout;
    private ImageView beforeListenIv;

    private LinearLayout startCallLayout;
    private ImageView startHangUpIv;

    private RelativeLayout callingLayout;
    private CheckBox muteCb;
    private CheckBox handFreeCb;
    private ImageView callingHangUpIv;

    /**
     * Every delayed task (tick, billing, ring timeouts, delayed dismissals) goes through this one
     * Handler, so removeCallbacks can cancel a task by its Runnable instance.
     */
    private Handler handler = new Handler();
    private String peerAccount;
    /**
     * Set true only in onCallEstablished and cleared on every hang-up path; timerTask and update()
     * check it before acting.
     */
    private boolean callConnected;
    /**
     * Remaining service time in seconds, taken from setTotalDuration or later from
     * ServiceState.getCallLeft while not connected.
     */
    private int totalDuration;
    /**
     * Connected seconds, increased by one on each timerTask tick that runs while callConnected is
     * true.
     */
    private int elapsedSeconds;
    /**
     * Running total already sent by reportDeplete, so stopBilling sends only the part not yet
     * billed.
     */
    private int billedSeconds;
    private ServiceState callManager;
    /**
     * Stays null until call2 succeeds; until then every hangUp2 call passes chat id 0.
     */
    private AVChatData chatData;

    /**
     * Chooses the notify text that sendCallTipMessage writes into the local tip message.
     */
    public enum CallState {
        NOT_CONNECT_OUT_CANCEL,
        NOT_CONNECT_IN_REFUSE,
        NOT_CONNECT_IN_TIMEOUT,
        CALL_END
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless full-window style; because the dialog is not cancelable, back or outside
        // touches never close it and only the explicit dismiss paths do.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_dialog, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Hides the status bar on the dialog window before the views are bound.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onActivityCreated(savedInstanceState);
        // Views must be bound first, because loadPeerInfo writes straight into otherNameTv and
        // otherDescTv.
        bindViews();
        loadPeerInfo();
        // Registers the three SDK observers; onDetach removes the same instances with false.
        observeCallState(true);
        bindClickListeners();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Sets DialogFragment's private state reflectively so the transaction can be committed with state loss allowed
        try {
            // These lookups work only when the runtime class is exactly this one, so that
            // getSuperclass is DialogFragment; in any other case, or on any reflective failure,
            // the catch block falls back to the normal super.show.
            Field dismissField = getClass().getSuperclass().getDeclaredField("mDismissed");
            dismissField.setAccessible(true);
            Field showField = getClass().getSuperclass().getDeclaredField("mShownByMe");
            showField.setAccessible(true);
            // Sets the same flags super.show would set, so the later dismissal logic treats this
            // dialog as shown by this instance.
            dismissField.set(this, false);
            showField.set(this, true);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.show(manager, tag);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Tells the app-level online status helper, whatever path dismissed the dialog.
        EmotionApp.getInstance().getOnlineStatusHelper().onCallDialogDismissed();
    }

    /**
     * true registers and false unregisters the state, callee-ack and hang-up observers, using the
     * same field instances each time.
     */
    private void observeCallState(boolean on) {
        AVChatManager.getInstance().observeAVChatState(stateObserver, on);
        AVChatManager.getInstance().observeCalleeAckNotification(calleeAckObserver, on);
        AVChatManager.getInstance().observeHangUpNotification(hangUpObserver, on);
    }

    private void bindClickListeners(){
        closeIv.setOnClickListener(this);
        beforeListenIv.setOnClickListener(this);
        startHangUpIv.setOnClickListener(this);
        callingHangUpIv.setOnClickListener(this);

        // A checked mute box mutes the local microphone, and unchecking it unmutes.
        muteCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    AVChatManager.getInstance().muteLocalAudio(true);
                }else {
                    AVChatManager.getInstance().muteLocalAudio(false);
                }
            }
        });

        // A checked hand-free box routes audio to the speaker, and unchecking it routes it back.
        handFreeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    AVChatManager.getInstance().setSpeaker(true);
                }else {
                    AVChatManager.getInstance().setSpeaker(false);
                }
            }
        });
    }

    private void loadPeerInfo(){
        // The host activity must be a ChatActivity; peerUserId becomes the account used for the
        // call, the user lookup, the tip messages and billing.
        peerAccount = ((ChatActivity)CallDialogFragmemt.this.getActivity()).peerUserId;
        // Reads totalDuration, so a setTotalDuration call made after onActivityCreated would not
        // show here.
        showRemainingTime();
        // The locally cached info may be null; in that case the name stays blank until the fetch
        // below returns.
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(peerAccount);
        if(userInfo != null){
            otherNameTv.setText(userInfo.getName());
        }
        List<String> accounts = new ArrayList<>();
        accounts.add(peerAccount);
        // The remote fetch refreshes the name and loads the avatar with 4dp rounded corners; on
        // failure or exception the views keep whatever the cache gave.
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallback<List<NimUserInfo>>() {
            @Override
            public void onSuccess(List<NimUserInfo> param) {
                // A null or empty result changes nothing, and only the first entry is used.
                if (param != null && param.size() > 0) {
                    NimUserInfo info = param.get(0);
                    otherNameTv.setText(info.getName());
                    GlideUtils.with(getContext()).load(info.getAvatar()).placeholder(R.drawable.round_placeholder).transform(new RoundedCornersTransform(AppUtils.dpToPx(getContext(), 4.0F), 1.0f)).into(otherHeadIv);
                }
            }

            @Override
            public void onFailed(int reason) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /**
     * getView() is non-null only after onCreateView, which is why this runs from
     * onActivityCreated.
     */
    private void bindViews(){
        closeIv = (ImageView)getView().findViewById(R.id.call_dialog_close_iv);
        otherNameTv = (TextView)getView().findViewById(R.id.call_dialog_other_name_tv);
        otherHeadIv = (ImageView)getView().findViewById(R.id.call_dialog_other_head_iv);
        otherDescTv = (TextView)getView().findViewById(R.id.call_dialog_other_des_tv);
        beforeCallLayout = (LinearLayout)getView().findViewById(R.id.call_before_ll);
        beforeListenIv = (ImageView)getView().findViewById(R.id.call_before_listenr_iv);
        startCallLayout = (LinearLayout)getView().findViewById(R.id.call_start_ll);
        startHangUpIv = (ImageView)getView().findViewById(R.id.call_start_hangUp_iv);
        callingLayout = (RelativeLayout)getView().findViewById(R.id.call_ing_rl);
        muteCb = (CheckBox)getView().findViewById(R.id.call_ing_mute_cb);
        handFreeCb = (CheckBox)getView().findViewById(R.id.call_ing_hand_free_cb);
        callingHangUpIv = (ImageView) getView().findViewById(R.id.call_ing_hangUp_iv);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cancelCallTimeouts();
        observeCallState(false);
        SwitchState.getInstance().setOutgoingCall(false);
        callManager.deleteObserver(this);
    }

    /**
     * Value is in seconds; it is also sent to the callee as the call's extendMessage.
     */
    public void setTotalDuration(int totalDuration){
        this.totalDuration = totalDuration;
    }

    /**
     * Registers as an observer at once, so ServiceState updates can arrive before the dialog is
     * shown.
     */
    public void setCallManager(ServiceState callManager) {
        this.callManager = callManager;
        this.callManager.addObserver(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The close icon appears only in the pre-call layout, because both call layouts hide
            // it.
            case R.id.call_dialog_close_iv:
                dismissAllowingStateLoss();
                break;
            case R.id.call_before_listenr_iv:
                // Switches to the ringing layout and shows the waiting text before call2 answers;
                // startCall's success path calls showCallingWaiting again.
                showCallingWaiting();
                otherDescTv.setText("正在等待对方接听");
                startCall();
                break;
            case R.id.call_start_hangUp_iv:
                // Hang-up while ringing: success, failure and exception all stop the timeouts and
                // ringtone, show a cancel toast, dismiss, and save a cancelled tip.
                callConnected = false;
                AVChatManager.getInstance().hangUp2(chatData == null ? 0: chatData.getChatId(), new AVChatCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        cancelCallTimeouts();
                        AVChatSoundPlayer.instance().stop();
                        showToastAndDismiss("通话已取消");
                        sendCallTipMessage(CallState.NOT_CONNECT_OUT_CANCEL);
                    }

                    @Override
                    public void onFailed(int i) {
                        cancelCallTimeouts();
                        AVChatSoundPlayer.instance().stop();
                        showToastAndDismiss("通话已取消");
                        sendCallTipMessage(CallState.NOT_CONNECT_OUT_CANCEL);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        cancelCallTimeouts();
                        AVChatSoundPlayer.instance().stop();
                        showToastAndDismiss("通话已取消");
                        sendCallTipMessage(CallState.NOT_CONNECT_OUT_CANCEL);
                    }
                });
                break;
            case R.id.call_ing_hangUp_iv:
                // Hang-up during the call stops ServiceState updates and the per-second tick
                // before hangUp2, so elapsedSeconds is fixed when the end tip, the remaining-time
                // tip and the final billing read it.
                callManager.deleteObserver(this);
                handler.removeCallbacks(timerTask);
                callConnected = false;
                AVChatManager.getInstance().hangUp2(chatData == null ? 0: chatData.getChatId(), new AVChatCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        showToastAndDismiss("");
                        sendCallTipMessage(CallState.CALL_END);
                        sendRemainingTimeMessage();
                        stopBilling();
                    }

                    @Override
                    public void onFailed(int i) {
                        showToastAndDismiss("");
                        sendCallTipMessage(CallState.CALL_END);
                        sendRemainingTimeMessage();
                        stopBilling();
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        showToastAndDismiss("");
                        sendCallTipMessage(CallState.CALL_END);
                        sendRemainingTimeMessage();
                        stopBilling();
                    }
                });
                break;
        }
    }

    /**
     * Saves a local-only tip message with call type 2 (sendRemainingTimeMessage uses 1) and a
     * notify text chosen by callState.
     */
    private void sendCallTipMessage(CallState callState){
        IMMessage message = MessageBuilder.createTipMessage(peerAccount, SessionTypeEnum.P2P);
        Map<String, Object> map = new HashMap<>(2);
        map.put("message_tip_call_type", 2);
        if(callState == CallState.NOT_CONNECT_OUT_CANCEL){
            map.put("message_tip_call_notify","已取消");
        }else if(callState == CallState.NOT_CONNECT_IN_REFUSE){
            map.put("message_tip_call_notify","对方已拒绝");
        }else if(callState == CallState.NOT_CONNECT_IN_TIMEOUT){
            map.put("message_tip_call_notify","对方无应答");
        }else if(callState == CallState.CALL_END){
            // For 125 elapsed seconds, minutes is 2 and seconds is 5, giving "02:05"; minutes are
            // not capped, so 3725 gives "62:05".
            int minutes = elapsedSeconds / 60;
            int seconds = elapsedSeconds - minutes * 60;
            map.put("message_tip_call_notify", "通话时长  " + (minutes >= 10 ? String.valueOf(minutes) : ("0" + minutes)) + ":" + (seconds >= 10 ? String.valueOf(seconds) : ("0" + seconds)));
        }
        message.setRemoteExtension(map);
        CustomMessageConfig config = new CustomMessageConfig();
        // Keeps the tip from raising the conversation's unread count, and marks it as successfully
        // sent because it is only stored locally.
        config.enableUnreadCount = false;
        message.setConfig(config);
        message.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);
    }

    private void sendRemainingTimeMessage(){
        IMMessage message = MessageBuilder.createTipMessage(peerAccount, SessionTypeEnum.P2P);
        Map<String, Object> map = new HashMap<>(2);
        map.put("message_tip_call_type", 1);
        // Remaining time is clamped at zero: with 600 total and 125 elapsed it is 475, and with
        // 610 elapsed it is 0.
        map.put("message_tip_call_overplustime", totalDuration - elapsedSeconds < 0 ? 0:(totalDuration - elapsedSeconds));
        message.setRemoteExtension(map);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        message.setConfig(config);
        message.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);
        // Pushes the same clamped remainder back into the shared ServiceState.
        callManager.setCallLeft(totalDuration - elapsedSeconds < 0 ? 0:(totalDuration - elapsedSeconds), false);
    }

    private void startCall(){
        AVChatNotifyOption notifyOption = new AVChatNotifyOption();
        // The callee receives totalDuration as a string in extendMessage; RTC is enabled here, and
        // showToastAndDismiss or the auto hang-up disable it again.
        notifyOption.forceKeepCalling = true;
        notifyOption.webRTCCompat = true;
        notifyOption.extendMessage = totalDuration + "";
        AVChatManager.getInstance().enableRtc();
        AVChatManager.getInstance().call2(peerAccount, AVChatType.AUDIO, notifyOption, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                // Keeps the call data for later hangUp2 calls, starts the connecting ring and the
                // 15 s and 120 s timeouts, and marks an outgoing call as active.
                chatData = data;
                AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.CONNECTING);
                scheduleCallTimeouts();
                SwitchState.getInstance().setOutgoingCall(true);
                showCallingWaiting();
            }

            @Override
            public void onFailed(int i) {
                // A failed call2 stores no chatData and schedules no timeouts; the dialog just
                // dismisses after the toast.
                showToastAndDismiss("语音通话失败");
            }

            @Override
            public void onException(Throwable throwable) {
                showToastAndDismiss("语音通话失败");
            }
        });
    }

    /**
     * Ringing layout: exactly one of the three layouts is visible, and the close icon is hidden.
     */
    private void showCallingWaiting(){
        closeIv.setVisibility(View.GONE);
        beforeCallLayout.setVisibility(View.GONE);
        startCallLayout.setVisibility(View.VISIBLE);
        callingLayout.setVisibility(View.GONE);
    }

    /**
     * Connected layout, holding mute, hand-free and hang-up.
     */
    private void showCallConnected(){
        closeIv.setVisibility(View.GONE);
        beforeCallLayout.setVisibility(View.GONE);
        startCallLayout.setVisibility(View.GONE);
        callingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only onCallEstablished does anything; every other callback is left empty.
     */
    AVChatStateObserverLite stateObserver = new AVChatStateObserverLite() {
        @Override
        public void onJoinedChannel(int i, String s, String s1, int i1) {}

        @Override
        public void onUserJoined(String s) {}

        @Override
        public void onUserLeave(String s, int i) {}

        @Override
        public void onLeaveChannel() {}

        @Override
        public void onProtocolIncompatible(int i) {}

        @Override
        public void onDisconnectServer(int i) {}

        @Override
        public void onNetworkQuality(String s, int i, AVChatNetworkStats avChatNetworkStats) {}

        @Override
        public void onCallEstablished() {
            // While call events are blocked, connection is ignored entirely: no layout change, no
            // timer and no billing.
            if(!SwitchState.getInstance().isCallEventsBlocked()) {
                cancelCallTimeouts();
                AVChatSoundPlayer.instance().stop();
                showCallConnected();
                callConnected = true;
                // The first updateTimer shows 00:00:00 and schedules the first one-second tick.
                updateTimer();
                startBilling();
            }
        }

        @Override
        public void onDeviceEvent(int i, String s) {

        }

        @Override
        public void onConnectionTypeChanged(int i) {

        }

        @Override
        public void onFirstVideoFrameAvailable(String s) {

        }

        @Override
        public void onFirstVideoFrameRendered(String s) {

        }

        @Override
        public void onVideoFrameResolutionChanged(String s, int i, int i1, int i2) {

        }

        @Override
        public void onVideoFpsReported(String s, int i) {

        }

        @Override
        public boolean onVideoFrameFilter(AVChatVideoFrame avChatVideoFrame, boolean b) {
            return false;
        }

        @Override
        public boolean onAudioFrameFilter(AVChatAudioFrame avChatAudioFrame) {
            return false;
        }

        @Override
        public void onAudioDeviceChanged(int i) {

        }

        @Override
        public void onReportSpeaker(Map<String, Integer> map, int i) {

        }

        @Override
        public void onSessionStats(AVChatSessionStats avChatSessionStats) {

        }

        @Override
        public void onLiveEvent(int i) {

        }
    };

    /**
     * A busy peer gets a busy tone, a toast and a dismissal with no tip message; a rejecting peer
     * also gets a refused tip. Other ack events are ignored, and connection is handled by
     * onCallEstablished.
     */
    com.netease.nimlib.sdk.Observer<AVChatCalleeAckEvent> calleeAckObserver = new com.netease.nimlib.sdk.Observer<AVChatCalleeAckEvent>() {
        @Override
        public void onEvent(final AVChatCalleeAckEvent ackInfo) {
            if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY) {
                cancelCallTimeouts();
                AVChatSoundPlayer.instance().stop();
                AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.PEER_BUSY);
                showToastAndDismiss("对方正忙,请稍候");
            } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT){
                cancelCallTimeouts();
                AVChatSoundPlayer.instance().stop();
                AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.PEER_REJECT);
                showToastAndDismiss("对方拒绝了您的通话邀请");
                sendCallTipMessage(CallState.NOT_CONNECT_IN_REFUSE);
            }
        }
    };

    /**
     * Remote hang-up runs the same cleanup as a local in-call hang-up unless call events are
     * blocked; if it comes while still ringing, elapsedSeconds is 0, so the tip reads 00:00 and
     * billing reports 0.
     */
    com.netease.nimlib.sdk.Observer<AVChatCommonEvent> hangUpObserver = new com.netease.nimlib.sdk.Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent avChatHangUpInfo) {
            if(!SwitchState.getInstance().isCallEventsBlocked()) {
                cancelCallTimeouts();
                AVChatSoundPlayer.instance().stop();
                callManager.deleteObserver(CallDialogFragmemt.this);
                handler.removeCallbacks(timerTask);
                callConnected = false;
                showToastAndDismiss("");
                sendCallTipMessage(CallState.CALL_END);
                sendRemainingTimeMessage();
                stopBilling();
            }
        }
    };

    /**
     * Once callConnected is false, a pending tick does nothing and does not schedule itself again,
     * which ends the loop.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if(callConnected){
                elapsedSeconds++;
                updateTimer();
            }
        }
    };

    /**
     * Formats as HH:MM:SS, for example 3725 seconds gives 01:02:05, then either hangs up or
     * schedules the next tick.
     */
    private void updateTimer(){
        int hours = elapsedSeconds / 3600;
        int minutes = (elapsedSeconds - hours * 3600) / 60;
        int seconds = elapsedSeconds - hours * 3600 - minutes * 60;
        String timeStr = (hours >= 10 ? String.valueOf(hours) : ("0" + hours)) + ":" + (minutes >= 10 ? String.valueOf(minutes) : ("0" + minutes)) + ":" + (seconds >= 10 ? String.valueOf(seconds) : ("0" + seconds));
        otherDescTv.setText(timeStr);
        // Hang up automatically once the remaining service time is used up
        if(totalDuration - elapsedSeconds <= 0 ){
            // With totalDuration 300, the tick that raises elapsedSeconds to 300 lands here; a
            // totalDuration of 0 hangs up on the first call, right at connection.
            callConnected = false;
            AVChatManager.getInstance().hangUp2(chatData == null ? 0: chatData.getChatId(), new AVChatCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    AVChatManager.getInstance().disableRtc();
                    // All three outcomes disable RTC, dismiss after one second with no toast, and
                    // write the end tip, the remaining-time tip and the final billing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                        }
                    },1000);
                    sendCallTipMessage(CallState.CALL_END);
                    sendRemainingTimeMessage();
                    stopBilling();
                }

                @Override
                public void onFailed(int i) {
                    AVChatManager.getInstance().disableRtc();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                        }
                    },1000);
                    sendCallTipMessage(CallState.CALL_END);
                    sendRemainingTimeMessage();
                    stopBilling();
                }

                @Override
                public void onException(Throwable throwable) {
                    AVChatManager.getInstance().disableRtc();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                        }
                    },1000);
                    sendCallTipMessage(CallState.CALL_END);
                    sendRemainingTimeMessage();
                    stopBilling();
                }
            });
        }else {
            handler.postDelayed(timerTask, 1000);
        }
    }

    /**
     * Shows the remaining service time as HH:MM:SS; for example 5400 gives 01:30:00.
     */
    private void showRemainingTime(){
        int hours = totalDuration / 3600;
        int minutes = (totalDuration - hours * 3600) / 60;
        int seconds = totalDuration - hours * 3600 - minutes * 60;
        String timeStr = (hours >= 10 ? String.valueOf(hours) : ("0" + hours)) + ":" + (minutes >= 10 ? String.valueOf(minutes) : ("0" + minutes)) + ":" + (seconds >= 10 ? String.valueOf(seconds) : ("0" + seconds));
        String tip = "剩余服务时间 " + timeStr;
        otherDescTv.setText(tip);
    }

    private void showToastAndDismiss(String tip){
        // Always disables RTC; an empty tip skips the toast but still dismisses after one second.
        AVChatManager.getInstance().disableRtc();
        if(!StringUtil2.isEmpty(tip)){
            // The toast lasts 1500 ms and sits 20dp below the bottom of the description text.
            EmotionApp.Toaster.builder.display(tip, 1500, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, otherDescTv.getBottom() + AppUtils.dpToPx(getActivity(), 20.0F)   );
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        },1000);
    }

    /**
     * Posted 15 s after call2 succeeds; it only shows a 3-second hint that the peer may be away
     * from the phone and leaves the call ringing.
     */
    private Runnable noAnswerHintTask = new Runnable() {
        @Override
        public void run() {
            EmotionApp.Toaster.builder.display("对方手机可能不在身边，建议稍后尝试", 3000, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, otherDescTv.getBottom() + AppUtils.dpToPx(getActivity(), 20.0F));
        }
    };

    /**
     * Posted 120 s after call2 succeeds: hangs up, plays the reject tone and saves a no-answer tip
     * at once; showToastAndDismiss runs 1.5 s later and then waits 1 s more, so the dialog closes
     * about 2.5 s after the callback.
     */
    private Runnable autoHangUpTask = new Runnable() {
        @Override
        public void run() {
            AVChatManager.getInstance().hangUp2(chatData == null ? 0: chatData.getChatId(), new AVChatCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    AVChatSoundPlayer.instance().stop();
                    AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.PEER_REJECT);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showToastAndDismiss("通话已取消");
                        }
                    }, 1500);
                    sendCallTipMessage(CallState.NOT_CONNECT_IN_TIMEOUT);
                }

                @Override
                public void onFailed(int i) {
                    AVChatSoundPlayer.instance().stop();
                    AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.PEER_REJECT);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showToastAndDismiss("通话已取消");
                        }
                    }, 1500);
                    sendCallTipMessage(CallState.NOT_CONNECT_IN_TIMEOUT);
                }

                @Override
                public void onException(Throwable throwable) {
                    AVChatSoundPlayer.instance().stop();
                    AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.PEER_REJECT);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showToastAndDismiss("通话已取消");
                        }
                    }, 1500);
                    sendCallTipMessage(CallState.NOT_CONNECT_IN_TIMEOUT);
                }
            });
        }
    };

    /**
     * Started only from call2 success; connection, a callee ack, remote hang-up, a ringing hang-up
     * and onDetach all cancel both.
     */
    private void scheduleCallTimeouts() {
        handler.postDelayed(noAnswerHintTask, 15 * 1000);
        handler.postDelayed(autoHangUpTask, 120 * 1000);
    }

    private void cancelCallTimeouts() {
        handler.removeCallbacks(noAnswerHintTask);
        handler.removeCallbacks(autoHangUpTask);
    }

    /**
     * The first chunk is reported after 150 connected seconds.
     */
    private void startBilling(){
        handler.postDelayed(billingTask, 150 * 1000);
    }

    // Reports 150 seconds of used service time every 150 seconds while connected
    private Runnable billingTask = new Runnable() {
        @Override
        public void run() {
            reportDeplete(150);
            handler.postDelayed(this, 150 * 1000);
        }
    };

    /**
     * Caps elapsed at totalDuration and subtracts what is already billed: with 400 elapsed, 600
     * total and 300 billed (two chunks), it reports 100; a negative result is reported as 0.
     */
    private void stopBilling(){
        handler.removeCallbacks(billingTask);
        int duration = elapsedSeconds > totalDuration ? totalDuration : elapsedSeconds;
        int finishDuration = duration - billedSeconds;
        reportDeplete(finishDuration < 0 ? 0: finishDuration);
    }

    /**
     * billedSeconds grows before the request is sent; the request passes no callback, so its
     * result is not checked.
     */
    private void reportDeplete(int duration){
        billedSeconds +=duration;
        HttpRequest.create("http://app.example/owner/order/depleteService").addParam("userID", EmotionApp.getInstance().getUserDetailInfo().getUserID()).addParam("sID", peerAccount).addParam("callDeplete", Integer.valueOf(duration)).execute((ResultCallback) null);
    }


    /**
     * Only CALLSERVICE events from a ServiceState are handled, and only before connection; after
     * connecting, the countdown limit stays fixed.
     */
    @Override
    public void update(Observable o, Object arg) {
        if(o instanceof ServiceState && arg instanceof ServiceState.ObserverEvent){
            if(!callConnected) {
                switch ((ServiceState.ObserverEvent) arg) {
                    case CALLSERVICE:
                        // Replaces totalDuration with the latest remaining time and redraws it, so
                        // both extendMessage and the auto hang-up limit use the new value.
                        totalDuration = ((ServiceState) o).getCallLeft();
                        showRemainingTime();
                        break;
                }
            }
        }
    }
}
