/*
 * Shows whether the user has passed real-name verification and runs the verification flow.
 * refreshAuthState reads the cached status from the shared user info: "1" hides the bind section,
 * and any other value shows it with instructions. Pressing the bind button requests a token,
 * passes it to RPSDK.start and, when the SDK reports AUDIT_PASS, asks the server for the final
 * status. An empty message from that second request sets the cached status to "1" and redraws the
 * screen, so ServantSettingActivity reads the user as verified on its next resume.
 */
package com.prilavia.academy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.security.rp.RPSDK;
import com.prilavia.academy.R;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;

/**
 * 实名授权类
 */
public class RealNameVerifiedActivity extends BaseActivity {
    private TextView titleTextView;
    private EmotionTitleView titleView;
    /**
     * Holds the prompt and the bind button; refreshAuthState sets it GONE once the cached status
     * is "1".
     */
    private LinearLayout bindLayout;
    private TextView bindTextView;
    private Button bindButton;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_verified);
        initViews();
        // Must follow initViews, because refreshAuthState writes to bindLayout, titleTextView and
        // bindTextView, which are null until then.
        refreshAuthState();
        setListeners();
    }

    private void setListeners() {
        //标题点击返回事件
        titleView.setOnLeftClickListener(new EmotionTitleView.LeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        //去授权点击事件
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog builder is made on each click; the callback shows it in onStart and
                // dismisses it in onStop, so each request owns its own spinner.
                final LoadingDialog.Builder builder = new LoadingDialog.Builder(context);
                String url = "https://api.example/outer/user/getAlitoken";
                // The callback parses the raw response into a two-slot array {message, token}, and
                // onSuccess chooses between an error toast and starting the SDK.
                HttpRequest.create(url).execute(new ResultCallback<String[]>() {
                    @Override
                    public String[] doInBackground(String result) {
                        return parseAuthToken(result);
                    };

                    @Override
                    public void onNetFailed() {
                        ToastUtil.showNetworkError();

                    };

                    @Override
                    public void onStart() {
                        super.onStart();
                        builder.show();
                    };

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        builder.dismiss();
                    };

                    @Override
                    public void onSuccess(String[] result) {
                        // null means parsing threw. An empty message slot means a token was
                        // returned; a non-empty one is the server's message, shown as a toast.
                        if (result == null) {
                            ToastUtil.showServerError();
                        } else if (StringUtil2.isEmpty(result[0])) {
                            // Example: a parsed array {"", "abc"} starts verification with
                            // certifyId "abc".
                            startRealNameVerify(result[1]);
                        } else {
                            ToastUtil.showToastMessage(result[0]);
                        }
                    }

                    // Unwraps the response body with JsonResultUtils and reads it as JSON. If the
                    // body has a "message" key, the message goes in slot 0 even when a token is
                    // also present; otherwise slot 0 is "" and slot 1 is the "token" value.
                    private String[] parseAuthToken(String result) {
                        String[] data;
                        try {
                            data = new String[2];
                            JSONObject jo = JSON.parseObject(JsonResultUtils.parseResult(result, String.class));
                            if (jo.containsKey("message")) {
                                data[0] = jo.getString("message");
                                data[1] = "";
                            }else {
                                data[0] = "";
                                data[1] = jo.getString("token");
                            }

                        } catch (Exception e) {
                            // Any exception, including a body that does not parse into a JSON
                            // object, yields null, which onSuccess reports as a server error.
                            e.printStackTrace();
                            data = null;
                        }
                        return data;
                    }
                });

            }
        });

    }

    private void startRealNameVerify(String certifyId) {
        // The SDK calls onAuditResult when its flow ends; the follow-up status request is sent
        // only from there.
        RPSDK.start(certifyId, context, new RPSDK.RPCompletedListener() {
            @Override
            public void onAuditResult(RPSDK.AUDIT audit) {
                // Audit results other than AUDIT_PASS do nothing, so the cached status and the
                // screen stay as they were.
                if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                    final LoadingDialog.Builder builder = new LoadingDialog.Builder(context);
                    String url = "https://api.example/outer/user/getAliStatus";
                    HttpRequest.create(url).execute(new ResultCallback<String>() {
                        @Override
                        public String doInBackground(String result) {
                            return parseAuthStatus(result);
                        }

                        // This request's network and server failures are silent: no toast, and the
                        // cached status is not changed.
                        @Override
                        public void onNetFailed() {
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            builder.show();
                        }

                        @Override
                        public void onFailure() {}

                        @Override
                        public void onStop() {
                            super.onStop();
                            builder.dismiss();
                        }

                        @Override
                        public void onSuccess(String result) {
                            handleAuthStatus(result);
                        }

                    });
                }
            }
        });
    }

    /**
     * Mirrors parseAuthToken with a single value: the "message" string if that key is present, ""
     * if it is absent, and null if unwrapping or parsing throws.
     */
    private String parseAuthStatus(String result) {
        String status;
        try {
            JSONObject jo = JSON.parseObject(JsonResultUtils.parseResult(result, String.class));
            if (jo.containsKey("message")) {
                status = jo.getString("message");
            }else {
                status = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            status = null;
        }
        return status;
    }
    /**
     * An empty status marks success and writes "1" into the shared user info, which both this
     * screen and ServantSettingActivity read. Any other text is shown to the user as is.
     */
    protected void handleAuthStatus(String status) {
        if (StringUtil2.isEmpty(status)) {
            app.getUserDetailInfo().setRealnameAuthStatus("1");
            refreshAuthState();
        } else {
            ToastUtil.showToastMessage(status);
        }
    }


    /**
     * The status is compared as a string, so only exactly "1" counts as verified.
     */
    private void refreshAuthState(){
        if("1".equals(app.getUserDetailInfo().getRealnameAuthStatus())){ //认证通过
            bindLayout.setVisibility(View.GONE);
            titleTextView.setText("您已通过实名认证，可享以下服务");
        }else{ //未认证
            bindLayout.setVisibility(View.VISIBLE);
            titleTextView.setText("实名认证后可享受以下权益");
            SpannableString content = new SpannableString("实名认证需本人亲自完成，仅需1分钟！\n请准备好身份证等有效证件！");
            // On this text the offsets length-9 to length-6 cover the three characters 身份证 (ID
            // card), so only that phrase is colored. Editing the sentence shifts which characters
            // get the color.
            content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6D32")), content.length() - 9, content.length() - 6, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            bindTextView.setText(content);
        }
    }




    /**
     * The view IDs must exist in activity_realname_verified, or the fields stay null.
     */
    private void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.realname_verified_title_etv);
        bindLayout = (LinearLayout) findViewById(R.id.realname_verified_bind_ll);
        bindTextView = (TextView) findViewById(R.id.realname_verified_bind_tv);
        bindButton = (Button) findViewById(R.id.realname_verified_bind_btn);
        titleTextView = (TextView) findViewById(R.id.realname_verified_title_tv);
    }


}
