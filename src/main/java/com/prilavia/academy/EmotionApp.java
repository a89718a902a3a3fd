package com.prilavia.academy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.security.rp.RPSDK;
import com.prilavia.academy.activity.BaseActivity;
import com.prilavia.academy.activity.BaseFragmentActivity;
import com.prilavia.academy.activity.CallActivity;
import com.prilavia.academy.adapter2.RecentContactsCallback;
import com.prilavia.academy.bean.DBJsonInfo;
import com.prilavia.academy.bean.DBUserJsonInfo;
import com.prilavia.academy.bean.DraftInfo;
import com.prilavia.academy.bean.GlobalDialogType;
import com.prilavia.academy.bean.SearchHistoryTag;
import com.prilavia.academy.bean.SystemMessageInfo;
import com.prilavia.academy.bean.UserDetailInfo;
import com.prilavia.academy.db.DBHelper;
import com.prilavia.academy.config.NimOptionsFactory;
import com.prilavia.academy.config.SwitchState;
import com.prilavia.academy.config.login.LoginCache;
import com.prilavia.academy.model.ImStatusManager;
import com.prilavia.academy.model.TeacherOnlineManager;
import com.prilavia.academy.net.AccountManager;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.cookie.PersistentCookieJar;
import com.prilavia.academy.cookie.PersistentCookieStore;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.RomUtils;
import com.prilavia.academy.util.StringUtil2;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.receiver.PhoneCallStateObserver;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.a.k;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.bratador.analysis.SjkAgent;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

/**
 * Application singleton; it runs SDK and storage setup in onCreate and holds the shared user
 * details, IM state, current activity and channel id for the rest of the app.
 */
public class EmotionApp extends MultiDexApplication {
    private static EmotionApp instance;
    private UserDetailInfo userDetailInfo;
    private TeacherOnlineManager onlineStatusHelper;

    private ImStatusManager loginStateManager;

    private SDKOptions sdkOptions;
    private Activity currentActivity;

    private boolean serverLoginDone;

    private boolean messageNeedRefresh;

    static {
        // Runs when the class loads, before any layout exists, so every SmartRefreshLayout gets
        // these header and footer defaults unless it sets its own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public h createRefreshHeader(@NonNull Context context, @NonNull k layout) {
                layout.b(-1, Color.parseColor("#5E6671"));//全局设置主题颜色
                return new ClassicsHeader(context);//指定为经典Header
            }
        });

        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public g createRefreshFooter(@NonNull Context context, @NonNull k layout) {
                return new ClassicsFooter(context).a(20.0F);//指定为经典Footer
            }
        });
    }

    @Override
    public void onCreate() {
        SjkAgent.init(this);
        SjkAgent.setDebugEnabled(false);
        super.onCreate();
        // Must be set before the init calls below, because they pass instance to RPSDK,
        // ImStatusManager and the avchat kit.
        instance = this;

        initServices();
        initOsType();
        initDatabase();
        initNim();
        initWeibo();
        initUmeng();
    }

    private void initServices() {
        RPSDK.initialize(instance);

        onlineStatusHelper = new TeacherOnlineManager();
        Toaster.builder.init(this);
        PersistentCookieStore store = new PersistentCookieStore(this, true);
        AccountManager.getInstance().setCookieJar(new PersistentCookieJar(store))
                .headers()
                .put("traceID", "1")
                .put("systemID", "2")
                .put("deviceID", AppUtils.getLocalDeviceId(this));

        // Default kept only when the package lookup fails; otherwise it is replaced by the
        // UMENG_CHANNEL manifest meta-data value.
        channelId = "channel_001";
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            channelId = info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public UserDetailInfo getUserDetailInfo() {
        return userDetailInfo;
    }

    public void setUserDetailInfo(UserDetailInfo userDetailInfo) {
        this.userDetailInfo = userDetailInfo;
    }

    /**
     * Null or empty ids and cache misses leave the current details unchanged; a cache hit also
     * reports login to the online-status helper.
     */
    public void loadUserInfo(String userID) {
        if (!StringUtil2.isEmpty(userID)) {
            UserDetailInfo info = StringUtil2.loadCachedUserDetail(userID, instance);
            if (info != null) {
                setUserDetailInfo(info);
                onlineStatusHelper.onLogin(instance, info.getType(), info.getOnlineStatus());
            }
        }
    }

    public TeacherOnlineManager getOnlineStatusHelper() {
        return onlineStatusHelper;
    }

    public ImStatusManager getLoginStateManager() {
        return loginStateManager;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public boolean isServerLoginDone() {
        return serverLoginDone;
    }

    public void setServerLoginDone(boolean serverLoginDone) {
        this.serverLoginDone = serverLoginDone;
    }

    /**
     * Set when the message tab must rebuild its list on its next resume.
     */
    public boolean isMessageNeedRefresh() {
        return messageNeedRefresh;
    }

    public void setMessageNeedRefresh(boolean messageNeedRefresh) {
        this.messageNeedRefresh = messageNeedRefresh;
    }

    public void setRecentContactListener(RecentContactsCallback recentContactListener) {
        this.recentContactListener = recentContactListener;
    }

    public String getChannelId() {
        return channelId;
    }

    private void initWeibo() {
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
    }

    /**
     * NIMClient.init runs in every process, but the UI kit and all observers are registered only
     * in the main process. Cached login info selects AUTO mode; without it the mode is MANUAL.
     */
    private void initNim() {
        sdkOptions = NimOptionsFactory.buildSdkOptions(this);

        LoginInfo loginInfo = LoginCache.getLoginInfo(this);
        NIMClient.init(this, loginInfo, sdkOptions);

        if (loginInfo != null) {
            loginStateManager = new ImStatusManager(instance, ImStatusManager.LoginMode.AUTO);
        } else {
            loginStateManager = new ImStatusManager(instance, ImStatusManager.LoginMode.MANUAL);
        }

        if (NIMUtil.isMainProcess(this)) {
            initUiKit();

            AVChatKit.setContext(instance);

            observeIncomingCall2();

            registerMessageFilter();

            observeOnlineStatus2();

            observeRecentContacts();
        }
    }

    /**
     * Only text messages from contact "1000000" are treated as system messages. The listener still
     * receives the full list, and null or empty lists are ignored.
     */
    private void observeRecentContacts() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(new Observer<List<RecentContact>>() {
            @Override
            public void onEvent(List<RecentContact> recentContacts) {
                if (recentContacts != null && recentContacts.size() > 0) {
                    for (RecentContact recentContact : recentContacts) {
                        if ("1000000".equals(recentContact.getContactId())) {
                            if (MsgTypeEnum.text == recentContact.getMsgType()) {
                                String content = recentContact.getContent();
                                handleSystemMessage(content);
                            }
                        }
                    }
                    // The message tab reloads its list on its next resume.
                    messageNeedRefresh = true;
                    if (recentContactListener != null) {
                        recentContactListener.onLoaded(recentContacts);
                    }
                }
            }
        }, true);
    }

    /**
     * Expects userDetailInfo to be loaded; a null user, malformed JSON or a short "11" payload
     * throws, and the catch below logs and drops the message.
     */
    private void handleSystemMessage(String content) {
        try {
            SystemMessageInfo messageInfo = JSON.parseObject(content, SystemMessageInfo.class);
            String messageType = messageInfo.getType();
            if ("5".equals(messageType)) {
                if ("1".equals(messageInfo.getId())) {
                    // Type "5" with id "1" repeats the login request for type "1" users and sets
                    // serverLoginDone only on success; failures change nothing.
                    if ("1".equals(userDetailInfo.getType())) {//重新调用登录接口
                        HttpRequest.create("https://api.example/outer/user/login")
                                .execute(new ResultCallback<UserDetailInfo>() {

                                    @Override
                                    public UserDetailInfo doInBackground(String source) {
                                        return JsonResultUtils.parseResult(source, UserDetailInfo.class);
                                    }

                                    @Override
                                    public void onSuccess(UserDetailInfo user) {
                                        //缓存userID
                                        UserConfigStore.setLocalUserId(instance, user.getUserID());

                                        //保存用户详情
                                        EmotionApp.getInstance().setUserDetailInfo(user);
                                        StringUtil2.cacheUserDetail(user, instance);
                                        EmotionApp.getInstance().getOnlineStatusHelper().onLogin(instance, user.getType(), user.getOnlineStatus());

                                        serverLoginDone = true;
                                    }

                                    @Override
                                    public void onNetFailed() {

                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                    }
                } else {
                    // Any other "5" id only marks a type "1" user with server status "2".
                    if ("1".equals(userDetailInfo.getType())) {
                        userDetailInfo.setServerStatus("2");
                    }
                }
            } else if ("6".equals(messageType)) {//用户类型变更
                if ("1".equals(messageInfo.getId())) {
                    userDetailInfo.setType("3");
                }
            }else if("11".equals(messageType)){//头像状态变更
                // Id format is "status@@url@@picId"; for example "1@@a.jpg@@9" gives status "1",
                // url "a.jpg" and id "9". Fewer than three parts throws and the message is
                // dropped.
                String info=messageInfo.getId();
                if(!StringUtil2.isEmpty(info)&&!StringUtil2.isEmpty(info)&&info.contains("@@")){
                    String[] data=info.split("@@");
                    String headPicStatus=data[0];
                    String headPicUrl=data[1];
                    String headPicId=data[2];
                    userDetailInfo.setHeadStatus(headPicStatus);
                    userDetailInfo.setHeadPicUrl(headPicUrl);
                    userDetailInfo.setHeadPicID(headPicId);
                }
            }else if("16".equals(messageType)){//成长计划弹框

                if("2".equals(userDetailInfo.getType())||"3".equals(userDetailInfo.getType())){

                    userDetailInfo.setVipJHS("5");

                    // The dialog shows only if the current activity is one of the two base types;
                    // otherwise only the flag changes.
                    if (currentActivity != null && currentActivity instanceof BaseActivity) {
                        ((BaseActivity) currentActivity).showGlobalDialog(GlobalDialogType.GROWTH_PLAN_TYPE);
                    } else if (currentActivity != null && currentActivity instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) currentActivity).showGlobalDialog(GlobalDialogType.GROWTH_PLAN_TYPE);
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUmeng() {
        UMConfigure.init(instance, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);
        UMConfigure.setEncryptEnabled(false);
        MobclickAgent.setScenarioType(instance, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    public SDKOptions getSdkOptions() {
        return sdkOptions;
    }

    private void registerMessageFilter() {
        NIMClient.getService(MsgService.class).registerIMMessageFilter(new IMMessageFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {
                // Returning true makes the SDK ignore every message carrying an AVChat attachment.
                if (message.getAttachment() instanceof AVChatAttachment) {
                    return true;
                }
                return false;
            }
        });
    }

    private void observeOnlineStatus2() {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode statusCode) {
                // Update the manager first so getState reflects this status code.
                loginStateManager.onStatusChanged(statusCode);
                // Shown on each status event that leaves the state WONT, as long as the current
                // activity is one of the base types.
                if (ImStatusManager.ConnectionState.WONT == loginStateManager.getState()) {//账号异地登录
                    if (currentActivity != null && currentActivity instanceof BaseActivity) {
                        ((BaseActivity) currentActivity).showGlobalDialog(GlobalDialogType.ACCOUNT_TRANSFER_TYPE);
                    } else if (currentActivity != null && currentActivity instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) currentActivity).showGlobalDialog(GlobalDialogType.ACCOUNT_TRANSFER_TYPE);
                    }
                }
            }
        }, true);
    }

    private void observeIncomingCall2() {
        AVChatManager.getInstance().observeIncomingCall(new Observer<AVChatData>() {
            @Override
            public void onEvent(AVChatData data) {
                // 非空闲或已有通话时发送控制指令，不打开来电界面
                if (PhoneCallStateObserver.getInstance().getPhoneCallState() != PhoneCallStateObserver.PhoneCallStateEnum.IDLE
                        || SwitchState.getInstance().isBusy()
                        || AVChatManager.getInstance().getCurrentChatId() != 0
                        ) {
                    AVChatManager.getInstance().sendControlCommand(data.getChatId(), (byte) 9, null);
                    return;
                }
                // 有网络来电打开CallActivity
                Intent intent = new Intent(instance, CallActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ChatData", data);
                intent.putExtras(bundle);
                // Required because the activity starts from the Application context, which has no
                // task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, true);
    }

    private void initUiKit() {
        UIKitOptions options = new UIKitOptions();
        // App cache lives under an "app" subfolder of the shared cache directory.
        options.appCacheDir = StoragePaths.getCacheDir(this) + "/app";
        NimUIKit.init(this, options);
    }

    private void initDatabase() {
        DBHelper.init("emotion_db", 1, new Class[]{SearchHistoryTag.class,
                DBJsonInfo.class, DBUserJsonInfo.class, DraftInfo.class});
    }

    private void initOsType() {
        SharedPreferences phonePrefs = UserConfigStore.getPhonePrefs(this);
        int localOsType = phonePrefs.getInt("local_os_type", -1);
        // -1 means no value is stored, so the ROM type is detected only once per install and then
        // read back from prefs.
        if (localOsType == -1) {
            localOsType = RomUtils.getRomType();
            // commit writes synchronously on the calling thread, so the value is saved before the
            // rest of startup.
            phonePrefs.edit().putInt("local_os_type", localOsType).commit();
        }
    }

    private RecentContactsCallback recentContactListener;

    /**
     * Enum singleton that reuses one Toast and one text view. init must run first, which
     * initServices does; null or empty text is ignored.
     */
    public enum Toaster {
        builder;
        private Toast toast;
        private TextView toast_text_tv;
        private int bottom;
        private LayoutInflater inflater;

        private void init(Context context) {
            toast = new Toast(context);
            inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.layout_toast, null);
            toast_text_tv = (TextView) layout.findViewById(R.id.toast_text_tv);
            toast.setView(layout);
            // Default bottom offset is 30dp converted to pixels for this screen.
            bottom = AppUtils.dpToPx(context, 30.0F);
        }

        public void display(String text, int duration) {
            if (!StringUtil2.isEmpty(text)) {
                toast_text_tv.setText(text);
                toast.setDuration(duration);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottom);
                toast.show();
            }
        }

        public void display(String text, int duration, int gravity, int leftMargin, int bottomMargin) {
            if (!StringUtil2.isEmpty(text)) {
                toast_text_tv.setText(text);
                toast.setDuration(duration);
                toast.setGravity(gravity, leftMargin, bottomMargin);
                toast.show();
            }
        }
    }

    private String channelId;

    /**
     * Returns null until onCreate has run.
     */
    public static EmotionApp getInstance() {
        return instance;
    }
}
