/*
 * Shows an explanation screen with a title bar and a line of text. The title bar's left button
 * closes the screen. In the text, the customer-service number is made tappable so that it opens
 * the phone dialer. onCreate sets the result and the layout, then wires the views in initViews.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.view.EmotionTitleView;

/**
 * 申请作为管家 流程的说明界面
 */
public class ApplyToServantProcessActivity extends BaseActivity {
    private EmotionTitleView titleView;
    private TextView callTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_to_servant_process);
        // The result is set to RESULT_OK up front, so a caller that started this screen for a
        // result gets OK however the screen is closed.
        setResult(RESULT_OK);
        initViews();
    }

    private void initViews() {
        titleView = (EmotionTitleView)findViewById(R.id.applyServantProcess_etv);
        callTextView = (TextView) findViewById(R.id.applyServantProcess_call);

        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        //给文本中的客服电话设置点击拨号的事件
        String text = "如有问题请联系客服：400-0000-000";
        String phoneText = "400-0000-000";
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        // The span runs from the first occurrence of phoneText to its end, drawn in a fixed blue
        // with no underline.
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#4D9DE3"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneText));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, text.indexOf(phoneText), text.indexOf(phoneText) + phoneText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        callTextView.setText(stringBuilder);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // number would not react.
        callTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }

}
