/*
 * Lets the user edit their nickname. The field starts with the stored nickname, a list of
 * suggested names is fetched in the background, and the title's right button posts the trimmed
 * text. A text watcher keeps the cursor at the end, enables submit only for two or more characters
 * and shows a count out of 10. The random button cycles through the fetched suggestions. A reply
 * with resultStatus "1" copies the name into the app's user info and returns RESULT_OK.
 */
package com.prilavia.academy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.Result;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.EmotionTitleView;

import java.util.ArrayList;
import java.util.List;

public class MyEditNickNameActivity extends BaseActivity {
    private EmotionTitleView titleView;
    private EditText nickNameInput;
    private ImageView clearButton;
    private TextView countText;
    private LinearLayout randomButton;
    /**
     * Empty until fetchNickNames succeeds, so until then the random button shows nothing.
     */
    private ArrayList<String> nickNames = new ArrayList<>();
    /**
     * Index of the next suggestion to show. It can run past the end of the list and is wrapped on
     * the next click.
     */
    private int nickIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_edit_nickname);
        StatusBarUtil.setStatusBarDarkMode(this, 0xffffffff);
        initViews();
        bindListeners();
        // The watcher is registered before loadNickName sets the text, so the submit state and the
        // counter already match the initial name.
        loadNickName();
        moveCursorToEnd();
    }

    private void loadNickName() {
        // The suggestion request is asynchronous, so the field is filled right away without
        // waiting for it.
        fetchNickNames();
        //获取登录账号的用户昵称
        nickNameInput.setText(app.getUserDetailInfo().getNickName());
    }

    /**
     * 光标总是保持在编辑框最后
     */
    private void moveCursorToEnd() {
        // Setting the selection at the text length puts the cursor after the last character. For
        // an empty field this is 0.
        nickNameInput.setSelection(nickNameInput.getText().toString().length());
    }

    private void setNickName2(String name) {
        nickNameInput.setText(name);
    }

    private void fetchNickNames() {
        HttpRequest.create("http://api.example/outer/user/getNickname")
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .execute(new ResultCallback<List<String>>() {
                    @Override
                    public List<String> doInBackground(String processedResult) {
                        return JsonResultUtils.parseResultList(processedResult, String.class);
                    }

                    @Override
                    public void onSuccess(List<String> result) {
                        // Replaces the list without resetting nickIndex, so the next click wraps
                        // to 0 if the index is past the new end.
                        nickNames = (ArrayList<String>) result;
                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onNetFailed() {

                    }
                });
    }

    private void bindListeners() {
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                submitNickName();// post nick name to server
            }
        });
        nickNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the cursor jumps to the end even when typing in the
                // middle.
                moveCursorToEnd();
                // Length is counted on the untrimmed text, while submitNickName sends the trimmed
                // value.
                if (nickNameInput.getText().toString().length() >= 2) {
                    titleView.setTitleRightEnabled(true);
                    titleView.setRightTextColor("#5E6671");
                } else {
                    titleView.setRightTextColor("#BDC3C7");
                    titleView.setTitleRightEnabled(false);
                }
                // Shows the current length over a fixed 10, for example "4/10".
                countText.setText(nickNameInput.getText().toString().length() + "/10");
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickNameInput.setText("");
            }
        });
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 names, clicks show indices 0, 1 and 2; nickIndex is then 3, is reset to
                // 0, and the cycle repeats. With an empty list, the index is reset to 0 and raised
                // to 1 on every click.
                if (nickIndex > nickNames.size() - 1) {
                    nickIndex = 0;
                }
                if (nickNames.size() > 0) {
                    setNickName2(nickNames.get(nickIndex));
                }
                nickIndex++;
            }
        });
    }

    /**
     * The server message is shown as a toast for any parsed reply. Only resultStatus "1" updates
     * the local user info and closes the screen. Network and server failures leave the screen as
     * it is.
     */
    private void submitNickName() {
        HttpRequest.create("http://api.example/owner/user/update")
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .addParam("nickName", nickNameInput.getText().toString().trim())
                .execute(new ResultCallback<Result>() {
                    @Override
                    public Result doInBackground(String processedResult) {
                        return JsonResultUtils.parseResult(processedResult, Result.class);
                    }

                    @Override
                    public void onSuccess(Result result) {
                        if (result == null) return;
                        ToastUtil.showToastMessage(result.msg);
                        if ("1".equals(result.resultStatus)) {
                            // Later reads of getUserDetailInfo return the new name without another
                            // request.
                            app.getUserDetailInfo().setNickName(nickNameInput.getText().toString().trim());
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onNetFailed() {

                    }
                });
    }

    private void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        nickNameInput = (EditText) findViewById(R.id.et_edit_nickname);
        clearButton = (ImageView) findViewById(R.id.iv_edit_clear);
        countText = (TextView) findViewById(R.id.tv_input_num);
        randomButton = (LinearLayout) findViewById(R.id.ll_nickname_random);
    }
}
