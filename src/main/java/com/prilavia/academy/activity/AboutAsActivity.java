/*
 * Shows the installed version and a contact number on an about screen. Tapping the contact row
 * opens the phone dialer with the number shown in that row. Tapping the agreement row opens
 * WebViewActivity with a page address under the key "webview_request_url". initViews fills and
 * wires the views before onCreate attaches the title listener, whose left button closes the
 * screen.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.view.EmotionTitleView;

public class AboutAsActivity extends BaseActivity implements View.OnClickListener {

    private EmotionTitleView titleView;
    private TextView versionText;
    private LinearLayout contactLayout;
    private LinearLayout agreementLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // initViews has to run first because it assigns titleView; calling setOnTitleClickListener
        // before it would throw a NullPointerException.
        initViews();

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

    public void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        versionText = (TextView) findViewById(R.id.tv_version);
        // The version name gets a "v" prefix, so a version name of 2.3.1 is displayed as v2.3.1.
        versionText.setText("v" + AppUtils.getVersionName(context));
        contactLayout = (LinearLayout) findViewById(R.id.ll_about_contact);
        agreementLayout = (LinearLayout) findViewById(R.id.ll_about_agreement);
        ((TextView) contactLayout.getChildAt(1)).setText("400-000-0000");
        contactLayout.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll_about_contact:
                String tel = ((TextView) ((LinearLayout) contactLayout).getChildAt(1)).getText().toString();
                callPhone(tel);
                break;

            case R.id.ll_about_agreement:
                startActivity(new Intent(context, WebViewActivity.class)
                        .putExtra("webview_request_url", "http://h5.app.example/appstatic/userAgree"));
                break;
        }
    }

    private void callPhone(String phone) {
        // ACTION_DIAL only prefills the dialer; the user still has to place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

}
