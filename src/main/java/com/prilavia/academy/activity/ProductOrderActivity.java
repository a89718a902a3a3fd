/*
 * Shows one service order fetched by id, lets the signed-in user pick a payment channel and pay
 * it, and runs a countdown to the pay deadline. onCreate reads the order id and a source flag from
 * the intent and resolves views. loadOrderDetails then fetches the order, and bindOrderDetails
 * fills the screen and installs the payment-row and pay-button listeners. A pay tap runs
 * checkOrderAndPay, which asks the server whether the order may be paid and only then calls pay; a
 * price change instead offers refreshOrderGoods, which rebinds the updated order. The loaded order
 * stays in orderDetails for pay and the back handling, and a Handler reposts countdownTask each
 * second until remainingSeconds reaches zero or the activity is destroyed.
 */
package com.prilavia.academy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.BHCoinChargeInfo;
import com.prilavia.academy.bean.OrderDetails;
import com.prilavia.academy.model.OperationState;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.pay.PayCallback;
import com.prilavia.academy.pay.PaymentManager;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AnalyticsUtils;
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
 * Before it closes after a pay attempt, the screen sets RESULT_OK with the order id and
 * order_pay_status 101 on success, plus the payment amount, or 100 when the goods went offline.
 */
public class ProductOrderActivity extends BaseActivity {

    private EmotionTitleView titleView;
    private StatusLayout statusLayout;

    /**
     * Status header used only in source mode: its title, the countdown text and the state icon.
     */
    private RelativeLayout typeTitleLayout;
    private TextView typeTitleText;
    private TextView waitPayTimeText;
    private ImageView typeIcon;
    private TextView nameText;
    private ImageView avatarImage;
    private TextView titleText;
    private TextView contentText;
    private TextView oldPriceText;
    /**
     * Discount rows holding the crossed-out price, the VIP rate label and the saving, shown in
     * plain mode only when a discount applies.
     */
    private LinearLayout otherInfoLayout;
    private TextView scaleDescText;
    private TextView scaleText;
    private TextView priceText;
    /**
     * Payment channel rows; their visibility always changes together with other3Layout, the pay
     * button and the bottom spacer.
     */
    private LinearLayout other2InfoLayout;
    private Button prilaviaCoinButton;
    private Button wechatButton;
    private Button alipayButton;
    private ImageView prilaviaCoinScaleImage;
    private RelativeLayout other3Layout;

    /**
     * Paid summary with currency, amount and pay time, shown only for a paid order in source mode.
     */
    private LinearLayout other4Layout;
    private TextView finishPayTypeText;
    private TextView finishPayText;
    private TextView finishPayTimeText;

    /**
     * Creator block, shown only when the order belongs to someone other than the signed-in user.
     */
    private LinearLayout other5Layout;
    private TextView creatorNameText;
    private TextView creatorIdText;
    private TextView orderCodeText;
    private TextView orderTimeText;


    private Button payButton;
    private View bottomSpace;

    /**
     * Shared spinner for loadOrderDetails, refreshOrderGoods and the recharge request in pay;
     * checkOrderAndPay builds its own instead.
     */
    private LoadingDialog.Builder loadingDialog;

    /**
     * Order key sent as orderID to every order endpoint and to the direct payment call; read once
     * from the product_orderid extra.
     */
    private String orderId;
    /**
     * True when the order_source extra is set, false when it is absent. It picks the layout with
     * the status header and the paid/unpaid handling in bindOrderDetails, otherwise the price
     * layout with the VIP discount.
     */
    private boolean isFromSource;

    /**
     * Seconds left to pay, seeded from the order's payEnd and clamped at zero; only countdownTask
     * decrements it.
     */
    private int remainingSeconds;

    private RelativeLayout prilaviaCoinLayout;
    private RelativeLayout wechatLayout;
    private RelativeLayout alipayLayout;

    /**
     * Last order returned by the server, null until the first load succeeds; pay builds its result
     * extras from it, and the back handlers use it to decide whether to confirm leaving.
     */
    private OrderDetails orderDetails;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_order);

        orderId = getIntent().getStringExtra("product_orderid");
        isFromSource = getIntent().getBooleanExtra("order_source",false);

        // Order matters: views must be resolved before initViewState touches them, and
        // initViewState starts the network load whose callbacks write into those views.
        initViews();
        initViewState();
        bindListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the success screen and 2 the goods-offline screen, both started from
        // the payment flow. When either returns RESULT_OK this screen closes too, so the result
        // already stored with setResult reaches the caller.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case 1:
                    finish();
                    break;
                case 2:
                    finish();
                    break;
            }
        }
    }

    /**
     * Only caches view references and sets no listeners or data, so it must run before anything
     * that sets text or visibility.
     */
    private void initViews() {
        statusLayout = findViewById(R.id.product_order_sl);

        titleView = findViewById(R.id.product_order_title_etv);

        typeTitleLayout = findViewById(R.id.product_order_type_title_rl);
        typeTitleText = findViewById(R.id.product_order_type_title_tv);
        waitPayTimeText = findViewById(R.id.product_order_wait_pay_time_tv);
        typeIcon = findViewById(R.id.product_order_type_icon_iv);

        nameText = findViewById(R.id.product_order_name_tv);
        avatarImage = findViewById(R.id.product_order_info_avatar_iv);
        titleText = findViewById(R.id.product_order_info_title_tv);
        contentText = findViewById(R.id.product_order_info_content_tv);
        oldPriceText = findViewById(R.id.product_order_price_old_tv);
        otherInfoLayout = findViewById(R.id.product_order_price_other_info_ll);
        scaleDescText = findViewById(R.id.product_order_price_scale_des_tv);
        scaleText = findViewById(R.id.product_order_price_scale_tv);
        priceText = findViewById(R.id.product_order_price_tv);

        other2InfoLayout = findViewById(R.id.product_order_price_other2_info_ll);

        prilaviaCoinButton = findViewById(R.id.product_order_pay_baihecoin_btn);
        wechatButton = findViewById(R.id.product_order_pay_wechat_btn);
        alipayButton = findViewById(R.id.product_order_pay_alipay_btn);

        prilaviaCoinScaleImage = findViewById(R.id.product_order_pay_baihecoin_scale_iv);

        other3Layout = findViewById(R.id.product_order_price_other3_info_rl);

        other4Layout = findViewById(R.id.product_order_price_other4_info_ll);
        finishPayTypeText = findViewById(R.id.product_order_finish_paytype_tv);
        finishPayText = findViewById(R.id.product_order_finish_pay_tv);
        finishPayTimeText = findViewById(R.id.product_order_finish_pay_time_tv);

        other5Layout = findViewById(R.id.product_order_price_other5_info_ll);
        creatorNameText = findViewById(R.id.product_order_creat_username_tv);
        creatorIdText = findViewById(R.id.product_order_creat_userid_tv);
        orderCodeText = findViewById(R.id.product_order_orderCode_tv);
        orderTimeText = findViewById(R.id.product_order_orderTime_tv);

        payButton = findViewById(R.id.product_order_pay_btn);
        bottomSpace = findViewById(R.id.product_order_bottom_space);

        prilaviaCoinLayout = findViewById(R.id.product_order_pay_baihecoin_rl);
        wechatLayout = findViewById(R.id.product_order_pay_wechat_rl);
        alipayLayout = findViewById(R.id.product_order_pay_alipay_rl);
    }

    private void initViewState() {

        // Initial visibility before any data arrives; bindOrderDetails sets these again once the
        // order is known.
        if (isFromSource == true){
            typeTitleLayout.setVisibility(View.VISIBLE);
            otherInfoLayout.setVisibility(View.GONE);
        }else {
            typeTitleLayout.setVisibility(View.GONE);
            otherInfoLayout.setVisibility(View.VISIBLE);
        }

        // Built here rather than at field init because it needs the activity context, and before
        // loadOrderDetails, whose onStart shows it.
        loadingDialog = new LoadingDialog.Builder(context);

        loadOrderDetails();
    }

    /**
     * Fetches the order by orderId. The response body is parsed in doInBackground, and onSuccess
     * stores and binds the result. On network or server failure the status layout shows an error
     * view, and its retry taps come back here through bindListeners.
     */
    private void loadOrderDetails() {
        HttpRequest.create("http://app.example/owner/order/orderDetail")
                .addParam("orderID", orderId)
                .execute(new ResultCallback<OrderDetails>() {
                    @Override
                    public void onNetFailed() {
                        statusLayout.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        statusLayout.showServerError();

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

                    @Override
                    public OrderDetails doInBackground(String response) {
                        return JsonResultUtils.parseResult(response, OrderDetails.class);
                    }

                    @Override
                    public void onSuccess(OrderDetails data) {
                        // Switching to content first clears any earlier error view, which matters
                        // when this call is a retry.
                        statusLayout.showContent();

                        orderDetails = data;

                        bindOrderDetails(data);
                    }
                });
    }

    /**
     * Same flow as loadOrderDetails but against updateOrderGoods, reached only from the
     * price-changed dialog. The returned order is stored and bound exactly like a fresh load, so
     * its pay listeners are replaced and the selected channel resets to the coin row.
     */
    private void refreshOrderGoods() {
        HttpRequest.create("http://app.example/owner/order/updateOrderGoods")
                .addParam("orderID",orderId)
                .execute(new ResultCallback<OrderDetails>() {
                    @Override
                    public void onNetFailed() {
                        statusLayout.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        statusLayout.showServerError();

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

                    @Override
                    public OrderDetails doInBackground(String response) {
                        return JsonResultUtils.parseResult(response, OrderDetails.class);
                    }

                    @Override
                    public void onSuccess(OrderDetails data) {
                        statusLayout.showContent();

                        orderDetails = data;

                        bindOrderDetails(data);
                    }
                });
    }

    /**
     * Fills every order view and, for payable orders, installs the channel-selection and pay
     * listeners. It runs again after each successful load or refresh, so each run must fully reset
     * visibility and listeners. setOnClickListener replaces the previous listener, and each run
     * starts a new selectedIndex array at 0.
     */
    private void bindOrderDetails(final OrderDetails orderInfo) {
        // The creator's name and id appear only when the order was placed by someone other than
        // the signed-in user.
        if (orderInfo.getUserID().equals(app.getUserDetailInfo().getUserID())){
            other5Layout.setVisibility(View.GONE);
        }else {
            other5Layout.setVisibility(View.VISIBLE);
            creatorNameText.setText(orderInfo.getUserName());
            creatorIdText.setText(orderInfo.getUserID());
        }

        nameText.setText(orderInfo.getServantName());
        // The corner radius is 4dp converted to pixels for the device density; the rounded
        // placeholder shows until the image loads.
        GlideUtils.with(context).load(orderInfo.getPic()).transform(new RoundedCornersTransform(AppUtils.dpToPx(context,4.0F),1.0F)).placeholder(R.drawable.round_placeholder).into(avatarImage);
        // The content line joins goods type and goods time with a full-width colon.
        contentText.setText(orderInfo.getGoodsType() + "："+ orderInfo.getGoodsTime());
        titleText.setText(orderInfo.getGoodsName());
        orderCodeText.setText(orderInfo.getOrderNum());
        orderTimeText.setText(orderInfo.getCreateTime());

        // Source mode: the order status chooses between a paid summary and a payable view with a
        // countdown.
        if (isFromSource == true){
            oldPriceText.setText(StringUtil2.formatPercent(orderInfo.getPayment()));
            // Status "5" shows the paid header and icon, hides every payable element and the pay
            // button, and shows the finish block.
            if ("5".equals(orderInfo.getStatus())){
                typeTitleText.setText("已付款");
                waitPayTimeText.setVisibility(View.GONE);
                typeIcon.setImageResource(R.drawable.icon_already_pay);

                otherInfoLayout.setVisibility(View.GONE);
                other2InfoLayout.setVisibility(View.GONE);
                other3Layout.setVisibility(View.GONE);
                other4Layout.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                bottomSpace.setVisibility(View.GONE);

                // The settlement type only picks the currency label added to the amount; a value
                // other than "1", "2" or "3" leaves both finish texts unchanged.
                String settlementType = orderInfo.getSettlementType();
                if ("1".equals(settlementType)){
                    finishPayTypeText.setText("人民币");
                    finishPayText.setText(StringUtil2.formatPercent(orderInfo.getPayment()) + "人民币");
                }else if ("2".equals(settlementType)){
                    finishPayTypeText.setText("百合币");
                    finishPayText.setText(StringUtil2.formatPercent(orderInfo.getPayment()) + "百合币");
                }else if ("3".equals(settlementType)){
                    finishPayTypeText.setText("情豆");
                    finishPayText.setText(StringUtil2.formatPercent(orderInfo.getPayment()) + "情豆");
                }


                finishPayTimeText.setText(orderInfo.getPayTime());
            }else {
                typeTitleText.setText("待付款");
                waitPayTimeText.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.icon_wait_pay);

                // payEnd is parsed as a whole number of seconds. A negative value is clamped to 0,
                // so the countdown shows 00 : 00 : 00 and stops at once. A rebind calls
                // startCountdown again, and its removeCallbacks keeps a single pending tick.
                remainingSeconds = Integer.valueOf(orderInfo.getPayEnd());
                if (remainingSeconds < 0){
                    remainingSeconds = 0;
                }
                startCountdown();


                otherInfoLayout.setVisibility(View.GONE);
                other4Layout.setVisibility(View.GONE);

                // Only the order's creator sees the channel rows, the pay button and its spacer;
                // anyone else sees a read-only order.
                if (orderInfo.getUserID().equals(app.getUserDetailInfo().getUserID())){
                    other2InfoLayout.setVisibility(View.VISIBLE);
                    other3Layout.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.VISIBLE);
                    bottomSpace.setVisibility(View.VISIBLE);
                }else {
                    other2InfoLayout.setVisibility(View.GONE);
                    other3Layout.setVisibility(View.GONE);
                    payButton.setVisibility(View.GONE);
                    bottomSpace.setVisibility(View.GONE);
                }

                // A one-element array lets the anonymous listeners write the chosen index, since a
                // captured local cannot be reassigned from an inner class. 0 is the coin row, 1
                // the wechat row and 2 the alipay row.
                final int[] selectedIndex = {0};

                // The default highlight is the coin row, matching selectedIndex 0, so the
                // highlighted row always agrees with what the pay button sends.
                prilaviaCoinButton.setBackgroundResource(R.drawable.selected);
                wechatButton.setBackgroundResource(R.drawable.unselected);
                alipayButton.setBackgroundResource(R.drawable.unselected);


                // Each row click highlights its own button, clears the other two and records its
                // index; these three handlers must stay in step with the switch in the pay click.
                prilaviaCoinLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        prilaviaCoinButton.setBackgroundResource(R.drawable.selected);
                        wechatButton.setBackgroundResource(R.drawable.unselected);
                        alipayButton.setBackgroundResource(R.drawable.unselected);

                        selectedIndex[0] = 0;
                    }
                });
                wechatLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        prilaviaCoinButton.setBackgroundResource(R.drawable.unselected);
                        wechatButton.setBackgroundResource(R.drawable.selected);
                        alipayButton.setBackgroundResource(R.drawable.unselected);

                        selectedIndex[0] = 1;
                    }
                });
                alipayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        prilaviaCoinButton.setBackgroundResource(R.drawable.unselected);
                        wechatButton.setBackgroundResource(R.drawable.unselected);
                        alipayButton.setBackgroundResource(R.drawable.selected);

                        selectedIndex[0] = 2;
                    }
                });
                // In source mode a pay tap first records an analytics click event, then runs the
                // same channel mapping and server check as plain mode.
                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //服务订单页确认支付点击
                        AnalyticsUtils.createEvent("q_click", context)
                                .addParam("m_q_click", "1")
                                .addParam("ea_c_pos","服务订单页确认支付")
                                .send();

                        // Maps the row index to the payType sent on: 0 gives "1", 1 gives "10" and
                        // 2 gives "15". The initial "1" also covers any other index. Only "1" is
                        // paid directly in pay; the other types go through a recharge order first.
                        String payType = "1";
                        switch (selectedIndex[0]) {
                            case 0:
                                payType = "1";
                                break;

                            case 1:
                                payType = "10";
                                break;

                            case 2:
                                payType = "15";
                                break;
                        }

                        checkOrderAndPay(payType,orderInfo);
                    }
                });
            }

        }else {
            // Plain mode: payment and payable are whole numbers parsed from strings, each 0 when
            // null. Payment is the amount charged, and payable is shown as the crossed-out old
            // price when a discount applies.
            int price = 0;
            if (orderInfo.getPayment() != null){
                price = Integer.valueOf(orderInfo.getPayment());
            }

            int payable = 0;
            if (orderInfo.getPayable() != null){
                payable = Integer.valueOf(orderInfo.getPayable());
            }

            //是否为vip
            if (price < payable && "1".equals(EmotionApp.getInstance().getUserDetailInfo().getVipJHC()) ){
                oldPriceText.setText(StringUtil2.formatPercent(orderInfo.getPayable()));
                otherInfoLayout.setVisibility(View.VISIBLE);
                scaleDescText.setText("VIP会员折扣（月卡"+StringUtil2.formatOneDecimal((float) price/payable)+"折）：");
                scaleText.setText(StringUtil2.formatPercent(String.valueOf(payable - price)));
                priceText.setText(StringUtil2.formatPercent(orderInfo.getPayment()));
            }else {
                oldPriceText.setText(StringUtil2.formatPercent(orderInfo.getPayment()));
                otherInfoLayout.setVisibility(View.GONE);
            }

            // Plain mode always shows the channel rows and pay button, with no creator check as in
            // source mode, and never the paid summary.
            other2InfoLayout.setVisibility(View.VISIBLE);
            other3Layout.setVisibility(View.VISIBLE);
            other4Layout.setVisibility(View.GONE);

            // Same selection state and row listeners as the source branch; this branch binds its
            // own copy because only one of the two branches runs per bind.
            final int[] selectedIndex = {0};

            prilaviaCoinButton.setBackgroundResource(R.drawable.selected);
            wechatButton.setBackgroundResource(R.drawable.unselected);
            alipayButton.setBackgroundResource(R.drawable.unselected);


            prilaviaCoinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    prilaviaCoinButton.setBackgroundResource(R.drawable.selected);
                    wechatButton.setBackgroundResource(R.drawable.unselected);
                    alipayButton.setBackgroundResource(R.drawable.unselected);

                    selectedIndex[0] = 0;
                }
            });
            wechatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    prilaviaCoinButton.setBackgroundResource(R.drawable.unselected);
                    wechatButton.setBackgroundResource(R.drawable.selected);
                    alipayButton.setBackgroundResource(R.drawable.unselected);

                    selectedIndex[0] = 1;
                }
            });
            alipayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    prilaviaCoinButton.setBackgroundResource(R.drawable.unselected);
                    wechatButton.setBackgroundResource(R.drawable.unselected);
                    alipayButton.setBackgroundResource(R.drawable.selected);

                    selectedIndex[0] = 2;
                }
            });
            // Unlike the source branch, this pay tap sends no analytics event before mapping the
            // channel.
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String payType = "1";
                    switch (selectedIndex[0]) {
                        case 0:
                            payType = "1";
                            break;

                        case 1:
                            payType = "10";
                            break;

                        case 2:
                            payType = "15";
                            break;
                    }

                    checkOrderAndPay(payType,orderInfo);
                }
            });
        }

    }

    /**
     * Calls checkOrder for this orderId and branches on the sCode field of the returned JSON
     * string. This callback overrides no onStop, so every outcome, failures included, dismisses
     * its own local spinner explicitly. payType is the channel chosen at tap time and is passed
     * through unchanged.
     */
    private void checkOrderAndPay(final String payType, final OrderDetails orderInfo) {
        final LoadingDialog.Builder dialog = new LoadingDialog.Builder(context);
        HttpRequest.create("http://app.example/owner/order/checkOrder")
                .addParam("orderID",orderId)
                .execute(new ResultCallback<String>() {
                    @Override
                    public void onNetFailed() {
                        ToastUtil.showNetworkError();
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                        dialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                        dialog.show();
                    }

                    @Override
                    public String doInBackground(String response) {
                        return JsonResultUtils.parseResult(response, String.class);
                    }

                    @Override
                    public void onSuccess(String data) {
                        final JSONObject jsonObject = JSON.parseObject(data);
                        String sCode = jsonObject.getString("sCode");
                        // Code 200 dismisses the spinner and proceeds to payment with the chosen
                        // channel.
                        if("200".equals(sCode)){
                            dialog.dismiss();
                            pay(payType);
                        }else if ("2342".equals(sCode)){
                            dialog.dismiss();
                            String oldPriceStr = jsonObject.getString("oldPrice");
                            String newPriceStr = jsonObject.getString("newPrice");
                            showPriceChangedDialog(StringUtil2.formatPercent(oldPriceStr), StringUtil2.formatPercent(newPriceStr));
                        }else if ("2344".equals(sCode)){
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("orderID",orderInfo.getOrderID());
                            intent.putExtra("order_pay_status",100);
                            setResult(RESULT_OK,intent);
                            Intent intent2 = new Intent(context, ChargeFailActivity.class);
                            intent2.putExtra("order_type", false);
                            intent2.putExtra("pay_detail","此服务商品已下线，请返回选择其他服务商品！");
                            startActivityForResult(intent2,2);
                        }else {
                            dialog.dismiss();
                            ToastUtil.showToastMessage(jsonObject.getString("sMsg"));
                        }
                    }

                });
    }

    /**
     * Renders remainingSeconds as zero-padded hours, minutes and seconds, then schedules the next
     * tick. Example: 3725 seconds gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 3725 - 3600 -
     * 120 = 5 seconds, shown as "01 : 02 : 05". Hours are not capped, so 100 hours shows as "100".
     */
    private void startCountdown() {
        int hours = remainingSeconds / 3600;//转换小时数
        int minute = (remainingSeconds - hours * 3600) / 60;//转换分钟
        int seconds = remainingSeconds - hours * 3600 - minute * 60;//剩余秒数

        String hourStr = hours >= 10 ? String.valueOf(hours) : "0" + hours;
        String minuteStr = minute >= 10 ? String.valueOf(minute) : "0" + minute;
        String secondsStr = seconds >= 10 ? String.valueOf(seconds) : "0" + seconds;

        String closeTime = hourStr + " : " + minuteStr + " : " + secondsStr;
        waitPayTimeText.setText("支付剩余时间  " + closeTime);

        // keep a single pending tick, also when the order is bound again
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 1000); // 每秒更新一次
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so ticks run where views may be updated.
     */
    private Handler handler = new Handler();

    /**
     * Each tick decrements the count and redraws through startCountdown, which posts the next
     * tick. Once remainingSeconds is 0 the runnable does nothing, so the chain ends with the last
     * rendered time left on screen.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (remainingSeconds > 0) {
                remainingSeconds--;
                startCountdown();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops the pending tick so the countdown chain stops updating views once the activity is
        // destroyed.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }


    /**
     * Pays the order with the chosen channel. Type "1" goes straight to PaymentManager with
     * orderId. Any other type first creates a recharge order, pays it through that channel, and on
     * success pays the service order itself with type "1". Both paths read orderDetails, which is
     * always set here because pay listeners exist only after a successful bind.
     */
    private void pay(String payType) {
        if (payType.equals("1")){
            PaymentManager.getInstance().pay(payType, orderId, ProductOrderActivity.this, new PayCallback() {
                @Override
                public void onPaySuccess() {
                    Intent intent = new Intent();
                    intent.putExtra("orderID",orderDetails.getOrderID());
                    intent.putExtra("order_pay_status",101);
                    intent.putExtra("order_pay_payment",orderDetails.getPayment());
                    setResult(RESULT_OK,intent);
                    Intent intent1 = new Intent(context, ChargeSuccessActivity.class);
                    intent1.putExtra("pay_title", "订单");
                    intent1.putExtra("pay_result", "恭喜您！支付成功");
                    intent1.putExtra("pay_detail", "订单金额：" + StringUtil2.formatPercent(orderDetails.getPayment()) + "百合币\n订单编号：" +orderDetails.getOrderNum()+"\n下单时间："+orderDetails.getCreateTime());
                    startActivityForResult(intent1,1);
                }

                @Override
                public void onPayFailed(OperationState.OperationResult operationResult, String msg) {
                    super.onPayFailed(operationResult, msg);
                    // A short coin balance offers the wallet, and goods offline stores status 100
                    // and opens the failure screen. Other failure results get only the superclass
                    // handling.
                    if (operationResult == OperationState.OperationResult.COINSHORT) {
                        showPrilaviaCoinShortDialog();
                    } else if (operationResult == OperationState.OperationResult.GOODSOFFLINE) {
                        Intent intent = new Intent();
                        intent.putExtra("orderID",orderDetails.getOrderID());
                        intent.putExtra("order_pay_status",100);
                        setResult(RESULT_OK,intent);
                        Intent intent2 = new Intent(context, ChargeFailActivity.class);
                        intent2.putExtra("order_type", false);
                        intent2.putExtra("pay_detail","此服务商品已下线，请返回选择其他服务商品！");
                        startActivityForResult(intent2,2);
                    }
                }

                @Override
                public void onNetError() {
                    ToastUtil.showNetworkError();
                }

                @Override
                public void onNetFail() {
                    ToastUtil.showServerError();
                }
            });
        }else{
            // Creates the recharge order with goodsID sent as the fixed string "300" and num set
            // to the payment divided by 100; for example a payment of "1500" gives 15.0.
            HttpRequest.create("http://app.example/owner/order/addPrilaviaGoldOrder")
                    .addParam("userID",app.getUserDetailInfo().getUserID())
                    .addParam("goodsID","300")
                    .addParam("num",Double.parseDouble(orderDetails.getPayment()) / 100f)
                    .execute(new ResultCallback<BHCoinChargeInfo>() {
                        @Override
                        public void onNetFailed() {
                            ToastUtil.showNetworkError();
                        }

                        @Override
                        public void onFailure() {
                            ToastUtil.showServerError();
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

                        @Override
                        public BHCoinChargeInfo doInBackground(String response) {
                            return JsonResultUtils.parseResult(response, BHCoinChargeInfo.class);
                        }

                        @Override
                        public void onSuccess(BHCoinChargeInfo data) {

                            if (data != null){
                                // Records the recharge's real price as an analytics event before
                                // the external payment starts.
                                AnalyticsUtils.createEvent("order_sum",context)
                                        .addParam("m_order_sum", "" + StringUtil2.formatRatio(data.getRealPrice() + ""))
                                        .addParam("ea_os_type", "充值百合币")
                                        .send();
                                // The chosen channel pays the recharge order, not the service
                                // order. Only after it succeeds does the nested call pay orderId
                                // with type "1", repeating the direct path's success and failure
                                // handling.
                                PaymentManager.getInstance().pay(payType, data.getOrderID(), ProductOrderActivity.this, new PayCallback() {
                                    @Override
                                    public void onPaySuccess() {
                                        PaymentManager.getInstance().pay("1", orderId, ProductOrderActivity.this, new PayCallback() {
                                            @Override
                                            public void onPaySuccess() {
                                                Intent intent = new Intent();
                                                intent.putExtra("orderID",orderDetails.getOrderID());
                                                intent.putExtra("order_pay_status",101);
                                                intent.putExtra("order_pay_payment",orderDetails.getPayment());
                                                setResult(RESULT_OK,intent);
                                                Intent intent1 = new Intent(context, ChargeSuccessActivity.class);
                                                intent1.putExtra("pay_title", "订单");
                                                intent1.putExtra("pay_result", "恭喜您！支付成功");
                                                intent1.putExtra("pay_detail", "订单金额：" + StringUtil2.formatPercent(orderDetails.getPayment()) + "百合币\n订单编号：" +orderDetails.getOrderNum()+"\n下单时间："+orderDetails.getCreateTime());
                                                startActivityForResult(intent1,1);
                                            }

                                            @Override
                                            public void onPayFailed(OperationState.OperationResult operationResult, String msg) {
                                                super.onPayFailed(operationResult, msg);
                                                if (operationResult == OperationState.OperationResult.COINSHORT) {
                                                    showPrilaviaCoinShortDialog();
                                                } else if (operationResult == OperationState.OperationResult.GOODSOFFLINE) {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("orderID",orderDetails.getOrderID());
                                                    intent.putExtra("order_pay_status",100);
                                                    setResult(RESULT_OK,intent);
                                                    Intent intent2 = new Intent(context, ChargeFailActivity.class);
                                                    intent2.putExtra("order_type", false);
                                                    intent2.putExtra("pay_detail","此服务商品已下线，请返回选择其他服务商品！");
                                                    startActivityForResult(intent2,2);
                                                }
                                            }

                                            @Override
                                            public void onNetError() {
                                                ToastUtil.showNetworkError();
                                            }

                                            @Override
                                            public void onNetFail() {
                                                ToastUtil.showServerError();
                                            }
                                        });

                                    }

                                    // A failed or cancelled recharge payment only shows a toast;
                                    // the service order stays unpaid and the screen stays open.
                                    @Override
                                    public void onPayFailed(OperationState.OperationResult operationResult, String msg) {
                                        ToastUtil.showToastMessage(msg);
                                    }

                                    @Override
                                    public void onCancel() {
                                        ToastUtil.showToastMessage("用户取消支付");
                                    }

                                    @Override
                                    public void onNetError() {
                                        ToastUtil.showNetworkError();
                                    }

                                    @Override
                                    public void onNetFail() {
                                        ToastUtil.showServerError();
                                    }
                                });
                            }else {
                                // A null parse result is reported the same way as a network
                                // failure.
                                onNetFailed();
                            }
                        }
                    });
        }

    }

    /**
     * Inflates the price-change message into a custom view. The single button refreshes the order
     * through refreshOrderGoods, which rebinds the screen with the new data; cancelling the dialog
     * keeps the old order on screen.
     */
    private void showPriceChangedDialog(String oldPriceStr, String newPriceStr) {
        DialogBuilder.AlertDialogBuilder dialogBuilder = new DialogBuilder.AlertDialogBuilder(context);
        View customView = LayoutInflater.from(context).inflate(R.layout.layout_chat_goods_productprice_change_content, null);
        TextView contentText = customView.findViewById(R.id.chat_goods_productprice_change_tv);
        contentText.setText("此服务商品的价格已由" + oldPriceStr + "百合币变为" + newPriceStr + "百合币，请更新后支付!");
        dialogBuilder
                .setPositiveButton("更新订单", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each dialog handler here first reports the click to AopInterceptor and
                        // acts only when getStartMarkStatus returns false.
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (!AopInterceptor.getStartMarkStatus()) {
                            dialog.dismiss();

                            refreshOrderGoods();
                        }
                    }
                })
                .setPositiveColor(Color.parseColor("#FF6D32"))
                .setCancelable(true)
                .setCustomView(customView)
                .show();
    }


    /**
     * Shown when a coin payment fails for a low balance. The positive button opens
     * MyWalletActivity without a request code, so returning from it does not retry the payment.
     */
    private void showPrilaviaCoinShortDialog() {
        DialogBuilder.AlertDialogBuilder dialogBuilder = new DialogBuilder.AlertDialogBuilder(context);
        dialogBuilder.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (!AopInterceptor.getStartMarkStatus()) {
                            dialog.dismiss();

                            Intent intent = new Intent(context, MyWalletActivity.class);
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (!AopInterceptor.getStartMarkStatus()) {
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveColor(Color.parseColor("#FF6D32"))
                .setNegativeColor(Color.parseColor("#5E6671"))
                .setCancelable(true)
                .setCustomLayout(R.layout.layout_product_order_baihecoin_short_content).show();
    }

    /**
     * Asks before leaving an unpaid order; only the leave button finishes, while the other button
     * just closes the dialog.
     */
    private void showLeaveDialog() {
        DialogBuilder.AlertDialogBuilder dialogBuilder = new DialogBuilder.AlertDialogBuilder(context);
        dialogBuilder.setPositiveButton("考虑一下", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (!AopInterceptor.getStartMarkStatus()) {
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton("离开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which);
                        if (!AopInterceptor.getStartMarkStatus()) {
                            dialog.dismiss();

                            finish();
                        }
                    }
                })
                .setPositiveColor(Color.parseColor("#5E6671"))
                .setNegativeColor(Color.parseColor("#5E6671"))
                .setCancelable(true)
                .setContent("您的订单还未支付，是否确定离开？").show();
    }

    /**
     * The title back arrow follows the same rule as hardware back in onKeyDown, and the status
     * layout's three retry hooks all repeat loadOrderDetails.
     */
    private void bindListeners() {
        titleView.setOnLeftClickListener(new EmotionTitleView.LeftClickListener() {
            @Override
            public void onClick() {
                // Confirmation is asked only for a loaded order with status "1" placed by the
                // signed-in user; every other case, including no order loaded yet, finishes at
                // once.
                if (orderDetails != null){
                    if ("1".equals(orderDetails.getStatus())){
                        if (orderDetails.getUserID().equals(app.getUserDetailInfo().getUserID())){
                            showLeaveDialog();
                        }else {
                            finish();
                        }
                    }else {
                        finish();
                    }
                }else {
                    finish();
                }
            }
        });
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                loadOrderDetails();
            }

            @Override
            public void onFailClick() {
                loadOrderDetails();
            }

            @Override
            public void onExpandClick() {
                loadOrderDetails();
            }
        });
    }

    /**
     * Handles back itself and returns true so the default back handling does not also finish the
     * activity; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (orderDetails != null){
                if ("1".equals(orderDetails.getStatus())){
                    if (orderDetails.getUserID().equals(app.getUserDetailInfo().getUserID())){
                        showLeaveDialog();
                    }else {
                        finish();
                    }
                }else {
                    finish();
                }
            }else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
