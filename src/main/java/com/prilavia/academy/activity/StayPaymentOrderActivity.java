/*
 * Shows one order, named by the "orderID" intent extra, and lets the user pay it. loadOrderDetail
 * fetches the order, and its handleDetails sends status "1" to showUnpaidDetails (pay-mode list,
 * confirm button, optional countdown) and status "5" to showPaidDetails. Confirm runs
 * findUnpaidItem, then checkOrderAndPay, which either calls pay, opens the price-change dialog
 * that leads to updateOrderGoods, opens the failure screen, or shows the server message.
 * countdownHandler carries both the one-second countdown ticks and the five-second status polls
 * that run while pendingPayItem is set. onPaySuccess sets the result and opens the success screen,
 * and an OK result from that screen finishes this activity.
 */
package com.prilavia.academy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.adapter.StayPaymentOrderPayModeAdapter;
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
import com.prilavia.academy.util.PayItem;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;
import com.prilavia.academy.view.TalkRecyclerView;
import com.bratador.analysis.AopInterceptor;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Handles its own clicks: onClick serves the confirm button, and the title bar's left click goes
 * through the same back handling as the hardware back key.
 */
public class StayPaymentOrderActivity extends BaseActivity implements View.OnClickListener,
        EmotionTitleView.TitleClickListener {
    /**
     * Request code for ChargeSuccessActivity; an OK result marks the user info and finishes this
     * activity.
     */
    private static final int ACTIVITY_REQUEST_CODE_TO_PAY_DETAILS = 1;
    /**
     * Request code for ChargeFailActivity; an OK result only finishes this activity.
     */
    private static final int ACTIVITY_REQUEST_CODE_PAY_FAIL = 201;

    private EmotionTitleView titleView;
    private ImageView goodsIcon;
    private TextView goodsNameText;
    private TextView goodsTypeText;
    private TextView priceText;
    private TalkRecyclerView payModeList;
    private TextView orderNumText;
    private TextView createTimeText;
    private TextView carefulText;
    private TextView termsText;
    private Button confirmButton;
    private TextView payModeNameText;
    private TextView payModeText;
    private TextView payModeFinishText;
    private TextView payStatusText;
    private TextView surplusTimeText;
    private ImageView payStatusIcon;
    private LinearLayout payStatusLayout;
    private LinearLayout payInfoLayout;
    private StatusLayout statusLayout;
    private TextView payPriceText;
    private TextView payTimeText;
    /**
     * Read once in onCreate and used only by loadOrderDetail; checking, paying and polling use the
     * PayItem's own order id instead.
     */
    private String orderId;
    private StayPaymentOrderPayModeAdapter payModeAdapter;
    /**
     * Shared by loadOrderDetail and updateOrderGoods, whose callbacks show it in onStart and
     * dismiss it in onStop.
     */
    private LoadingDialog.Builder loadingDialog = new LoadingDialog.Builder(this);
    /**
     * Ordered by pay type, so the picker lists modes in ascending type order. Two items with the
     * same pay type count as equal, and add() keeps the one already present. A reload therefore
     * clears the set before adding the items built from the latest details.
     */
    private TreeSet<PayItem> payModes = new TreeSet<>(new Comparator<PayItem>() {
        @Override
        public int compare(PayItem o1, PayItem o2) {
            // The sign of the difference sets the order, e.g. pay types 2 and 5 give -3, so the
            // type-2 item sorts first; a result of 0 marks the two items as duplicates.
            return o1.getPayType() - o2.getPayType();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_payment_order);
        initViews();
        bindListeners();

        // Dark status-bar mode is applied only when the translucent status call reports success.
        if (StatusBarUtil.setTranslucentStatus(this)) {
            StatusBarUtil.setStatusBarDarkMode(this, 0x030303);
        }

        orderId = getIntent().getStringExtra("orderID");
        // With a missing or empty id nothing is requested, and the screen keeps its layout
        // defaults.
        if (!TextUtils.isEmpty(orderId)) {
            loadOrderDetail();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Message
     * 1000 drives tickCountdown. Message 302 polls using the current pendingPayItem, not the item
     * attached to the message, so a poll queued before pendingPayItem was cleared does nothing.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    tickCountdown();
                    break;
                case 302:
                    if (pendingPayItem != null) {
                        pollOrderStatus(pendingPayItem);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Runs when the user comes back, e.g. from a payment app. Removing queued 302 messages
        // first leaves a single poll chain, which starts at once instead of waiting out the five
        // seconds.
        if (pendingPayItem != null) {
            countdownHandler.removeMessages(302);
            pollOrderStatus(pendingPayItem);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops pending countdown ticks and status polls so none is handled after the activity is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    public void bindListeners() {
        confirmButton.setOnClickListener(this);
        titleView.setOnTitleClickListener(this);
        // Both the error view and the failure view retry by reissuing the same detail request; the
        // expand click does nothing.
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
    }

    /**
     * The response string passes through doInBackground into parseDetails, and the parsed
     * OrderDetails reaches onSuccess. Network and server failures switch statusLayout to its error
     * views, and those views retry through bindListeners.
     */
    private void loadOrderDetail() {
        HttpRequest.create("https://api.example/owner/order/orderDetail")
                .addParam("orderID", orderId)
                .execute(new ResultCallback<OrderDetails>() {
                    @Override
                    public void onNetFailed() {
                        statusLayout.showNetworkError();
                    }

                    @Override
                    public void onSuccess(OrderDetails result) {
                        handleDetails(result);
                    }

                    @Override
                    public OrderDetails doInBackground(String response) {
                        return parseDetails(response);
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

                    public OrderDetails parseDetails(String response) {
                        return JsonResultUtils.parseResult(response, OrderDetails.class);
                    }

                    public void handleDetails(OrderDetails orderDetails) {
                        statusLayout.showContent();
                        // A status other than "1" or "5" still shows the content view, but none of
                        // its fields is filled in.
                        switch (orderDetails.getStatus()) {
                            case "1":
                                showUnpaidDetails(orderDetails);
                                break;
                            case "5":
                                showPaidDetails(orderDetails);
                                break;
                        }
                    }
                });
    }

    /**
     * Seconds left to pay; seeded from the order's payEnd and decreased by one on each
     * tickCountdown.
     */
    private int remainingSeconds;
    /**
     * Set to true by showUnpaidDetails and to false by showPaidDetails and by formatCountdown on
     * negative input; onBackRequested asks for confirmation only while it is true.
     */
    private boolean paid = false;

    /**
     * Splits the seconds into hours, minutes and seconds and pads each part below 10 with a
     * leading zero. For example, 3725 gives 1 hour, then 125 % 3600 = 125 leaves 2 minutes and 5
     * seconds, shown as 01 : 02 : 05. Hours of 100 or more print all their digits. Negative input
     * prints all zeros and clears paid; tickCountdown never passes a negative value, so only a
     * negative payEnd reaches that branch.
     */
    public String formatCountdown(int remainingSeconds) {
        if (remainingSeconds < 0) {
            paid = false;
            return "支付剩余时间  " + "00" + " : " + "00" + " : " + "00";
        } else {
            int hour = remainingSeconds / 3600;
            remainingSeconds = remainingSeconds % 3600;
            int minute = remainingSeconds / 60;
            int second = remainingSeconds % 60;

            return "支付剩余时间  "
                    + (hour <= 9 ? "0" + hour : hour)
                    + " : "
                    + (minute <= 9 ? "0" + minute : minute)
                    + " : "
                    + (second <= 9 ? "0" + second : second);
        }
    }

    private void showUnpaidDetails(OrderDetails orderDetails) {
        setPaidState(true);

        // The status block and the countdown appear only when the caller passed order_source as
        // true; the extra defaults to false.
        boolean orderSource = getIntent().getBooleanExtra("order_source", false);
        if (orderSource) {
            payStatusLayout.setVisibility(View.VISIBLE);
            // Integer.parseInt throws NumberFormatException when payEnd is null or not an integer.
            // The first tick is queued one second out, after the starting value is drawn.
            remainingSeconds = Integer.parseInt(orderDetails.getPayEnd());
            surplusTimeText.setText(formatCountdown(remainingSeconds));

            // 开始倒计时
            countdownHandler.sendEmptyMessageDelayed(1000, 1000);
        }

        payModeList.setVisibility(View.VISIBLE);
        payInfoLayout.setVisibility(View.GONE);
        // Loads the goods picture with 4dp rounded corners and shows the placeholder both while
        // loading and on error.
        GlideUtils.with(this)
                .load(orderDetails.getPic())
                .transform(new RoundedCornersTransform(AppUtils.dpToPx(this, 4f), 1f))
                .placeholder(R.drawable.round_placeholder)
                .error(R.drawable.round_placeholder)
                .into(goodsIcon);
        goodsNameText.setText(orderDetails.getGoodsName());
        if (!TextUtils.isEmpty(orderDetails.getGoodsType())) {
            goodsTypeText.setText(orderDetails.getGoodsType());
        } else {
            // An empty goods type hides the row; no code in this class makes it visible again.
            goodsTypeText.setVisibility(View.GONE);
        }
        // Payable is in cents: "1990" becomes 1990.0, dividing by 100.0 gives 19.9, and
        // setScale(2) prints "19.90". A non-numeric value makes Double.valueOf throw
        // NumberFormatException.
        priceText.setText(BigDecimal.valueOf(Double.valueOf(orderDetails.getPayable()))
                .divide(BigDecimal.valueOf(100.0))
                .setScale(2)
                .toString());

        // Each entry of the pay-method map becomes a PayItem. Clearing first stops a reload from
        // keeping stale modes. An entry that PayItem.create cannot build shows a toast, once per
        // such entry, and adds nothing. reloadItems then refreshes the adapter, which holds this
        // same set.
        Map<String, Integer> payMethods = orderDetails.getPayMethod();
        Set<Map.Entry<String, Integer>> entries = payMethods.entrySet();
        payModes.clear();
        for (Map.Entry<String, Integer> entry : entries) {
            PayItem payItem = PayItem.create(entry, orderDetails);
            if (payItem != null) {
                payModes.add(payItem);
            } else {
                ToastUtil.showToastMessage("未识别支付方式，请更新客户端");
            }
        }
        payModeAdapter.reloadItems();

        orderNumText.setText(orderDetails.getOrderNum());
        createTimeText.setText(orderDetails.getCreateTime());
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Queues the next tick before decreasing, so the chain stops at zero. Starting from 2: the
     * first tick queues one more and shows 1, the second queues one more and shows 0, and the
     * third finds 0, shows all zeros and queues nothing.
     */
    private void tickCountdown() {
        if (remainingSeconds <= 0) {
            remainingSeconds = 0;
            surplusTimeText.setText(formatCountdown(0));
        } else {
            // 继续发送倒计时信号
            countdownHandler.sendEmptyMessageDelayed(1000, 1000);

            remainingSeconds -= 1;
            surplusTimeText.setText(formatCountdown(remainingSeconds));
        }
    }

    /**
     * 已支付状态显示数据
     */
    private void showPaidDetails(OrderDetails orderDetails) {
        // Clearing paid lets back finish at once without the leave dialog.
        setPaidState(false);

        boolean orderSource = getIntent().getBooleanExtra("order_source", false);
        if (orderSource) {
            payStatusLayout.setVisibility(View.VISIBLE);
            surplusTimeText.setVisibility(View.GONE);
            payStatusText.setText("已付款");
            // The status icon switches to the already-paid drawable; the countdown text is hidden
            // instead of ticking.
            GlideUtils.with(context)
                    .load(R.drawable.icon_already_pay)
                    .into(payStatusIcon);
        }

        // The pay-mode list gives way to the payment info block, and the method name is looked up
        // from the order's payedMth.
        payModeList.setVisibility(View.GONE);
        payInfoLayout.setVisibility(View.VISIBLE);
        GlideUtils.with(this)
                .load(orderDetails.getPic())
                .transform(new RoundedCornersTransform(AppUtils.dpToPx(this, 4f), 1f))
                .placeholder(R.drawable.round_placeholder)
                .error(R.drawable.round_placeholder)
                .into(goodsIcon);
        goodsNameText.setText(orderDetails.getGoodsName());
        if (!TextUtils.isEmpty(orderDetails.getGoodsType())) {
            goodsTypeText.setText(orderDetails.getGoodsType());
        } else {
            goodsTypeText.setVisibility(View.GONE);
        }
        payModeNameText.setText(PayItem.getPayTypeName(orderDetails.getPayedMth()));
        priceText.setText(BigDecimal.valueOf(Double.valueOf(orderDetails.getPayable()))
                .divide(BigDecimal.valueOf(100.0))
                .setScale(2)
                .toString());
        payTimeText.setText(orderDetails.getPayTime());
        orderNumText.setText(orderDetails.getOrderNum());
        createTimeText.setText(orderDetails.getCreateTime());
        // Hiding confirm means onClick cannot start another payment for this order.
        confirmButton.setVisibility(View.GONE);
    }

    /**
     * Stores the flag and switches which of three pay-mode labels is visible: true shows only
     * payModeText, false shows the method name and the finished text.
     */
    private void setPaidState(boolean paidState) {
        paid = paidState;

        if (paidState) {
            payModeNameText.setVisibility(View.GONE);
            payModeText.setVisibility(View.VISIBLE);
            payModeFinishText.setVisibility(View.GONE);
        } else {
            payModeNameText.setVisibility(View.VISIBLE);
            payModeText.setVisibility(View.GONE);
            payModeFinishText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills every view field, so it must run before bindListeners and before any render. The
     * adapter receives the payModes set itself, so later changes to the set show after
     * reloadItems.
     */
    private void initViews() {
        titleView = findViewById(R.id.pay_order_title_etv);
        goodsIcon = findViewById(R.id.talk_vip_privilege_icon_iv);
        goodsNameText = findViewById(R.id.talk_vip_privilege_name_tv);
        goodsTypeText = findViewById(R.id.talk_vip_privilege_content_tv);
        priceText = findViewById(R.id.talk_vip_privilege_price_tv);
        payModeList = findViewById(R.id.talk_vip_privilege_paymode_trv);
        orderNumText = findViewById(R.id.talk_vip_privilege_number_trv);
        createTimeText = findViewById(R.id.talk_vip_privilege_order_time_tv);
        carefulText = findViewById(R.id.talk_vip_privilege_careful_tv);
        termsText = findViewById(R.id.talk_vip_privilege_TermsOfService_tv);
        confirmButton = findViewById(R.id.talk_vip_privilege_confirm_tv);
        payModeNameText = findViewById(R.id.talk_vip_privilege_payModeName_tv);
        payModeText = findViewById(R.id.talk_vip_privilege_payMode_tv);
        payModeFinishText = findViewById(R.id.talk_vip_privilege_payModeFinish_tv);
        payStatusText = findViewById(R.id.talk_vip_privilege_payStatus_tv);
        surplusTimeText = findViewById(R.id.talk_vip_privilege_paySurplusTime_tv);
        payStatusIcon = findViewById(R.id.talk_vip_privilege_payStatus_iv);
        payStatusLayout = findViewById(R.id.talk_vip_privilege_payStatus_ll);
        payPriceText = findViewById(R.id.talk_vip_privilege_payPeice_tv);
        payTimeText = findViewById(R.id.talk_vip_privilege_payTime_tv);
        payInfoLayout = findViewById(R.id.talk_vip_privilege_payInfo_ll);
        statusLayout = findViewById(R.id.statusLayout);

        setAgreementText();

        // A staggered grid with one vertical span lays the pay modes out as a plain list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        payModeList.setLayoutManager(layoutManager);
        payModeAdapter = new StayPaymentOrderPayModeAdapter(this, payModes);
        payModeList.setAdapter(payModeAdapter);
    }

    /**
     * Makes the hotline number inside the notice text clickable. The span range comes from indexOf
     * on the same literal, so the number in the text and the search string must match exactly; if
     * the number is absent, indexOf returns -1 and setSpan throws IndexOutfBoundsException.
     */
    public void setAgreementText() {
        String s = "1、服务将于在线支付成功后自动开通\n2、特权服务为包月服务，服务到期自动续费，如需退订请在“我的-帮助”中查看退订流程\n3、对服务有任何疑问或出现使用问题，请拨打示例网客服专线400-100-0000咨询\n4、服务一经开通，不予退款，敬请谅解";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(s);

        //设置clickSpan
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#4BA4F1"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View v) {
                callPhone("400-100-0000");
            }
        };
        spannableStringBuilder.setSpan(clickableSpan, s.indexOf("400-100-0000"), s.indexOf("400-100-0000") + "400-100-0000".length(), 34);
        carefulText.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        carefulText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed; the user still has to place the call.
     */
    private void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Walks the set in pay-type order and returns the first item whose isPaid() is true. It
     * returns null when no item reports true, and onClick treats that as no pay mode chosen.
     */
    public PayItem findUnpaidItem() {
        for (PayItem payItem : payModes) {
            if (payItem != null && payItem.isPaid()) {
                return payItem;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled; other views that use this listener are ignored.
        switch (v.getId()) {
            case R.id.talk_vip_privilege_confirm_tv:
                PayItem unpaidItem = findUnpaidItem();
                if (unpaidItem == null) {
                    ToastUtil.showToastMessage("请选择支付方式");
                    break;
                }
                // The analytics label depends on whether the chosen item's baoYue is "1", which is
                // also the test pay() uses to pick its payment path.
                AnalyticsUtils.createEvent("q_click", context)
                        .addParam("m_q_click", "1")
                        .addParam("ea_c_pos", unpaidItem.getBaoYue().equals("1") ? "连续包月确认支付" : "1个月确认支付")
                        .send();
                checkOrderAndPay(unpaidItem);
                break;
        }
    }

    /**
     * A separate dialog for the pre-payment check, built from the base class's context field when
     * the activity is created.
     */
    private LoadingDialog.Builder checkLoadingDialog = new LoadingDialog.Builder(context);

    /**
     * Asks the server to check the order before any payment and branches on the sCode in the
     * returned JSON. "200" goes straight to pay. "2342" opens the price-change dialog with the old
     * and new prices run through StringUtil2.formatPercent. "2344" sets result status 100 and
     * opens ChargeFailActivity, whose OK result finishes this activity. Any other code toasts the
     * server's sMsg.
     */
    private void checkOrderAndPay(final PayItem item) {
        HttpRequest.create("https://api.example/owner/order/checkOrder")
                .addParam("orderID", item.getOrderId())
                .execute(new ResultCallback<String>() {
                    @Override
                    public void onNetFailed() {
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onSuccess(String result) {
                        handleCheckResult(result);
                    }

                    @Override
                    public String doInBackground(String response) {
                        return parseString(response);
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        checkLoadingDialog.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        checkLoadingDialog.dismiss();
                    }

                    public String parseString(String response) {
                        return JsonResultUtils.parseResult(response, String.class);
                    }

                    public void handleCheckResult(String result) {
                        JSONObject object = JSON.parseObject(result);
                        String sCode = object.getString("sCode");
                        if ("200".equals(sCode)) {
                            pay(item);
                        } else if ("2342".equals(sCode)) {
                            // Each branch except "200" dismisses the check dialog itself before
                            // showing new UI; the "200" branch leaves it to onStop.
                            checkLoadingDialog.dismiss();
                            String oldPrice = object.getString("oldPrice");
                            String newPrice = object.getString("newPrice");

                            showPriceChangeDialog(
                                    item,
                                    StringUtil2.formatPercent(oldPrice),
                                    StringUtil2.formatPercent(newPrice));

                        } else if ("2344".equals(sCode)) {
                            checkLoadingDialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("orderID", item.getOrderId());
                            intent.putExtra("order_pay_status", 100);
                            setResult(RESULT_OK, intent);

                            Intent failIntent = new Intent(context, ChargeFailActivity.class);
                            failIntent.putExtra("order_type", false);
                            failIntent.putExtra("pay_detail", "此服务商品已下线，请返回选择其他服务商品！");
                            startActivityForResult(failIntent, ACTIVITY_REQUEST_CODE_PAY_FAIL);

                        } else {
                            checkLoadingDialog.dismiss();
                            ToastUtil.showToastMessage(object.getString("sMsg"));
                        }
                    }
                });
    }

    /**
     * Both branches pass identical callbacks to PaymentManager. A baoYue of "1" pays through the
     * fixed channel "18" and stores pendingPayItem before the call, so onResume and message 302
     * can poll for the result. Other items pay through their own channel key and rely only on the
     * payment callback.
     */
    private void pay(final PayItem item) {
        if (item != null) {
            if (item.getBaoYue().equals("1")) {
                pendingPayItem = item;
                PaymentManager.getInstance().pay("18", item.getOrderId(), StayPaymentOrderActivity.this, new PayCallback() {
                    @Override
                    public void onPayFailed(OperationState.OperationResult stateResult, String msg) {
                        ToastUtil.showToastMessage(msg);
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        ToastUtil.showToastMessage("支付取消");
                    }

                    @Override
                    public void onPaySuccess() {
                        StayPaymentOrderActivity.this.onPaySuccess(item);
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
            } else {
                PaymentManager.getInstance().pay(item.getChannelKey(), item.getOrderId(), StayPaymentOrderActivity.this, new PayCallback() {
                    @Override
                    public void onPayFailed(OperationState.OperationResult stateResult, String msg) {
                        ToastUtil.showToastMessage(msg);
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        ToastUtil.showToastMessage("支付取消");
                    }

                    @Override
                    public void onPaySuccess() {
                        StayPaymentOrderActivity.this.onPaySuccess(item);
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
        } else {
            ToastUtil.showToastMessage("请选择支付方式");
        }
    }

    /**
     * Non-null only from pay() with a baoYue "1" item until onPaySuccess clears it. It gates
     * polling in onResume and in the handler, and makes onPaySuccess run at most once for that
     * item.
     */
    private PayItem pendingPayItem;

    /**
     * 5秒轮训接口获取订单支付状态
     */
    private void pollOrderStatus(final PayItem item) {
        HttpRequest.create("https://api.example/owner/order/orderDetail")
                .addParam("orderID", item.getOrderId())
                .execute(new ResultCallback<OrderDetails>() {
                    @Override
                    public void onNetFailed() {
                        // onNetFailed queues the next poll five seconds out. Failure and any status
                        // other than "5" each queue one more.
                        Message payMsg = countdownHandler.obtainMessage(302, item);
                        countdownHandler.sendMessageDelayed(payMsg, 5000);
                    }

                    @Override
                    public void onSuccess(OrderDetails result) {
                        handleDetails(result);
                    }

                    @Override
                    public OrderDetails doInBackground(String response) {
                        return parseDetails(response);
                    }

                    @Override
                    public void onFailure() {
                        Message payMsg = countdownHandler.obtainMessage(302, item);
                        countdownHandler.sendMessageDelayed(payMsg, 5000);
                    }

                    public OrderDetails parseDetails(String response) {
                        return JsonResultUtils.parseResult(response, OrderDetails.class);
                    }

                    public void handleDetails(OrderDetails orderDetails) {
                        if (orderDetails.getStatus().equals("5")) {
                            onPaySuccess(item);
                        } else {
                            Message payMsg = countdownHandler.obtainMessage(302, item);
                            countdownHandler.sendMessageDelayed(payMsg, 5000);
                        }
                    }
                });
    }

    /**
     * 截面显示金额不一致的弹窗
     */
    private void showPriceChangeDialog(final PayItem item, String oldPrice, String newPrice) {
        // The dialog has only the update button; being cancelable, a back press or outside tap
        // closes it and leaves the order unchanged.
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_chat_goods_productprice_change_content, null);
        TextView changeText = contentView.findViewById(R.id.chat_goods_productprice_change_tv);
        changeText.setText("此服务商品的价格已由" + oldPrice + "元\n变为" + newPrice + "元，请更新后支付!");
        builder.setPositiveButton("更新订单", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When AopInterceptor.getStartMarkStatus() is true after agentOnClickEvent
                // receives the click, the handler returns early, so the dialog stays open and no
                // update is sent.
                AopInterceptor.agentOnClickEvent(dialog, which) ;if (AopInterceptor.getStartMarkStatus()) {
                    return;
                }

                dialog.dismiss();
                updateOrderGoods(item);
            }
        })
                .setPositiveColor(Color.parseColor("#FF6D32"))
                .setCancelable(true)
                .setCustomView(contentView)
                .show();
    }

    /**
     * 重新下单
     */
    private void updateOrderGoods(final PayItem item) {
        // Renders the response through the same status routing as loadOrderDetail, so status "1"
        // redraws the unpaid view with the new price and rebuilt pay modes. Errors show toasts
        // rather than statusLayout error views, and showContent is not called.
        HttpRequest.create("https://api.example/owner/order/updateOrderGoods")
                .addParam("orderID", item.getOrderId())
                .execute(new ResultCallback<OrderDetails>() {
                    @Override
                    public void onNetFailed() {
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onSuccess(OrderDetails result) {
                        handleDetails(result);
                    }

                    @Override
                    public OrderDetails doInBackground(String response) {
                        return parseDetails(response);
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

                    public OrderDetails parseDetails(String response) {
                        return JsonResultUtils.parseResult(response, OrderDetails.class);
                    }

                    public void handleDetails(OrderDetails orderDetails) {
                        switch (orderDetails.getStatus()) {
                            case "1":
                                showUnpaidDetails(orderDetails);
                                break;
                            case "5":
                                showPaidDetails(orderDetails);
                                break;
                        }
                    }
                });
    }

    /**
     * For a baoYue "1" item it proceeds only while pendingPayItem is set and clears it first, so a
     * poll and the payment callback arriving together produce one success screen. Other items
     * proceed on every call. The amount is in cents, e.g. payment "2500" becomes 25.00 on the
     * success screen. The result carries status 101 and the payment amount.
     */
    private void onPaySuccess(PayItem item) {
        if (item.getBaoYue().equals("1")) {
            if (pendingPayItem == null) {
                return;
            }
            pendingPayItem = null;
        }
        app.getUserDetailInfo().setVipJHC("1");
        Intent intent = new Intent().putExtra("orderID", item.getOrderId())
                .putExtra("order_pay_status", 101)
                .putExtra("order_pay_payment", item.getPayment());
        setResult(RESULT_OK, intent);

        Intent successIntent = new Intent(StayPaymentOrderActivity.this, ChargeSuccessActivity.class);
        successIntent.putExtra("pay_title", "订单");
        successIntent.putExtra("pay_result", "恭喜您，支付成功");
        successIntent.putExtra("pay_detail",
                "支付方式：" + item.getPayName() + "支付\n" +
                        "订单金额：￥" + BigDecimal.valueOf(Double.valueOf(item.getPayment()))
                        .divide(BigDecimal.valueOf(100.0))
                        .setScale(2)
                        + "\n" +
                        "下单时间：" + item.getCreateTime() + "\n" +
                        "订单编号：" + item.getOrderNum());
        startActivityForResult(successIntent, ACTIVITY_REQUEST_CODE_TO_PAY_DETAILS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result from either child screen leaves this activity open.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ACTIVITY_REQUEST_CODE_TO_PAY_DETAILS:
                // Sets the same user flag that onPaySuccess already set, then finishes.
                app.getUserDetailInfo().setVipJHC("1");
                finish();
                break;
            case ACTIVITY_REQUEST_CODE_PAY_FAIL:
                finish();
                break;
        }
    }

    @Override
    public void onLeftClick() {
        // The title bar's left button shares the back-key logic; the right button does nothing.
        onBackRequested();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed here, so super.onKeyDown does not handle it.
            onBackRequested();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * While paid is true, leaving asks for confirmation; otherwise the activity finishes at once.
     */
    private void onBackRequested() {
        if (paid) {
            showLeaveDialog();
        } else {
            finish();
        }
    }

    /**
     * The positive button only closes the dialog and keeps the user on the order. The negative
     * button closes it and finishes the activity. Both buttons return early when
     * AopInterceptor.getStartMarkStatus() is true, and being cancelable lets a back press or
     * outside tap close it like the positive button.
     */
    private void showLeaveDialog() {
        new DialogBuilder.AlertDialogBuilder(context)
                .setPositiveButton("考虑一下", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which) ;if (AopInterceptor.getStartMarkStatus()) {
                            return;
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("离开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AopInterceptor.agentOnClickEvent(dialog, which) ;if (AopInterceptor.getStartMarkStatus()) {
                            return;
                        }

                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveColor(Color.parseColor("#5E6671"))
                .setNegativeColor(Color.parseColor("#5E6671"))
                .setCancelable(true)
                .setContent("您的订单还未支付，是否确定离开？")
                .show();
    }
}
