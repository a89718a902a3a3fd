/*
 * Screen for adding a custom skill label of at most four characters, all Chinese. The caller
 * passes the current labels and a slot index. The text watcher keeps the input within four
 * characters and updates the counter. Save checks the text for duplicates and for Chinese-only
 * characters, then posts it to the server. On success, the new TagInfo and the unchanged index are
 * returned to the caller with RESULT_OK, and the screen closes.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.TagInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.LoadingDialog;

import java.util.List;

/**
 * 专业能力添加标签类
 */
public class ServerAddLabelActivity extends BaseActivity {
    private TextView cancelText;
    private TextView saveText;
    private EditText labelEditText;
    private TextView textNumText;

    private TagInfo tagInfo;
    /**
     * Labels the caller already has, from the "goodfields_my_labels" extra. The duplicate check
     * runs against these.
     */
    private List<TagInfo> tagList;
    /**
     * Slot index from the caller, -1 if none was passed; it is returned unchanged so the caller
     * knows where to put the new label.
     */
    private int labelIndex;

    /**
     * One builder is shared by all save requests; onStart shows it and onStop dismisses it.
     */
    private LoadingDialog.Builder loadingDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_add_label);


        tagList = getIntent().getParcelableArrayListExtra("goodfields_my_labels");
        labelIndex = getIntent().getIntExtra("goodfields_add_label_index", -1);

        initViews();// 初始化布局
        initDefaults();
        setListeners();
    }

    private void setListeners() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is written onto the shared tagInfo before validation, so a
                // rejected attempt still leaves it on the object.
                tagInfo.setTag(labelEditText.getText().toString().trim());
                // contains relies on TagInfo.equals, so what counts as a duplicate depends on how
                // TagInfo compares.
                if(tagList.contains(tagInfo)){
                    ToastUtil.showToastMessage("该标签存在");
                }else if(!StringUtil2.isChinese(tagInfo.getTag())){
                    ToastUtil.showToastMessage("标签必须全为汉字");
                }else{
                    submitTag();
                }
            };
        });

        labelEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String temp = editable.toString();

                // Removes the last character, not the one just typed. Editing inside
                // afterTextChanged calls the watcher again, so pasted text longer than four
                // characters is cut back one character per call until four are left.
                if (editable.length() > 4) { // 最多4个字
                    editable.delete(temp.length() - 1, temp.length());

                }
                updateTextCount(editable.length());
            }
        });

    }


    /**
     * The span covers the first character. Since the length never goes above 4, that is always the
     * single count digit; for example "3/4" colors only "3".
     */
    private void updateTextCount(int length) {
        SpannableString content = new SpannableString(String.valueOf(length)+"/4");
        content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6969")), content.length() - 3, content.length() - 2, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        textNumText.setText(content);

    }

    private void initDefaults() {
        // Shows "0/4" before any typing, with the same span on the count digit as updateTextCount.
        SpannableString content = new SpannableString("0/4");
        content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6969")), content.length() - 3, content.length() - 2, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        textNumText.setText(content);

        // The single TagInfo filled on save and, after a successful submit, returned to the
        // caller.
        tagInfo = new TagInfo();

        loadingDialog = new LoadingDialog.Builder(context);

    }

    private void initViews() {
        cancelText = (TextView) findViewById(R.id.server_add_label_cancel_tv);
        saveText = (TextView) findViewById(R.id.server_add_label_save_tv);
        labelEditText = (EditText) findViewById(R.id.server_add_label_et);
        textNumText = (TextView) findViewById(R.id.server_add_label_textnum_iv);

    }

    private void submitTag() {
        String url = "https://api.example/owner/skilledTag/addTag";
        HttpRequest.create(url).addParam("tag", tagInfo.getTag()).addParam("userID",app.getUserDetailInfo().getUserID()).execute(new ResultCallback<String[]>() {
            @Override
            public String[] doInBackground(String result) {
                return parseTagResult(result);
            }

            // Returns null unless "code" is 200. When data.result.resultVal is "1", the array has
            // five entries {resultVal, msg, id, tagId, tag}; otherwise it has two, {resultVal,
            // msg}.
            private String[] parseTagResult(String result) {
                String[] info = null;
                JSONObject data = JSONObject.parseObject(result);
                if (data.getInteger("code") == 200) {
                    JSONObject dataDetail = data.getJSONObject("data");
                    JSONObject detail = dataDetail.getJSONObject("result");
                    String resultVal = detail.getString("resultVal");
                    String msg = detail.getString("msg");
                    if ("1".equals(resultVal)) {
                        String id = detail.getString("id");
                        String tagID = detail.getString("tagId");
                        String tag = detail.getString("tag");
                        info = new String[]{resultVal, msg, id, tagID, tag};
                    }else{
                        info = new String[]{resultVal, msg};
                    }
                }

                return info;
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
            public void onSuccess(String[] result) {
                // The indexes 2 to 4 are read only when resultVal is "1", the case in which the
                // parser built the five-entry array.
                String resultVal = result[0];
                String msg = result[1];
                if("1".equals(resultVal)){
                    tagInfo.setId(result[2]);
                    tagInfo.setTagId(result[3]);
                    tagInfo.setTag(result[4]);
                    // A newly added label starts as "0" for isPassed.
                    tagInfo.setIsPassed("0");

                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("add_label_my_label", tagInfo);
                    bundle.putInt("goodfields_add_label_index", labelIndex);
                    resultIntent.putExtras(bundle);
                    setResult(RESULT_OK, resultIntent);
                    // The qualified this is needed because, inside the anonymous callback, finish
                    // must be called on the activity.
                    ServerAddLabelActivity.this.finish();
                }else{
                    ToastUtil.showToastMessage(msg);
                }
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
