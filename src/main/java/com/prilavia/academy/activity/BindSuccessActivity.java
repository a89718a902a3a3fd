/*
 * Shows the bound mobile number in masked form, with options to change or unbind it. Changing
 * reopens BindMobilePhoneActivity with type "2" and finishes this screen. Unbinding first asks for
 * confirmation in a dialog that cannot be cancelled, then calls the server. On status "1" it
 * clears the cached mobile details, broadcasts "bind" and switches the user offline through the
 * app's online-status helper. The screen finishes only when that switch succeeds.
 */
package com.prilavia.academy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.Result;
import com.prilavia.academy.model.TeacherOnlineManager;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;
import com.bratador.analysis.AopInterceptor;

public class BindSuccessActivity extends BaseActivity {
    private EmotionTitleView titleView;
    private TextView mobileText;
    private TextView changeButton;
    private TextView unbindButton;
    private LoadingDialog.Builder loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_success);
        StatusBarUtil.setStatusBarDarkMode(this, Color.WHITE);

        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        mobileText = (TextView) findViewById(R.id.tv_bind_num);
        changeButton = (TextView) findViewById(R.id.tv_bind_change);
        unbindButton = (TextView) findViewById(R.id.tv_unbind);
        loadingDialog = new LoadingDialog.Builder(this);
        // The number is read from the cached user details, which BindMobilePhoneActivity updates
        // after a successful bind.
        mobileText.setText(StringUtil2.maskPhoneNumber(app.getUserDetailInfo().getMobile()));

        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });

        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnbindDialog();
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "2" makes the bind screen use its change endpoint. Finishing here keeps
                // this screen out of the back stack, since the bind screen reopens it after
                // success.
                startActivity(new Intent(BindSuccessActivity.this, BindMobilePhoneActivity.class).putExtra("type", "2"));
                finish();
            }
        });
    }

    public void showUnbindDialog() {
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(this);
        // A layout from another dialog is reused here only for its text view, which holds the
        // unbind warning.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_chat_goods_productprice_change_content, null);
        TextView reasonTextView = (TextView) view.findViewById(R.id.chat_goods_productprice_change_tv);
        reasonTextView.setText("是否确定解除绑定手机？解除绑定后将不能用绑定的手机号找回数据");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                // When the interceptor's start-mark status is true, the click returns before
                // dismissing, so the dialog stays open and unbindMobile is not called.
                if (AopInterceptor.getStartMarkStatus()) return;dialog.dismiss();
                unbindMobile();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                // The same status check leaves the dialog open on cancel.
                if (AopInterceptor.getStartMarkStatus()) return;dialog.dismiss();
            }
        }).setCancelable(false)
                .setCustomView(view).show();
    }

    private void unbindMobile() {
        // Sends only the user ID, and the loading dialog covers the request.
        HttpRequest.create("http://api.example/owner/user/relieveMobile")
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .execute(new ResultCallback<Result>() {
                    @Override
                    public Result doInBackground(String response) {
                        return JsonResultUtils.parseResult(response, Result.class);
                    }

                    @Override
                    public void onSuccess(Result result) {
                        ToastUtil.showToastMessage(result.msg);
                        // Local state is cleared and "bind" is broadcast as soon as the server
                        // reports success, before the offline switch. If that switch fails, only a
                        // network-error toast appears and the screen stays open.
                        if ("1".equals(result.resultStatus)) {
                            app.getUserDetailInfo().setMobileAuthStatus("0");
                            app.getUserDetailInfo().setMobile("");
                            sendBroadcast(new Intent().setAction("bind"));
                            // A second request follows, and its callbacks show and hide the same
                            // loading dialog again.
                            app.getOnlineStatusHelper().switchToOffline(new TeacherOnlineManager.OnlineStatusCallback() {
                                @Override
                                public void onStart() {
                                    loadingDialog.show();
                                }

                                @Override
                                public void onSuccess() {
                                    // Records the status value "3" in the cached details before
                                    // closing the screen.
                                    app.getUserDetailInfo().setOnlineStatus("3");
                                    finish();
                                }

                                @Override
                                public void onError() {
                                    ToastUtil.showNetworkError();
                                }

                                @Override
                                public void onStop() {
                                    loadingDialog.dismiss();
                                }
                            });

                        }
                    }

                    @Override
                    public void onNetFailed() {
                        ToastUtil.showToastMessage("服务器开小差了~");
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showToastMessage("网络不给力,请检查您的网络设置");
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        loadingDialog.dismiss();
                    }
                });
    }
}
