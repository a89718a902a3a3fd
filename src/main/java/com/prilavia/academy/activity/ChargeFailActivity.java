/*
 * Shows a top-up failure: the order_type extra picks between an order-submission failure and a
 * payment failure, and pay_detail fills the detail text. RESULT_OK is set as soon as the result is
 * shown, and the title back button and the OK button both just finish.
 */
package com.prilavia.academy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.view.EmotionTitleView;

/**
 * 充值结果
 */

public class ChargeFailActivity extends BaseActivity{

    private EmotionTitleView titleView;
    private TextView resultText;
    private TextView payDetailText;
    private TextView okButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_fail);
        StatusBarUtil.setStatusBarDarkMode(this, Color.WHITE);
        initViews();
        showResult();
        setListeners();
    }

    private void showResult() {
        // Defaults to false, so a missing extra shows the payment-failure text; true selects the
        // order-submission failure text.
        boolean isOrderSuccess = getIntent().getBooleanExtra("order_type", false);
        String payDetail = getIntent().getStringExtra("pay_detail");

        if (isOrderSuccess) {
            resultText.setText("抱歉，订单提交失败！");
        } else {
            resultText.setText("抱歉，支付失败！");
        }
        payDetailText.setText(payDetail);

        // Set before any user action, so the caller receives RESULT_OK however this screen is
        // closed, including with the system back key.
        setResult(RESULT_OK);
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
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        resultText = (TextView) findViewById(R.id.tv_center_result);
        payDetailText = (TextView) findViewById(R.id.tv_pay_detail);
        okButton = (TextView) findViewById(R.id.tv_charge_ok);
    }
}
