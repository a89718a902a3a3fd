/*
 * Moves an account onto this device through phone verification: the user enters a phone number,
 * requests an SMS code, then submits the number and the code. Text watchers keep phoneIsValid and
 * codeIsValid current and restyle both buttons. startCountdown sets countDowming, which keeps the
 * send button grey and makes sendCode ignore taps until the countdown ends. Both requests show
 * loadingBuilder while they run and parse the JSON into a Result, where a resultStatus of "1"
 * means success. After a successful migration, a dialog that can only be closed by its button logs
 * the user out and restarts the app at SplashActivity.
 */
package com.prilavia.academy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.Result;
import com.prilavia.academy.net.AccountManager;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.config.login.LoginCache;
import com.prilavia.academy.model.ImStatusManager;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.UserConfigStore;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.bratador.analysis.AopInterceptor;

public class AccountMigrateActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;//手机号输入框
    private EditText codeEdit;//验证码输入框
    private Button sendCodeBtn;//发送验证码按钮
    private Button submitBtn;//提交按钮

    /**
     * True only while the phone field holds exactly 11 characters; the phone watcher writes it,
     * and sendCode, submit and startCountdown read it.
     */
    private boolean phoneIsValid;
    /**
     * True once the code field holds 4 or more characters; the code watcher writes it, and submit
     * reads it.
     */
    private boolean codeIsValid;
    /**
     * True from the moment the server accepts a code request until the countdown reaches its end;
     * while it is true, the send button looks disabled and sendCode does nothing.
     */
    private boolean countDowming;
    /**
     * Built when the activity is created on the main thread, so the delayed countdown ticks run
     * there and may update the button.
     */
    private Handler handler = new Handler();

    private LoadingDialog.Builder loadingBuilder;
    private EmotionTitleView accountEtv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_migrate);
        // Created before any request can start, since both request callbacks show and dismiss it.
        loadingBuilder = new LoadingDialog.Builder(context);
        findViews();
        // Listeners are attached after findViews because they need the views it assigns.
        setLisenters();
    }

    //查找界面组件
    private void findViews() {
        phoneEdit = (EditText) findViewById(R.id.migrate_input_phone_et);
        codeEdit = (EditText) findViewById(R.id.migrate_input_code_et);
        sendCodeBtn = (Button) findViewById(R.id.migrate_send_code_btn);
        submitBtn = (Button) findViewById(R.id.migrate_submit_btn);
        accountEtv = (EmotionTitleView) findViewById(R.id.account_migrate_etv);
    }

    //设置监听
    private void setLisenters() {
        accountEtv.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                AccountMigrateActivity.this.finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        sendCodeBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Anything beyond 11 characters is cut off; for example, pasting 12 digits keeps
                // the first 11. The delete edits the Editable again, so this watcher runs once
                // more with the shortened text.
                if (editable.length() > 11) {
                    editable.delete(11, editable.length());
                }
                // Only the length is checked here, not the characters themselves.
                if (editable.length() == 11) {
                    phoneIsValid = true;
                } else {
                    phoneIsValid = false;
                }

                // The send button looks active only when the number is valid and no countdown is
                // running.
                if (phoneIsValid && !countDowming) {
                    sendCodeBtn
                            .setBackgroundResource(R.drawable.bindphone_sendcode_f);
                    sendCodeBtn.setTextColor(Color.parseColor("#FF6D32"));
                } else {
                    sendCodeBtn
                            .setBackgroundResource(R.drawable.bindphone_sendcode_n);
                    sendCodeBtn.setTextColor(Color.parseColor("#BDC3C7"));
                }
                // Submit styling depends on both flags, so a phone edit can switch it too; only
                // the background changes, and submit checks the flags again before sending.
                if (phoneIsValid && codeIsValid) {
                    submitBtn.setBackgroundResource(R.drawable.shape_round_button);
                } else {
                    submitBtn.setBackgroundResource(R.drawable.shape_bind_confirm_disable);
                }

            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // There is no upper bound: any code of 4 or more characters counts as valid.
                if (s.length() >= 4) {
                    codeIsValid = true;
                } else {
                    codeIsValid = false;
                }
                if (phoneIsValid && codeIsValid) {
                    submitBtn.setBackgroundResource(R.drawable.shape_round_button);
                } else {
                    submitBtn.setBackgroundResource(R.drawable.shape_bind_confirm_disable);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.migrate_send_code_btn:
                sendCode();
                break;
            case R.id.migrate_submit_btn:
                submit();
                break;
        }
    }

    //发送验证码倒计时，每秒刷新一次按钮
    private void startCountdown(final int leftSecond) {
        // Each call with more than one second left shows the count and schedules the next call one
        // second later. startCountdown(60) shows 60, 59 and so on down to 2, and the call with 1
        // takes the else branch, so the button comes back after about 59 seconds.
        if (leftSecond > 1) {
            countDowming = true;
            sendCodeBtn.setText(leftSecond + "s后重发");
            sendCodeBtn.setBackgroundResource(R.drawable.bindphone_sendcode_n);
            sendCodeBtn.setTextColor(Color.parseColor("#BDC3C7"));

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startCountdown(leftSecond - 1);
                }
            }, 1000);
        } else {
            // countDowming is cleared first, so the check below depends only on phoneIsValid: the
            // button turns active again if the number is still 11 characters long.
            countDowming = false;
            sendCodeBtn.setText("发送验证码");
            if (phoneIsValid && !countDowming) {
                sendCodeBtn
                        .setBackgroundResource(R.drawable.bindphone_sendcode_f);
                sendCodeBtn.setTextColor(Color.parseColor("#FF6D32"));
            } else {
                sendCodeBtn
                        .setBackgroundResource(R.drawable.bindphone_sendcode_n);
                sendCodeBtn.setTextColor(Color.parseColor("#BDC3C7"));
            }
        }
    }

    //提交
    private void submit() {
        // Taps made while either field is invalid are ignored without a message.
        if (phoneIsValid && codeIsValid) {

            String phoneNumStrTrim = phoneEdit.getText().toString().trim();
            String codeStrTrim = codeEdit.getText().toString().trim();

            migrateAccount(phoneNumStrTrim, codeStrTrim);
        }
    }

    //发送验证码
    private void sendCode() {

        // Taps during a countdown or with an invalid number do nothing, so a new code can only be
        // requested once the previous countdown has finished.
        if (phoneIsValid && !countDowming) {

            String phoneNumStrTrim = phoneEdit.getText().toString().trim();
            HttpRequest
                    .create("https://api.app.example/owner/user/getChangeDevCode")
                    .addParam("mobile", phoneNumStrTrim)
                    .execute(new ResultCallback() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            loadingBuilder.show();
                        }

                        @Override
                        public Object doInBackground(String json) {
                            // The parsed Result is what onSuccess later receives and casts back.
                            return parseResult(json);
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            handleResult((Result) obj);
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
                            loadingBuilder.dismiss();
                        }

                        public Result parseResult(String json) {
                            return JsonResultUtils.parseResult(json, Result.class);
                        }

                        public void handleResult(Result result) {

                            // The server message is shown whatever the outcome. The countdown
                            // starts only when resultStatus equals "1", and putting the constant
                            // first keeps a null status from throwing.
                            ToastUtil.showToastMessage(result.msg);

                            if ("1".equals(result.resultStatus)) {
                                startCountdown(60);
                            }
                        }
                    });
        }
    }

    //迁移
    @SuppressWarnings("rawtypes")
    private void migrateAccount(String phoneNumStrTrim, String codeStrTrim) {

        // Sends the trimmed phone number and SMS code; the reply is handled like the code request,
        // with the same loading dialog and error toasts.
        HttpRequest.create("https://api.app.example/owner/user/toChangeDev").addParam("mobile", phoneNumStrTrim).addParam("smsCode", codeStrTrim)
                .execute(new ResultCallback() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingBuilder.show();
                    }

                    @Override
                    public Object doInBackground(String json) {
                        return parseResult(json);
                    }

                    @Override
                    public void onSuccess(Object t) {
                        handleResult((Result) t);
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        loadingBuilder.dismiss();
                    }

                    @Override
                    public void onNetFailed() {
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                    }

                    public Result parseResult(String json) {
                        return JsonResultUtils.parseResult(json, Result.class);
                    }

                    public void handleResult(Result result) {

                        // Any status other than "1" only shows the server message and leaves the
                        // user on this screen to try again.
                        if ("1".equals(result.resultStatus)) {
                            DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(AccountMigrateActivity.this.context);
                            builder.setContent("账号迁移成功，该设备已更改为原账号");
                            builder.setNegativeButton("好的", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Every button press is passed to AopInterceptor first; the
                                    // dialog closes and logOut runs only when getStartMarkStatus
                                    // returns false.
                                    AopInterceptor.agentOnClickEvent(dialog, which);
                                    if (!AopInterceptor.getStartMarkStatus()) {
                                        dialog.dismiss();
                                        logOut();
                                    }
                                }

                                // Clears the session in this order: logs out of the NIMClient
                                // AuthService, empties the account store, removes the cached
                                // login, sets the local user id to empty and sets the login mode
                                // to MANUAL. It then starts SplashActivity with NEW_TASK and
                                // CLEAR_TASK, so every activity of the old task, this one
                                // included, is dropped.
                                private void logOut() {
                                    NIMClient.getService(AuthService.class).logout();
                                    AccountManager.getInstance().getStore().removeAll();
                                    LoginCache.clearLoginInfo(AccountMigrateActivity.this.context);
                                    UserConfigStore.setLocalUserId(AccountMigrateActivity.this.context, "");
                                    AccountMigrateActivity.this.app.getLoginStateManager().setLoginMode(ImStatusManager.LoginMode.MANUAL);
                                    Intent intent = new Intent(AccountMigrateActivity.this.context, SplashActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    AccountMigrateActivity.this.startActivity(intent);
                                }
                            });
                            // The dialog is not cancelable, so its button is the only way out, and
                            // the logout cannot be skipped after a migration.
                            builder.setCancelable(false);
                            builder.show();
                        } else
                            ToastUtil.showToastMessage(result.msg);
                    }
                });
    }

}
