/*
 * Binds or changes a mobile number by requesting an SMS code and submitting it together with the
 * number. Text watchers keep mobileValid and codeValid current and restyle the send and bind
 * buttons from them. Once the server accepts a code request, the counting flag and CountDownTask,
 * run on a main-thread Handler, lock the send button for a 60-second countdown. The "type" extra
 * selects both the code-request type and the submit endpoint. A successful submit updates the
 * cached user details, broadcasts "bind" and opens BindSuccessActivity.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.Result;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;

public class BindMobilePhoneActivity extends BaseActivity {
    private EditText mobileInput;
    private EditText codeInput;
    private TextView sendCodeButton;
    private TextView bindButton;
    private EmotionTitleView titleView;

    private Handler handler;
    private CountDownTask countDownTask;
    private LoadingDialog.Builder loadingDialog;

    /**
     * True only when the raw number text has exactly 11 characters.
     */
    private boolean mobileValid;
    /**
     * True when the code input has at least 4 characters, with no upper bound checked.
     */
    private boolean codeValid;
    /**
     * True while a resend countdown is running; it blocks sendVerifyCode and keeps the send button
     * greyed out.
     */
    private boolean counting;
    /**
     * Seconds left in the countdown, reset to 60 on each accepted code request.
     */
    private int countdown = 60;
    /**
     * Replaced in initData by the "type" extra, which is null if the starting intent omits it.
     */
    private String activityType = "";

    /**
     * Ticks once a second on the handler. While countdown is above 1 it decrements, shows the
     * remaining seconds and reposts itself. At 1 it stops, clears counting and restores the send
     * button. Starting from 60, the label runs from 59s down to 1s before the reset text appears.
     */
    private class CountDownTask implements Runnable {

        @Override
        public void run() {
            if (countdown > 1) {
                counting = true;
                countdown--;
                sendCodeButton.setText(countdown + "s后重发");
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(this);
                counting = false;
                sendCodeButton.setText("发送验证码");
                // counting was cleared just above, so this branch depends on mobileValid alone.
                if (mobileValid && !counting) {
                    sendCodeButton.setBackgroundResource(R.drawable.bindphone_sendcode_f);
                    sendCodeButton.setTextColor(Color.parseColor("#FF6D32"));
                } else {
                    sendCodeButton.setBackgroundResource(R.drawable.bindphone_sendcode_n);
                    sendCodeButton.setTextColor(Color.parseColor("#BDC3C7"));
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        StatusBarUtil.setStatusBarDarkMode(this, Color.WHITE);
        initViews();
        // initData runs after setListeners, which works because the handler, task and dialog are
        // only used once the user types or taps.
        setListeners();
        initData();
    }

    private void initData() {
        loadingDialog = new LoadingDialog.Builder(this);
        activityType = this.getIntent().getStringExtra("type");
        handler = new Handler();
        countDownTask = new CountDownTask();
    }

    private void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        mobileInput = (EditText) findViewById(R.id.et_input_num);
        codeInput = (EditText) findViewById(R.id.et_input_code);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_code);
        bindButton = (TextView) findViewById(R.id.tv_bind_confirm);
    }

    private void setListeners() {
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts raw characters, so spaces count toward the 11; the send click rechecks
                // the length on trimmed text.
                if (s.length() == 11) {
                    mobileValid = true;
                } else {
                    mobileValid = false;
                }
                if (mobileValid && !counting) {
                    sendCodeButton.setTextColor(Color.parseColor("#FF6D32"));
                    sendCodeButton.setBackgroundResource(R.drawable.shape_sendcode_enable);
                } else {
                    sendCodeButton.setTextColor(Color.parseColor("#BDC3C7"));
                    sendCodeButton.setBackgroundResource(R.drawable.shape_sendcode_disable);
                }
                // The bind button looks enabled only when both flags hold, and its click handler
                // checks the same two flags.
                if (mobileValid && codeValid) {
                    bindButton.setBackgroundResource(R.drawable.shape_round_button);
                } else {
                    bindButton.setBackgroundResource(R.drawable.shape_bind_confirm_disable);
                }
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobileInput.getText().toString().trim().length() == 11) {
                    sendVerifyCode();
                } else {
                    ToastUtil.showToastMessage("手机号格式不正确");
                }

            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example "123" leaves the flag false, while "1234" or "123456" sets it true.
                if (s.length() >= 4) {
                    codeValid = true;
                } else {
                    codeValid = false;
                }
                if (mobileValid && codeValid) {
                    bindButton.setBackgroundResource(R.drawable.shape_round_button);
                } else {
                    bindButton.setBackgroundResource(R.drawable.shape_bind_confirm_disable);
                }
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobileValid && codeValid) {
                    bindMobile();
                }
            }
        });
    }

    private void sendVerifyCode() {
        // Repeats the button-state rule, so a tap during the countdown or with an invalid number
        // sends nothing.
        if (!mobileValid || counting) {
            return;
        }
        // Sends the user ID, the trimmed number and activityType, and the loading dialog stays up
        // from onStart to onStop.
        HttpRequest.create("https://api.example/owner/user/getSendCode")
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .addParam("mobile", mobileInput.getText().toString().trim())
                .addParam("type", activityType)
                .execute(new ResultCallback<Result>() {
                    @Override
                    public Result doInBackground(String response) {
                        return JsonResultUtils.parseResult(response, Result.class);
                    }

                    @Override
                    public void onSuccess(Result result) {
                        ToastUtil.showToastMessage(result.msg);
                        // Only resultStatus "1" starts the countdown; any other status just shows
                        // the server message. handler.post only queues the task, so countdown is
                        // 60 and the label reads "60s" before the first tick shows 59s.
                        if ("1".equals(result.resultStatus)) {
                            counting = true;
                            handler.post(countDownTask);
                            sendCodeButton.setBackgroundResource(R.drawable.bindphone_sendcode_n);
                            sendCodeButton.setTextColor(Color.parseColor("#BDC3C7"));
                            countdown = 60;
                            sendCodeButton.setText(countdown + "s后重发");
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

    private void bindMobile() {
        String uri = "";
        // Types "1" and "2" select different submit endpoints; the change button in
        // BindSuccessActivity sends "2".
        if ("1".equals(activityType)) {
            uri = "https://api.example/owner/user/checkMobileCode";
        } else if ("2".equals(activityType)) {
            uri = "https://api.example/owner/user/changeMobile";
        }
        HttpRequest.create(uri)
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .addParam("mobile", mobileInput.getText().toString().trim())
                .addParam("smsCode", codeInput.getText().toString().trim())
                .execute(new ResultCallback<Result>() {
                    @Override
                    public Result doInBackground(String response) {
                        return JsonResultUtils.parseResult(response, Result.class);
                    }

                    @Override
                    public void onSuccess(Result result) {
                        // On "1" the cached user is marked as bound with the trimmed number. The
                        // success screen then opens and this one finishes, so back does not return
                        // here.
                        if (result != null) {
                            ToastUtil.showToastMessage(result.msg);
                            if ("1".equals(result.resultStatus)) {
                                app.getUserDetailInfo().setMobileAuthStatus("1");
                                app.getUserDetailInfo().setMobile(mobileInput.getText().toString().trim());
                                startActivity(new Intent(BindMobilePhoneActivity.this, BindSuccessActivity.class));
                                // BindSuccessActivity sends the same "bind" broadcast after
                                // unbinding, so receivers see both kinds of change.
                                sendBroadcast(new Intent().setAction("bind"));
                                finish();
                            }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the task cannot update the button after the activity is
        // destroyed.
        handler.removeCallbacks(countDownTask);
    }
}
