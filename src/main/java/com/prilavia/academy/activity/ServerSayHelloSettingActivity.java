/*
 * Lets the user turn an automatic greeting on or off and edit its text. It keeps the switch, the
 * text box and the title bar's save button in step with the greeting held in the app's user detail
 * info. On create it fetches the current state from the server, writes it onto that user info and
 * redraws the views from it. Toggling the switch sends its own request straight away, while the
 * right title button sends the edited text. Each request clears a saved flag while it is in
 * flight, and the screen closes itself only after a successful text save with no switch request
 * still pending.
 */
package com.prilavia.academy.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.HelloInfo;
import com.prilavia.academy.bean.SayHelloCheckInfo;
import com.prilavia.academy.bean.UserDetailInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;
import com.suke.widget.SwitchButton;

//服务打招呼语
public class ServerSayHelloSettingActivity extends BaseActivity {

    /**
     * Taken from the app in onCreate. The comparisons below read the greeting and open flag from
     * it, while the network handlers write to app.getUserDetailInfo().
     */
    private UserDetailInfo userInfo;
    private EmotionTitleView titleView;
    private EditText contentEdit;
    private TextView countText;
    private SwitchButton openSwitch;
    private RelativeLayout contentLayout;
    private LoadingDialog.Builder loadingHelper = new LoadingDialog.Builder(context);

    /**
     * Closes the screen in two steps. Message 1 drops any pending messages and queues message 2
     * for 500 ms later, so several close requests collapse into one finish half a second after the
     * last.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    messageHandler.removeCallbacksAndMessages(null);
                    messageHandler.sendEmptyMessageDelayed(2, 500);
                    break;
                case 2:
                    finish();
                    break;
            }
        }
    };
    /**
     * Both flags start true and are set false while the matching request is in flight;
     * finishIfSaved needs both to be true.
     */
    private boolean contentSaved = true;
    private boolean switchSaved = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sayhello_setting);

        userInfo = app.getUserDetailInfo();
        initViews();
        setListeners();
        loadSayHelloStatus();
    }

    private void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        contentEdit = (EditText) findViewById(R.id.et_edit);
        countText = (TextView) findViewById(R.id.tv_edit_count);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_open);
        openSwitch = (SwitchButton) findViewById(R.id.toggleButton_sayhello);
    }

    private void setListeners() {
        //标题栏
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                saveSayHello();
            }
        });
        //内容框
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every change, including setText from refreshViews. It shows the length
            // out of 200, so 12 characters gives "12/200", then recomputes whether saving is
            // allowed.
            @Override
            public void afterTextChanged(Editable s) {
                //字数统计
                countText.setText(contentEdit.getText().toString().length() + "/200");
                //检查内容长度
                updateSaveButton();
            }
        });
        //开关
        openSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Turning the switch off hides the text area and the keyboard. The new state is
                // then passed on, and onOpenChanged sends a request only when it differs from the
                // stored flag.
                if (isChecked) {
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.GONE);
                    hideKeyboard();
                }

                onOpenChanged(isChecked);
            }
        });
    }

    /**
     * Enables the save button only while the switch is on and the text both differs from the
     * stored greeting and is at least 5 characters long. With "hello" stored, "hello" or "hi"
     * leave it grey and disabled, while "hello!" makes it dark and enabled. While the switch is
     * off, the button keeps whatever state it last had.
     */
    private void updateSaveButton() {
        String newContent = contentEdit.getText().toString();
        if (openSwitch.isChecked()) {
            // Turns a null or empty stored greeting into the empty string on the app's user info,
            // so the equals call below has an object to call on. This covers userInfo only while
            // it is the same object the app returns.
            if (TextUtils.isEmpty(userInfo.getSayHi())) {
                app.getUserDetailInfo().setSayHi("");
            }
            if (!userInfo.getSayHi().equals(newContent) && newContent.length() >= 5) {
                titleView.setRightTextColor("#5e6671");
                titleView.setTitleRightEnabled(true);
            } else {
                titleView.setRightTextColor("#bdc3c7");
                titleView.setTitleRightEnabled(false);
            }
        }
    }

    /**
     * Fetches the greeting's review status, open flag and text, writes all three onto the app's
     * user info, then redraws the screen from it.
     */
    private void loadSayHelloStatus() {
        HttpRequest.create("http://api.example/owner/hello/checkHello").execute(new ResultCallback<SayHelloCheckInfo>() {

            @Override
            public SayHelloCheckInfo doInBackground(String jsonResult) {
                return parseCheckInfo(jsonResult);
            }

            @Override
            public void onSuccess(SayHelloCheckInfo result) {
                handleCheckInfo(result);
            }

            @Override
            public void onNetFailed() {
                ToastUtil.showNetworkError();
            }

            @Override
            public void onFailure() {
                ToastUtil.showServerError();
            }

            //解析打招呼检查结果
            public SayHelloCheckInfo parseCheckInfo(String jsonResult) {
                SayHelloCheckInfo result = JsonResultUtils.parseResult(jsonResult, SayHelloCheckInfo.class);
                return result;
            }

            //处理解析结果
            public void handleCheckInfo(SayHelloCheckInfo result) {
                // These writes must happen before refreshViews, which reads the open flag and
                // greeting back. Because the flag is already stored, any switch change the redraw
                // triggers matches it and sends no request.
                app.getUserDetailInfo().setSayHiStatus(result.getData().getStatus());
                app.getUserDetailInfo().setSayHiOpen(result.getData().getIsOpen());
                app.getUserDetailInfo().setSayHi(result.getData().getContent());
                refreshViews();
            }
        });
    }

    //刷新界面显示
    private void refreshViews() {
        //开关
        if (userInfo.getSayHiOpen().equals("1")) {
            openSwitch.setChecked(true);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            openSwitch.setChecked(false);
            contentLayout.setVisibility(View.GONE);
        }
        //保存按钮
        updateSaveButton();

        //打招呼内容
        String hello = userInfo.getSayHi();
        // An empty greeting leaves the box as it is. Otherwise setText fires the text watcher,
        // which updates the count and, since the text now equals the stored greeting, leaves
        // saving disabled while the switch is on.
        if (!TextUtils.isEmpty(hello)) {
            contentEdit.setText(hello);
        }
    }

    //隐藏键盘
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    //更新打招呼短语
    private void saveSayHello() {
        // Sends the text only when the switch is on and the text is non-empty and differs from the
        // stored greeting. Otherwise the button press does nothing and the screen stays open.
        String newContent = contentEdit.getText().toString();
        //改变了内容，重新添加
        if (openSwitch.isChecked()
                && !app.getUserDetailInfo().getSayHi().equals(newContent)
                && !TextUtils.isEmpty(newContent)) {

            // Cleared before sending so that finishIfSaved cannot close the screen while this
            // request is outstanding.
            contentSaved = false;
            HttpRequest.create("http://api.example/owner/hello/addHello")
                    .addParam("content", newContent)
                    .execute(new ResultCallback<HelloInfo>() {

                        @Override
                        public HelloInfo doInBackground(String jsonResult) {
                            return parseHelloInfo(jsonResult);
                        }

                        @Override
                        public void onSuccess(HelloInfo result) {
                            handleHelloInfo(result);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            loadingHelper.show();
                        }

                        @Override
                        public void onStop() {
                            super.onStop();
                            loadingHelper.dismiss();
                        }

                        @Override
                        public void onNetFailed() {
                            ToastUtil.showNetworkError();
                        }

                        @Override
                        public void onFailure() {
                            ToastUtil.showServerError();
                        }

                        //解析打招呼添加或修改结果
                        public HelloInfo parseHelloInfo(String jsonResult) {
                            HelloInfo result = JsonResultUtils.parseResult(jsonResult, HelloInfo.class);
                            return result;
                        }

                        //处理解析结果
                        public void handleHelloInfo(HelloInfo result) {
                            // Set back to true on any parsed reply. Codes 4000 and 4010 store the
                            // new text locally with review status "0" and go on to finishIfSaved.
                            // Any other code shows a server error and keeps the screen open.
                            contentSaved = true;
                            //添加/修改成功或者需要审核
                            if (result.getCode() == 4000 || result.getCode() == 4010) {
                                //更新本地短语
                                app.getUserDetailInfo().setSayHi(newContent);
                                app.getUserDetailInfo().setSayHiStatus("0");
                            } else {
                                ToastUtil.showServerError();
                                return;
                            }
                            finishIfSaved();
                        }
                    });
        }
    }

    //打开/关闭打招呼
    private void onOpenChanged(final boolean toOpen) {
        // Compares against the stored open flag ("1" on, "0" off), so a switch change that matches
        // what is already saved sends nothing. For example, with "1" stored, switching on does
        // nothing.
        if (toOpen) {
            if (!userInfo.getSayHiOpen().equals("1")) {
                switchSayHelloOpen("1");
            }
        } else {
            if (!userInfo.getSayHiOpen().equals("0")) {
                switchSayHelloOpen("0");
            }
        }
    }

    //开启/关闭打招呼接口
    private void switchSayHelloOpen(final String toOpen) {
        // Stays false if the request fails with a network or server error, and in that case a
        // later successful text save will not close the screen.
        switchSaved = false;
        HttpRequest.create("http://api.example/owner/hello/switchHello")
                .addParam("isOpen", toOpen)
                .execute(new ResultCallback<HelloInfo>() {

                    @Override
                    public HelloInfo doInBackground(String jsonResult) {
                        return parseSwitchInfo(jsonResult);
                    }

                    @Override
                    public void onSuccess(HelloInfo result) {
                        handleSwitchInfo(result);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingHelper.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        loadingHelper.dismiss();
                    }

                    @Override
                    public void onNetFailed() {
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                    }

                    //解析打招呼开启/关闭结果
                    public HelloInfo parseSwitchInfo(String jsonResult) {
                        HelloInfo result = JsonResultUtils.parseResult(jsonResult, HelloInfo.class);
                        return result;
                    }

                    //处理解析结果
                    public void handleSwitchInfo(HelloInfo result) {
                        switchSaved = true;
                        // Stores the requested state on success without looking at the reply's
                        // code, and does not call finishIfSaved itself.
                        app.getUserDetailInfo().setSayHiOpen(toOpen);
                    }
                });
    }

    /**
     * Called only from a successful text save. It posts message 1, which closes the screen 500 ms
     * later.
     */
    private void finishIfSaved() {
        if (contentSaved && switchSaved) {
            messageHandler.sendEmptyMessage(1);
        }
    }
}
