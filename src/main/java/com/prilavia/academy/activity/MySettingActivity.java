/*
 * A settings screen in which each row is routed through onClick. A row either opens a screen
 * directly or, for phone binding and clearing chat history, goes through onClickBlock.
 * onClickBlock first calls AppUtils.showBindPhoneDialogWithListener and acts only when that call
 * returns false. Its callback broadcasts the "bind" action, which the BindReceiver registered in
 * onCreate turns into refreshBindStatus. The phone line is also refreshed in every onResume, and
 * the receiver is unregistered in onDestroy.
 */
package com.prilavia.academy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter2.Callback;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.EmotionTitleView;
import com.bratador.analysis.AopInterceptor;

public class MySettingActivity extends BaseActivity implements View.OnClickListener {
    private EmotionTitleView titleView;
    private TextView phoneText;
    private LinearLayout bindPhoneLayout;
    private LinearLayout notifyLayout;
    private LinearLayout clearHistoryLayout;
    private LinearLayout evaluateLayout;
    private LinearLayout aboutLayout;
    private LinearLayout questionLayout;
    private LinearLayout accountMigrateLayout;
    /**
     * Registered in onCreate and unregistered in onDestroy. The null check there covers a destroy
     * before registration.
     */
    private BindReceiver bindReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
        StatusBarUtil.setStatusBarDarkMode(this, 0xffffffff);
        initViews();
        bindListeners();
        registerBindReceiver();
    }

    @Override
    protected void onResume() {
        // Refreshing on every resume picks up changes made in screens opened from here, such as
        // the bind-phone screen.
        super.onResume();
        //刷新绑定手机状态
        refreshBindStatus();
    }

    private void registerBindReceiver() {
        bindReceiver = new BindReceiver();
        IntentFilter filter = new IntentFilter();
        // The action string must match the one broadcast in onClickBlock's callback and checked in
        // BindReceiver.
        filter.addAction("bind");
        registerReceiver(bindReceiver, filter);
    }

    /**
     * 设置用户绑定手机的状态
     */
    public void refreshBindStatus() {
        // Only status "1" shows the stored mobile number, masked by StringUtil2. Any other value,
        // null included, shows 未绑定.
        if ("1".equals(app.getUserDetailInfo().getMobileAuthStatus())) {
            phoneText.setText(StringUtil2.maskPhoneNumber(app.getUserDetailInfo().getMobile()));
        } else {
            phoneText.setText("未绑定");
        }
    }

    private void bindListeners() {
        bindPhoneLayout.setOnClickListener(this);
        notifyLayout.setOnClickListener(this);
        clearHistoryLayout.setOnClickListener(this);
        evaluateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        accountMigrateLayout.setOnClickListener(this);
        questionLayout.setOnClickListener(this);
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        phoneText = (TextView) findViewById(R.id.tv_bind_phone);
        bindPhoneLayout = (LinearLayout) findViewById(R.id.ll_setting_bindPhone);
        notifyLayout = (LinearLayout) findViewById(R.id.ll_setting_notify);
        clearHistoryLayout = (LinearLayout) findViewById(R.id.ll_setting_clear_history);
        evaluateLayout = (LinearLayout) findViewById(R.id.ll_setting_evaluate);
        aboutLayout = (LinearLayout) findViewById(R.id.ll_setting_about);
        questionLayout = (LinearLayout) findViewById(R.id.ll_setting_question);
        accountMigrateLayout = (LinearLayout) findViewById(R.id.ll_setting_account_migrate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setting_about: // 关于
                startActivity(new Intent(this, AboutAsActivity.class));
                break;
            case R.id.ll_setting_account_migrate://账户迁徙
                startActivity(new Intent(context, AccountMigrateActivity.class));
                break;
            case R.id.ll_setting_bindPhone: // 绑定手机
                onClickBlock(v);
                break;
            case R.id.ll_setting_clear_history: // 清空聊天记录
                onClickBlock(v);
                break;
            case R.id.ll_setting_evaluate: // 评价应用
                // Opens this app's own store page. When resolveActivity returns null, no app
                // handles the market scheme, so a toast is shown instead of calling startActivity,
                // which would throw.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "您的系统中没有安装应用市场", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_setting_notify: // 消息通知
                startActivity(new Intent(this, NotifySettingActivity.class));
                break;
            case R.id.ll_setting_question://常见问题
                // The FAQ page address is passed to WebViewActivity under the webview_request_url
                // extra.
                startActivity(new Intent(context, WebViewActivity.class).putExtra("webview_request_url", "http://web.example/appstatic/FAQ"));
                break;
            default:
                break;
        }
    }

    /**
     * AppUtils 未拦截时才处理点击
     *
     * @param view
     */
    public void onClickBlock(View view) {
        // When this returns true, AppUtils has handled the click and nothing below runs. The
        // Callback fires later and refreshes the phone line through the "bind" broadcast.
        if (!AppUtils.showBindPhoneDialogWithListener(context,false,new Callback() {
            @Override
            public void onAction() {
                //绑定手机后返回，刷新布局
                MySettingActivity.this.sendBroadcast(new Intent("bind"));
            }
        }))
        {
            switch (view.getId()) {
                case R.id.ll_setting_bindPhone: // 绑定手机
                    // The bind status is read again at click time, so bound and unbound users
                    // reach different screens.
                    if (!"1".equals(app.getUserDetailInfo().getMobileAuthStatus())) {
                        startActivity(new Intent(this, BindMobilePhoneActivity.class).putExtra("type", "1")); // 未绑定
                    } else {
                        startActivity(new Intent(this, BindSuccessActivity.class).putExtra("type", "2")); // 已绑定
                    }
                    break;
                case R.id.ll_setting_clear_history: // 清空聊天记录
                    showClearHistoryDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 清除历史聊天记录
     */
    private void showClearHistoryDialog() {
        new DialogBuilder.AlertDialogBuilder(context).
                setContent("清空聊天记录后，无法恢复").
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);//放行onClick让Dialog消失
                        // The dialog is dismissed here only when getStartMarkStatus returns false.
                        if (!AopInterceptor.getStartMarkStatus()) {
                            dialog.dismiss();
                        }
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);//放行onClick让Dialog消失
                // Contacts are cleared and the toast shown only in the branch that dismisses, so
                // when getStartMarkStatus returns true, confirming does nothing further here.
                if (!AopInterceptor.getStartMarkStatus()) {
                    dialog.dismiss();
                    AppUtils.clearRecentContacts();
                    ToastUtil.showToastMessage("已清空");
                }
            }
        }).create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bindReceiver != null) {
            // Pairs with registerReceiver in onCreate. Without it, the receiver stays registered
            // after the activity is gone.
            unregisterReceiver(bindReceiver);
        }
    }

    /**
     * 用来刷新用户绑定状态
     */
    private class BindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, although the filter lists only "bind".
            if ("bind".equals(intent.getAction())) {
                refreshBindStatus();
            }
        }
    }
}
