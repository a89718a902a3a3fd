/*
 * Shows the outcome of a payment from three strings passed in the launching Intent and lets the
 * user close the screen. onCreate inflates the layout, looks up the views, fills them and wires
 * the close actions in that order. That order matters because filling and binding both use the
 * view fields that initViews sets.
 */
package com.prilavia.academy.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.view.EmotionTitleView;

public class ChargeSuccessActivity extends BaseActivity {

    private EmotionTitleView titleView;
    private TextView centerResultText;
    private TextView payDetailText;
    private TextView chargeOkButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_success);
        StatusBarUtil.setStatusBarDarkMode(this, 0xFFFFFFFF);

        initViews();
        fillResultFromIntent();
        bindListeners();
    }

    /**
     * A missing extra comes back from getStringExtra as null and is passed straight to the views.
     * setResult runs during onCreate, so the caller receives RESULT_OK however the screen is left:
     * back arrow, OK button or system back.
     */
    private void fillResultFromIntent() {
        String title = getIntent().getStringExtra("pay_title");
        String result = getIntent().getStringExtra("pay_result");
        String detail = getIntent().getStringExtra("pay_detail");
        titleView.setTitleText(title);
        centerResultText.setText(result);
        payDetailText.setText(detail);

        setResult(RESULT_OK);
    }

    private void bindListeners() {

        // Only the left title action closes the screen; the right action is left empty.
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        chargeOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        centerResultText = (TextView) findViewById(R.id.tv_center_result);
        payDetailText = (TextView) findViewById(R.id.tv_pay_detail);
        chargeOkButton = (TextView) findViewById(R.id.tv_charge_ok);
    }

}
