/*
 * Shows the user's real name and a masked bank card number, then lets the user unbind that card.
 * The card comes from a WithdrawalsModeInfo passed in the intent under "info", and the name comes
 * from the app's user detail info. The unbind button opens a confirmation dialog whose clicks go
 * through AopInterceptor first. Confirming posts bType=card to the unbind endpoint; on success the
 * page shows a toast, sets RESULT_OK and closes, and on failure it shows a toast and stays open.
 */
package com.prilavia.academy.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.WithdrawalsModeInfo;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.EmotionTitleView;
import com.bratador.analysis.AopInterceptor;

public class UnbundlingCardActivity extends BaseActivity implements View.OnClickListener {
    private TextView userNameView;
    private TextView cardCodeView;
    private Button unbindButton;
    private EmotionTitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbundling_card);
        initViews();

        // The caller must put a WithdrawalsModeInfo under "info"; its account is read below
        // without a null check.
        WithdrawalsModeInfo info = getIntent().getParcelableExtra("info");

        userNameView.setText(app.getUserDetailInfo().getRealName());
        // Only the masked form is displayed; the full account number never reaches the view.
        cardCodeView.setText(maskCardNumber(info.getBAccount()));
    }

    private void initViews() {
        userNameView = findViewById(R.id.unbunding_card_userName_tv);
        cardCodeView = findViewById(R.id.unbunding_card_cardCode_tv);
        unbindButton = findViewById(R.id.unbunding_card_unbunding_tv);
        titleView = findViewById(R.id.unbunding_card_title_etv);

        // The activity itself is the click listener, and onClick picks the action by view id.
        unbindButton.setOnClickListener(this);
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

    /**
     * Keeps only the last four characters after a fixed mask, so "6222021234567890" becomes "****
     * **** **** 7890". A number of four characters or fewer, such as "123", is appended whole to
     * give "**** **** **** 123". cardNumber must not be null.
     */
    private String maskCardNumber(String cardNumber) {
        StringBuilder sb = new StringBuilder();
        sb.append("**** **** **** ");
        if (cardNumber.length() > 4) {
            sb.append(cardNumber.substring(cardNumber.length() - 4));
        } else {
            sb.append(cardNumber);
        }
        return sb.toString();
    }

    private void showUnbindConfirm() {
        // The negative button only closes the dialog; nothing is sent to the server.
        DialogBuilder.AlertDialogBuilder dialogBuilder = new DialogBuilder.AlertDialogBuilder(context).setContent("你是否确定取消绑定该银行卡帐号?")
                .setNegativeButton("算了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each dialog click is reported to AopInterceptor first, and the dialog
                        // reacts only when getStartMarkStatus() is false; when it is true, the
                        // dialog stays open and nothing else happens.
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (!AopInterceptor.getStartMarkStatus()) {
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButton("取消绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (!AopInterceptor.getStartMarkStatus()) {
                            // Dismisses before sending the request, so the dialog is already gone
                            // if a successful result closes the activity.
                            dialog.dismiss();
                            unbindCard();
                        }
                    }
                });
        dialogBuilder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Only the unbind button's id is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.unbunding_card_unbunding_tv:
                showUnbindConfirm();
                break;
        }
    }

    void unbindCard() {
        String unbundleUrl = "https://api.server.example/owner/withDrawals/txmunbind";
        // The request sends a single parameter, bType=card, to the unbind endpoint.
        HttpRequest.create(unbundleUrl)
                .addParam("bType", "card")
                .execute(new ResultCallback() {
                    @Override
                    public Object doInBackground(String result) {
                        return parseResponse(result);
                    }

                    @Override
                    public void onNetFailed() {
                        // Network failure only shows a toast; the page stays open so the user can
                        // try again.
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // The cast relies on parseResponse returning a WithdrawalsModeInfo.
                        WithdrawalsModeInfo result = (WithdrawalsModeInfo) data;
                        handleUnbindResult(result);
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                    }

                    public WithdrawalsModeInfo parseResponse(String result) {
                        WithdrawalsModeInfo data = JsonResultUtils.parseResult(result, WithdrawalsModeInfo.class);
                        return data;
                    }

                    // The fields of result are not read, so any response that reaches onSuccess
                    // counts as a completed unbind. setResult runs before finish so the calling
                    // activity receives RESULT_OK.
                    public void handleUnbindResult(WithdrawalsModeInfo result) {
                        ToastUtil.showToastMessage("解绑成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }
}
