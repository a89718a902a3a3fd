/*
 * Shows one VIP product order fetched by its id, then either lets the buyer pay for it or shows it
 * as paid. onCreate reads the order id and the order_source flag from the Intent and binds the
 * views, and loadOrderDetail requests the order. On success the parsed OrderDetails is kept in
 * orderDetails, and showOrderDetails picks which sections to show from the flag, the status and
 * whether the buyer is the logged-in user. For a pending order a Handler countdown lowers
 * remainingSeconds once per second, and the pay button either starts payment through
 * PaymentManager or offers the VIP purchase page. Payment outcomes set this Activity's result for
 * its caller and open a result screen whose return closes this page.
 */
package com.prilavia.academy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.OrderDetails;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.model.OperationState;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.pay.PayCallback;
import com.prilavia.academy.pay.PaymentManager;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;
import com.bratador.analysis.AopInterceptor;

/**
 * VIP商品订单详情页
 */
public class VipProductOrderActivity extends BaseActivity {
    private EmotionTitleView titleView;
    private StatusLayout statusLayout;
    private RelativeLayout typeTitleLayout;
    private TextView typeTitleText;
    private TextView waitPayTimeText;
    private ImageView typeIcon;
    private TextView nameText;
    private ImageView avatarImage;
    private TextView infoTitleText;
    private TextView infoContentText;
    private LinearLayout priceOtherInfo3Layout;
    private TextView vipTimeText;

    private LinearLayout priceOtherInfoLayout;
    private TextView creatUserNameText;
    private TextView creatUserIdText;
    private LinearLayout priceOther2InfoLayout;
    private TextView finishPayTimeText;
    private TextView orderCodeText;
    private TextView orderTimeText;
    private Button payButton;

    /**
     * Created in initViews and shown and dismissed by the onStart and onStop callbacks of the
     * detail request.
     */
    private LoadingDialog.Builder loadingDialog;
    /**
     * Stays null until the first successful load, which is why the back handlers check it before
     * reading the status.
     */
    private OrderDetails orderDetails;
    private String productOrderId;//订单id
    private boolean orderSource;//订单来源：为true时显示订单状态栏

    /**
     * The extras must be read before initViews, because initViews uses orderSource and
     * productOrderId. bindViews must also run first, because initViews touches typeTitleLayout.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_product_order);
        productOrderId = getIntent().getStringExtra("product_orderid");
        orderSource = getIntent().getBooleanExtra("order_source", false);
        bindViews();
        initViews();
        setListeners();
    }
    /**
     * 支付结果页返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on. Request code 1 comes from ChargeSuccessActivity, started
        // after a successful payment, and 2 comes from ChargeFailActivity, started for offline
        // goods. Both close this page, and the result set before the launch goes back to the
        // caller. Any other code or a cancelled result leaves the page open.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //支付成功
                case 1:
                    finish();//关闭此界面
                    break;
                case 2:
                    finish();//关闭订单信息页
                    break;
            }
        }

    }
    private void bindViews() {
        titleView = findViewById(R.id.vip_product_order_title_etv);
        statusLayout = findViewById(R.id.vip_product_order_sl);
        typeTitleLayout = findViewById(R.id.product_order_type_title_rl);
        typeTitleText = findViewById(R.id.vip_product_order_type_title_tv);
        waitPayTimeText = findViewById(R.id.vip_product_order_wait_pay_time_tv);
        typeIcon = findViewById(R.id.vip_product_order_type_icon_iv);
        nameText = findViewById(R.id.vip_product_order_name_tv);
        avatarImage = findViewById(R.id.vip_product_order_info_avatar_iv);
        infoTitleText = findViewById(R.id.vip_product_order_info_title_tv);
        infoContentText = findViewById(R.id.vip_product_order_info_content_tv);
        vipTimeText = findViewById(R.id.vip_product_order_user_vip_time_tv);
        priceOtherInfoLayout = findViewById(R.id.vip_product_order_price_other_info_ll);
        creatUserNameText = findViewById(R.id.vip_product_order_creat_username_tv);
        creatUserIdText = findViewById(R.id.vip_product_order_creat_userid_tv);
        priceOther2InfoLayout = findViewById(R.id.vip_product_order_price_other2_info_ll);
        finishPayTimeText = findViewById(R.id.vip_product_order_finish_pay_time_tv);
        orderCodeText = findViewById(R.id.vip_product_order_orderCode_tv);
        orderTimeText = findViewById(R.id.vip_product_order_orderTime_tv);
        payButton = findViewById(R.id.vip_product_order_pay_btn);
        priceOtherInfo3Layout = findViewById(R.id.vip_product_order_price_other_info3_ll);
    }

    /**
     * The status title bar is shown only when the order_source extra is true. The loading dialog
     * is built before the request starts, because the request's onStart shows it.
     */
    private void initViews() {
        if (orderSource) {
            typeTitleLayout.setVisibility(View.VISIBLE);
        } else {
            typeTitleLayout.setVisibility(View.GONE);
        }
        loadingDialog = new LoadingDialog.Builder(context);
        loadOrderDetail();
    }

    /**
     * Runs on the first load and again from every retry action of the status layout. Each success
     * replaces orderDetails and redraws the whole page. onNetFailed switches the layout to the
     * network-error view and onFailure to the server-error view.
     */
    private void loadOrderDetail() {
        HttpRequest.create("http://api.example/owner/order/orderDetail").addParam("orderID", productOrderId).execute(new ResultCallback<OrderDetails>() {
            @Override
            public OrderDetails doInBackground(String jsonString) {
                return JsonResultUtils.parseResult(jsonString, OrderDetails.class);
            }

            @Override
            public void onNetFailed() {
                statusLayout.showNetworkError();
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            // The parsed details are stored before showOrderDetails runs, so the back handling
            // sees the same object the page displays.
            @Override
            public void onSuccess(OrderDetails details) {
                statusLayout.showContent();
                orderDetails = details;
                showOrderDetails(details);
            }

            @Override
            public void onFailure() {
                statusLayout.showServerError();
            }

            @Override
            public void onStop() {
                super.onStop();
                loadingDialog.dismiss();
            }
        });
    }

    private void showOrderDetails(final OrderDetails details) {
        // The buyer's id is compared with the logged-in user's id. When they match, the buyer name
        // and id section is hidden; otherwise it shows the buyer's name and id.
        if (details.getUserID().equals(app.getUserDetailInfo().getUserID())) {//自己给自己购买
            priceOtherInfoLayout.setVisibility(View.GONE);
        } else {
            priceOtherInfoLayout.setVisibility(View.VISIBLE);
            creatUserNameText.setText(details.getUserName());
            creatUserIdText.setText(details.getUserID());
        }
        nameText.setText(details.getServantName());
        GlideUtils.with(context).load(details.getPic())
                .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4.0F), 1.0F))
                .placeholder(R.drawable.round_placeholder)
                .into(avatarImage);
        // Joins goods type and goods time with a full-width colon, e.g. type "A" and time "30"
        // give "A：30".
        infoContentText.setText(details.getGoodsType() + "：" + details.getGoodsTime());
        infoTitleText.setText(details.getGoodsName());
        orderCodeText.setText(details.getOrderNum());
        orderTimeText.setText(details.getCreateTime());
        // With the flag false the status bar stays hidden and no status check is made: the VIP
        // time section is shown and the pay button is wired directly.
        if  (orderSource){
            // Any status other than "5" takes the pending branch, not only "1".
            if ("5".equals(details.getStatus())) {//status 5已付款； 1待付款
                    typeTitleText.setText("已付款");
                    waitPayTimeText.setVisibility(View.GONE);
                    typeIcon.setImageResource(R.drawable.icon_already_pay);
                    priceOtherInfo3Layout.setVisibility(View.GONE);
                    priceOther2InfoLayout.setVisibility(View.VISIBLE);
                    finishPayTimeText.setText(details.getPayTime());
            } else {
                    typeTitleText.setText("待付款");
                    waitPayTimeText.setVisibility(View.VISIBLE);
                    typeIcon.setImageResource(R.drawable.icon_wait_pay);
                    // payEnd is read as the seconds left to pay. A negative value is clamped to 0,
                    // so the countdown shows 00 : 00 : 00 and stops after one tick.
                    remainingSeconds = Integer.valueOf(details.getPayEnd());
                    if (remainingSeconds < 0) {
                        remainingSeconds = 0;
                    }
                    startCountdown();
                    priceOther2InfoLayout.setVisibility(View.GONE);
                    // The VIP time section and the pay button appear only on the user's own
                    // pending order. Orders placed by someone else hide both.
                    if (details.getUserID().equals(app.getUserDetailInfo().getUserID())) {
                        priceOtherInfo3Layout.setVisibility(View.VISIBLE);
                        // An empty or null free-time value is treated as 0, as in the other branch.
                        String freeTime = details.getVipFreeTime();
                        int vipTime =  Integer.valueOf(StringUtil2.isEmpty(freeTime)? "0" :freeTime);
                        vipTimeText.setText(vipTime + "分钟");
                        payButton.setVisibility(View.VISIBLE);

                    } else {//不是自己给自己购买，只显示购买者id和name
                        payButton.setVisibility(View.GONE);
                        priceOtherInfo3Layout.setVisibility(View.GONE);
                    }
                    // The listener is attached even when the button is hidden, so it only matters
                    // on the user's own order.
                    payButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The free time is parsed again at click time from the captured
                            // details, with empty or null treated as 0. For example, "" gives 0,
                            // which is below 15 and leads to the purchase dialog.
                            final int vipTime =  Integer.valueOf(StringUtil2.isEmpty(details.getVipFreeTime())? "0" :details.getVipFreeTime());
                            // Payment starts only at 15 or more; e.g. 20 pays and 10 shows the
                            // dialog instead.
                            if (vipTime >= 15){
                                PaymentManager.getInstance().pay("1", productOrderId, VipProductOrderActivity.this, new PayCallback() {
                                    @Override
                                    public void onPaySuccess() {
                                        // The result is set before ChargeSuccessActivity opens.
                                        // When that screen returns with request code 1 and this
                                        // page finishes, the caller receives the order id, status
                                        // 101 and the payment.
                                        Intent intent = new Intent();
                                        intent.putExtra("orderID", details.getOrderID());
                                        intent.putExtra("order_pay_status", 101);
                                        intent.putExtra("order_pay_payment", details.getPayment());
                                        setResult(RESULT_OK, intent);
                                        // The detail text passes the payment through
                                        // StringUtil2.formatPercent and joins it, the order number
                                        // and the creation time with newlines.
                                        startActivityForResult(new Intent(context, ChargeSuccessActivity.class)
                                                .putExtra("pay_title", "订单")
                                                .putExtra("pay_result", "恭喜您！支付成功")
                                                .putExtra("pay_detail", "订单金额：" + StringUtil2.formatPercent(details.getPayment()) + "金币\n" +
                                                        "订单编号：" + details.getOrderNum() + "\n下单时间：" + details.getCreateTime()), 1);
                                    }
                                    @Override
                                    public void onNetError() {
                                        ToastUtil.showNetworkError();
                                    }
                                    @Override
                                    public void onNetFail() {
                                        ToastUtil.showServerError();
                                    }

                                    // Apart from the super call, only GOODSOFFLINE is handled. It
                                    // returns status 100 to the caller and opens
                                    // ChargeFailActivity with request code 2, whose return closes
                                    // this page.
                                    @Override
                                    public void onPayFailed(OperationState.OperationResult result, String message) {
                                        super.onPayFailed(result, message);
                                        if (result == OperationState.OperationResult.GOODSOFFLINE) {
                                            Intent intent = new Intent();
                                            intent.putExtra("orderID", details.getOrderID());
                                            intent.putExtra("order_pay_status", 100);
                                            setResult(RESULT_OK, intent);
                                            Intent intent3 = new Intent(context, ChargeFailActivity.class);
                                            intent3.putExtra("order_type", false);
                                            intent3.putExtra("pay_detail", "此服务商品已下线，请返回选择其他服务商品！");
                                            startActivityForResult(intent3, 2);
                                        }
                                    }
                                });
                            }else{
                                // The positive button only dismisses, and the negative button
                                // opens TalkVipActivity. Each button first reports the click to
                                // AopInterceptor and acts only when getStartMarkStatus returns
                                // false.
                                new DialogBuilder.AlertDialogBuilder(VipProductOrderActivity.this.context).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AopInterceptor.agentOnClickEvent(dialog, which);
                                        if (!AopInterceptor.getStartMarkStatus()) {
                                            dialog.dismiss();
                                        }
                                    }
                                }).setNegativeButton("去购买", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AopInterceptor.agentOnClickEvent(dialog, which);
                                        if (!AopInterceptor.getStartMarkStatus()) {
                                            dialog.dismiss();
                                            Intent intent4 = new Intent(context, TalkVipActivity.class);
                                            startActivity(intent4);
                                        }
                                    }
                                }).setPositiveColor(Color.parseColor("#5E6671")).setNegativeColor(Color.parseColor("#5E6671")).setCancelable(true).setContent("您的可用时长不足，是否购买VIP会员？").show();

                            }
                        }
                    });
            }
        }else{
            // Here vipTime is computed once, when the details are shown, and the click listener
            // captures that local. The threshold check therefore uses the value from the last
            // load, not a fresh parse.
            priceOtherInfo3Layout.setVisibility(View.VISIBLE);
            String freeTime = details.getVipFreeTime();
            int vipTime =  Integer.valueOf(StringUtil2.isEmpty(freeTime)? "0" :freeTime);
            vipTimeText.setText(vipTime + "分钟");
            priceOther2InfoLayout.setVisibility(View.GONE);
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (vipTime >= 15){
                        PaymentManager.getInstance().pay("1", productOrderId, VipProductOrderActivity.this, new PayCallback() {
                            @Override
                            public void onPaySuccess() {
                                Intent intent = new Intent();
                                intent.putExtra("orderID", details.getOrderID());
                                intent.putExtra("order_pay_status", 101);
                                intent.putExtra("order_pay_payment", details.getPayment());
                                setResult(RESULT_OK, intent);
                                startActivityForResult(new Intent(context, ChargeSuccessActivity.class)
                                        .putExtra("pay_title", "订单")
                                        .putExtra("pay_result", "恭喜您！支付成功")
                                        .putExtra("pay_detail", "订单金额：" + StringUtil2.formatPercent(details.getPayment()) + "金币\n" +
                                                "订单编号：" + details.getOrderNum() + "\n下单时间：" + details.getCreateTime()), 1);
                            }
                            @Override
                            public void onNetError() {
                                ToastUtil.showNetworkError();
                            }
                            @Override
                            public void onNetFail() {
                                ToastUtil.showServerError();
                            }

                            @Override
                            public void onPayFailed(OperationState.OperationResult result, String message) {
                                super.onPayFailed(result, message);
                                if (result == OperationState.OperationResult.GOODSOFFLINE) {
                                    Intent intent = new Intent();
                                    intent.putExtra("orderID", details.getOrderID());
                                    intent.putExtra("order_pay_status", 100);
                                    setResult(RESULT_OK, intent);
                                    Intent intent3 = new Intent(context, ChargeFailActivity.class);
                                    intent3.putExtra("order_type", false);
                                    intent3.putExtra("pay_detail", "此服务商品已下线，请返回选择其他服务商品！");
                                    startActivityForResult(intent3, 2);
                                }
                            }
                        });
                    }else{
                        new DialogBuilder.AlertDialogBuilder(VipProductOrderActivity.this.context).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AopInterceptor.agentOnClickEvent(dialog, which);
                                if (!AopInterceptor.getStartMarkStatus()) {
                                    dialog.dismiss();
                                }
                            }
                        }).setNegativeButton("去购买", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AopInterceptor.agentOnClickEvent(dialog, which);
                                if (!AopInterceptor.getStartMarkStatus()) {
                                    dialog.dismiss();
                                    Intent intent4 = new Intent(context, TalkVipActivity.class);
                                    startActivity(intent4);
                                }
                            }
                        }).setPositiveColor(Color.parseColor("#5E6671")).setNegativeColor(Color.parseColor("#5E6671")).setCancelable(true).setContent("您的可用时长不足，是否购买VIP会员？").show();
                    }
                }
            });
        }
    }
    /**
     * Shared by showOrderDetails, which seeds it; the runnable, which lowers it; and
     * startCountdown, which displays it. The Handler binds to the looper of the thread that
     * constructs the Activity, so the ticks run on that thread.
     */
    private int remainingSeconds;
    private Handler handler = new Handler();
    /**
     * Each tick lowers the count by one, then redraws and reschedules. At 0 it stops rescheduling.
     * E.g. from 2 the text shows 00 : 00 : 02, then 01, then 00, and the next tick ends the chain.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (remainingSeconds > 0) {
                remainingSeconds--;
                startCountdown();
            }
        }
    };
    /**
     * Renders the current value, then queues the next tick one second later. It is called once
     * from showOrderDetails and again on each tick.
     */
    private void startCountdown() {
        // Splits seconds into two-digit fields, e.g. 3725 gives 1 hour, (3725-3600)/60 = 2 minutes
        // and 3725-3600-120 = 5 seconds, shown as "01 : 02 : 05".
        int hours = remainingSeconds / 3600;
        int minutes = (remainingSeconds - hours * 3600) / 60;
        int seconds = remainingSeconds - hours * 3600 - minutes * 60;
        String cutDownTime = (hours >= 10 ? String.valueOf(hours) : "0" + hours) + " : "
                + (minutes >= 10 ? String.valueOf(minutes) : "0" + minutes) + " : "
                + (seconds >= 10 ? String.valueOf(seconds) : "0" + seconds);
        waitPayTimeText.setText("支付剩余时间" + "  "+ cutDownTime);
        handler.postDelayed(countdownRunnable, 1000L);
    }

    /**
     * Pending ticks are removed so the runnable no longer updates waitPayTimeText after the
     * Activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

    private void setListeners() {
        titleView.setOnLeftClickListener(new EmotionTitleView.LeftClickListener() {
            @Override
            public void onClick() {
                // The leave confirmation appears only when details have loaded, the status is "1"
                // and the order is the user's own. Every other case closes the page at once.
                if (orderDetails != null && "1".equals(orderDetails.getStatus()) && orderDetails.getUserID().equals(app.getUserDetailInfo().getUserID())){
                    showLeaveDialog();
                }else {
                    finish();
                }
            }
        });
        // All three actions of the error view retry the same detail request.
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                loadOrderDetail();
            }

            @Override
            public void onFailClick() {
                loadOrderDetail();
            }

            @Override
            public void onExpandClick() {
                loadOrderDetail();
            }
        });
    }

    /**
     * Only the back key is taken over, using the same rule as the title's back button; every other
     * key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (orderDetails != null && "1".equals(orderDetails.getStatus()) && orderDetails.getUserID().equals(app.getUserDetailInfo().getUserID())){
                showLeaveDialog();
            }else {
                finish();
            }
            // 返回键已处理，避免默认行为关闭页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * "考虑一下" only closes the dialog, while "离开" closes it and finishes the page. Both are gated by
     * AopInterceptor in the same way as the purchase dialog.
     */
    private void showLeaveDialog() {
        new DialogBuilder.AlertDialogBuilder(VipProductOrderActivity.this.context).setPositiveButton("考虑一下", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (!AopInterceptor.getStartMarkStatus()) {
                    dialog.dismiss();
                }
            }
        }).setNegativeButton("离开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (!AopInterceptor.getStartMarkStatus()) {
                    dialog.dismiss();
                    finish();
                }
            }
        }).setPositiveColor(Color.parseColor("#5E6671")).setNegativeColor(Color.parseColor("#5E6671")).setCancelable(true).setContent("您的订单还未支付，是否确定离开？").show();
    }
}
