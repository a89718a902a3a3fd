/*
 * Shows one lesson order fetched by its order id and lets the user check and pay for it. onCreate
 * reads the intent, binds views, sets listeners and loads the order details, and the result fills
 * the screen and sets the shared fields orderDetails, paid and remainSeconds. A tap on the bottom
 * bar asks the server to check the order first, and the returned sCode decides the next step: pay,
 * offer a price refresh, show an offline notice, or show a message. A successful payment sets the
 * caller's result and opens a success screen whose RESULT_OK return closes this one. Until the
 * order counts as paid, leaving asks for confirmation, and a Handler ticks a countdown for unpaid
 * orders opened with "order_source".
 */
package com.prilavia.academy.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.OrderDetails;
import com.prilavia.academy.model.OperationState;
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
 * Holds the views and the per-order state that the detail, check and payment callbacks all write
 * to, so every callback updates the same screen.
 */
public class LessonOrderActivity extends BaseActivity {

    private StatusLayout statusLayout;
    private EmotionTitleView titleView;

    private TextView goodsNameText;
    private TextView goodsInfoText;
    private ImageView lessonImage;

    private TextView moneyText;
    private LinearLayout aliPayLayout;
    private ImageView qdPayIcon;
    private LinearLayout qdPayLayout;

    private TextView orderNumText;
    private TextView orderTimeText;
    private TextView payText;
    private LinearLayout bottomLayout;
    private LinearLayout orderStatusLayout;
    private TextView orderStatusText;
    private TextView remainTimeText;
    private LinearLayout unpayLayout;
    private LinearLayout payedLayout;
    private LinearLayout sellerLayout;
    private ImageView orderStatusIcon;
    private TextView payedMoneyText;
    private TextView payedTimeText;

    private TextView payedUserNameText;
    private TextView payedUserIdText;


    /**
     * Taken from the "orderID" extra; the detail and refresh loads do nothing while it is null or
     * empty, but checkOrder and pay send it as it is.
     */
    private String orderId;
    /**
     * Replaced only when a detail or refresh response parses to a non-null object; pay()'s success
     * handler reads its payment, number and create time.
     */
    private OrderDetails orderDetails;
    /**
     * Read only when an order id is present and defaults to false; it decides whether the status
     * block is shown and whether the paid and unpaid blocks and the countdown are switched at all.
     */
    private boolean fromSource;
    /**
     * Shared by the detail load and the refresh, which show it in onStart and dismiss it in
     * onStop.
     */
    private LoadingDialog.Builder loadingDialog;


    // Ticks the remaining payment time once per second
    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler() {
        // A tick reschedules itself before updating the text, so once started the chain keeps
        // running past zero until message 9 is removed, in refreshOrderGoods or onDestroy.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    // Scheduling the next tick first keeps the chain alive even if the text update
                    // below throws.
                    timerHandler.sendMessageDelayed(timerHandler.obtainMessage(9), 1000);
                    remainTimeText.setText(formatRemainTime(remainSeconds));
                    // Decrementing after display makes the first tick, sent without delay, show
                    // the full payEnd value; for 3 the text reads 00 : 00 : 03, then 02, 01, and
                    // from 0 on stays at zeros.
                    remainSeconds--;
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: readIntent must run before loadOrderDetail, which checks orderId, and
        // bindViews before setListeners and the load, which use the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_order);
        readIntent();
        bindViews();
        initData();
        setListeners();
        loadOrderDetail();

    }

    /**
     * A missing intent or order id leaves orderId null and fromSource false, and the screen then
     * loads nothing.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getStringExtra("orderID");
            if (!StringUtil2.isEmpty(orderId)) {
                // The source flag is only looked at when there is an order to load.
                fromSource = intent.getBooleanExtra("order_source", false);
            }
        }
    }

    private void bindViews() {
        // Built here, before any request can start, because the detail callbacks show and dismiss
        // it.
        loadingDialog = new LoadingDialog.Builder(this);
        goodsNameText = (TextView) findViewById(R.id.tv_name_order);
        goodsInfoText = (TextView) findViewById(R.id.tv_lecturers_order);
        moneyText = (TextView) findViewById(R.id.tv_order_money);
        aliPayLayout = (LinearLayout) findViewById(R.id.ll_pay_ali);
        qdPayIcon = (ImageView) findViewById(R.id.iv_qd_pay);
        lessonImage = (ImageView) findViewById(R.id.iv_lesson);
        qdPayLayout = (LinearLayout) findViewById(R.id.ll_pay_qd);
        orderNumText = (TextView) findViewById(R.id.tv_order_num);
        orderTimeText = (TextView) findViewById(R.id.tv_order_time);
        payText = (TextView) findViewById(R.id.tv_pay);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        statusLayout = (StatusLayout) findViewById(R.id.statusLayout);
        orderStatusLayout = (LinearLayout) findViewById(R.id.ll_order_status);
        unpayLayout = (LinearLayout) findViewById(R.id.ll_unpay);
        payedLayout = (LinearLayout) findViewById(R.id.ll_payed);
        sellerLayout = (LinearLayout) findViewById(R.id.ll_seller);
        orderStatusText = (TextView) findViewById(R.id.tv_order_status);
        remainTimeText = (TextView) findViewById(R.id.tv_order_remain_time);
        orderStatusIcon = (ImageView) findViewById(R.id.iv_order_status);
        payedMoneyText = (TextView) findViewById(R.id.tv_payed_money);
        payedTimeText = (TextView) findViewById(R.id.tv_payed_time);
        payedUserNameText = (TextView) findViewById(R.id.tv_payed_user_name);
        payedUserIdText = (TextView) findViewById(R.id.tv_payed_user_id);
    }


    private void initData() {
    }

    private void setListeners() {
        titleView.setOnLeftClickListener(new EmotionTitleView.LeftClickListener() {
            @Override
            public void onClick() {
                handleBack();
            }
        });

        // Both the error retry and the failure retry repeat the full detail load, dialog and
        // status handling included.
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

            }
        });

        // A tap never pays directly: it logs an analytics event and then runs the server check,
        // which decides whether pay() runs.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.createEvent("q_click", context)
                        .addParam("m_q_click", "1")
                        .addParam("ea_c_pos", "课程确认支付")
                        .send();
                checkOrder();
            }
        });
    }

    /**
     * Loads the order and fills the screen; with an empty order id it returns without a request,
     * so statusLayout keeps whatever state it had.
     */
    private void loadOrderDetail() {
        if (!StringUtil2.isEmpty(orderId)) {
            if (fromSource) {
                orderStatusLayout.setVisibility(View.VISIBLE);
            } else {
                orderStatusLayout.setVisibility(View.GONE);
            }

            HttpRequest.create("http://api.example/owner/order/orderDetail")
                    .addParam("orderID", orderId)
                    .execute(new ResultCallback() {
                        @Override
                        public Object doInBackground(String responseStr) {
                            return parseDetails(responseStr);
                        }

                        public OrderDetails parseDetails(String json) {
                            // Everything before the first '{' in the response is dropped before
                            // the JSON is parsed into OrderDetails.
                            return JsonResultUtils.parseResult(json.substring(json.indexOf("{")), OrderDetails.class);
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
                        public void onSuccess(Object obj) {
                            // The cast matches the OrderDetails that doInBackground returns; a
                            // null parse result reaches handleDetails and is handled there.
                            handleDetails((OrderDetails) obj);
                        }

                        // A null result is treated as a network failure. Status "1" is the unpaid
                        // case, "5" the paid case, and any other status gets neither branch, only
                        // the common fields below.
                        public void handleDetails(OrderDetails resultObj) {
                            if (resultObj != null) {
                                orderDetails = resultObj;
                                statusLayout.showContent();
                                if ("1".equals(orderDetails.getStatus())) {
                                    if (fromSource) {
                                        payedLayout.setVisibility(View.GONE);
                                        unpayLayout.setVisibility(View.VISIBLE);
                                        // payEnd is read as a count of seconds; "3725" gives 01 :
                                        // 02 : 05 on the first tick.
                                        remainSeconds = Integer.valueOf(orderDetails.getPayEnd());
                                        timerHandler.sendEmptyMessage(9);
                                    }
                                    orderStatusText.setText("待付款");
                                    orderStatusIcon.setImageResource(R.drawable.icon_wait_pay);
                                } else if ("5".equals(orderDetails.getStatus())) {
                                    if (fromSource) {
                                        payedLayout.setVisibility(View.VISIBLE);
                                        unpayLayout.setVisibility(View.GONE);
                                    }
                                    // Marking the order paid lets handleBack finish without the
                                    // leave dialog, and hiding the bottom bar removes the pay
                                    // action.
                                    paid = true;
                                    bottomLayout.setVisibility(View.GONE);
                                    orderStatusText.setText("已付款");
                                    orderStatusIcon.setImageResource(R.drawable.icon_already_pay);
                                    payedMoneyText.setText(orderDetails.getPayment());
                                    payedTimeText.setText("支付的时间");
                                    remainTimeText.setVisibility(View.GONE);
                                }
                                // Skips starting the image load once the activity is finishing.
                                if (!isFinishing()) {
                                    GlideUtils.with(context).load(orderDetails.getPic())
                                            .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4.0F), 1.0F))
                                            .placeholder(R.drawable.round_placeholder)
                                            .error(R.drawable.round_placeholder)
                                            .into(lessonImage);
                                }

                                // When the order's user id differs from the signed-in user's, the
                                // seller block is shown with the order's user id.
                                if (!app.getUserDetailInfo().getUserID().equals(orderDetails.getUserID())) {
                                    sellerLayout.setVisibility(View.VISIBLE);
                                    payedUserIdText.setText(orderDetails.getUserID());
                                }
                                goodsNameText.setText(orderDetails.getGoodsName());
                                // For goods type "A" and goods time "12" the line reads "A |
                                // 共12课时".
                                goodsInfoText.setText(orderDetails.getGoodsType() + " | 共" + orderDetails.getGoodsTime() + "课时");
                                // The amount at the top goes through StringUtil2.formatPercent,
                                // while the paid block above shows the raw payment string.
                                moneyText.setText(StringUtil2.formatPercent(orderDetails.getPayment()));
                                orderNumText.setText(orderDetails.getOrderNum());
                                orderTimeText.setText(orderDetails.getCreateTime());
                            } else {
                                onNetFailed();
                            }
                        }

                        @Override
                        public void onNetFailed() {
                            statusLayout.showNetworkError();
                        }

                        @Override
                        public void onFailure() {
                            statusLayout.showServerError();
                        }
                    });
        }
    }

    /**
     * Same flow as loadOrderDetail but against the updateOrderGoods endpoint; it is reached only
     * from the price-change dialog, and the user still has to tap the bottom bar again to check
     * and pay.
     */
    private void refreshOrderGoods() {
        if (!StringUtil2.isEmpty(orderId)) {
            if (fromSource) {
                orderStatusLayout.setVisibility(View.VISIBLE);
            } else {
                orderStatusLayout.setVisibility(View.GONE);
            }

            HttpRequest.create("http://api.example/owner/order/updateOrderGoods")
                    .addParam("orderID", orderId)
                    .execute(new ResultCallback() {
                        @Override
                        public Object doInBackground(String responseStr) {
                            return parseDetails(responseStr);
                        }

                        public OrderDetails parseDetails(String json) {
                            return JsonResultUtils.parseResult(json.substring(json.indexOf("{")), OrderDetails.class);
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
                        public void onSuccess(Object obj) {
                            handleDetails((OrderDetails) obj);
                        }

                        // Handles the response the same way as the detail load; the one difference
                        // is that the countdown is cleared before it restarts, so a single tick
                        // chain runs.
                        public void handleDetails(OrderDetails resultObj) {
                            if (resultObj != null) {
                                orderDetails = resultObj;
                                statusLayout.showContent();
                                if ("1".equals(orderDetails.getStatus())) {
                                    if (fromSource) {
                                        payedLayout.setVisibility(View.GONE);
                                        unpayLayout.setVisibility(View.VISIBLE);
                                        remainSeconds = Integer.valueOf(orderDetails.getPayEnd());
                                        // the countdown from the first load may still be running
                                        timerHandler.removeMessages(9);
                                        timerHandler.sendEmptyMessage(9);
                                    }
                                    orderStatusText.setText("待付款");
                                    orderStatusIcon.setImageResource(R.drawable.icon_wait_pay);
                                } else if ("5".equals(orderDetails.getStatus())) {
                                    if (fromSource) {
                                        payedLayout.setVisibility(View.VISIBLE);
                                        unpayLayout.setVisibility(View.GONE);
                                    }
                                    paid = true;
                                    bottomLayout.setVisibility(View.GONE);
                                    orderStatusText.setText("已付款");
                                    orderStatusIcon.setImageResource(R.drawable.icon_already_pay);
                                    payedMoneyText.setText(orderDetails.getPayment());
                                    payedTimeText.setText("支付的时间");
                                    remainTimeText.setVisibility(View.GONE);
                                }
                                if (!isFinishing()) {
                                    GlideUtils.with(context).load(orderDetails.getPic())
                                            .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4.0F), 1.0F))
                                            .placeholder(R.drawable.round_placeholder)
                                            .error(R.drawable.round_placeholder)
                                            .into(lessonImage);
                                }

                                if (!app.getUserDetailInfo().getUserID().equals(orderDetails.getUserID())) {
                                    sellerLayout.setVisibility(View.VISIBLE);
                                    payedUserIdText.setText(orderDetails.getUserID());
                                }
                                goodsNameText.setText(orderDetails.getGoodsName());
                                goodsInfoText.setText(orderDetails.getGoodsType() + " | 共" + orderDetails.getGoodsTime() + "课时");
                                moneyText.setText(StringUtil2.formatPercent(orderDetails.getPayment()));
                                orderNumText.setText(orderDetails.getOrderNum());
                                orderTimeText.setText(orderDetails.getCreateTime());
                            } else {
                                onNetFailed();
                            }
                        }

                        @Override
                        public void onNetFailed() {
                            statusLayout.showNetworkError();
                        }

                        @Override
                        public void onFailure() {
                            statusLayout.showServerError();
                        }
                    });
        }
    }

    /**
     * Hands the order to PaymentManager with the fixed value "5" and this activity; each outcome
     * arrives through one PayCallback method.
     */
    public void pay() {
        PaymentManager.getInstance().pay("5", orderId, LessonOrderActivity.this, new PayCallback() {
            @Override
            public void onPaySuccess() {
                Intent intent = new Intent();
                intent.putExtra("orderID", orderId);
                // Status 101 marks a paid order for the caller, and 100 marks an offline one in
                // the other branches; setting the result first means it is delivered whenever this
                // screen finishes.
                intent.putExtra("order_pay_status", 101);
                intent.putExtra("order_pay_payment", orderDetails.getPayment());
                setResult(RESULT_OK, intent);
                // Set before the success screen opens, so a back press afterwards finishes without
                // asking.
                paid = true;
                if (!StringUtil2.isEmpty(orderId)) {
                    // Request code 100 ties into onActivityResult: when the success screen returns
                    // RESULT_OK, this screen finishes too.
                    startActivityForResult(new Intent(LessonOrderActivity.this, ChargeSuccessActivity.class)
                                    .putExtra("pay_title", "订单")
                                    .putExtra("pay_result", "恭喜您！支付成功")
                                    .putExtra("pay_detail", "订单编号：" + orderDetails.getOrderNum() + "\n订单金额：¥" + StringUtil2.formatRatio(orderDetails.getPayment()) + "\n创建时间：" + orderDetails.getCreateTime())
                            , 100);
                }
            }

            // ERROR shows the failure screen with the server's message; COINSHORT offers a
            // recharge; GOODSOFFLINE reports the order as offline to the caller and shows a fixed
            // notice; any other result does nothing.
            @Override
            public void onPayFailed(OperationState.OperationResult operationResult, String failureMessage) {
                if (operationResult == OperationState.OperationResult.ERROR) {
                    // Started without a request code, so returning from the failure screen leaves
                    // this screen open for another try.
                    startActivity(new Intent(LessonOrderActivity.this, ChargeFailActivity.class)
                            .putExtra("order_type", false)
                            .putExtra("pay_detail", failureMessage)
                    );
                } else if (operationResult == OperationState.OperationResult.COINSHORT) {
                    showRechargeDialog();
                } else if (operationResult == OperationState.OperationResult.GOODSOFFLINE) {
                    // The offline result is set only when there is an order id to report.
                    if (!StringUtil2.isEmpty(orderId)) {
                        Intent intent = new Intent();
                        intent.putExtra("orderID", orderId);
                        intent.putExtra("order_pay_status", 100);
                        setResult(RESULT_OK, intent);
                    }

                    startActivity(new Intent(LessonOrderActivity.this, ChargeFailActivity.class)
                            .putExtra("order_type", false)
                            .putExtra("pay_detail", "此课程已下线，请返回选择其他课程！")
                    );
                }
            }

            // Network errors and server failures show different toasts, and the screen's state is
            // left as it was.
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

    /**
     * Uses its own loading dialog rather than the shared one, and with no onStop override each
     * branch and failure callback dismisses it itself.
     */
    private void checkOrder() {
        final LoadingDialog.Builder loadingBuilder = new LoadingDialog.Builder(context);
        HttpRequest.create("http://api.example/owner/order/checkOrder")
                .addParam("orderID", orderId)
                .execute(new ResultCallback() {
                    @Override
                    public Object doInBackground(String responseStr) {
                        return parseString(responseStr);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingBuilder.show();
                    }

                    public String parseString(String json) {
                        // The response is first parsed as a String, and handleCheckResult then
                        // reads that string as a JSON object.
                        return JsonResultUtils.parseResult(json, String.class);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        handleCheckResult((String) obj);
                    }

                    public void handleCheckResult(String resultObj) {
                        // sCode picks the branch: "200" pays, "2342" offers a price refresh,
                        // "2344" treats the lesson as offline, and any other code shows the
                        // server's sMsg.
                        JSONObject json = JSON.parseObject(resultObj);
                        String sCode = json.getString("sCode");
                        if ("200".equals(sCode)) {
                            loadingBuilder.dismiss();
                            // The dialog is dismissed before pay() starts, so it does not stay up
                            // behind the payment flow.
                            pay();
                        } else if ("2342".equals(sCode)) {
                            // price changed since the order was created
                            loadingBuilder.dismiss();
                            // The prices are passed on as the server sent them, with no
                            // formatting.
                            String oldPrice = json.getString("oldPrice");
                            String newPrice = json.getString("newPrice");
                            showPriceChangeDialog(oldPrice, newPrice);
                        } else if ("2344".equals(sCode)) {
                            // lesson is offline
                            loadingBuilder.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("orderID", orderId);
                            intent.putExtra("order_pay_status", 100);
                            setResult(RESULT_OK, intent);
                            Intent intent2 = new Intent(context, ChargeFailActivity.class);
                            intent2.putExtra("order_type", false);
                            intent2.putExtra("pay_detail", "此课程已下线，请返回选择其他课程！");
                            // Unlike the offline branch in pay(), this one starts the failure
                            // screen for result 100, so a RESULT_OK return also finishes this
                            // screen.
                            startActivityForResult(intent2, 100);
                        } else {
                            loadingBuilder.dismiss();
                            // Unknown codes leave the screen as it is and show only the server's
                            // message.
                            ToastUtil.showToastMessage(json.getString("sMsg"));
                        }
                    }

                    // In this request, onNetFailed reports a network error. In the detail requests,
                    // it shows the loading state instead.
                    @Override
                    public void onNetFailed() {
                        ToastUtil.showNetworkError();
                        loadingBuilder.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                        loadingBuilder.dismiss();
                    }
                });
    }

    /**
     * Shows the old and new prices with one button that dismisses the dialog and refreshes the
     * order goods; the dialog is cancelable, which leaves the order as it was.
     */
    private void showPriceChangeDialog(String oldPrice, String newPrice) {
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_chat_goods_productprice_change_content, null);
        TextView textView = (TextView) contentView.findViewById(R.id.chat_goods_productprice_change_tv);
        textView.setText("此课程的价格已由" + oldPrice + "情豆变为" + newPrice + "情豆，请更新后支付!");
        builder.setPositiveButton("更新订单", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each click is passed to AopInterceptor first, and the handler returns early
                // without acting when getStartMarkStatus() is true; every dialog in this screen
                // follows the same pattern.
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (AopInterceptor.getStartMarkStatus()) return;
                dialog.dismiss();
                refreshOrderGoods();
            }
        })
                .setPositiveColor(Color.parseColor("#FF6D32"))
                .setCancelable(true)
                .setCustomView(contentView)
                .show();
    }


    /**
     * Starts false and becomes true only on a status "5" load or a successful payment; handleBack
     * reads it to choose between the leave dialog and finishing.
     */
    private boolean paid;
    /**
     * Seeded from payEnd and decremented once per tick, so it can go below zero while the chain
     * runs.
     */
    private int remainSeconds;

    /**
     * Splits seconds into hours, minutes and seconds and pads each to two digits; 3725 gives "01 :
     * 02 : 05". Hours are not capped, so 360000 gives "100 : 00 : 00", and zero or negative input
     * gives all zeros.
     */
    public String formatRemainTime(int remainSeconds) {
        if (remainSeconds <= 0)
            return "支付剩余时间  00 : 00 : 00";
        // Integer division by 3600 gives whole hours; the remainder is then split into minutes and
        // seconds.
        long hours = remainSeconds / 3600;
        long minutes = (remainSeconds % 3600) / 60;
        int seconds = (remainSeconds % 3600) % 60;
        return "支付剩余时间  " + (hours >= 10 ? String.valueOf(hours) : "0" + hours) + " : " +
                (minutes >= 10 ? String.valueOf(minutes) : "0" + minutes) + " : " +
                (seconds >= 10 ? String.valueOf(seconds) : "0" + seconds);
    }

    /**
     * Shown when the balance is short; the positive button opens the wallet screen without
     * finishing this one, so the user can come back and pay.
     */
    private void showRechargeDialog() {
        DialogBuilder.AlertDialogBuilder dialogBuilder = new DialogBuilder.AlertDialogBuilder(context);
        dialogBuilder.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (AopInterceptor.getStartMarkStatus()) return;
                dialog.dismiss();
                Intent walletIntent = new Intent(context, MyWalletActivity.class);
                startActivity(walletIntent);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (AopInterceptor.getStartMarkStatus()) return;
                dialog.dismiss();
            }
        }).setPositiveColor(Color.parseColor("#FF6D32"))
                .setNegativeColor(Color.parseColor("#5E6671"))
                .setCancelable(true)
                .setCustomLayout(R.layout.layout_product_order_baihebean_short_content)
                .show();
    }

    /**
     * Request 100 is used by both the payment success screen and the offline failure screen from
     * checkOrder; on RESULT_OK from either, this screen finishes and passes the result set earlier
     * to its caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes any pending tick so the self-rescheduling countdown stops posting and no longer
        // writes to remainTimeText after the screen is gone.
        timerHandler.removeMessages(9);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same check as the title's back button, and the key event is consumed so
        // the default handling does not finish the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the title's back button and the back key: an unpaid order asks first, and a paid
     * one finishes at once.
     */
    public void handleBack() {
        if (!paid) {
            showLeaveDialog();
        } else {
            finish();
        }
    }

    /**
     * The positive button only dismisses the dialog and keeps the user on the order; the negative
     * button dismisses it and finishes the screen without setting a result here.
     */
    private void showLeaveDialog() {
        DialogBuilder.AlertDialogBuilder dialogBuilder = new DialogBuilder.AlertDialogBuilder(context);
        dialogBuilder.setPositiveButton("考虑一下", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (AopInterceptor.getStartMarkStatus()) return;
                dialog.dismiss();
            }
        }).setNegativeButton("离开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (AopInterceptor.getStartMarkStatus()) return;
                dialog.dismiss();
                finish();
            }
        }).setPositiveColor(Color.parseColor("#5E6671"))
                .setNegativeColor(Color.parseColor("#5E6671"))
                .setCancelable(true)
                .setContent("您的订单还未支付，是否确定离开？")
                .show();
    }

}
