/*
 * Support-library FragmentActivity base that gives fragment screens the same per-screen wiring as
 * the plain activity base: saved user id restore, login-state observation, analytics and
 * interceptor reporting, network connect/disconnect pairing, and the modal status dialog. It also
 * captures the support FragmentManager in onCreate for subclasses, and it lets them install a
 * DualCallback that the connection observer drives. The observer is registered in onCreate and
 * removed in onDestroy. The handler it calls can be replaced at any point through
 * setConnectionHandler, because the observer reads the field on every update.
 */
package com.prilavia.academy.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;

import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.R;
import com.prilavia.academy.UserConfigStore;
import com.prilavia.academy.adapter2.DualCallback;
import com.prilavia.academy.net.AccountManager;
import com.prilavia.academy.bean.GlobalDialogType;
import com.prilavia.academy.config.login.LoginCache;
import com.prilavia.academy.model.ImStatusManager;
import com.prilavia.academy.model.NetworkMonitor;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.view.DialogBuilder;
import com.bratador.analysis.AopInterceptor;
import com.umeng.analytics.MobclickAgent;

import java.util.Observable;
import java.util.Observer;

/**
 * Fragment-based twin of BaseActivity. It has the same user restore, observer, status bar and
 * dialogs. It adds a support fragment manager and a settable connection handler. Like
 * BaseActivity, it hands its pauses, resumes and touches to AopInterceptor.
 */
public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Set from getSupportFragmentManager() in onCreate and null before that, so subclasses can use
     * it only after super.onCreate has run.
     */
    public FragmentManager fragmentManager;

    /**
     * Installed through setConnectionHandler; while it is null, connection updates are dropped.
     */
    private DualCallback connectionHandler;
    /**
     * EmotionApp singleton taken at construction and shared by restore, save, observer
     * registration and the dialog actions.
     */
    protected EmotionApp app = EmotionApp.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // Steps run in this order: restore the user, capture the fragment manager, style the
        // status bar, and finally subscribe to login state.
        super.onCreate(bundle);
        if (bundle != null) {
            // 尝试恢复数据
            String userId = bundle.getString("UserId");
            // Only a non-empty id saved by onSaveInstanceState leads to a reload.
            if (!StringUtil2.isEmpty(userId)) {
                app.loadUserInfo(userId);
            }
        }
        // Captured after super.onCreate, which is where the support library restores fragments on
        // recreation.
        fragmentManager = getSupportFragmentManager();
        StatusBarUtil.setStatusBarDarkMode(this, Color.WHITE);
        //应用监听通知层
        app.getLoginStateManager().addObserver(connectionObserver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start adds one onConnected call; the matching onDisconnected comes in onStop.
        NetworkMonitor.getInstance().onConnected();
    }

    @Override
    protected void onResume() {
        // The interceptor is notified before super.onResume and MobclickAgent after it.
        AopInterceptor.agentOnResumeEvent(this);
        super.onResume();
        MobclickAgent.onResume(this);
        // The app's current-activity reference now points here and is left as it is on pause.
        app.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: the interceptor is notified first, then the framework, then analytics.
        AopInterceptor.agentOnPauseEvent(this);
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch is reported first. A true start mark status makes this return true, swallowing
        // the event before any fragment view sees it.
        AopInterceptor.agentDispatchTouchEvent(this, ev);
        return AopInterceptor.getStartMarkStatus() ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Balances the onConnected call made in onStart.
        NetworkMonitor.getInstance().onDisconnected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes the observer added in onCreate, so the login state manager stops holding
        // and notifying this finished activity.
        app.getLoginStateManager().deleteObserver(connectionObserver);
    }

    /**
     * Created with the instance, so it is non-null by the time onCreate registers it. It casts
     * only when the source is an ImStatusManager.
     */
    private Observer connectionObserver = new Observer() {

        @Override
        public void update(Observable o, Object arg) {
            if (o instanceof ImStatusManager) {
                ImStatusManager.ConnectionState state = ((ImStatusManager) o).getState();
                if (connectionHandler != null) {
                    // A CONNECTING state calls onEnd and any other state calls onStart. The
                    // handler is read on each update, so one installed later is the one that gets
                    // called.
                    if (state == ImStatusManager.ConnectionState.CONNECTING) {
                        connectionHandler.onEnd();
                    } else {
                        connectionHandler.onStart();
                    }
                }
            }
        }
    };

    /**
     * This activity as a Context, used by the dialog builder and by the exit and login-clearing
     * calls.
     */
    protected Context context = this;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the current user id for onCreate to read back; an empty id is skipped, so no key
        // is stored.
        super.onSaveInstanceState(outState);
        String userId = app.getUserDetailInfo().getUserID();
        if (!StringUtil2.isEmpty(userId)) {
            outState.putString("UserId", userId);
        }
    }


    /**
     * Builds and shows one non-cancelable dialog for the given type. Every button handler reports
     * the click to AopInterceptor and stops there while getStartMarkStatus() is true. A null type
     * makes the switch throw NullPointerException, and an unmatched type shows the dialog with
     * nothing set on it.
     */
    public void showGlobalDialog(GlobalDialogType globalDialogType) {
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context);
        switch (globalDialogType){
            case ACCOUNT_FREEZE_TYPE:
                // Frozen account: close exits the app through exitApp, and the support button
                // opens the dialer.
                builder.setContent("非常抱歉，您的账号被冻结，暂时无法登录，如有问题请咨询客服申诉并进行账号解冻");
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (AopInterceptor.getStartMarkStatus()) {
                            return;
                        }
                        dialog.dismiss();
                        // The dialog is dismissed before exitApp is asked to leave the app.
                        AppUtils.exitApp(context);
                    }

                });
                builder.setPositiveButton("咨询客服",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (AopInterceptor.getStartMarkStatus()) {
                            return;
                        }
                        // ACTION_DIAL pre-fills the number without calling, so it needs no call
                        // permission; the dialog stays open behind the dialer.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555-0100"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                break;
            case ACCOUNT_CLOSED_TYPE:
                // Closed account: identical buttons to the frozen case.
                builder.setContent("非常抱歉，您的账号已关闭，如有问题，请咨询客服");
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (AopInterceptor.getStartMarkStatus()) {
                            return;
                        }
                        dialog.dismiss();
                        AppUtils.exitApp(context);
                    }

                });
                builder.setPositiveButton("咨询客服",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (AopInterceptor.getStartMarkStatus()) {
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555-0100"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                break;
            case ACCOUNT_LOGOUT_TYPE:
                // Cancelled account: the same close-and-exit and dial-support pair.
                builder.setContent("非常抱歉，您的账号已注销，如有问题，请咨询客服");
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (AopInterceptor.getStartMarkStatus()) {
                            return;
                        }
                        dialog.dismiss();
                        AppUtils.exitApp(context);
                    }

                });
                builder.setPositiveButton("咨询客服",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (AopInterceptor.getStartMarkStatus()) {
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555-0100"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                break;
            case ACCOUNT_TRANSFER_TYPE:
                // Account moved to another device: the only button wipes the stored login data and
                // exits.
                builder.setContent("该账号已被成功迁移至另一设备，点击确认后将自动退出，再次打开会重新生成新账号");
                builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (AopInterceptor.getStartMarkStatus()) {
                            return;
                        }
                        dialog.dismiss();
                        // The account store, login cache, local user id and login mode are all
                        // reset before exitApp, so the reset is done before the app is told to
                        // exit.
                        AccountManager.getInstance().getStore().removeAll();
                        LoginCache.clearLoginInfo(context);
                        UserConfigStore.setLocalUserId(context, "");
                        app.getLoginStateManager().setLoginMode(ImStatusManager.LoginMode.MANUAL);
                        AppUtils.exitApp(context);
                    }
                });
                break;
            case GROWTH_PLAN_TYPE:
                // Custom layout in place of text; the confirm button only dismisses the dialog.
                builder.setCustomLayout(R.layout.dialog_growthplan_abnormal);
                builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (AopInterceptor.getStartMarkStatus()) {
                            return;
                        }
                        dialog.dismiss();
                    }
                });
                break;
            case SERVER_FREEZE_TYPE:
                // Frozen service-provider role: closing keeps the app open instead of exiting.
                builder.setContent("非常抱歉，您的服务者身份被冻结，暂时无法使用服务者功能，如有问题请咨询客服申诉并进行身份解冻");
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (AopInterceptor.getStartMarkStatus()) {
                            return;
                        }
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("咨询客服", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (AopInterceptor.getStartMarkStatus()) {
                            return;
                        }
                        // Dismissed before launching the dialer here, while the account cases
                        // leave the dialog up.
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555-0100"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                break;
            case SERVER_CLOSED_TYPE:
                // Closed service-provider role: same buttons as the frozen provider case.
                builder.setContent("非常抱歉，您的服务者身份被关闭，无法使用服务者功能，如有问题请咨询客服");
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (AopInterceptor.getStartMarkStatus()) {
                            return;
                        }
                        dialog.dismiss();
                    }

                });
                builder.setPositiveButton("咨询客服",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (AopInterceptor.getStartMarkStatus()) {
                            return;
                        }
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555-0100"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
        /* 禁止点击其它区域关闭弹窗*/
        builder.setCancelable(false);
        // The dialog is shown at once; this method hands no reference back to the caller.
        builder.show();
    }

    /**
     * Replaces the callback that the connection observer drives, and passing null silences it. It
     * can be called before or after onCreate, because the observer reads the field only when an
     * update arrives.
     */
    protected void setConnectionHandler(DualCallback connectionHandler) {
        this.connectionHandler = connectionHandler;
    }
}
