/*
 * Shows the details of one service order, whose ID comes in the intent's "orderID" extra, loading
 * them once on create. The parsed reply goes to bindDetail, which hands off to bindServiceType for
 * the icon and time rows and to bindStatus for the status text and bottom button. Comparing the
 * order's user ID with the app's current user ID decides the displayed name, the identity label,
 * and whether the bottom button is visible and clickable. A successful evaluation started from
 * that button is passed back to the caller and closes this screen.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.ServiceDetailInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.StatusLayout;

public class ServiceDetailActivity extends BaseActivity {

    /**
     * Bottom button captions, picked by index in bindStatus: 0 for status "3", 1 for statuses "1"
     * and "4", and 2 for status "2".
     */
    public static final String[] buttonLabels = new String[]{
            "开启服务"
            , "继续咨询"

            , "去评价"
    };

    private EmotionTitleView titleView;
    private TextView bottomButton;
    private LoadingDialog.Builder loadingHelper = new LoadingDialog.Builder(this);
    private StatusLayout statusLayout;
    private TextView servantNameText;
    private TextView statusText;
    private TextView coinCountText;
    private ImageView serviceTypeIcon;
    private TextView serviceTypeText;
    private TextView totalTimeText;
    private TextView serviceTimeText;
    private TextView restTimeText;
    private TextView payTimeText;
    private TextView updateTimeText;
    private TextView deadlineText;
    private TextView consultationNameText;
    private TextView identityText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);

        initViews();
        loadDetail();
    }

    private void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        serviceTypeIcon = (ImageView) findViewById(R.id.iv_service_type);
        serviceTypeText = (TextView) findViewById(R.id.tv_service_type);
        coinCountText = (TextView) findViewById(R.id.tv_coin_count);
        statusText = (TextView) findViewById(R.id.tv_service_status);
        servantNameText = (TextView) findViewById(R.id.tv_servant_name);
        totalTimeText = (TextView) findViewById(R.id.tv_total_time);
        serviceTimeText = (TextView) findViewById(R.id.tv_service_time);
        restTimeText = (TextView) findViewById(R.id.tv_rest_time);
        payTimeText = (TextView) findViewById(R.id.tv_pay_time);
        updateTimeText = (TextView) findViewById(R.id.tv_update_time);
        deadlineText = (TextView) findViewById(R.id.tv_deadline_time);
        bottomButton = (TextView) findViewById(R.id.tv_bottom);
        statusLayout = (StatusLayout) findViewById(R.id.statusLayout);
        consultationNameText = (TextView) findViewById(R.id.tv_consultation_name);
        identityText = (TextView) findViewById(R.id.tv_identity_status);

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
     * True shows the listener label and leaves the button alone. False shows the other label and
     * hides the bottom button, and bindStatus later sets that visibility again from the same ID
     * comparison.
     */
    public void setIdentity(boolean isListener) {
        if (isListener) {
            identityText.setText("倾听者");
        } else {
            identityText.setText("倾诉者");
            bottomButton.setVisibility(View.GONE);
        }
    }

    private void loadDetail() {
        requestDetail(getDetailUrl());
    }

    /**
     * Endpoint for the detail request; requestDetail adds the order ID from the intent as a
     * parameter.
     */
    public String getDetailUrl() {
        return "http://api.example/owner/order/userServiceDetail";
    }

    private void requestDetail(String api) {
        HttpRequest.create(api)
                .addParam("orderID", getIntent().getStringExtra("orderID"))
                .execute(new ResultCallback<ServiceDetailInfo>() {

                    @Override
                    public ServiceDetailInfo doInBackground(String jsonResult) {
                        return parseDetail(jsonResult);
                    }

                    @Override
                    public void onSuccess(ServiceDetailInfo result) {
                        handleDetail(result);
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

                    // Failures switch the status layout to an error view as well as showing a
                    // toast; only a parsed reply brings back the content view.
                    @Override
                    public void onNetFailed() {
                        statusLayout.showNetworkError();
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        statusLayout.showServerError();
                        ToastUtil.showServerError();
                    }

                    //解析服务详情
                    public ServiceDetailInfo parseDetail(String jsonResult) {
                        // Drops any text before the first '{' so a prefixed reply still parses;
                        // for example, "x{...}" parses from the brace. A reply with no '{' gives
                        // indexOf -1, and substring then throws StringIndexOutOfBoundsException.
                        ServiceDetailInfo result = JsonResultUtils.parseResult(
                                jsonResult.substring(jsonResult.indexOf("{")), ServiceDetailInfo.class);
                        return result;
                    }

                    //处理解析结果
                    public void handleDetail(ServiceDetailInfo result) {
                        statusLayout.showContent();
                        bindDetail(result);
                    }
                });
    }

    //绑定服务详情到界面
    private void bindDetail(final ServiceDetailInfo info) {
        //显示servantName
        if (info.getUserID().equals(app.getUserDetailInfo().getUserID())) {
            // When the current user placed the order, the servant's name is shown; otherwise the
            // order user's name is shown.
            servantNameText.setText(info.getServantName());
        } else {
            servantNameText.setText(info.getUserName());
        }


        // The same ID comparison drives the identity label. The rows below copy reply fields as
        // they are, with two exceptions. The coin amount goes through StringUtil2.formatPercent
        // before the coin suffix is added. The deadline has its commas turned into line breaks, so
        // "a,b" shows on two lines.
        setIdentity(info.getUserID().equals(app.getUserDetailInfo().getUserID()));
        //显示金额
        coinCountText.setText(StringUtil2.formatPercent(info.getMoney()) + "金币");
        //显示serviceType
        serviceTypeText.setText(info.getServiceType());
        //显示总的服务时长
        totalTimeText.setText(info.getAllTime());

        //显示服务时长
        serviceTimeText.setText(info.getServiceTime());
        //显示剩余时长
        restTimeText.setText(info.getServiceOverplus());
        //显示支付时间
        payTimeText.setText(info.getPaymentTime());
        //显示服务到期
        deadlineText.setText(info.getDeadline().replace(",", "\n"));
        //图片和订单更新时间
        bindServiceType(info);
        //底部button
        bindStatus(info);
    }

    //绑定服务类型
    private void bindServiceType(ServiceDetailInfo info) {
        // Checks the combined case first, since a type containing both "文字" and "通话" would
        // otherwise match the text-only branch. Types with "文字" show the payment time as the
        // update time. Call-only types relabel the consultation row and show the update time. Any
        // other type leaves the icon and labels untouched.
        if (info.getServiceType().contains("文字") && info.getServiceType().contains("通话")) {
            serviceTypeIcon.setBackgroundResource(R.drawable.icon_service_audio_vodio);
            updateTimeText.setText(info.getPaymentTime());

        } else if (info.getServiceType().contains("文字")) {
            serviceTypeIcon.setBackgroundResource(R.drawable.icon_service_audio);
            updateTimeText.setText(info.getPaymentTime());

        } else if (info.getServiceType().contains("通话")) {
            serviceTypeIcon.setBackgroundResource(R.drawable.icon_service_video);
            consultationNameText.setText("通话时间");
            updateTimeText.setText(info.getUpdateTime());
        }
    }

    //绑定状态
    private void bindStatus(final ServiceDetailInfo info) {
        // Switching on the status string throws NullPointerException when it is null, and an
        // unknown value leaves the status text and button caption unchanged. Click actions are
        // attached only when the current user is the order's user.
        switch (info.getStatus()) {
            case "1":
                //未完成：继续咨询
                statusText.setText("未完成");
                bottomButton.setText(buttonLabels[1]);
                if (info.getUserID().equals(app.getUserDetailInfo().getUserID())) {
                    bottomButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens a chat, passing the service ID as the other user's ID.
                            startActivity(new Intent(ServiceDetailActivity.this, ChatActivity.class).putExtra("chat_other_user_id", info.getServiceID()));
                        }
                    });
                }
                break;
            case "2":
                //等待评价
                statusText.setText("待评价");
                bottomButton.setText(buttonLabels[2]);
                if (info.getUserID().equals(app.getUserDetailInfo().getUserID())) {
                    bottomButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 200 is matched in onActivityResult to pass the
                            // evaluation result back.
                            startActivityForResult(new Intent(ServiceDetailActivity.this, EvaluateActivity.class).putExtra("serviceID", info.getServiceID()).putExtra("orderNum",info.getOrderNum()), 200);
                        }
                    });
                }
                break;
            case "3":
                //未完成(暂停)
                statusText.setText("未完成(暂停)");
                bottomButton.setText(buttonLabels[0]);
                if (info.getUserID().equals(app.getUserDetailInfo().getUserID())) {
                    bottomButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                break;
            case "4":
                //已评价
                statusText.setText("已评价");
                bottomButton.setText(buttonLabels[1]);
                if (info.getUserID().equals(app.getUserDetailInfo().getUserID())) {
                    bottomButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //继续咨询
                            startActivity(new Intent(ServiceDetailActivity.this, ChatActivity.class).putExtra("chat_other_user_id", info.getServiceID()));
                        }
                    });
                }
                break;
        }
        // Visibility is set after the switch, so for another user's order the button stays hidden
        // whatever the status.
        if (info.getUserID().equals(app.getUserDetailInfo().getUserID())) {
            bottomButton.setVisibility(View.VISIBLE);
        } else {
            bottomButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful evaluation (request 200) is forwarded: its data becomes this screen's
        // result and the screen closes. Any other result is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }
}
