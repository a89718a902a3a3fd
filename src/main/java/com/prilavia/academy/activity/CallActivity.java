/*
 * Shows an incoming audio call: it rings and shows the caller, lets the user refuse or answer,
 * then runs a call timer with mute and speaker toggles until either side hangs up. onCreate reads
 * the AVChatData from the intent, registers the state and hang-up observers and schedules two
 * timeouts on the shared Handler. onCallEstablished cancels those timeouts and swaps the ringing
 * layout for the in-call layout. Each ending path goes through AVChatManager.hangUp2, a remote
 * hang-up event or the hang-up timeout, and finishes after a callback or a short delay. The flags
 * isConnected and answerTimedOut decide which tip message, if any, is written to the local chat
 * history.
 */
package com.prilavia.academy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.config.SwitchState;
import com.prilavia.academy.fragment.CallDialogFragmemt;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StringUtil2;
import com.netease.nim.avchatkit.controll.AVChatSoundPlayer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserverLite;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 来电通话界面
 */

public class CallActivity extends BaseActivity implements View.OnClickListener {

    private TextView otherNameText;
    private ImageView otherHeadImage;
    private TextView otherDescText;

    private RelativeLayout beCallBeforeLayout;
    private ImageView beCallHangUpImage;
    private ImageView beCallAcceptImage;

    private RelativeLayout callingLayout;
    private CheckBox muteCheckBox;
    private CheckBox handFreeCheckBox;
    private ImageView callingHangUpImage;

    /**
     * Call data passed in the "ChatData" extra; its account identifies the peer, and its chat id
     * is passed to accept2 and hangUp2.
     */
    private AVChatData chatData;

    //  通话时长
    private int durationSeconds;
    /**
     * Allowed call length in seconds, parsed from the chat data's extra; it is used only to
     * compute the remaining time stored by sendDurationMessage.
     */
    private int maxDurationSeconds;
    /**
     * Handler shared by the timer tick, the two timeouts and the delayed finish calls, so
     * removeCallbacks on it can cancel any of them.
     */
    private Handler handler = new Handler();

    /**
     * True from onCallEstablished until a hang-up; it gates the timer tick and chooses between
     * end-of-call and cancelled handling in hangUpObserver.
     */
    private boolean isConnected;
    /**
     * Set by answerTimeoutTask 115 s after the screen opens; after that, a cancel by the caller
     * writes no cancel tip.
     */
    private boolean answerTimedOut;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the call screen appear over the lock screen and wakes the display, since it opens
        // for an incoming call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_call);
        chatData = (AVChatData) getIntent().getSerializableExtra("ChatData");
        // The extra must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException; a null chatData already fails on this line.
        maxDurationSeconds = Integer.valueOf(chatData.getExtra());
        // Tells the app's online-status helper that a call is in progress; each finish path in
        // this class later calls onCallDialogDismissed.
        app.getOnlineStatusHelper().onCallStarted();
        // Both SwitchState flags stay true while this screen lives and are cleared again in
        // onDestroy.
        SwitchState.getInstance().setFlagOne(true);
        SwitchState.getInstance().setFlagTwo(true);
        // Views must be bound before loadPeerInfo and setListeners touch them.
        initViews();
        loadPeerInfo();
        // Registers the SDK observers and schedules the answer and hang-up timeouts.
        observeCallState(true);
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both observers and removes the pending timeout tasks so they cannot fire
        // after the activity is destroyed.
        observeCallState(false);
        AVChatManager.getInstance().disableRtc();
        SwitchState.getInstance().setFlagOne(false);
        SwitchState.getInstance().setFlagTwo(false);
    }

    private void initViews() {
        otherNameText = (TextView) findViewById(R.id.call_dialog_other_name_tv);
        otherHeadImage = (ImageView) findViewById(R.id.call_dialog_other_head_iv);
        otherDescText = (TextView) findViewById(R.id.call_dialog_other_des_tv);
        beCallBeforeLayout = (RelativeLayout) findViewById(R.id.beCall_before_rl);
        beCallHangUpImage = (ImageView) findViewById(R.id.beCall_before_hangUp_iv);
        beCallAcceptImage = (ImageView) findViewById(R.id.beCall_before_listenr_iv);
        callingLayout = (RelativeLayout) findViewById(R.id.call_ing_rl);
        muteCheckBox = (CheckBox) findViewById(R.id.call_ing_mute_cb);
        handFreeCheckBox = (CheckBox) findViewById(R.id.call_ing_hand_free_cb);
        callingHangUpImage = (ImageView) findViewById(R.id.call_ing_hangUp_iv);
    }

    // 加载对方的信息
    private void loadPeerInfo() {
        // Starts the ringtone; it keeps playing until a refusal, an accept callback, a hang-up
        // event or the hang-up timeout stops it.
        AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);
        // Reads the locally cached profile first so a name can show at once; the result is null if
        // the account is not cached.
        NimUserInfo otherInfo = NIMClient.getService(UserService.class).getUserInfo(chatData.getAccount());
        if (otherInfo != null) {
            otherNameText.setText(otherInfo.getName());
        }
        List<String> accounts = new ArrayList<>();
        accounts.add(chatData.getAccount());
        // Then asks the server for a fresh profile; on success the name is overwritten and the
        // avatar loaded, while failures are ignored and leave the cached name or an empty name
        // view.
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallback<List<NimUserInfo>>() {
            @Override
            public void onSuccess(List<NimUserInfo> param) {
                handleUserInfos(param);
            }

            public void handleUserInfos(List<NimUserInfo> param) {
                // Only the first entry is used, since exactly one account was requested.
                if (param != null && param.size() > 0) {
                    NimUserInfo info = param.get(0);
                    otherNameText.setText(info.getName());
                    // Loads the avatar with a placeholder and 4 dp rounded corners into the head
                    // image.
                    GlideUtils.with(context)
                            .load(info.getAvatar())
                            .placeholder(R.drawable.round_placeholder)
                            .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4.0F), 1.0F))
                            .into(otherHeadImage);
                }
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * Called with true from onCreate and with false from onDestroy; the same flag registers or
     * unregisters both observers and schedules or cancels the timeouts.
     */
    private void observeCallState(boolean on) {
        //  监听音视频通话连接状态的变化
        AVChatManager.getInstance().observeAVChatState(stateObserver, on);
        //  监听音视频通话通话控制性通知
        AVChatManager.getInstance().observeHangUpNotification(hangUpObserver, on);

        // 开启或取消通话超时任务
        if (on) {
            scheduleTimeouts();
        } else {
            cancelTimeouts();
        }
    }

    private void setListeners() {
        beCallHangUpImage.setOnClickListener(this);
        beCallAcceptImage.setOnClickListener(this);
        callingHangUpImage.setOnClickListener(this);
        // Checked mutes the local microphone; unchecked unmutes it.
        muteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AVChatManager.getInstance().muteLocalAudio(true);
                } else {
                    AVChatManager.getInstance().muteLocalAudio(false);
                }
            }
        });

        // Checked turns the speaker on; unchecked turns it off.
        handFreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AVChatManager.getInstance().setSpeaker(true);
                } else {
                    AVChatManager.getInstance().setSpeaker(false);
                }
            }
        });
    }

    /**
     * Formats durationSeconds as HH:MM:SS; for example 3725 s gives 1 h, 2 min, 5 s and shows
     * "01:02:05", and an hour count of 100 or more prints all its digits.
     */
    private void updateDurationText() {
        int hour = durationSeconds / 3600;
        int minute = (durationSeconds - hour * 3600) / 60;
        int second = durationSeconds - hour * 3600 - minute * 60;

        String durationString = (hour >= 10 ? String.valueOf(hour) : "0" + hour) + ":"
                + (minute >= 10 ? String.valueOf(minute) : "0" + minute) + ":"
                + (second >= 10 ? String.valueOf(second) : "0" + second);
        otherDescText.setText(durationString);
        // Re-posts the tick every second, forming a loop with tickRunnable that stops when the
        // tick is removed or isConnected is false.
        handler.postDelayed(tickRunnable, 1000);
    }

    /**
     * One timer step: adds a second and redraws only while connected, so clearing isConnected ends
     * the loop even if a tick is already queued.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (isConnected) {
                durationSeconds++;
                updateDurationText();
            }
        }
    };

    //  显示通话提示并退出
    private void showTipAndExit(String tip) {
        // Releases the RTC engine first so audio stops while the tip is visible.
        AVChatManager.getInstance().disableRtc();
        // An empty tip skips the toast; normal call ends pass "" and simply close.
        if (!StringUtil2.isEmpty(tip)) {
            // Shows the tip for 1500 ms near the top, 20 dp below the description/duration text.
            EmotionApp.Toaster.builder.display(tip, 1500, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, otherDescText.getBottom() + AppUtils.dpToPx(context, 20));
        }
        // Finishes after 1 s so the toast can be seen, telling the online-status helper just
        // before finishing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                app.getOnlineStatusHelper().onCallDialogDismissed();
                finish();
            }
        }, 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Refuse before answering: the outcome of hangUp2 does not matter, because all three
            // callbacks stop the ringtone, close with a refusal tip and record a refusal tip
            // message.
            case R.id.beCall_before_hangUp_iv:
                //  被叫方停止呼叫提示音
                AVChatManager.getInstance().hangUp2(chatData != null ? chatData.getChatId() : 0, new AVChatCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        AVChatSoundPlayer.instance().stop();
                        showTipAndExit("已拒绝，通话结束");
                        sendCallTipMessage(CallDialogFragmemt.CallState.NOT_CONNECT_IN_REFUSE);
                    }

                    @Override
                    public void onFailed(int i) {
                        AVChatSoundPlayer.instance().stop();
                        showTipAndExit("已拒绝，通话结束");
                        sendCallTipMessage(CallDialogFragmemt.CallState.NOT_CONNECT_IN_REFUSE);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        AVChatSoundPlayer.instance().stop();
                        showTipAndExit("已拒绝，通话结束");
                        sendCallTipMessage(CallDialogFragmemt.CallState.NOT_CONNECT_IN_REFUSE);
                    }
                });
                break;

            // Answer: RTC is enabled before accept2. Success only stops the ringtone, and the
            // switch to the in-call layout waits for onCallEstablished in stateObserver.
            case R.id.beCall_before_listenr_iv:
                //  被叫方接听
                AVChatManager.getInstance().enableRtc();
                AVChatManager.getInstance().accept2(chatData != null ? chatData.getChatId() : 0,
                        new AVChatCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                AVChatSoundPlayer.instance().stop();
                            }

                            @Override
                            public void onFailed(int i) {
                                // On failure the engine is disabled again, a failure toast is
                                // shown and the screen closes after 1 s, like showTipAndExit but
                                // with no tip message recorded.
                                AVChatManager.getInstance().disableRtc();
                                AVChatSoundPlayer.instance().stop();
                                EmotionApp.Toaster.builder.display("接听失败", 1500, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, otherDescText.getBottom() + AppUtils.dpToPx(context, 20));
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        app.getOnlineStatusHelper().onCallDialogDismissed();
                                        finish();
                                    }
                                }, 1000);
                            }

                            @Override
                            public void onException(Throwable throwable) {
                                AVChatManager.getInstance().disableRtc();
                                AVChatSoundPlayer.instance().stop();
                                EmotionApp.Toaster.builder.display("接听失败", 1500, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, otherDescText.getBottom() + AppUtils.dpToPx(context, 20));
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        app.getOnlineStatusHelper().onCallDialogDismissed();
                                        finish();
                                    }
                                }, 1000);
                            }
                        });
                break;

            // Local hang-up during a call: the timer is stopped and isConnected cleared before
            // hangUp2, so durationSeconds is fixed for the messages written in every callback.
            case R.id.call_ing_hangUp_iv:
                //  已经建立通话，主动方主动终止通话
                handler.removeCallbacks(tickRunnable);
                isConnected = false;
                AVChatManager.getInstance().hangUp2(chatData != null ? chatData.getChatId() : 0, new AVChatCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Whatever hangUp2 reports, the screen closes, a call-end tip with the
                        // duration is recorded and the remaining time is stored.
                        showTipAndExit("");
                        sendCallTipMessage(CallDialogFragmemt.CallState.CALL_END);
                        sendDurationMessage();
                    }

                    @Override
                    public void onFailed(int i) {
                        showTipAndExit("");
                        sendCallTipMessage(CallDialogFragmemt.CallState.CALL_END);
                        sendDurationMessage();
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        showTipAndExit("");
                        sendCallTipMessage(CallDialogFragmemt.CallState.CALL_END);
                        sendDurationMessage();
                    }
                });
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key so it is consumed and cannot dismiss the call screen;
        // other keys get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 结束音视频通话的监听
     */
    Observer<AVChatCommonEvent> hangUpObserver = new Observer<AVChatCommonEvent>() {
        // Remote hang-up: if connected, it follows the same end-of-call steps as the local hang-up
        // button; otherwise the caller cancelled while it was ringing, and the cancel tip message
        // is written only if the 115 s answer timeout has not yet passed.
        @Override
        public void onEvent(AVChatCommonEvent data) {
            AVChatSoundPlayer.instance().stop();
            if (isConnected) {
                handler.removeCallbacks(tickRunnable);
                isConnected = false;
                showTipAndExit("");
                sendCallTipMessage(CallDialogFragmemt.CallState.CALL_END);
                sendDurationMessage();
            } else {
                showTipAndExit("对方已取消，通话结束");
                if (!answerTimedOut) {
                    sendCallTipMessage(CallDialogFragmemt.CallState.NOT_CONNECT_OUT_CANCEL);
                }
            }
        }
    };

    /**
     * 音视频通话状态的监听
     */
    AVChatStateObserverLite stateObserver = new AVChatStateObserverLite() {
        // Only onCallEstablished acts; the other callbacks are empty, and the two frame filters
        // return false.
        @Override
        public void onJoinedChannel(int code, String s, String s1, int i1) {

        }

        // 有用户加入直播
        @Override
        public void onUserJoined(String account) {

        }

        // 有用户离开直播
        @Override
        public void onUserLeave(String account, int event) {

        }


        // 离开频道
        @Override
        public void onLeaveChannel() {
        }

        // 协议不兼容
        @Override
        public void onProtocolIncompatible(int status) {
        }

        // 音视频服务器断开
        @Override
        public void onDisconnectServer(int event) {
        }

        // 网络状态变化(网络类型)
        @Override
        public void onNetworkQuality(String userId, int quality, AVChatNetworkStats stats) {
        }

        // 通话建立，开始计时
        @Override
        public void onCallEstablished() {
            // Once connected, the timeouts no longer apply; cancelling them keeps hangUpTask from
            // ending an active call.
            cancelTimeouts();
            beCallBeforeLayout.setVisibility(View.GONE);
            callingLayout.setVisibility(View.VISIBLE);
            // The counter is reset and isConnected set before the first updateDurationText, so the
            // tick a second later moves the display from zero to one.
            durationSeconds = 0;
            isConnected = true;
            updateDurationText();
        }

        // 发生音视频设备事件
        @Override
        public void onDeviceEvent(int code, String desc) {
        }

        // 网络类型变化
        @Override
        public void onConnectionTypeChanged(int newConnectionType) {
        }

        // 第一帧画面渲染
        @Override
        public void onFirstVideoFrameAvailable(String account) {
        }

        // 渲染成功
        @Override
        public void onFirstVideoFrameRendered(String user) {
        }

        // 分辨率变化
        @Override
        public void onVideoFrameResolutionChanged(String user, int width, int height, int rotate) {
        }

        // 帧率变化
        @Override
        public void onVideoFpsReported(String account, int fps) {
        }

        //  视频采集
        @Override
        public boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput) {
            return false;
        }

        // 音频采集
        @Override
        public boolean onAudioFrameFilter(AVChatAudioFrame frame) {
            return false;
        }

        // 音频设备改变
        @Override
        public void onAudioDeviceChanged(int device) {
        }

        // 当前说话人
        @Override
        public void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy) {
        }

        // 会话状态
        @Override
        public void onSessionStats(AVChatSessionStats sessionStats) {
        }

        // 在线直播事件
        @Override
        public void onLiveEvent(int event) {
        }

    };

    //  记录并发送通话状态消息
    private void sendCallTipMessage(CallDialogFragmemt.CallState callState) {
        // Builds a peer-to-peer tip in the conversation with the caller; remote extension type 2
        // marks a call-state tip whose text is chosen below.
        IMMessage message = MessageBuilder.createTipMessage(chatData.getAccount(), SessionTypeEnum.P2P);
        Map<String, Object> remote = new HashMap<>(2);
        //  消息类型
        remote.put("message_tip_call_type", 2);
        if (callState == CallDialogFragmemt.CallState.NOT_CONNECT_OUT_CANCEL) {
            remote.put("message_tip_call_notify", "对方已取消");
        } else if (callState == CallDialogFragmemt.CallState.NOT_CONNECT_IN_REFUSE) {
            remote.put("message_tip_call_notify", "已拒绝");
        } else if (callState == CallDialogFragmemt.CallState.NOT_CONNECT_IN_TIMEOUT) {
            // The timeout state returns before anything is stored.
            return;
        } else if (callState == CallDialogFragmemt.CallState.CALL_END) {
            // Minutes are not wrapped into hours; for example 3725 s gives minute 62 and second 5,
            // so the text ends in "62:05".
            int minute = durationSeconds / 60;
            int second = durationSeconds - minute * 60;
            remote.put("message_tip_call_notify", "通话时长  "
                    + (minute >= 10 ? String.valueOf(minute) : "0" + minute) + ":"
                    + (second >= 10 ? String.valueOf(second) : "0" + second));
        }
        message.setRemoteExtension(remote);
        CustomMessageConfig config = new CustomMessageConfig();
        // The tip does not raise the unread count, is marked as a success and is stored through
        // MsgService.saveMessageToLocal.
        config.enableUnreadCount = false;
        message.setConfig(config);
        message.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);
    }

    /**
     * Stores a type 1 tip holding the remaining call allowance in seconds, clamped at zero: with a
     * maximum of 600 and 125 s used it stores 475, and with 700 s used it stores 0.
     */
    private void sendDurationMessage() {
        IMMessage message = MessageBuilder.createTipMessage(chatData.getAccount(), SessionTypeEnum.P2P);
        Map<String, Object> remote = new HashMap<>(1);
        //  消息类型
        remote.put("message_tip_call_type", 1);
        remote.put("message_tip_call_overplustime", maxDurationSeconds - durationSeconds < 0 ? 0 : (maxDurationSeconds - durationSeconds));
        message.setRemoteExtension(remote);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        message.setConfig(config);
        message.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);
    }

    /**
     * 通话超时
     */
    private Runnable answerTimeoutTask = new Runnable() {
        // Only sets the flag; it neither hangs up nor changes the UI.
        @Override
        public void run() {
            answerTimedOut = true;
        }
    };

    /**
     * Runs 150 s after the screen opens if no call was established: it hangs up and, whatever the
     * outcome, stops the ringtone and closes without a tip or message.
     */
    private Runnable hangUpTask = new Runnable() {
        @Override
        public void run() {
            AVChatManager.getInstance().hangUp2(chatData != null ? chatData.getChatId() : 0, new AVChatCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    AVChatSoundPlayer.instance().stop();
                    app.getOnlineStatusHelper().onCallDialogDismissed();
                    finish();
                }

                @Override
                public void onFailed(int i) {
                    AVChatSoundPlayer.instance().stop();
                    app.getOnlineStatusHelper().onCallDialogDismissed();
                    finish();
                }

                @Override
                public void onException(Throwable throwable) {
                    AVChatSoundPlayer.instance().stop();
                    app.getOnlineStatusHelper().onCallDialogDismissed();
                    finish();
                }
            });
        }
    };

    //  开启通话超时监听
    private void scheduleTimeouts()
    {
        // Both delays count from onCreate: 115,000 ms for the answer flag and 150,000 ms for the
        // forced hang-up.
        handler.postDelayed(answerTimeoutTask, 115 * 1000);
        handler.postDelayed(hangUpTask, 150 * 1000);
    }

    // 取消通话超时监听 对方接听，通话建立
    private void cancelTimeouts() {
        // Called from onCallEstablished and onDestroy; removing a task that already ran or was
        // never posted has no effect.
        handler.removeCallbacks(answerTimeoutTask);
        handler.removeCallbacks(hangUpTask);
    }
}
