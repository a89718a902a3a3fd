/*
 * Runs a one-to-one chat screen with the peer whose account id arrives in the launching intent. It
 * loads the newest 20 local messages, marks in each message's local extension whether its
 * timestamp should be shown, and only then fetches the peer's profile and service data and starts
 * observing incoming messages, status changes, local additions and receipts. The fetched data goes
 * into a ServiceState that this activity observes; its events refresh the title, header, input
 * hint, service countdown and source banner. Text, image, camera and voice messages all pass
 * through sendChatMessage, which sends only when paid word service or a free count remains and
 * otherwise opens the goods popup. The goods popup leads to order requests and payment screens,
 * and a successful payment result reloads the service data.
 */
package com.prilavia.academy.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.StoragePaths;
import com.prilavia.academy.UserConfigStore;
import com.prilavia.academy.adapter.ChatAdapter;
import com.prilavia.academy.adapter.ChatGoodsListAdapter;
import com.prilavia.academy.adapter.PopupAdapter;
import com.prilavia.academy.adapter2.DualCallback;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.BigImageInfo;
import com.prilavia.academy.bean.ChatGoodsInfo;
import com.prilavia.academy.bean.DepleteServiceInfo;
import com.prilavia.academy.bean.UserInfo;
import com.prilavia.academy.fragment.CallDialogFragmemt;
import com.prilavia.academy.model.DraftManager;
import com.prilavia.academy.model.ServiceState;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.permission.PermissionAllow;
import com.prilavia.academy.permission.PermissionDeny;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.BitmapUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.PermissionUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.AdaptiveRecyclerView;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.LoadingDrawable;
import com.prilavia.academy.view.VoiceRecordLayout;
import com.hmy.popwindow.PopWindow;
import com.netease.nim.uikit.business.session.emoji.EmoticonPickerView;
import com.netease.nim.uikit.business.session.emoji.IEmoticonSelectedListener;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.a.k;
import com.bratador.analysis.AopInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements the emoticon picker callback through onEmojiSelected and java.util.Observer through
 * update, which reacts to ServiceState events posted by consultSession.
 */
public class ChatActivity extends BaseFragmentActivity implements IEmoticonSelectedListener, Observer {
    private RelativeLayout messageContainer;
    private ImageView backIcon;
    private TextView titleNameView;
    private ImageView moreIcon;
    /**
     * The popup is created once and reused on every tap of the more icon; menuItems position 0
     * opens the complaint screen and position 1 clears the chat history.
     */
    private PopupWindow menuPopup;
    private List<String> menuItems;

    private TextView fromSourceView;
    private View serviceShadowView;
    private RelativeLayout serviceLayout;
    private TextView serviceTimeView;
    private TextView voiceHintView;
    private ImageView voiceIcon;

    private EditText messageEdit;
    private Button sendButton;
    private ImageView talkerIcon;
    private Button orderButton;
    private VoiceRecordLayout voiceRecordLayout;

    private CheckBox emojiToggle;
    private CheckBox voiceToggle;
    private ImageView albumIcon;
    private ImageView cameraIcon;
    private ImageView callIcon;
    private LinearLayout voiceLayout;
    private FrameLayout voiceEmojiContainer;
    private EmoticonPickerView emojiPicker;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView messageList;
    private ImageView loadMoreIcon;

    /**
     * Kept as a field so refreshFromSource can remove the current decoration before adding its
     * replacement; adding without removing would stack the offsets of both decorations.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private ChatAdapter chatAdapter;
    /**
     * Drawn inside loadMoreIcon; the refresh listener sets its progress from the pull distance and
     * starts or stops its spinning.
     */
    private LoadingDrawable loadingDrawable;
    /**
     * Set by openCamera to the empty file the camera app writes into, and read again in
     * onActivityResult for request code 1; an empty value there means no capture file was
     * prepared.
     */
    private String cameraImagePath;
    private VoiceRecordTimer voiceTimer;
    private AudioRecorder audioRecorder;
    /**
     * Holds the unsent text per peer: initChatView loads it for peerUserId and saveDraft writes
     * the current edit text back in onDestroy.
     */
    private DraftManager draftStore;
    /**
     * Created in initChatView and filled by loadOtherUserInfo; nearly every gate in this screen
     * (free count, word service, call service, talker role) reads it, and its change events arrive
     * in update.
     */
    private ServiceState consultSession;
    /**
     * Created lazily by refreshInputHint the first time word service is active, then reused
     * through resetCountdown; onDestroy cancels it so its Handler stops posting ticks.
     */
    private ServiceCountdown countdownTimer;

    /**
     * Shown when the connection handler reports onEnd and hidden again on onStart.
     */
    private View connectFailView;
    private PopWindow goodsPopWindow;
    /**
     * The goods currently picked in the popup, with its category key; written by showGoodsPopup
     * and the list click listener, read by the buy button and by the price-changed dialog when it
     * reorders.
     */
    ChatGoodsInfo selectedGoods;
    String selectedGoodsType;

    /**
     * Every observer compares a message's session id with this value, so only P2P traffic with
     * this one peer reaches the adapter.
     */
    public String peerUserId;
    /**
     * Main-thread Handler shared by several flows: it runs the keyboard, voice and emoji panel
     * tasks, the delayed greeting messages, and receives what == 0 from the background thread in
     * loadOlderMessages with the processed page in obj.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    List<IMMessage> fetchedMessages = (List<IMMessage>) message.obj;
                    refreshLayout.g();
                    chatAdapter.addHistoryMessages(fetchedMessages);
                    // The history query asks for pages of 20, so a shorter page means the oldest
                    // message is reached: for example a page of 12 marks history as loaded, adds
                    // the talker header when the peer is a talker and none exists yet, and one
                    // second later calls b(false) on the refresh layout.
                    if (fetchedMessages.size() < 20) {
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.b(false);
                            }
                        }, 1000);
                        chatAdapter.markHistoryLoaded();
                        if (consultSession.isOtherTalker() && !chatAdapter.hasHeader()) {
                            chatAdapter.setTalkerInfo(consultSession.getOtherUserInfo());
                        }
                    }
                    break;
            }

        }
    };
    /**
     * Posted rather than run inline so it runs after the toggles' unchecking listeners have closed
     * their panels; hideInputMethod removes it so a pending post cannot reopen the keyboard after
     * it was hidden.
     */
    private Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            messageEdit.requestFocus();
            messageEdit.setSelection(messageEdit.getText().length());
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(messageEdit, 0);
        }
    };
    /**
     * Runs either at once or 200 ms after the keyboard was hidden; it restores weight 1 that
     * fixInputLayoutHeight set to 0, and unchecking the emoji toggle fires its listener, which
     * hides the emoji picker so only one panel is open.
     */
    private Runnable showVoiceTask = new Runnable() {
        @Override
        public void run() {
            if (voiceEmojiContainer.getVisibility() == View.GONE) {
                voiceEmojiContainer.setVisibility(View.VISIBLE);
            }
            restoreInputLayoutWeight();
            messageEdit.requestFocus();
            voiceLayout.setVisibility(View.VISIBLE);
            emojiToggle.setChecked(false);
        }
    };
    /**
     * Mirror of showVoiceTask for the emoji picker: shows the shared container, restores the
     * weight, passes this activity as the selection listener and unchecks the voice toggle so its
     * panel closes.
     */
    private Runnable showEmojiTask = new Runnable() {
        @Override
        public void run() {
            if (voiceEmojiContainer.getVisibility() == View.GONE) voiceEmojiContainer.setVisibility(View.VISIBLE);
            restoreInputLayoutWeight();
            messageEdit.requestFocus();
            emojiPicker.setVisibility(View.VISIBLE);
            emojiPicker.show(ChatActivity.this);
            voiceToggle.setChecked(false);
        }
    };
    /**
     * Handles messages arriving from the network; only P2P messages whose session is peerUserId
     * are used, and each one gets a read receipt right away since the chat is on screen, then is
     * appended to the adapter.
     */
    private com.netease.nimlib.sdk.Observer<List<IMMessage>> remoteMessageObserver = new com.netease.nimlib.sdk.Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            if (imMessages != null && !imMessages.isEmpty()) {
                for (IMMessage item : imMessages) {
                    String account = item.getSessionId();
                    if (account != null && account.equals(peerUserId) && item.getSessionType() == SessionTypeEnum.P2P) {
                        NIMClient.getService(MsgService.class).sendMessageReceipt(account, item);
                        chatAdapter.addMessage(item);
                        if (MsgTypeEnum.tip == item.getMsgType()) {
                            Map<String, Object> extension = item.getRemoteExtension();
                            // A tip message whose remote extension holds call type 1 carries the
                            // remaining call seconds, which are written into consultSession with
                            // the notify flag set; tips without the key or with another type only
                            // appear in the list.
                            if (extension != null && extension.containsKey("message_tip_call_type") && ((Integer) extension.get("message_tip_call_type")).intValue() == 1) {
                                int remainingSeconds = (Integer) extension.get("message_tip_call_overplustime");
                                consultSession.setCallLeft(remainingSeconds, true);
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Status changes (for example sending to sent or failed) of messages in this session re-render
     * the matching row instead of adding a new one.
     */
    private com.netease.nimlib.sdk.Observer<IMMessage> messageStatusObserver = new com.netease.nimlib.sdk.Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage imMessage) {
            if (imMessage != null) {
                String account = imMessage.getSessionId();
                if (account != null && account.equals(peerUserId) && imMessage.getSessionType() == SessionTypeEnum.P2P) {
                    chatAdapter.refreshMessage(imMessage);
                }
            }
        }
    };
    /**
     * Receives messages added locally through MessageListPanelHelper; onClearMessages is empty, so
     * clearing is handled by the menu action itself.
     */
    private MessageListPanelHelper.LocalMessageObserver localMessageObserver = new MessageListPanelHelper.LocalMessageObserver() {
        @Override
        public void onClearMessages(String account) {
        }

        @Override
        public void onAddMessage(IMMessage imMessage) {
            String account = imMessage.getSessionId();
            if (account != null && account.equals(peerUserId) && imMessage.getSessionType() == SessionTypeEnum.P2P) {
                chatAdapter.addMessage(imMessage);
            }
        }
    };
    /**
     * Any receipt batch refreshes the read marks of the whole adapter, with no check of which
     * session the receipts belong to.
     */
    private com.netease.nimlib.sdk.Observer<List<MessageReceipt>> receiptObserver = new com.netease.nimlib.sdk.Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            chatAdapter.refreshReadStatus();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        peerUserId = getIntent().getStringExtra("chat_other_user_id");
        app.getOnlineStatusHelper().onChatOpened();
        bindViews();
        initChatView();
        bindListeners();
        loadLatestMessages();
        recordConsultOperation();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("chat_isshow_groods", false)) {
            showGoodsList();
        }
    }

    /**
     * Logs a consult operation for the peer only when the current user is not the server side; the
     * source parameter is added only when the intent carried a non-empty source, and the request
     * has no callback, so its result is ignored.
     */
    private void recordConsultOperation() {
        String sourceTag = getIntent().getStringExtra("chat_source");
        if (!consultSession.isSelfServer()) {
            if (StringUtil2.isEmpty(sourceTag)) {
                HttpRequest.create("http://app-api.example/owner/common/operationRecord")
                        .addParam("opType", "consult").addParam("targetID", peerUserId).execute((ResultCallback) null);
            } else {
                HttpRequest.create("http://app-api.example/owner/common/operationRecord")
                        .addParam("opType", "consult").addParam("targetID", peerUserId)
                        .addParam("source", sourceTag).execute((ResultCallback) null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(peerUserId, SessionTypeEnum.P2P);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected void onStop() {
        super.onStop();
        chatAdapter.stopAllVoice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        observeMessages(false);
        if (audioRecorder != null) {
            audioRecorder.destroyAudioRecorder();
        }
        consultSession.deleteObserver(this);
        if (countdownTimer != null) {
            countdownTimer.cancelCountdown();
        }
        saveDraft();
    }

    /**
     * The caller (MyServiceFragment) reads what is left of the services when the chat closes.
     */
    private void setServiceResult() {
        Intent result = new Intent();
        result.putExtra("text_Time_left", consultSession.getWordRemainTime());
        result.putExtra("call_Time_left", consultSession.getCallLeft());
        setResult(RESULT_OK, result);
    }

    /**
     * An empty string is stored rather than skipped, so sending or deleting the text clears any
     * earlier draft for this peer.
     */
    private void saveDraft() {
        String content = messageEdit.getText().toString();
        if (content == null) {
            content = "";
        }
        draftStore.setDraft(content);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            File selectedFile;
            String storedPath;
            switch (requestCode) {
                case 4:
                    // Status 101 reloads only the service part of the peer data (the
                    // DEPLETE_SERVICEINFO event), which then refreshes the input hint and
                    // countdown through update.
                    if (data.getIntExtra("order_pay_status", -1) == 101) {
                        loadOtherUserInfo(ServiceState.ObserverEvent.DEPLETE_SERVICEINFO);
                    }
                    break;
                case 5:
                    if (data.getIntExtra("order_pay_status", -1) == 101) {
                        loadOtherUserInfo(ServiceState.ObserverEvent.DEPLETE_SERVICEINFO);
                    }
                    break;
                case 3:
                    BigImageInfo bigImageInfo = data.getParcelableExtra("Select_BigImageInfos");
                    // The header row shifts every message by one: image index 3 scrolls to
                    // position 4 when the adapter has a header and to 3 when it does not.
                    messageList.scrollToPosition(bigImageInfo.getIndex() + (chatAdapter.hasHeader() ? 1 : 0));
                    break;
                case 2:
                    ArrayList<String> selectedPaths = data.getStringArrayListExtra("sendPhotoPaths");
                    // Each selected path becomes its own image message and passes through
                    // sendChatMessage separately; with one free message left and no word service,
                    // the first image consumes it and the second opens the goods list instead of
                    // sending.
                    for (String item : selectedPaths) {
                        selectedFile = new File(item);
                        if (selectedFile.exists() && selectedFile.length() > 0) {
                            IMMessage imageMessage = MessageBuilder.createImageMessage(peerUserId, SessionTypeEnum.P2P, selectedFile, selectedFile.getName());
                            sendChatMessage(imageMessage);
                        }
                    }
                    break;
                case 1:
                    // The camera request was never set up (openCamera failed or was not run), so a
                    // toast is shown and nothing is sent.
                    if (StringUtil2.isEmpty(cameraImagePath)) {
                        ToastUtil.showToastMessage("拍照失败,请重试");
                        break;
                    }
                    File capturedFile = new File(cameraImagePath);
                    if (capturedFile.exists()) {
                        // The raw capture is passed to BitmapUtils.saveRotatedBitmap with the
                        // compress directory and a millisecond timestamp as the file name, and the
                        // returned path is what is sent as the image.
                        storedPath = BitmapUtils.saveRotatedBitmap(cameraImagePath, 2000, 2000, StoragePaths.getCompressDir(context), "" + System.currentTimeMillis(), 90, false);
                        selectedFile = new File(storedPath);
                        IMMessage imageMessage = MessageBuilder.createImageMessage(peerUserId, SessionTypeEnum.P2P, new File(storedPath), selectedFile.getName());
                        sendChatMessage(imageMessage);
                    } else {
                        ToastUtil.showToastMessage("拍照失败,请重试");
                    }
                    break;
            }
        }
    }

    @PermissionAllow(requestCode = 1)
    public void startVoiceRecording() {
        if (voiceRecordLayout.isTouching()) {
            audioRecorder.startRecord();
        }
    }

    @PermissionDeny(requestCode = 1)
    public void onAudioPermissionDeny() {
        voiceRecordLayout.cancelTouch();
        ToastUtil.showToastMessage("语音录制失败,权限未打开");
    }

    @PermissionAllow(requestCode = 2)
    public void openCamera() {
        try {
            cameraImagePath = StoragePaths.getCameraDir(context) + "/" + System.currentTimeMillis();
            File capturedFile = new File(cameraImagePath);
            if (!capturedFile.exists()) {
                capturedFile.getParentFile().mkdirs();
                capturedFile.createNewFile();
            }

            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("output", AppUtils.getFileUri(context, capturedFile));
            startActivityForResult(intent, 1);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToastMessage("拍照失败,请重试");
        }
    }

    @PermissionDeny(requestCode = 2)
    public void onCameraPermissionDeny() {
        ToastUtil.showToastMessage("拍摄失败,权限未打开");
    }

    @PermissionAllow(requestCode = 3)
    public void startCallDialog() {
        CallDialogFragmemt callDialog = new CallDialogFragmemt();
        callDialog.setTotalDuration(consultSession.getCallLeft());
        callDialog.setCallManager(consultSession);
        callDialog.show(fragmentManager, "CallDialog");
        app.getOnlineStatusHelper().onCallStarted();
    }

    @PermissionDeny(requestCode = 3)
    public void onCallPermissionDeny() {
        ToastUtil.showToastMessage("语音通话失败,权限未打开");
    }

    @PermissionAllow(requestCode = 4)
    public void openAlbum() {
        Intent intent = new Intent(context, PhotoListActivity.class);
        startActivityForResult(intent, 2);
    }

    @PermissionDeny(requestCode = 4)
    public void onAlbumPermissionDeny() {
        ToastUtil.showToastMessage("相册打开失败,权限未打开");
    }

    /**
     * Must run before any other setup, since every later method reads these view fields.
     */
    private void bindViews() {
        connectFailView = findViewById(R.id.chat_connect_fail_view);

        messageEdit = (EditText) findViewById(R.id.chat_message_et);
        emojiPicker = (EmoticonPickerView) findViewById(R.id.chat_emoji_epv);
        voiceToggle = (CheckBox) findViewById(R.id.chat_voice_cb);
        albumIcon = (ImageView) findViewById(R.id.chat_album_iv);
        cameraIcon = (ImageView) findViewById(R.id.chat_camera_iv);
        emojiToggle = (CheckBox) findViewById(R.id.chat_emoji_cb);
        callIcon = (ImageView) findViewById(R.id.chat_call_iv);
        sendButton = (Button) findViewById(R.id.chat_message_send_btn);
        voiceLayout = (LinearLayout) findViewById(R.id.chat_voice_ll);
        voiceEmojiContainer = (FrameLayout) findViewById(R.id.chat_voice_emoji_fl);
        messageList = (RecyclerView) findViewById(R.id.chat_message_rv);
        voiceHintView = (TextView) findViewById(R.id.chat_voice_tv);
        voiceRecordLayout = (VoiceRecordLayout) findViewById(R.id.chat_voice_vrl);
        voiceIcon = (ImageView) findViewById(R.id.chat_voice_iv);
        loadMoreIcon = (ImageView) findViewById(R.id.chat_message_loadmore_iv);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.chat_message_srl);
        messageContainer = (RelativeLayout) findViewById(R.id.chat_message_rl);
        orderButton = (Button) findViewById(R.id.message_item_talker_ljxd_btn);

        backIcon = (ImageView) findViewById(R.id.chat_title_back_iv);
        moreIcon = (ImageView) findViewById(R.id.chat_title_more_iv);
        talkerIcon = (ImageView) findViewById(R.id.chat_title_talker_iv);
        titleNameView = (TextView) findViewById(R.id.chat_title_name_tv);
        fromSourceView = (TextView) findViewById(R.id.message_item_from_source_tv);
        serviceLayout = (RelativeLayout) findViewById(R.id.chat_message_service_ing_rl);
        serviceTimeView = (TextView) findViewById(R.id.chat_message_service_ing_time_tv);
        serviceShadowView = findViewById(R.id.chat_message_service_ing_shadow_view);
    }

    private void initChatView() {
        // The draft is loaded for this peer first; a non-empty draft fills the edit text and shows
        // the send button, otherwise the button starts invisible (it still takes its layout
        // space).
        draftStore = DraftManager.getInstance();
        draftStore.load(peerUserId);
        if (!StringUtil2.isEmpty(draftStore.getDraft())) {
            messageEdit.setText(draftStore.getDraft());
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.INVISIBLE);
        }
        loadMoreIcon.animate().setInterpolator(new LinearInterpolator());

        loadingDrawable = new LoadingDrawable();
        loadMoreIcon.setImageDrawable(loadingDrawable);
        // Single-line class with the multi-line flag, so the field wraps long text over several
        // lines.
        messageEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        List<String> fetchAccounts = new ArrayList<>();
        fetchAccounts.add(peerUserId);
        // Fetches the peer's profile from the server so the title can be set; failures and
        // exceptions are ignored and the title keeps its layout default.
        NIMClient.getService(UserService.class).fetchUserInfo(fetchAccounts).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                updateTitle((List<NimUserInfo>) o);
            }

            @Override
            public void onFailed(int i) {
            }

            @Override
            public void onException(Throwable throwable) {
            }

            // When the peer is a talker, the name gets a suffix for online status 1 (online), 2
            // (in service) or 3 (resting); any other status leaves the title unchanged. For a
            // non-talker the plain name is used once other user info exists.
            public void updateTitle(List<NimUserInfo> infos) {
                if (infos != null && infos.size() > 0) {
                    if (consultSession.isOtherTalker()) {
                        String onlineStatus = consultSession.getOtherUserInfo().getOnlineStatus();
                        NimUserInfo nimUserInfo = infos.get(0);
                        if ("1".equals(onlineStatus)) {
                            String userName = nimUserInfo.getName();
                            titleNameView.setText(userName + "(在线)");
                        } else if ("2".equals(onlineStatus)) {
                            String userName = nimUserInfo.getName();
                            titleNameView.setText(userName + "(服务中)");
                        } else if ("3".equals(onlineStatus)) {
                            String userName = nimUserInfo.getName();
                            titleNameView.setText(userName + "(休息中)");
                        }
                    } else {
                        if (consultSession.getOtherUserInfo() != null) {
                            String userName = infos.get(0).getName();
                            titleNameView.setText(userName);
                        }
                    }
                }
            }
        });

        // The timer drives the hint text and icon of the voice panel, and the recorder callbacks
        // below start and stop it.
        voiceTimer = new VoiceRecordTimer(voiceHintView, voiceIcon);
        initAudioRecorder();

        chatAdapter = new ChatAdapter(this, peerUserId);
        messageList.setAdapter(chatAdapter);
        messageList.setLayoutManager(new LinearLayoutManager(context));
        // 8 dp above and below each item gives 16 dp between two neighbouring messages.
        final int spacing = AppUtils.dpToPx(context, 8);
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, spacing, 0, spacing);
            }
        };
        messageList.addItemDecoration(itemDecoration);
        menuPopup = new PopupWindow();
        menuItems = new ArrayList<>();
        menuItems.add("投诉");
        menuItems.add("清空聊天记录");

        // The flag is true whenever the current user's type is not "1"; setAll with three nulls
        // gives the state an empty starting point until loadOtherUserInfo fills it.
        consultSession = new ServiceState(!EmotionApp.getInstance().getUserDetailInfo().getType().equals("1"));
        consultSession.addObserver(this);
        consultSession.setAll(null, null, null);
    }

    /**
     * One switch for all four subscriptions so registering and unregistering always touch the same
     * set; it is called with true after the first history query and with false in onDestroy.
     */
    private void observeMessages(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(remoteMessageObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, register);
        MessageListPanelHelper.getInstance().registerObserver(localMessageObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeMessageReceipt(receiptObserver, register);
    }

    /**
     * Fetches the peer's base profile, service data and source in one request; the event argument
     * chooses which part of consultSession is replaced (ALL replaces all three), and
     * consultSession then notifies update with the matching event.
     */
    private void loadOtherUserInfo(final ServiceState.ObserverEvent event) {
        HttpRequest.create("http://app-api.example/owner/user/getOtherUserBase").addParam("personID", app.getUserDetailInfo().getUserID())
                .addParam("teacherID", peerUserId).execute(new ResultCallback<Object[]>() {
            @Override
            public Object[] doInBackground(String body) {
                return parseBody(body);
            }

            @Override
            public void onNetFailed() {

            }

            @Override
            public void onSuccess(Object[] result) {
                UserInfo otherUserInfo = (UserInfo) result[0];
                DepleteServiceInfo serviceInfo = (DepleteServiceInfo) result[1];
                String fromSource = (String) result[2];
                if (otherUserInfo != null) {
                    // A peer of type "1" gets the plain name; other types get the online-status
                    // suffix, and in both cases the name comes from the SDK's locally cached user
                    // info, so nothing changes when that cache has no entry.
                    if ("1".equals(otherUserInfo.getType())) {
                        NimUserInfo nimUserInfo = NIMClient.getService(UserService.class).getUserInfo(peerUserId);
                        if (nimUserInfo != null) {
                            String userName = nimUserInfo.getName();
                            titleNameView.setText(userName);
                        }
                    } else {
                        String onlineStatus = otherUserInfo.getOnlineStatus();
                        if ("1".equals(onlineStatus)) {
                            NimUserInfo nimUserInfo = NIMClient.getService(UserService.class).getUserInfo(peerUserId);
                            if (nimUserInfo != null) {
                                String userName = nimUserInfo.getName();
                                titleNameView.setText(userName + "(在线)");
                            }
                        } else if ("2".equals(onlineStatus)) {
                            NimUserInfo nimUserInfo = NIMClient.getService(UserService.class).getUserInfo(peerUserId);
                            if (nimUserInfo != null) {
                                String userName = nimUserInfo.getName();
                                titleNameView.setText(userName + "(服务中)");
                            }
                        } else if ("3".equals(onlineStatus)) {
                            NimUserInfo nimUserInfo = NIMClient.getService(UserService.class).getUserInfo(peerUserId);
                            if (nimUserInfo != null) {
                                String userName = nimUserInfo.getName();
                                titleNameView.setText(userName + "(休息中)");
                            }
                        }
                    }
                }
                // Only the part named by the event is stored, so a payment result
                // (DEPLETE_SERVICEINFO) does not overwrite the peer profile or source held from
                // the first load.
                if (event == ServiceState.ObserverEvent.OTHER_USERINFO) {
                    consultSession.setOtherUserInfo(otherUserInfo);
                } else if (event == ServiceState.ObserverEvent.DEPLETE_SERVICEINFO) {
                    consultSession.setServiceInfo(serviceInfo);
                } else if (event == ServiceState.ObserverEvent.FROMSOURCE) {
                    consultSession.setFromSource(fromSource);
                } else {
                    consultSession.setAll(otherUserInfo, serviceInfo, fromSource);
                }
                // Sends a server-view analytics event for any peer whose type is not "1", labelled
                // by whether the type is "2" or anything else.
                if (otherUserInfo != null && !"1".equals(otherUserInfo.getType())) {
                    String otherType = "2".equals(otherUserInfo.getType()) ? "陪伴者" : "咨询师";
                    AnalyticsUtils.createEvent("server", context).addParam("m_server", "1")
                            .addParam("ea_s_type", otherType).addParam("ea_s_id", otherUserInfo.getUserID()).send();
                }
            }

            @Override
            public void onFailure() {

            }

            // Runs on the background side of the callback: the result JSON splits into "base" as
            // UserInfo, "other" as DepleteServiceInfo and the fromSource string inside "other"; a
            // null parsed result gives a null array.
            private Object[] parseBody(final String body) {
                Object[] resultArray = null;
                String result = JsonResultUtils.parseResult(body, String.class);
                if (result != null) {
                    JSONObject resultObject = JSONObject.parseObject(result);
                    UserInfo otherUserInfo = resultObject.getObject("base", UserInfo.class);
                    DepleteServiceInfo serviceInfo = resultObject.getObject("other", DepleteServiceInfo.class);
                    String otherObject = resultObject.getJSONObject("other").getString("fromSource");
                    resultArray = new Object[]{otherUserInfo, serviceInfo, otherObject};
                }
                return resultArray;
            }
        });
    }

    private void bindListeners() {
        // The connection callback toggles the banner: onStart hides it and onEnd shows it.
        setConnectionHandler(new DualCallback() {
            @Override
            public void onStart() {
                connectFailView.setVisibility(View.GONE);
            }

            @Override
            public void onEnd() {
                connectFailView.setVisibility(View.VISIBLE);
            }
        });

        // The helper is told the chat closed and the result is set before finish, so the caller
        // can read the remaining service times.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                app.getOnlineStatusHelper().onChatClosed();
                setServiceResult();
                finish();
            }
        });

        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Position 0 opens the complaint screen with the peer id, position 1 clears the
                // history; the popup is dismissed in both cases.
                AppUtils.showPopupList(ChatActivity.this, menuItems, moreIcon, menuPopup, new PopupAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(context, ComplaintActivity.class);
                                intent.putExtra("chatOtherUserID", peerUserId);
                                startActivity(intent);
                                menuPopup.dismiss();
                                break;
                            case 1:
                                // Clears the SDK's stored history for the P2P session and empties
                                // the adapter, so the list and the store stay in step.
                                NIMClient.getService(MsgService.class).clearChattingHistory(peerUserId, SessionTypeEnum.P2P);
                                chatAdapter.clearMessages();
                                menuPopup.dismiss();
                                break;
                        }
                    }
                });
            }
        });


        talkerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(context, TalkDetailActivity.class);
                intent.putExtra("t_user_id", peerUserId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });


        messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
            }
        });

        // An analytics event is sent for every touch event received, while only ACTION_DOWN
        // switches back to keyboard mode; returning false lets the EditText still handle the touch
        // for focus and cursor placement.
        messageEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "消息输入框").send();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //回到正常编辑模式，下面的按钮区自动切换
                    showKeyboard();
                }
                return false;
            }
        });

        // onTextChanged stores the start and length of the inserted text so afterTextChanged can
        // convert emoticon codes only in that changed range.
        messageEdit.addTextChangedListener(new TextWatcher() {
            private int start;
            private int count;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                MoonUtil.replaceEmoticons(context, s, start, count);

                int editEnd = messageEdit.getSelectionEnd();
                // The watcher removes itself while trimming, so its own deletions do not call it
                // again; characters are removed one at a time from the cursor backwards until the
                // counted length fits the UI kit's maximum, or the cursor reaches 0.
                messageEdit.removeTextChangedListener(this);
                // 超过最大输入长度时从光标处向前删除
                while (StringUtil.counterChars(s.toString()) > NimUIKitImpl.getOptions().maxInputTextLength && editEnd > 0) {
                    s.delete(editEnd - 1, editEnd);
                    editEnd--;
                }
                messageEdit.setSelection(editEnd);
                messageEdit.addTextChangedListener(this);

                // The send button follows the text: visible when there is at least one character,
                // invisible when empty, including after the send clears the field.
                if (s.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // When showBindPhoneDialog returns true the toggle is unchecked again and no panel opens;
        // that unchecking re-enters this listener with false and runs hideVoicePanel.
        voiceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "语音").send();
                if (isChecked) {
                    if (AppUtils.showBindPhoneDialog(context, false)) {
                        voiceToggle.setChecked(false);
                    } else {
                        showVoiceInput();
                    }
                } else {
                    hideVoicePanel();
                }
            }
        });

        emojiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "表情").send();
                if (isChecked) {
                    if (AppUtils.showBindPhoneDialog(context, false)) {
                        emojiToggle.setChecked(false);
                    } else {
                        showEmojiInput();
                    }
                } else {
                    hideEmojiPanel();
                }
            }
        });

        // Album and camera both hide the keyboard first and then request their permission; the
        // work itself starts in openAlbum or openCamera once granted.
        albumIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "图片").send();
                if (!AppUtils.showBindPhoneDialog(context, false)) {
                    hideInputMethod();
                    PermissionUtils.request(ChatActivity.this, 4, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });

        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "照相机").send();
                if (!AppUtils.showBindPhoneDialog(context, false)) {
                    hideInputMethod();
                    PermissionUtils.request(ChatActivity.this, 2, Manifest.permission.CAMERA);
                }
            }
        });

        // Three outcomes: with call service the call permissions are requested, a server without
        // sold call service gets a toast, and any other user is shown the goods list to buy one.
        callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "通话").send();
                if (!AppUtils.showBindPhoneDialog(context, false)) {
                    hideInputMethod();
                    if (consultSession.hasCallService()) {
                        PermissionUtils.request(ChatActivity.this, 3,
                                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                    } else if (consultSession.isSelfServer()) {
                        ToastUtil.showToastMessage("倾诉者还没有购买您的服务，暂时无法与其通话");
                    } else {
                        showGoodsList();
                    }
                }
            }
        });

        // The layout reports gestures here; recording itself starts in startVoiceRecording after
        // permission, and completeRecord(true) discards the clip while completeRecord(false) keeps
        // it for sending.
        voiceRecordLayout.setRecordListener(new VoiceRecordLayout.RecordListener() {
            @Override
            public void onRecordStart() {
                // Permission is requested on every press, so the first press may only bring up the
                // system dialog while later presses start recording straight away.
                PermissionUtils.request(ChatActivity.this, 1, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            @Override
            public void onCancelStateChanged(final boolean isCancel) {
                voiceTimer.setCancelling(isCancel);
            }

            @Override
            public void onRecordCancel() {
                audioRecorder.completeRecord(true);
            }

            @Override
            public void onRecordFinish() {
                audioRecorder.completeRecord(false);
            }
        });

        // The whole field text is sent as one text message through the send gate, and clearing the
        // field afterwards makes the watcher hide the send button again.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!AppUtils.showBindPhoneDialog(context, false)) {
                    String content = messageEdit.getText().toString();
                    IMMessage textMessage = MessageBuilder.createTextMessage(peerUserId, SessionTypeEnum.P2P, content);
                    sendChatMessage(textMessage);
                    messageEdit.setText("");
                }
            }
        });

        // The percent argument of the first callback maps to 0..360 for the drawable: 0.25 gives
        // 90 and 1.0 gives 360.
        refreshLayout.a(new com.scwang.smartrefresh.layout.d.b() {
            @Override
            public void a(h header, float percent, int offset, int headerHeight, int extendHeight) {
                loadingDrawable.setProgress((int) (360 * percent));
            }

            @Override
            public void a(h header, int headerHeight, int extendHeight) {
                loadingDrawable.setProgress(360);
            }

            @Override
            public void b(h header, float percent, int offset, int headerHeight, int extendHeight) {
            }

            // The drawable starts spinning only if it is not already running, and the a(h,
            // boolean) callback below stops it only if it is running.
            @Override
            public void b(h header, int headerHeight, int extendHeight) {
                if (loadingDrawable != null && !loadingDrawable.isRunning()) {
                    loadingDrawable.start();
                }
            }

            @Override
            public void a(h header, boolean success) {
                if (loadingDrawable != null && loadingDrawable.isRunning()) {
                    loadingDrawable.stop();
                }
            }

            @Override
            public void a(g footer, float percent, int offset, int footerHeight, int extendHeight) {
            }

            @Override
            public void a(g footer, int footerHeight, int extendHeight) {
            }

            @Override
            public void b(g footer, float percent, int offset, int footerHeight, int extendHeight) {
            }

            @Override
            public void b(g footer, int footerHeight, int extendHeight) {
            }

            @Override
            public void a(g footer, boolean success) {
            }

            @Override
            public void a(k layout) {
            }

            // The oldest message in the adapter becomes the anchor for the next older page; an
            // empty adapter gives a null anchor, which loadOlderMessages replaces with an empty
            // message at time 0.
            @Override
            public void b(k layout) {
                List<IMMessage> messages = chatAdapter.getMessages();
                IMMessage olderMessage = null;
                if (messages != null && messages.size() > 0) {
                    olderMessage = messages.get(0);
                }

                loadOlderMessages(olderMessage);
            }

            @Override
            public void a(k layout, com.scwang.smartrefresh.layout.b.b oldState, com.scwang.smartrefresh.layout.b.b newState) {
            }
        });
        // Only for talker peers: with a header row, the top order button and talker icon swap
        // places with the adapter's own button depending on how far the header is scrolled.
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (consultSession.isOtherTalker()) {
                    if (!chatAdapter.hasHeader()) {
                        talkerIcon.setVisibility(View.VISIBLE);
                        orderButton.setVisibility(View.VISIBLE);
                    } else {
                        orderButton.setVisibility(View.VISIBLE);
                        View firstChild = recyclerView.getChildAt(0);
                        int count = recyclerView.getChildLayoutPosition(firstChild);
                        // The check applies only when the first visible child is adapter position
                        // 0 and a LinearLayout with exactly two children; every other layout falls
                        // back to showing the top controls.
                        if (count == 0 && firstChild instanceof LinearLayout) {
                            LinearLayout firstItem = (LinearLayout) firstChild;
                            int childCount = firstItem.getChildCount();
                            if (childCount == 2) {
                                int firstHeight = firstItem.getChildAt(0).getMeasuredHeight();
                                int spacing = AppUtils.dpToPx(context, 3);
                                int scyY = recyclerView.computeVerticalScrollOffset();
                                // Threshold is the header's first child height plus 3 dp: with a
                                // 300 px child and 9 px spacing, an offset of 200 keeps the header
                                // button and hides the top controls, while 320 shows the top
                                // controls.
                                if (scyY <= firstHeight + spacing) {
                                    chatAdapter.setButtonVisible(true);
                                    if (orderButton.getVisibility() != View.GONE) {
                                        orderButton.setVisibility(View.GONE);
                                    }
                                    if (talkerIcon.getVisibility() != View.GONE) {
                                        talkerIcon.setVisibility(View.GONE);
                                    }
                                } else {
                                    chatAdapter.setButtonVisible(false);
                                    if (orderButton.getVisibility() != View.VISIBLE) {
                                        orderButton.setVisibility(View.VISIBLE);
                                    }
                                    if (talkerIcon.getVisibility() != View.VISIBLE) {
                                        talkerIcon.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                chatAdapter.setButtonVisible(false);
                                if (orderButton.getVisibility() != View.VISIBLE) {
                                    orderButton.setVisibility(View.VISIBLE);
                                }
                                if (talkerIcon.getVisibility() != View.VISIBLE) {
                                    talkerIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            chatAdapter.setButtonVisible(false);
                            if (orderButton.getVisibility() != View.VISIBLE) {
                                orderButton.setVisibility(View.VISIBLE);
                            }
                            if (talkerIcon.getVisibility() != View.VISIBLE) {
                                talkerIcon.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }

            }
        });
        // The top order button and the adapter's consult button both lead to the same goods list
        // after the phone-binding check.
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "会话立即下单").send();
                if (!AppUtils.showBindPhoneDialog(context, false)) {
                    showGoodsList();
                }
            }
        });
        chatAdapter.setConsultListener(new ChatAdapter.OnConsultClickListener() {
            @Override
            public void onClick3() {
                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "会话立即下单").send();
                if (!AppUtils.showBindPhoneDialog(context, false)) {
                    showGoodsList();
                }
            }
        });
        // Avatar taps open the talker detail only for talker peers; CLEAR_TOP with SINGLE_TOP
        // reuses an existing detail screen in the back stack instead of stacking another.
        chatAdapter.setAvatarClickListener(new ChatAdapter.OnAvatarClickListener() {
            @Override
            public void onClick2() {
                if (consultSession.isOtherTalker()) {
                    Intent intent = new Intent(context, TalkDetailActivity.class);
                    intent.putExtra("t_user_id", peerUserId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
        chatAdapter.setTalkerInfoClickListener(new ChatAdapter.OnTalkerInfoClickListener() {
            @Override
            public void onClick4() {
                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "老师简介").send();
                Intent intent = new Intent(context, TalkDetailActivity.class);
                intent.putExtra("t_user_id", peerUserId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * The loading dialog is shown in onStart and dismissed in onStop, which covers success and
     * both failure paths; parsing runs in doInBackground.
     */
    private void showGoodsList() {
        final LoadingDialog.Builder loadingDialog = new LoadingDialog.Builder(context);
        HttpRequest.create("http://app-api.example/member/goods/goodslist").addParam("puserID", peerUserId)
                .execute(new ResultCallback<LinkedHashMap<String, List<ChatGoodsInfo>>>() {
                    @Override
                    public LinkedHashMap<String, List<ChatGoodsInfo>> doInBackground(final String body) {
                        return parseGoodsMap(body);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }

                    @Override
                    public void onSuccess(LinkedHashMap<String, List<ChatGoodsInfo>> result) {
                        handleGoodsMap(result);
                    }

                    @Override
                    public void onNetFailed() {
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        loadingDialog.dismiss();
                    }

                    // Categories are read in a fixed order, free, yw_th, th, yw, and the
                    // LinkedHashMap keeps that order for the list adapter; a category whose array
                    // fails to convert is left out rather than failing the whole list.
                    private LinkedHashMap<String, List<ChatGoodsInfo>> parseGoodsMap(final String body) {
                        LinkedHashMap<String, List<ChatGoodsInfo>> goodsMap = new LinkedHashMap<>();
                        String data = JsonResultUtils.parseResult(body, String.class);
                        JSONObject object = JSONObject.parseObject(data);
                        if (object.containsKey("free")) {
                            try {
                                goodsMap.put("free", object.getJSONArray("free").toJavaList(ChatGoodsInfo.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (object.containsKey("yw_th")) {
                            try {
                                goodsMap.put("yw_th", object.getJSONArray("yw_th").toJavaList(ChatGoodsInfo.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (object.containsKey("th")) {
                            try {
                                goodsMap.put("th", object.getJSONArray("th").toJavaList(ChatGoodsInfo.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (object.containsKey("yw")) {
                            try {
                                goodsMap.put("yw", object.getJSONArray("yw").toJavaList(ChatGoodsInfo.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return goodsMap;
                    }

                    // An empty map, no category present or all failed, shows a toast that the
                    // counsellor has no goods instead of opening the popup.
                    private void handleGoodsMap(LinkedHashMap<String, List<ChatGoodsInfo>> goodsMap) {
                        if (goodsMap.size() > 0) {
                            showGoodsPopup(goodsMap);
                        } else {
                            ToastUtil.showToastMessage("该咨询师暂无服务商品");
                        }
                    }
                });
    }

    private void showGoodsPopup(final LinkedHashMap<String, List<ChatGoodsInfo>> goodsMap) {
        final PopWindow.Builder builder = new PopWindow.Builder(this);
        View goodsView = LayoutInflater.from(context).inflate(R.layout.layout_chat_goods_list, null);
        TextView listenerNameText = (TextView) goodsView.findViewById(R.id.chat_goodslist_listener_name_tv);
        TextView closeText = (TextView) goodsView.findViewById(R.id.chat_goodslist_close_tv);
        ImageView avatarImage = (ImageView) goodsView.findViewById(R.id.chat_goodslist_avatar_iv);
        AdaptiveRecyclerView goodsRecycler = (AdaptiveRecyclerView) goodsView.findViewById(R.id.chat_goodslist_rv);
        Button buyButton = (Button) goodsView.findViewById(R.id.chat_goodslist_ljxd_btn);
        final TextView priceText = (TextView) goodsView.findViewById(R.id.chat_goodslist_price_tv);
        final TextView originalPriceText = (TextView) goodsView.findViewById(R.id.chat_goodslist_original_price_tv);
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // The list is capped at two thirds of the screen: on a 1920 px screen it can grow to 1280
        // px before it scrolls.
        goodsRecycler.setMaxHeight(AppUtils.getScreenHeight(context) * 2 / 3);
        final ChatGoodsListAdapter goodsListAdapter = new ChatGoodsListAdapter(context, goodsMap);
        goodsRecycler.setAdapter(goodsListAdapter);
        goodsRecycler.setLayoutManager(new LinearLayoutManager(this));
        // 16 dp above and 8 dp below each goods item, so two neighbours are 24 dp apart.
        final int topSpacing = AppUtils.dpToPx(context, 16);
        final int bottomSpacing = AppUtils.dpToPx(context, 8);
        goodsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, topSpacing, 0, bottomSpacing);
            }
        });

        // Name and avatar come from the SDK's local user cache; with no cached entry both views
        // keep their layout defaults.
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(peerUserId);
        if (userInfo != null) {
            listenerNameText.setText(userInfo.getName());
            RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(AppUtils.dpToPx(context, 4));
            GlideUtils.with(context).load(userInfo.getAvatar()).transform(roundedCornersTransform)
                    .placeholder(R.drawable.round_placeholder).into(avatarImage);
        }

        // The default pick is the first item of the first non-empty category in the same order as
        // parsing, and the adapter is told to highlight position 0 of that category.
        if (goodsMap.containsKey("free") && goodsMap.get("free") != null && goodsMap.get("free").size() > 0) {
            selectedGoods = goodsMap.get("free").get(0);
            selectedGoodsType = "free";
        } else if (goodsMap.containsKey("yw_th") && goodsMap.get("yw_th") != null && goodsMap.get("yw_th").size() > 0) {
            selectedGoods = goodsMap.get("yw_th").get(0);
            selectedGoodsType = "yw_th";
        } else if (goodsMap.containsKey("th") && goodsMap.get("th") != null && goodsMap.get("th").size() > 0) {
            selectedGoods = goodsMap.get("th").get(0);
            selectedGoodsType = "th";
        } else if (goodsMap.containsKey("yw") && goodsMap.get("yw") != null && goodsMap.get("yw").size() > 0) {
            selectedGoods = goodsMap.get("yw").get(0);
            selectedGoodsType = "yw";
        } else {
            selectedGoods = null;
            selectedGoodsType = null;
        }
        // The struck-through original price is shown only when it differs from the current price;
        // with no default pick the price shows 0 and the buy button later asks the user to choose.
        if (selectedGoods != null && selectedGoodsType != null) {
            if (!selectedGoods.getOldPrice().equals(selectedGoods.getgPrice())) {
                originalPriceText.setVisibility(View.VISIBLE);
                originalPriceText.setText(StringUtil2.formatPercent(selectedGoods.getOldPrice()) + "星光币");
            } else {
                originalPriceText.setVisibility(View.GONE);
            }
            priceText.setText(StringUtil2.formatPercent(selectedGoods.getgPrice()));
            goodsListAdapter.select(selectedGoodsType, 0);
        } else {
            originalPriceText.setVisibility(View.GONE);
            priceText.setText("0");
        }

        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (goodsPopWindow != null) {
                    goodsPopWindow.dismiss();
                }
            }
        });
        // Tapping an item updates the shown prices and stores the pick, so the buy button always
        // acts on the last item clicked.
        goodsListAdapter.setOnGoodsClickListener(new ChatGoodsListAdapter.OnGoodsClickListener() {
            @Override
            public void onGoodsClick(final String type, final ChatGoodsInfo info) {
                if (info != null) {
                    if (!info.getOldPrice().equals(info.getgPrice())) {
                        originalPriceText.setVisibility(View.VISIBLE);
                        originalPriceText.setText(StringUtil2.formatPercent(info.getOldPrice()) + "星光币");
                    } else {
                        originalPriceText.setVisibility(View.GONE);
                    }
                    priceText.setText(StringUtil2.formatPercent(info.getgPrice()));
                } else {
                    originalPriceText.setVisibility(View.GONE);
                    priceText.setText("0");
                }
                selectedGoods = info;
                selectedGoodsType = type;
            }
        });
        // With no pick the user is asked to choose; otherwise the popup closes and the path
        // depends on the category.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "购买浮层立即下单").send();
                if (selectedGoods != null) {
                    // Free goods need VIP status "1" and go straight to a VIP order; without it
                    // the upgrade dialog is shown. Other categories are checked with the server
                    // first.
                    if ("free".equals(selectedGoodsType)) {
                        goodsPopWindow.dismiss();
                        if ("1".equals(app.getUserDetailInfo().getVipJHC())) {
                            createVipOrder(selectedGoods);
                        } else {
                            showUpgradeVipDialog();
                        }
                    } else {
                        goodsPopWindow.dismiss();
                        checkGoodsAndOrder(selectedGoods);
                    }
                } else {
                    ToastUtil.showToastMessage("请选择商品");
                }
            }
        });
        builder.setView(goodsView);
        builder.setStyle(PopWindow.PopWindowStyle.PopUp);
        goodsPopWindow = builder.show();
    }

    /**
     * Both buttons first report the click to AopInterceptor and act only when getStartMarkStatus()
     * is false; setCancelable(false) leaves the two buttons as the only way out.
     */
    private void showUpgradeVipDialog() {
        new DialogBuilder.AlertDialogBuilder(context).setPositiveButton("去升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (!AopInterceptor.getStartMarkStatus()) {
                    dialog.dismiss();
                    Intent intent = new Intent(context, TalkVipActivity.class);
                    startActivity(intent);
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (!AopInterceptor.getStartMarkStatus()) {
                    dialog.dismiss();
                }
            }
        }).setPositiveColor(Color.parseColor("#FF6D32")).setNegativeColor(Color.parseColor("#5E6671")).setCancelable(false).
                setCustomLayout(R.layout.layout_chat_goods_buyvip_content).show();
    }

    /**
     * Shown when the server reports a price change; confirming creates the order for selectedGoods
     * as it stands at that click, with a new loading dialog since the earlier one was dismissed.
     */
    private void showPriceChangedDialog(final String oldPrice, final String newPrice) {
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context);
        View customView = LayoutInflater.from(context).inflate(R.layout.layout_chat_goods_productprice_change_content, null);
        TextView contentText = (TextView) customView.findViewById(R.id.chat_goods_productprice_change_tv);
        contentText.setText("此服务商品的价格已由" + oldPrice + "星光币变为" + newPrice + "星光币，是否立即下单？");
        builder.setPositiveButton("立即下单", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (!AopInterceptor.getStartMarkStatus()) {
                    dialog.dismiss();
                    createQsOrder(selectedGoods, null);
                }
            }
        }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (!AopInterceptor.getStartMarkStatus()) {
                    dialog.dismiss();
                }
            }
        }).setPositiveColor(Color.parseColor("#FF6D32")).setNegativeColor(Color.parseColor("#5E6671")).setCancelable(false).
                setCustomView(customView).show();
    }

    /**
     * Checks goods, seller and price before ordering; this callback has no onStop, so each branch
     * dismisses the dialog itself except 200, which hands the still-showing dialog to
     * createQsOrder.
     */
    private void checkGoodsAndOrder(final ChatGoodsInfo goodsInfo) {
        final LoadingDialog.Builder loadingDialog = new LoadingDialog.Builder(context);
        HttpRequest.create("http://app-api.example/owner/order/checkGoods").addParam("goodsID", goodsInfo.getId()).addParam("sellerID", peerUserId)
                .addParam("realPrice", goodsInfo.getgPrice()).addParam("settlementType", "2").execute(new ResultCallback<String>() {

            @Override
            public String doInBackground(final String body) {
                return parseBody(body);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(final String result) {
                handleResult(result);
            }

            @Override
            public void onNetFailed() {
                ToastUtil.showNetworkError();
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure() {
                ToastUtil.showServerError();
                loadingDialog.dismiss();
            }

            private String parseBody(final String body) {
                return JsonResultUtils.parseResult(body, String.class);
            }

            // Status codes: 200 proceeds to the order, 2342 returns old and new prices for the
            // confirm dialog, 2344 means the goods are offline, and any other code shows the
            // server's sMsg; an unparsable result takes the network-failure path.
            private void handleResult(final String result) {
                JSONObject resultObject = JSON.parseObject(result);
                if (resultObject == null) {
                    onNetFailed();
                    return;
                }
                String statusCode = resultObject.getString("sCode");
                if ("200".equals(statusCode)) {
                    createQsOrder(goodsInfo, loadingDialog);
                } else if ("2342".equals(statusCode)) {
                    loadingDialog.dismiss();
                    String oldPrice = resultObject.getString("oldPrice");
                    String newPrice = resultObject.getString("newPrice");
                    showPriceChangedDialog(StringUtil2.formatPercent(oldPrice), StringUtil2.formatPercent(newPrice));
                } else if ("2344".equals(statusCode)) {
                    loadingDialog.dismiss();
                    Intent intent = new Intent(context, ChargeFailActivity.class);
                    intent.putExtra("order_type", true);
                    intent.putExtra("pay_detail", "此服务商品已下线，请返回选择其他服务商品！");
                    startActivity(intent);
                } else {
                    loadingDialog.dismiss();
                    String sMsg = resultObject.getString("sMsg");
                    ToastUtil.showToastMessage(sMsg);
                }
            }
        });
    }

    /**
     * Reuses a dialog passed in from checkGoodsAndOrder so one loading indicator spans both
     * requests; with null a new dialog is created and shown here, since this callback does not
     * show one in onStart.
     */
    private void createQsOrder(final ChatGoodsInfo info, LoadingDialog.Builder dialog) {
        final LoadingDialog.Builder loadingDialog = dialog != null ? dialog : new LoadingDialog.Builder(context);
        if (dialog == null) {
            loadingDialog.show();
        }
        HttpRequest.create("http://app-api.example/owner/order/addQSOrder").addParam("sID", peerUserId).addParam("goodsID",
                info.getId()).execute(new ResultCallback<String>() {
            @Override
            public String doInBackground(final String body) {
                return parseBody(body);
            }

            @Override
            public void onNetFailed() {
                ToastUtil.showNetworkError();
            }

            @Override
            public void onSuccess(final String result) {
                handleResult(result);
            }

            private String parseBody(final String body) {
                return JsonResultUtils.parseResult(body, String.class);
            }

            private void handleResult(final String result) {
                JSONObject resultObject = JSON.parseObject(result);
                String statusCode = resultObject.getString("sCode");
                if ("200".equals(statusCode)) {
                    String orderID = resultObject.getString("orderID");
                    String payCount = resultObject.getString("payable");
                    String goodsType = resultObject.getString("gType");
                    // gType 1, 2 and 3 send the order-sum analytics with a matching type label;
                    // other values send none, and the payment screen opens with request code 4
                    // either way.
                    if ("1".equals(goodsType)) {
                        AnalyticsUtils.createEvent("order_sum", context).addParam("m_order_sum", "" + StringUtil2.formatRatio(payCount)).addParam("ea_os_type", "文字语音").send();
                    } else if ("2".equals(goodsType)) {
                        AnalyticsUtils.createEvent("order_sum", context).addParam("m_order_sum", "" + StringUtil2.formatRatio(payCount)).addParam("ea_os_type", "通话").send();
                    } else if ("3".equals(goodsType)) {
                        AnalyticsUtils.createEvent("order_sum", context).addParam("m_order_sum", "" + StringUtil2.formatRatio(payCount)).addParam("ea_os_type", "套餐商品").send();
                    }
                    Intent intent = new Intent(context, ProductOrderActivity.class);
                    intent.putExtra("product_orderid", orderID);
                    startActivityForResult(intent, 4);
                } else if ("2344".equals(statusCode)) {
                    Intent intent = new Intent(context, ChargeFailActivity.class);
                    intent.putExtra("order_type", true);
                    intent.putExtra("pay_detail", "此服务商品已下线，请返回选择其他服务商品！");
                    startActivity(intent);
                } else {
                    String sMsg = resultObject.getString("sMsg");
                    ToastUtil.showToastMessage(sMsg);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.showServerError();
            }

            // Dismisses whichever dialog is in use when the request ends, on success and on
            // failure alike.
            public void onStop() {
                super.onStop();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Same flow as createQsOrder but for the VIP endpoint, opening the VIP payment screen with
     * request code 4, whose 101 status reloads service data in onActivityResult.
     */
    private void createVipOrder(final ChatGoodsInfo info) {
        final LoadingDialog.Builder loadingDialog = new LoadingDialog.Builder(context);
        HttpRequest.create("http://app-api.example/owner/order/addVipJHOrder").addParam("sID", peerUserId).addParam("goodsID",
                info.getId()).execute(new ResultCallback<String>() {
            @Override
            public String doInBackground(final String body) {
                return parseBody(body);
            }


            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onNetFailed() {
                ToastUtil.showNetworkError();
            }

            @Override
            public void onSuccess(final String result) {
                handleResult(result);
            }

            private String parseBody(final String body) {
                return JsonResultUtils.parseResult(body, String.class);
            }

            private void handleResult(final String result) {
                JSONObject resultObject = JSON.parseObject(result);
                String statusCode = resultObject.getString("sCode");
                if ("200".equals(statusCode)) {
                    String orderID = resultObject.getString("orderID");
                    Intent intent = new Intent(context, VipProductOrderActivity.class);
                    intent.putExtra("product_orderid", orderID);
                    startActivityForResult(intent, 4);
                } else if ("2344".equals(statusCode)) {
                    Intent intent = new Intent(context, ChargeFailActivity.class);
                    intent.putExtra("order_type", true);
                    intent.putExtra("pay_detail", "此服务商品已下线，请返回选择其他服务商品！");
                    startActivity(intent);
                } else {
                    String sMsg = resultObject.getString("sMsg");
                    ToastUtil.showToastMessage(sMsg);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.showServerError();
            }

            public void onStop() {
                super.onStop();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Unchecking both toggles runs their listeners, which close the voice and emoji panels, before
     * the keyboard task is posted.
     */
    private void showKeyboard() {
        voiceToggle.setChecked(false);
        emojiToggle.setChecked(false);
        messageHandler.post(showKeyboardTask);
    }

    /**
     * When the keyboard is up, the message area is pinned to its current height first so the list
     * does not jump as the keyboard closes; the panel appears 200 ms later and restores the
     * weight. Without the keyboard the panel is posted at once.
     */
    private void showVoiceInput() {
        if (AppUtils.isKeyboardShowing(this)) {
            fixInputLayoutHeight();
            hideInputMethod();
            messageHandler.postDelayed(showVoiceTask, 200);
        } else {
            messageHandler.post(showVoiceTask);
        }
    }

    private void showEmojiInput() {
        if (AppUtils.isKeyboardShowing(this)) {
            fixInputLayoutHeight();
            hideInputMethod();
            messageHandler.postDelayed(showEmojiTask, 200);
        } else {
            messageHandler.post(showEmojiTask);
        }
    }

    /**
     * Removing the pending keyboard task first stops a queued showKeyboard from reopening the
     * keyboard after this call; clearing focus removes the cursor from the field.
     */
    private void hideInputMethod() {
        messageHandler.removeCallbacks(showKeyboardTask);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        messageEdit.clearFocus();
    }

    /**
     * The shared container is hidden only when the emoji picker is also gone; hideEmojiPanel uses
     * the same rule the other way round.
     */
    private void hideVoicePanel() {
        voiceLayout.setVisibility(View.GONE);
        if (emojiPicker.getVisibility() == View.GONE) {
            voiceEmojiContainer.setVisibility(View.GONE);
        }
    }

    private void hideEmojiPanel() {
        emojiPicker.setVisibility(View.GONE);
        if (voiceLayout.getVisibility() == View.GONE) {
            voiceEmojiContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fixes the height to the refresh layout's current pixel height with weight 0;
     * restoreInputLayoutWeight sets the weight back to 1, but the fixed height value stays in the
     * params.
     */
    private void fixInputLayoutHeight() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageContainer.getLayoutParams();
        layoutParams.height = refreshLayout.getHeight();
        layoutParams.weight = 0;
    }

    private void restoreInputLayoutWeight() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageContainer.getLayoutParams();
        layoutParams.weight = 1;
    }

    /**
     * Records AAC with a 60 second limit; the callbacks drive voiceTimer, and a successful clip
     * becomes an audio message sent through the same send gate as text.
     */
    private void initAudioRecorder() {
        audioRecorder = new AudioRecorder(context, RecordType.AAC, 60, new IAudioRecordCallback() {
            @Override
            public void onRecordReady() {
            }

            @Override
            public void onRecordStart(File audioFile, RecordType recordType) {
                voiceTimer.start();
            }

            @Override
            public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
                voiceTimer.stop();

                IMMessage audioMessage = MessageBuilder.createAudioMessage(peerUserId, SessionTypeEnum.P2P, audioFile, audioLength);
                sendChatMessage(audioMessage);
            }

            @Override
            public void onRecordFail() {
                // Elapsed time is 60 minus secondsLeft; the first tick runs at once and leaves 59,
                // so a failure inside the first second gives 1 and shows the too-short toast,
                // while a failure after two ticks gives 2 and shows the general failure toast.
                if (60 - voiceTimer.getSecondsLeft() <= 1) {
                    ToastUtil.showToastMessage("语音录制至少需要1秒");
                } else {
                    ToastUtil.showToastMessage("语音录音失败,请稍后再试");
                }
                voiceTimer.stop();
            }

            @Override
            public void onRecordCancel() {
                voiceTimer.stop();
            }

            // At the 60 second limit the timer stops, the layout leaves its touch state and the
            // recorder ends the record with the max time it reported.
            @Override
            public void onRecordReachedMaxTime(int maxTime) {
                voiceTimer.stop();
                voiceRecordLayout.cancelTouch();
                audioRecorder.handleEndRecord(true, maxTime);
            }
        });
    }

    @Override
    public void onEmojiSelected(final String key) {
        Editable mEditable = messageEdit.getText();
        if (key.equals("/DEL")) {
            messageEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = messageEdit.getSelectionStart();
            int end = messageEdit.getSelectionEnd();
            start = (start < 0 ? 0 : start);
            end = (start < 0 ? 0 : end);
            mEditable.replace(start, end, key);
        }
    }

    @Override
    public void onStickerSelected(final String categoryName, final String stickerName) {
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (voiceLayout.getVisibility() == View.VISIBLE) {
                voiceToggle.setChecked(false);
                return true;
            } else if (emojiPicker.getVisibility() == View.VISIBLE) {
                emojiToggle.setChecked(false);
                return true;
            } else {
                app.getOnlineStatusHelper().onChatClosed();
                setServiceResult();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Send gate: a talker peer without word service and with no free messages left gets the goods
     * list and the message is dropped. Any other case sends, and without word service the free
     * count is consumed and reported first, for talker and non-talker peers alike.
     */
    private void sendChatMessage(IMMessage imMessage) {
        if (consultSession.isOtherTalker() && !consultSession.hasWordService() && consultSession.getFreeCount() <= 0) {
            showGoodsList();
        } else {
            if (!consultSession.hasWordService()) {
                consultSession.consumeFreeCount();
                reportYwCount();
            }

            NIMClient.getService(MsgService.class).sendMessage(imMessage, true);
            chatAdapter.addMessage(imMessage);
            // The message is appended locally before any server status arrives, and the list
            // scrolls to the last item; later status changes update the row through
            // messageStatusObserver.
            messageList.scrollToPosition(chatAdapter.getItemCount() - 1);

            if (consultSession.isSelfServer()) {
                AnalyticsUtils.createEvent("dialog", context).addParam("m_dialog", "1").addParam("ea_d_type", "服务者手写信").send();
            } else {
                AnalyticsUtils.createEvent("dialog", context).addParam("m_dialog", "1").addParam("ea_d_type", "用户手写信").send();
            }
        }
    }

    /**
     * Posts the count held by consultSession for this peer with no callback, so failures are not
     * noticed here.
     */
    private void reportYwCount() {
        HttpRequest.create("http://app-api.example/owner/order/recordYwCount")
                .addParam("sID", peerUserId).addParam("count", consultSession.getYwCount())
                .execute((ResultCallback) null);
    }

    /**
     * An empty message at time 0 as the anchor with QUERY_OLD fetches the newest 20 messages of
     * the session.
     */
    private void loadLatestMessages() {
        IMMessage latestAnchor = MessageBuilder.createEmptyMessage(peerUserId, SessionTypeEnum.P2P, 0);
        NIMClient.getService(MsgService.class).queryMessageListEx(latestAnchor, QueryDirectionEnum.QUERY_OLD, 20, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> imMessages, Throwable throwable) {
                if (code == 200 && imMessages != null && imMessages.size() > 0) {
                    long timeReferCContactshow = UserConfigStore.getUserPrefs(context, app.getUserDetailInfo().getUserID())
                            .getLong("local_contact_refer_time" + peerUserId, 0);
                    long currentTimeReferShow = imMessages.get(0).getTime();
                    // A stored reference time per user and peer is used only if it is non-zero and
                    // not later than the first message of the page; otherwise the first message's
                    // time becomes the reference and is stored.
                    long timeReferShow = 0;
                    //timeReferCContactshow如果不为0说明有基准时间了
                    //否则用目前列表的
                    if (timeReferCContactshow != 0 && timeReferCContactshow <= currentTimeReferShow) {
                        timeReferShow = timeReferCContactshow;
                    } else {
                        timeReferShow = currentTimeReferShow;
                        UserConfigStore.getUserPrefs(context, app.getUserDetailInfo().getUserID()).edit()
                                .putLong("local_contact_refer_time" + peerUserId, timeReferShow).apply();
                    }

                    //在端上判断要不要显示时间
                    boolean isShow = false;
                    // Walking the page: a message more than 3 minutes after the reference shows
                    // its time and becomes the new reference; within 3 minutes only the first such
                    // message shows. With reference 10:00 and messages at 10:01, 10:02 and 10:05,
                    // 10:01 shows, 10:02 does not, and 10:05 shows and moves the reference to
                    // 10:05.
                    for (IMMessage item : imMessages) {
                        if (!item.isRemoteRead()) {
                            NIMClient.getService(MsgService.class).sendMessageReceipt(item.getSessionId(), item);
                        }

                        long currentTime = item.getTime();
                        Map<String, Object> attribute = item.getLocalExtension();
                        // Messages without a local extension get a new map set on them; existing
                        // maps are changed in place; both are then saved with updateIMMessage so
                        // the flags persist in the local store.
                        if (attribute == null) {
                            attribute = new HashMap<>();
                            if ((currentTime - timeReferShow) <= 3 * 60 * 1000) {
                                if (isShow == false) {
                                    isShow = true;
                                    attribute.put("message_is_showtime", true);
                                    attribute.put("message_is_showtime_refer", currentTime);
                                } else {
                                    attribute.put("message_is_showtime", false);
                                    attribute.put("message_is_showtime_refer", currentTime);
                                }
                            } else {
                                isShow = true;
                                attribute.put("message_is_showtime", true);
                                attribute.put("message_is_showtime_refer", currentTime);
                                timeReferShow = currentTime;
                            }
                            item.setLocalExtension(attribute);
                            NIMClient.getService(MsgService.class).updateIMMessage(item);
                        } else {
                            if ((currentTime - timeReferShow) <= 3 * 60 * 1000) {
                                if (isShow == false) {
                                    isShow = true;
                                    attribute.put("message_is_showtime", true);
                                    attribute.put("message_is_showtime_refer", currentTime);
                                } else {
                                    attribute.put("message_is_showtime", false);
                                    attribute.put("message_is_showtime_refer", currentTime);
                                }
                            } else {
                                isShow = true;
                                attribute.put("message_is_showtime", true);
                                attribute.put("message_is_showtime_refer", currentTime);
                                timeReferShow = currentTime;
                            }

                            NIMClient.getService(MsgService.class).updateIMMessage(item);
                        }
                    }
                    // A short page means the whole history is loaded, so the refresh layout's
                    // b(false) is called and the talker header is added if needed; the page is
                    // added to the adapter only after the time flags are set on its messages.
                    if (imMessages.size() < 20) {
                        refreshLayout.b(false);
                        chatAdapter.markHistoryLoaded();
                        if (consultSession.isOtherTalker() && !chatAdapter.hasHeader()) {
                            chatAdapter.setTalkerInfo(consultSession.getOtherUserInfo());
                        }
                    }
                    //放在时间设置后面
                    chatAdapter.addHistoryMessages(imMessages);
                    messageList.scrollToPosition(chatAdapter.getItemCount() - 1);
                } else if (code == 200 && imMessages != null && imMessages.size() == 0) {
                    refreshLayout.b(false);
                    chatAdapter.markHistoryLoaded();
                    if (consultSession.isOtherTalker() && !chatAdapter.hasHeader()) {
                        chatAdapter.setTalkerInfo(consultSession.getOtherUserInfo());
                    }
                }
                // Runs for every result code, including errors, so peer data is always requested
                // and observers are registered only once the first history load has finished.
                loadOtherUserInfo(ServiceState.ObserverEvent.ALL);
                observeMessages(true);
            }
        });
    }

    /**
     * The older page is queried with the same size of 20; an empty page ends history, while a
     * non-empty one is processed on a new background thread and handed to messageHandler.
     */
    private void loadOlderMessages(IMMessage message) {
        IMMessage olderMessage = message;
        if (message == null) {
            olderMessage = MessageBuilder.createEmptyMessage(peerUserId, SessionTypeEnum.P2P, 0);
        }
        NIMClient.getService(MsgService.class).queryMessageListEx(olderMessage, QueryDirectionEnum.QUERY_OLD, 20, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, final List<IMMessage> imMessages, Throwable throwable) {
                if (code == 200 && imMessages != null) {
                    // With nothing older left, history is marked loaded right away and the refresh
                    // layout's b(false) follows one second later through messageHandler.
                    if (imMessages.size() == 0) {
                        refreshLayout.g();
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.b(false);
                            }
                        }, 1000);
                        chatAdapter.markHistoryLoaded();
                        if (consultSession.isOtherTalker() && !chatAdapter.hasHeader()) {
                            chatAdapter.setTalkerInfo(consultSession.getOtherUserInfo());
                        }
                    } else {
                        // Receipts, time flags and local store updates run off the main thread
                        // with the same 3 minute rules as loadLatestMessages; the adapter is
                        // touched only later on the main thread through messageHandler.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                long timeReferCContactshow = UserConfigStore.getUserPrefs(context, app.getUserDetailInfo().getUserID())
                                        .getLong("local_contact_refer_time" + peerUserId, 0);
                                long currentTimeReferShow = imMessages.get(0).getTime();
                                long timeReferShow = 0;
                                //timeReferCContactshow如果不为0说明有基准时间了
                                //否则用目前列表的
                                if (timeReferCContactshow != 0 && timeReferCContactshow <= currentTimeReferShow) {
                                    timeReferShow = timeReferCContactshow;
                                } else {
                                    timeReferShow = currentTimeReferShow;
                                    UserConfigStore.getUserPrefs(context, app.getUserDetailInfo().getUserID()).edit()
                                            .putLong("local_contact_refer_time" + peerUserId, timeReferShow).apply();
                                }

                                //在端上判断要不要显示时间
                                boolean isShow = false;
                                for (IMMessage item : imMessages) {
                                    if (!item.isRemoteRead()) {
                                        NIMClient.getService(MsgService.class).sendMessageReceipt(item.getSessionId(), item);
                                    }

                                    long currentTime = item.getTime();
                                    Map<String, Object> attribute = item.getLocalExtension();
                                    if (attribute == null) {
                                        attribute = new HashMap<>();
                                        if ((currentTime - timeReferShow) <= 3 * 60 * 1000) {
                                            if (isShow == false) {
                                                isShow = true;
                                                attribute.put("message_is_showtime", true);
                                                attribute.put("message_is_showtime_refer", currentTime);
                                            } else {
                                                attribute.put("message_is_showtime", false);
                                                attribute.put("message_is_showtime_refer", currentTime);
                                            }
                                        } else {
                                            isShow = true;
                                            attribute.put("message_is_showtime", true);
                                            attribute.put("message_is_showtime_refer", currentTime);
                                            timeReferShow = currentTime;
                                        }
                                        item.setLocalExtension(attribute);
                                        NIMClient.getService(MsgService.class).updateIMMessage(item);
                                    } else {
                                        if ((currentTime - timeReferShow) <= 3 * 60 * 1000) {
                                            if (isShow == false) {
                                                isShow = true;
                                                attribute.put("message_is_showtime", true);
                                                attribute.put("message_is_showtime_refer", currentTime);
                                            } else {
                                                attribute.put("message_is_showtime", false);
                                                attribute.put("message_is_showtime_refer", currentTime);
                                            }
                                        } else {
                                            isShow = true;
                                            attribute.put("message_is_showtime", true);
                                            attribute.put("message_is_showtime_refer", currentTime);
                                            timeReferShow = currentTime;
                                        }
                                        NIMClient.getService(MsgService.class).updateIMMessage(item);
                                    }
                                }
                                // what = 0 is the only case messageHandler handles; the page is
                                // delivered after a 1000 ms delay.
                                Message msgChanged = new Message();
                                msgChanged.what = 0;
                                msgChanged.obj = imMessages;
                                messageHandler.sendMessageDelayed(msgChanged, 1000);
                            }
                        }.start();
                    }
                }
            }
        });
    }

    /**
     * Maps each ServiceState event to the part of the screen it affects; ALL refreshes talker
     * state, service state and source together, and any other observable or argument type is
     * ignored.
     */
    @Override
    public void update(Observable observable, Object arg) {
        if (observable instanceof ServiceState && arg instanceof ServiceState.ObserverEvent) {
            ServiceState.ObserverEvent event = (ServiceState.ObserverEvent) arg;
            if (event == ServiceState.ObserverEvent.ALL) {
                refreshAll();
            } else if (event == ServiceState.ObserverEvent.OTHER_USERINFO) {
                refreshTalkerState();
            } else if (event == ServiceState.ObserverEvent.DEPLETE_SERVICEINFO) {
                refreshServiceState();
            } else if (event == ServiceState.ObserverEvent.FROMSOURCE) {
                refreshFromSource();
            } else if (event == ServiceState.ObserverEvent.WORDSERVICE) {
                refreshInputHint();
            } else if (event == ServiceState.ObserverEvent.CALLSERVICE) {
                refreshCallState();
            }
        }
    }

    private void refreshAll() {
        refreshTalkerState();
        refreshServiceState();
        refreshFromSource();
    }

    /**
     * Talker peers show the talker icon and order button and get the header row; non-talkers hide
     * both controls.
     */
    private void refreshTalkerState() {
        if (consultSession.isOtherTalker()) {
            talkerIcon.setVisibility(View.VISIBLE);
            orderButton.setVisibility(View.VISIBLE);
            if (!chatAdapter.hasHeader()) {
                chatAdapter.setTalkerInfo(consultSession.getOtherUserInfo());
            }
            //在有消息列表的时候不显示
            if (chatAdapter.getMessages().size() == 0) {
                // Only an empty chat gets a greeting: the peer's own greeting when it is enabled,
                // non-empty and its status is "1", otherwise a default question only when the
                // current user's mobile auth status is not "1".
                if ("1".equals(consultSession.getOtherUserInfo().getSayHiOpen())
                        && !StringUtil2.isEmpty(consultSession.getOtherUserInfo().getSayHi())
                        && "1".equals(consultSession.getOtherUserInfo().getSayHiStatus())) {
                    // The greeting is posted 200 ms later and stored only on this device as an
                    // incoming, already-read message with history, push and unread count switched
                    // off; it reaches the list through local observation rather than through this
                    // method.
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IMMessage greetMessage = MessageBuilder.createTextMessage(
                                    peerUserId, SessionTypeEnum.P2P, consultSession.getOtherUserInfo().getSayHi());
                            greetMessage.setDirect(MsgDirectionEnum.In);
                            greetMessage.setStatus(MsgStatusEnum.read);
                            CustomMessageConfig config = new CustomMessageConfig();
                            config.enableHistory = false;
                            config.enablePush = false;
                            config.enableUnreadCount = false;
                            greetMessage.setConfig(config);
                            NIMClient.getService(MsgService.class).saveMessageToLocal(greetMessage, true);
                            AnalyticsUtils.createEvent("dialog", context).addParam("m_dialog", "1").addParam("ea_d_type", "服务者打招呼").send();
                        }
                    }, 200);
                } else {
                    if (!"1".equals(app.getUserDetailInfo().getMobileAuthStatus())) {
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                IMMessage greetMessage = MessageBuilder.createTextMessage(
                                        peerUserId, SessionTypeEnum.P2P, "请问您有什么问题需要咨询？");
                                greetMessage.setDirect(MsgDirectionEnum.In);
                                greetMessage.setFromAccount(peerUserId);
                                greetMessage.setStatus(MsgStatusEnum.read);
                                CustomMessageConfig config = new CustomMessageConfig();
                                config.enableHistory = false;
                                config.enablePush = false;
                                config.enableUnreadCount = false;
                                greetMessage.setConfig(config);
                                NIMClient.getService(MsgService.class).saveMessageToLocal(greetMessage, true);
                                AnalyticsUtils.createEvent("dialog", context).addParam("m_dialog", "1").addParam("ea_d_type", "系统打招呼").send();
                            }
                        }, 200);
                    }
                }
            }
        } else {
            talkerIcon.setVisibility(View.GONE);
            orderButton.setVisibility(View.GONE);
        }
    }

    private void refreshServiceState() {
        refreshInputHint();
        refreshCallState();
    }

    /**
     * For talker peers the hint and controls follow three states: active word service shows the
     * service bar, free messages left shows the remaining count, and none left asks the user to
     * order.
     */
    private void refreshInputHint() {
        if (consultSession.isOtherTalker()) {
            if (consultSession.hasWordService()) {
                orderButton.setBackgroundResource(R.drawable.chat_ycfw);
                chatAdapter.setServiceMode(true);
                serviceLayout.setVisibility(View.VISIBLE);
                serviceShadowView.setVisibility(View.VISIBLE);
                messageEdit.setHint("输入您想要咨询的问题");

            } else if (consultSession.getFreeCount() > 0) {
                orderButton.setBackgroundResource(R.drawable.chat_ljxd);
                chatAdapter.setServiceMode(false);
                serviceLayout.setVisibility(View.GONE);
                serviceShadowView.setVisibility(View.GONE);
                messageEdit.setHint("今日剩余免费咨询数" + consultSession.getFreeCount() + "条");

            } else {
                orderButton.setBackgroundResource(R.drawable.chat_ljxd);
                chatAdapter.setServiceMode(false);
                serviceLayout.setVisibility(View.GONE);
                serviceShadowView.setVisibility(View.GONE);
                messageEdit.setHint("今日免费消息已用完，下单后可继续咨询");
            }
        }
        // The countdown is created on first use and reset afterwards; resetCountdown removes the
        // pending tick, so each call keeps only one tick chain, which updateDisplay then restarts.
        if (consultSession.isOtherTalker() && consultSession.hasWordService()) {
            if (countdownTimer == null) {
                countdownTimer = new ServiceCountdown(serviceTimeView, consultSession.getWordRemainTime());
            } else {
                countdownTimer.resetCountdown(serviceTimeView, consultSession.getWordRemainTime());
            }
            countdownTimer.updateDisplay();
        }
    }

    private void refreshCallState() {
    }

    /**
     * The source banner is shown only when consultSession has a source; the item decoration is
     * then rebuilt so the first message leaves room below the banner.
     */
    private void refreshFromSource() {
        if (consultSession.hasFromSource()) {
            fromSourceView.setVisibility(View.VISIBLE);
            fromSourceView.setText(consultSession.getFromSource());
        } else {
            fromSourceView.setVisibility(View.GONE);
        }

        final int spacing = AppUtils.dpToPx(context, 8);
        messageList.removeItemDecoration(itemDecoration);
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int index = parent.getChildAdapterPosition(view);
                // With a source, adapter position 0 gets 40 dp of top space and 8 dp bottom; every
                // other item keeps 8 dp on both sides.
                if (consultSession.hasFromSource() && index == 0) {
                    outRect.set(0, AppUtils.dpToPx(context, 40), 0, spacing);
                } else {
                    outRect.set(0, spacing, 0, spacing);
                }
            }
        };
        messageList.addItemDecoration(itemDecoration);
    }


    /**
     * Counts down the 60 recording seconds on the main thread; each tick shows the current value
     * and then decrements, and the hint text depends on whether the finger is in the cancel zone.
     */
    public class VoiceRecordTimer {
        private TextView hintView;
        private ImageView iconView;
        /**
         * Volatile fields are read by the tick and the recorder callbacks; the tick and
         * setCancelling also lock the timer while updating text and icon.
         */
        private volatile int secondsLeft = 60;
        private volatile boolean recording;
        private volatile boolean cancelling;
        private Handler handler = new Handler();
        private Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                if (recording) {
                    synchronized (VoiceRecordTimer.this) {
                        if (cancelling) {
                            String hint = "剩余时间<font color='#FF6F32'>" + secondsLeft + "s</font>，松开手指取消发送";
                            voiceHintView.setText(Html.fromHtml(hint));
                            iconView.setImageResource(R.drawable.voice_record_cancel);
                        } else {
                            String hint = "剩余时间<font color='#FF6F32'>" + secondsLeft + "s</font>，手指上滑取消发送";
                            voiceHintView.setText(Html.fromHtml(hint));
                            iconView.setImageResource(R.drawable.voice_recording);
                        }
                        // The value drops after it is shown, so the first tick displays 60 and
                        // leaves 59 for getSecondsLeft.
                        secondsLeft--;
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        };

        public VoiceRecordTimer(TextView hintView, ImageView iconView) {
            this.hintView = hintView;
            this.iconView = iconView;
            // Every new or stopped timer starts at 60 seconds, not recording, not cancelling, with
            // the ready hint and icon.
            resetState();
        }

        private void resetState() {
            secondsLeft = 60;
            recording = false;
            cancelling = false;
            hintView.setText("按住说话");
            iconView.setImageResource(R.drawable.voice_record_ready);
        }

        /**
         * Posting rather than waiting one second makes the first hint appear immediately with the
         * full 60 seconds.
         */
        public void start() {
            recording = true;
            handler.post(tickRunnable);
        }

        /**
         * The hint and icon are redrawn only when the cancel state actually changes, so repeated
         * reports of the same state do nothing.
         */
        public void setCancelling(boolean cancel) {
            if (cancel != cancelling) {
                synchronized (this) {
                    if (cancel) {
                        String hint = "剩余时间<font color='#FF6F32'>" + secondsLeft + "s</font>，松开手指取消发送";
                        voiceHintView.setText(Html.fromHtml(hint));
                        iconView.setImageResource(R.drawable.voice_record_cancel);
                    } else {
                        String hint = "剩余时间<font color='#FF6F32'>" + secondsLeft + "s</font>，手指上滑取消发送";
                        voiceHintView.setText(Html.fromHtml(hint));
                        iconView.setImageResource(R.drawable.voice_recording);
                    }
                    cancelling = cancel;
                }
            }
        }

        /**
         * Clearing the flag and removing the posted tick together stop the countdown; resetState
         * then puts back the ready text for the next press.
         */
        public void stop() {
            recording = false;
            handler.removeCallbacks(tickRunnable);
            resetState();
        }

        public int getSecondsLeft() {
            return secondsLeft;
        }
    }

    /**
     * Shows the remaining word-service time and ticks once per second; when it reaches zero it
     * writes 0 back into consultSession and stops scheduling.
     */
    public class ServiceCountdown {
        private Handler handler = new Handler();
        private TextView timeView;
        private int remainingSeconds;
        /**
         * 60 seconds per minute, 3600 per hour and 86400 per day, used to split the remaining
         * seconds.
         */
        private int secondsPerMinute = 60;
        private int secondsPerHour = secondsPerMinute * 60;
        private int secondsPerDay = secondsPerHour * 24;
        private Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick drops one second and redraws, and updateDisplay schedules the next
                // tick while time remains.
                --remainingSeconds;
                updateDisplay();
            }
        };

        public ServiceCountdown(TextView timeView, int remainingSeconds) {
            this.timeView = timeView;
            this.remainingSeconds = remainingSeconds;
        }

        /**
         * Removing the pending tick before replacing the value prevents two chains ticking at
         * once; the caller must call updateDisplay to restart it.
         */
        public void resetCountdown(TextView timeView, int remainingSeconds) {
            handler.removeCallbacks(tickRunnable);
            this.timeView = timeView;
            this.remainingSeconds = remainingSeconds;
        }

        /**
         * Example: 90061 seconds splits into 1 day, 1 hour, 1 minute and 1 second, shown as the
         * day count with its suffix followed by 01:01:01; with under a day the day part is empty
         * and parts under 10 get a leading zero.
         */
        public void updateDisplay() {
            int days = remainingSeconds / secondsPerDay;
            int hours = (remainingSeconds - days * secondsPerDay) / secondsPerHour;
            int minutes = (remainingSeconds - days * secondsPerDay - hours * secondsPerHour) / secondsPerMinute;
            int seconds = remainingSeconds - days * secondsPerDay - hours * secondsPerHour - minutes * secondsPerMinute;
            String dayText = days <= 0 ? "" : (days + "天");
            String hourText = hours >= 10 ? (hours + "") : ("0" + hours);
            String minuteText = minutes >= 10 ? (minutes + "") : ("0" + minutes);
            String secondText = seconds >= 10 ? (seconds + "") : ("0" + seconds);
            timeView.setText(dayText + hourText + ":" + minuteText + ":" + secondText);
            // At zero or below the service time is written as 0 with the notify flag and no
            // further tick is posted; otherwise the next tick follows in 1000 ms.
            if (remainingSeconds <= 0) {
                consultSession.setWordRemainTime(0, true);
            } else {
                handler.postDelayed(tickRunnable, 1000);
            }
        }

        /**
         * Only removes the pending tick; the stored remaining seconds stay as they are.
         */
        public void cancelCountdown() {
            handler.removeCallbacks(tickRunnable);
        }
    }

}
