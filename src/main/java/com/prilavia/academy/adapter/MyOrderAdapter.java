/*
 * Renders each OrderInfo in a shared list as an order card and wires up the card's actions.
 * Binding resets the recycled holder, fills the text and picture, hides every optional control,
 * and then lets one status-specific method turn on only the controls that status needs and bind
 * jumps to detail pages. Cancel, delete and re-buy each pass through a confirmation dialog or a
 * server price check before their network request. Results leave through OrderEventBus events,
 * toasts, new activities, or, for delete, direct removal from the list. The optional loading
 * indicator in callback is shown as price-check and reorder requests start and dismissed as they
 * stop.
 */
package com.prilavia.academy.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.activity.ChargeFailActivity;
import com.prilavia.academy.activity.LessonOrderActivity;
import com.prilavia.academy.activity.MyOrderActivity;
import com.prilavia.academy.activity.ProductOrderActivity;
import com.prilavia.academy.activity.StayPaymentOrderActivity;
import com.prilavia.academy.activity.VipProductOrderActivity;
import com.prilavia.academy.bean.AddOrderInfo;
import com.prilavia.academy.bean.OrderInfo;
import com.prilavia.academy.event.OrderEventBus;
import com.prilavia.academy.event.ResultHolder;
import com.prilavia.academy.fragment.MyOrderFragment;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.LoadingDialog;
import com.bratador.analysis.AopInterceptor;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MyOrderAdapter extends RecyclerView.Adapter {

    public static final String TAG = MyOrderAdapter.class.getSimpleName();
    /**
     * The host fragment supplies the Context and scopes Glide loads. It also receives the
     * startActivityForResult calls, so detail pages return their results to it with request code
     * 1.
     */
    private Fragment fragment;
    /**
     * Held by reference, not copied: getItemCount counts the caller's own list and deleteOrder
     * removes from it, so the caller must notify the adapter of any changes it makes itself.
     */
    private ArrayList<OrderInfo> orders;
    /**
     * Loading indicator borrowed from MyOrderActivity. It stays null unless the fragment is a
     * MyOrderFragment, which is why every show and dismiss is null-checked.
     */
    private LoadingDialog.Builder callback;



    /**
     * Delegates to fillOrderItem. The cast holds because onCreateViewHolder only ever creates
     * OrderViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fillOrderItem((OrderViewHolder) holder, position);
    }

    /**
     * The view type is ignored, so every row inflates the same item layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderHolder(parent, viewType);
    }

    /**
     * Only a MyOrderFragment gets the loading indicator, and then its activity must be a
     * MyOrderActivity or the cast throws ClassCastException. Other fragments work without an
     * indicator.
     */
    public MyOrderAdapter(Fragment fragment, ArrayList<OrderInfo> orders) {
        this.fragment = fragment;
        this.orders = orders;
        if (fragment instanceof MyOrderFragment) {
            callback = ((MyOrderActivity) fragment.getActivity()).getBadgeHelper();
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    public OrderViewHolder createOrderHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_order, parent, false));
    }

    /**
     * Binding order matters. resetViews clears stale text and images, the common fields are
     * filled, hideOptionalViews turns off every conditional control, and only then does the status
     * method turn on what the status needs. The info captured here is the order the cancel and
     * delete listeners act on.
     */
    public void fillOrderItem(OrderViewHolder holder, final int position) {
        holder.resetViews();

        final OrderInfo info = orders.get(position);
        holder.orderNameView.setText(info.getServantName());
        holder.titleView.setText(info.getGoodsName());

        // Builds one entry per goods item, joined with a full-width space that breakLongLine may
        // later turn into newlines. The two lists may differ in length, so the loop runs to the
        // longer one and a missing value becomes an empty string.
        StringBuffer buffer = new StringBuffer();
        int count = Math.max(info.getGoodsType() != null ? info.getGoodsType().size() : 0, info.getGoodsTime() != null ? info.getGoodsTime().size() : 0);
        for (int i = 0; i < count; i++) {

            if (i != 0)
                buffer.append("　");

            String type = info.getGoodsType() != null && i < info.getGoodsType().size() ? info.getGoodsType().get(i) : "";
            String time = info.getGoodsTime() != null && i < info.getGoodsTime().size() ? info.getGoodsTime().get(i) : "";

            // Settlement type "1" shows only the type. Type "3" joins type and time with " | " and
            // wraps the time in a lesson-hour phrase, and type "2" joins them with " : ". Any
            // other type appends nothing, though the separator between entries is still added.
            switch (info.getSettlementType()) {
                case "1": {
                    buffer.append(type);
                }
                break;

                case "3": {
                    // Each half is added only when it is non-empty, and the separator only when
                    // both are present, so an entry with a single value has no dangling separator.
                    if (!StringUtil2 .isEmpty(type))
                        buffer.append(type);
                    if (!StringUtil2 .isEmpty(type) && !StringUtil2 .isEmpty(time))
                        buffer.append(" | ");
                    if (!StringUtil2 .isEmpty(time))
                        buffer.append("共" + time + "课时");
                }
                break;

                case "2": {
                    if (!StringUtil2 .isEmpty(type))
                        buffer.append(type);
                    if (!StringUtil2 .isEmpty(type) && !StringUtil2 .isEmpty(time))
                        buffer.append(" : ");
                    if (!StringUtil2 .isEmpty(time))
                        buffer.append(time);
                }
                break;

                default:
                    break;

            }

        }

        holder.durationView.setText(buffer.toString());
        // Must run after setText, because the listener inspects this text once the view has been
        // laid out.
        breakLongLine(holder.durationView);

        String text = "需付款：";
        // The amount due is the formatted payable value followed by the settlement type's name as
        // its unit label.
        holder.payableView.setText(text + StringUtil2 .formatPercent(orders.get(position).getPayable()) + orders.get(position).getSettlementTypeName());

        // Loaded through the fragment so the request follows its lifecycle. The corner radius is
        // 4dp converted to pixels for this device, and the rounded placeholder covers both loading
        // and a failed load.
        GlideUtils.with(fragment)
                .load(orders.get(position).getPic())
                .transform(new RoundedCornersTransform(AppUtils.dpToPx(fragment.getContext(), 4), 1))
                .placeholder(R.drawable.round_placeholder)
                .error(R.drawable.round_placeholder)
                .into(holder.photoView);

        String status = orders.get(position).getStatus();
        //先隐藏所有条件使用的控件
        hideOptionalViews(holder);

        // Status "3" is handled exactly like "1". Statuses not listed here keep every optional
        // control hidden. A null status puts an error label where the servant name would be.
        if (status != null) {
            switch (status) {
                //待付款
                case "1":
                    showUnpaidState(holder, orders.get(position));
                    break;
                case "3":
                    showPendingState(holder, orders.get(position));
                    break;
                case "4":
                    showCancelledState(holder, orders.get(position));
                    break;
                //已付款
                case "5":
                    showPaidState(holder, orders.get(position));
                    break;
                case "7":
                    showOverdueState(holder, orders.get(position));
                    break;
                case "9":
                    showClosedState(holder, orders.get(position));
                    break;
                default:
                    break;
            }
        } else {
            holder.orderNameView.setText("状态异常");
        }

        // 使用绑定时的订单对象，删除其他条目后位置会失效
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog(info);
            }
        });
        // Both listeners are reattached on every bind, even when the state leaves the button
        // hidden, so a recycled row never keeps an earlier order's callback.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(info);
            }
        });
    }

    private void breakLongLine(final TextView textView) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (textView.getLineCount() > 1) {
                    textView.setText(textView.getText().toString().replaceAll("　", "\n"));
                }
                // Removing the listener after the first layout pass keeps it one-shot. Otherwise
                // it would fire on every later layout of the row, and the listeners added on each
                // rebind would pile up.
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * These five controls are the ones the state methods switch on, so each state starts from all
     * of them hidden. statusView is not included; the states that show it set it VISIBLE
     * themselves, because showClosedState hides it.
     */
    public void hideOptionalViews(OrderViewHolder holder) {
        holder.payButton.setVisibility(View.GONE);
        holder.paymentView.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.GONE);
        holder.downIcon.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.GONE);
    }

    /**
     * Overdue orders are the only state that shows the delete button. The row is disabled, the
     * status text is cleared and the down icon shows the overdue picture. No jump listeners are
     * bound.
     */
    private void showOverdueState(OrderViewHolder holder, OrderInfo info) {
        holder.itemView.setEnabled(false);
        holder.statusView.setText("");
        holder.downIcon.setVisibility(View.VISIBLE);
        GlideUtils.with(fragment).load(R.drawable.beoverdue_icon).into(holder.downIcon);
        holder.deleteButton.setVisibility(View.VISIBLE);

    }

    /**
     * Also the fallback for unpaid and cancelled orders whose goods status is not "1". It hides
     * the status text entirely, shows the down icon with its own drawable and keeps delete hidden.
     */
    private void showClosedState(OrderViewHolder holder, OrderInfo info) {
        holder.itemView.setEnabled(false);
        holder.statusView.setVisibility(View.GONE);
        holder.paymentView.setVisibility(View.GONE);
        holder.downIcon.setVisibility(View.VISIBLE);
        GlideUtils.with(fragment).load(R.drawable.iv_order_down).into(holder.downIcon);
        holder.deleteButton.setVisibility(View.GONE);
    }

    /**
     * Shows the amount actually paid, formatted like the payable amount, and binds jumps so
     * tapping the row opens the order's detail page.
     */
    private void showPaidState(OrderViewHolder holder, OrderInfo info) {
        holder.itemView.setEnabled(true);
        holder.statusView.setText("已付款");
        holder.statusView.setVisibility(View.VISIBLE);
        holder.paymentView.setText("实付款：" + StringUtil2 .formatPercent(info.getPayment()) + info.getSettlementTypeName());
        holder.paymentView.setVisibility(View.VISIBLE);
        bindJumpListeners(holder, info);
    }

    /**
     * The order is still payable only when the goods status is "1". Then the pay and cancel
     * buttons appear, and both the row and the pay button open the detail page. Any other goods
     * status renders the closed layout.
     */
    private void showUnpaidState(OrderViewHolder holder, OrderInfo info) {
        if ("1".equals(info.getGoodsStatus())) {
            holder.itemView.setEnabled(true);
            holder.statusView.setText("待付款");
            holder.statusView.setVisibility(View.VISIBLE);
            holder.payButton.setText("去支付");
            holder.payButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            bindJumpListeners(holder, info);
        } else {
            showClosedState(holder, info);
        }
    }

    /**
     * Status "3" shares the unpaid layout and its goods-status rule.
     */
    private void showPendingState(OrderViewHolder holder, OrderInfo info) {
        showUnpaidState(holder, info);
    }

    /**
     * A cancelled order can be bought again only when the goods status is "1". The row is
     * disabled, and the re-buy button runs verifyGoodsPrice instead of opening a detail page
     * directly.
     */
    private void showCancelledState(OrderViewHolder holder, final OrderInfo info) {

        if ("1".equals(info.getGoodsStatus())) {

            holder.itemView.setEnabled(false);
            holder.statusView.setText("已取消");
            holder.statusView.setVisibility(View.VISIBLE);
            holder.payButton.setText("再次购买");
            holder.payButton.setVisibility(View.VISIBLE);
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyGoodsPrice(info);
                }
            });


        } else {
            showClosedState(holder, info);
        }
    }

    /**
     * Chooses the detail page by settlement type and gives the row and the pay button the same
     * listener. Each page is opened with startActivityForResult, request code 1 and order_source
     * true, so the result returns to the fragment. Settlement types other than "1", "2" and "3"
     * get no listener.
     */
    private void bindJumpListeners(OrderViewHolder holder, final OrderInfo info) {
        switch (info.getSettlementType()) {
            case "1":
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.startActivityForResult(new Intent(fragment.getContext(), StayPaymentOrderActivity.class).putExtra("orderID", info.getOrderID()).putExtra("order_source", true), 1);
                    }
                };
                holder.payButton.setOnClickListener(listener);
                holder.itemView.setOnClickListener(listener);
                break;
            // The product pages take the order id under product_orderid, while the other two pages
            // read it from orderID.
            case "2":
                View.OnClickListener clickListener;

                // goodsID 为 50 的商品进入 VIP 订单页
                if (!TextUtils.isEmpty(info.getGoodsId())&&info.getGoodsId().equals("50")){
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.startActivityForResult(new Intent(fragment.getContext(), VipProductOrderActivity.class).putExtra("product_orderid", info.getOrderID()).putExtra("order_source", true), 1);
                        }
                    };
                }else{
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.startActivityForResult(new Intent(fragment.getContext(), ProductOrderActivity.class).putExtra("product_orderid", info.getOrderID()).putExtra("order_source", true), 1);
                        }
                    };
                }

                holder.payButton.setOnClickListener(clickListener);
                holder.itemView.setOnClickListener(clickListener);
                break;
            case "3":
                View.OnClickListener viewListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.startActivityForResult(new Intent(fragment.getContext(), LessonOrderActivity.class).putExtra("orderID", info.getOrderID()).putExtra("order_source", true), 1);
                    }
                };
                holder.payButton.setOnClickListener(viewListener);
                holder.itemView.setOnClickListener(viewListener);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the order id to the cancel endpoint. doInBackground reduces the reply to a [code,
     * message] pair and uses "-1" for any missing key.
     */
    private void cancelOrder(final OrderInfo order) {
        HttpRequest.create("https://api.service.example/owner/order/cancelPaymentOrder")
                .addParam("orderID", order.getOrderID())
                .execute(new ResultCallback<String[]>(){

                    @Override
                    public String[] doInBackground(String json) {
                        JSONObject jsonObject = JSONObject.parseObject(json);
                        // The integer code is turned into text so onSuccess can compare it with
                        // "200".
                        String code = jsonObject.containsKey("code") ? jsonObject.getInteger("code") + "" : "-1";
                        String message = (jsonObject.containsKey("msg") ? jsonObject.getString("msg") : "-1");
                        return new String[]{code, message};
                    }

                    @Override
                    public void onSuccess(String[] o) {
                        // On code 200 this method leaves the list unchanged and only posts an
                        // OrderCancel event carrying the order. The message is toasted unless it
                        // is "-1". For example, {"code":200,"msg":"ok"} posts the event and toasts
                        // "ok", while {"code":500} shows nothing.
                        if (o[0].equals("200")) {
                            OrderEventBus.getInstance().post(new ResultHolder(order, OrderEventBus.OrderEventType.OrderCancel));
                        }
                        if (!o[1].equals("-1"))
                            ToastUtil.showToastMessage(o[1]);
                    }

                    @Override
                    public void onNetFailed() {
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                    }
                });
    }

    /**
     * Same request shape and reply parsing as cancelOrder, sent to the delete endpoint.
     */
    private void deleteOrder(final OrderInfo order) {
        HttpRequest.create("https://api.service.example/owner/order/deletePaymentOrder")
                .addParam("orderID", order.getOrderID())
                .execute(new ResultCallback<String[]>() {

                    @Override
                    public String[] doInBackground(String json) {
                        JSONObject jsonObject = JSONObject.parseObject(json);
                        String code = jsonObject.containsKey("code") ? jsonObject.getInteger("code") + "" : "-1";
                        String message = (jsonObject.containsKey("msg") ? jsonObject.getString("msg") : "-1");
                        return new String[]{code, message};
                    }

                    @Override
                    public void onSuccess(String[] o) {
                        // The row is removed by the OrderInfo captured at bind time, so this still
                        // works after earlier removals have shifted positions. The index is looked
                        // up before remove because indexOf would return -1 afterwards.
                        if (o[0].equals("200")) {
                            notifyItemRemoved(orders.indexOf(order));
                            orders.remove(order);
                        }
                        if (!o[1].equals("-1"))
                            ToastUtil.showToastMessage(o[1]);
                    }

                    @Override
                    public void onNetFailed() {
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                    }
                });
    }

    /**
     * Asks the server whether the goods can still be bought at the order's price before re-buying.
     * The checked price is the payable amount for settlement type "3" and the goods price for
     * every other type. The seller, settlement type and goods id are sent with it.
     */
    private void verifyGoodsPrice(final OrderInfo order) {
        HttpRequest request = HttpRequest.create("https://api.service.example/owner/order/checkGoods");

        switch (order.getSettlementType()) {
            case "3":
                request.addParam("realPrice", order.getPayable());
                break;
            default:
                request.addParam("realPrice", order.getGoodsPrice());
                break;
        }

        request.addParam("sellerID", order.getSellerID()).addParam("settlementType", order.getSettlementType()).addParam("goodsID", order.getGoodsId())
                .execute(new ResultCallback<JSONObject>() {

                    // The loading indicator stays up while the check runs. It is dismissed in
                    // onStop and also on either failure.
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (callback != null)
                            callback.show();
                    }

                    @Override
                    public JSONObject doInBackground(String json) {
                        return parseResponse(json);
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        handleCheckResult(json);
                    }

                    @Override
                    public void onNetFailed() {
                        ToastUtil.showNetworkError();
                        if (callback != null)
                            callback.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                        if (callback != null)
                            callback.dismiss();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        if (callback != null)
                            callback.dismiss();
                    }

                    public JSONObject parseResponse(String json) {
                        return JsonResultUtils.parseResult(json, JSONObject.class);
                    }

                    // A null parse result is reported as a network failure, which also dismisses
                    // the indicator. sCode "200" goes straight to reorder, "2342" asks the user to
                    // accept a changed price, "2344" opens the failure page with a fixed message,
                    // and any other code toasts sMsg.
                    public void handleCheckResult(JSONObject result) {
                        if (result == null) {
                            onNetFailed();
                            return;
                        }

                        String code = result.getString("sCode");
                        if ("200".equals(code)) {
                            reorder(order);
                        } else if ("2342".equals(code)) {
                            // Both prices arrive as numeric strings and are divided by 100, then
                            // shown with two decimals. For example, oldPrice "12345" becomes
                            // 12345.0 / 100.0 = "123.45", and "500" becomes "5.00".
                            String oldPrice = BigDecimal.valueOf(Double.valueOf(result.getString("oldPrice"))).divide(BigDecimal.valueOf(100.0)).setScale(2).toString();
                            String newPrice = BigDecimal.valueOf(Double.valueOf(result.getString("newPrice"))).divide(BigDecimal.valueOf(100.0)).setScale(2).toString();
                            showPriceChangeDialog(order, oldPrice, newPrice);
                        } else if ("2344".equals(code)) {//商品已下线
                            // This page is opened with startActivity, so no result comes back to
                            // the fragment.
                            Intent intent = new Intent(fragment.getContext(), ChargeFailActivity.class);
                            intent.putExtra("order_type", true);
                            intent.putExtra("pay_detail", "此服务商品已下线，请返回选择其他服务商品！");
                            fragment.startActivity(intent);
                        } else {
                            ToastUtil.showToastMessage(result.getString("sMsg"));
                        }
                    }
                });
    }

    /**
     * Creates a fresh order of the same kind as the old one, and does nothing for settlement types
     * other than "1", "2" and "3". It runs after a successful price check or after the user
     * accepts a changed price.
     */
    private void reorder(final OrderInfo order) {
        switch (order.getSettlementType()) {
            case "1":
                reorderStayPay(order);
                break;
            case "2":
                reorderSpeak(order);
                break;
            case "3":
                reorderCurriculum(order);
                break;
            default:
                break;
        }
    }

    /**
     * Re-creates a stay-pay order from the goods id alone. The loading indicator is shown on start
     * and dismissed only in onStop; the failure handlers just toast.
     */
    private void reorderStayPay(final OrderInfo order) {
        HttpRequest.create("https://api.service.example/owner/order/addVipServiceOrder")
                .addParam("goodsID", "" + order.getGoodsId())
                .execute(new ResultCallback<AddOrderInfo>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (callback != null)
                            callback.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        if (callback != null)
                            callback.dismiss();
                    }

                    @Override
                    public AddOrderInfo doInBackground(String json) {
                        return parseResponse(json);
                    }

                    @Override
                    public void onSuccess(AddOrderInfo o) {
                        handleReorderResult(o);
                    }

                    @Override
                    public void onNetFailed() {
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                    }

                    public AddOrderInfo parseResponse(String json) {
                        return JsonResultUtils.parseResult(json, AddOrderInfo.class);
                    }

                    // A null parse result is reported with the same network-error toast as
                    // onNetFailed. Otherwise the order is logged to analytics, an OrderReorder event
                    // is posted and the new order's payment page opens.
                    public void handleReorderResult(AddOrderInfo result) {
                        if (result == null) {
                            onNetFailed();
                            return;
                        }

                        // The analytics label depends on whether getBaoyue() is "1". The amount
                        // reported is the formatted real price, while the other two reorder paths
                        // report the payable amount.
                        String countId = "1".equals(result.getBaoyue()) ? "VIP连续包月" : "VIP一个月";

                        AnalyticsUtils.createEvent("order_sum", fragment.getContext())
                                .addParam("m_order_sum", "" + StringUtil2 .formatRatio("" + result.getRealPrice()))
                                .addParam("ea_os_type", countId).send();

                        OrderInfo info = new OrderInfo(result);
                        OrderEventBus.getInstance().post(new ResultHolder(info, OrderEventBus.OrderEventType.OrderReorder));
                        // The new order's page opens with startActivity and without order_source,
                        // unlike the jumps bound to list rows.
                        Intent intent = new Intent(fragment.getContext(), StayPaymentOrderActivity.class).putExtra("orderID", "" + result.getOrderID());
                        fragment.startActivity(intent);
                    }
                });
    }

    /**
     * Re-creates a product order from the seller id, sent as sID, and the goods id. The indicator
     * is handled as in reorderStayPay.
     */
    private void reorderSpeak(final OrderInfo order) {
        HttpRequest.create("https://api.service.example/owner/order/addQSOrder")
                .addParam("sID", order.getSellerID())
                .addParam("goodsID", order.getGoodsId())
                .execute(new ResultCallback<AddOrderInfo>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (callback != null)
                            callback.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        if (callback != null)
                            callback.dismiss();
                    }

                    @Override
                    public AddOrderInfo doInBackground(String json) {
                        return parseResponse(json);
                    }

                    @Override
                    public void onSuccess(AddOrderInfo o) {
                        handleReorderResult(o);
                    }

                    @Override
                    public void onNetFailed() {
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                    }

                    public AddOrderInfo parseResponse(String json) {
                        return JsonResultUtils.parseResult(json, AddOrderInfo.class);
                    }

                    public void handleReorderResult(AddOrderInfo result) {
                        // Same null handling as the stay-pay path: the network-error toast and
                        // nothing else.
                        if (result == null) {
                            onNetFailed();
                            return;
                        }

                        // Only gType "1", "2" and "3" are reported to analytics, each with its own
                        // label. Any other value skips the event but still posts the OrderReorder
                        // event and opens the page.
                        if ("1".equals(result.getgType())) {
                            AnalyticsUtils.createEvent("order_sum", fragment.getContext())
                                    .addParam("m_order_sum", "" + StringUtil2 .formatRatio("" + result.getPayable()))
                                    .addParam("ea_os_type", "文字语音").send();
                        } else if ("2".equals(result.getgType())) {
                            AnalyticsUtils.createEvent("order_sum", fragment.getContext())
                                    .addParam("m_order_sum", "" + StringUtil2 .formatRatio("" + result.getPayable()))
                                    .addParam("ea_os_type", "通话").send();
                        } else if ("3".equals(result.getgType())) {
                            AnalyticsUtils.createEvent("order_sum", fragment.getContext())
                                    .addParam("m_order_sum", "" + StringUtil2 .formatRatio("" + result.getPayable()))
                                    .addParam("ea_os_type", "套餐商品").send();
                        }

                        // OrderEventBus subscribers receive the OrderInfo built from the reply.
                        // The product page then opens with order_source true.
                        OrderInfo info = new OrderInfo(result);
                        OrderEventBus.getInstance().post(new ResultHolder(info, OrderEventBus.OrderEventType.OrderReorder));
                        Intent intent = new Intent(fragment.getContext(), ProductOrderActivity.class);
                        intent.putExtra("product_orderid", result.getOrderID());
                        intent.putExtra("order_source", true);
                        fragment.startActivity(intent);
                    }
                });
    }

    /**
     * Re-creates a course order, sending the old order's goods id as cID.
     */
    private void reorderCurriculum(final OrderInfo order) {
        HttpRequest.create("https://api.service.example/owner/order/addKCOrder")
                .addParam("cID", order.getGoodsId())
                .execute(new ResultCallback<AddOrderInfo>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (callback != null)
                            callback.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        if (callback != null)
                            callback.dismiss();
                    }

                    @Override
                    public AddOrderInfo doInBackground(String json) {
                        return parseResponse(json);
                    }

                    @Override
                    public void onSuccess(AddOrderInfo o) {
                        handleReorderResult(o);
                    }

                    @Override
                    public void onNetFailed() {
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                    }

                    public AddOrderInfo parseResponse(String json) {
                        return JsonResultUtils.parseResult(json, AddOrderInfo.class);
                    }

                    public void handleReorderResult(AddOrderInfo result) {
                        if (result == null) {
                            onNetFailed();
                            return;
                        }

                        AnalyticsUtils.createEvent("order_sum", fragment.getContext())
                                .addParam("m_order_sum", "" + StringUtil2 .formatRatio("" + result.getPayable()))
                                .addParam("ea_os_type", "课程").send();

                        OrderInfo info = new OrderInfo(result);
                        OrderEventBus.getInstance().post(new ResultHolder(info, OrderEventBus.OrderEventType.OrderReorder));
                        // order_source is false here, while the row jumps to the same activity
                        // pass true.
                        fragment.startActivity(new Intent(fragment.getContext(), LessonOrderActivity.class).putExtra("orderID", result.getOrderID()).putExtra("order_source", false));
                    }
                });
    }

    /**
     * Shows the old and new prices, each followed by the settlement type's name. The dialog can't
     * be cancelled by back or an outside touch, so the user must pick a button. Confirming calls
     * reorder directly without checking the price again.
     */
    private void showPriceChangeDialog(final OrderInfo order, String oldPrice, String newPrice) {
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(fragment.getContext());
        View contentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_chat_goods_productprice_change_content, null);
        TextView text = (TextView) contentView.findViewById(R.id.chat_goods_productprice_change_tv);
        text.setText("此服务商品的价格已由" + oldPrice + order.getSettlementTypeName() + "\n变为" + newPrice + order.getSettlementTypeName() + "，是否立即下单？");
        builder.setPositiveButton("立即下单", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each button first reports the click to AopInterceptor and acts only when
                // getStartMarkStatus() returns false. Otherwise the dialog stays open and nothing
                // else happens.
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (!AopInterceptor.getStartMarkStatus()) {
                    dialog.dismiss();
                    reorder(order);
                }
            }
        }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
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
                .setCancelable(false)
                .setCustomView(contentView)
                .show();

    }

    /**
     * Reuses the price-change layout only for its text view. Confirming dismisses the dialog and
     * runs cancelOrder for the order captured when the row was bound.
     */
    private void showCancelDialog(final OrderInfo order) {
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(fragment.getContext());
        View contentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_chat_goods_productprice_change_content, null);
        TextView text = (TextView) contentView.findViewById(R.id.chat_goods_productprice_change_tv);
        text.setText("是否确认取消该订单？");
        builder.setPositiveButton("取消订单", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (!AopInterceptor.getStartMarkStatus()) {
                    dialog.dismiss();
                    cancelOrder(order);
                }
            }
        }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (!AopInterceptor.getStartMarkStatus()) {
                    dialog.dismiss();
                }
            }
        })
                .setPositiveColor(Color.parseColor("#5E6671"))
                .setNegativeColor(Color.parseColor("#5E6671"))
                .setCancelable(false)
                .setCustomView(contentView)
                .show();
    }

    /**
     * Same dialog shape as showCancelDialog. Confirming runs deleteOrder, whose success removes
     * the row from the list.
     */
    private void showDeleteDialog(final OrderInfo order) {
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(fragment.getContext());
        View contentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_chat_goods_productprice_change_content, null);
        TextView text = (TextView) contentView.findViewById(R.id.chat_goods_productprice_change_tv);
        text.setText("是否确认删除该订单？");
        builder.setPositiveButton("删除订单", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (!AopInterceptor.getStartMarkStatus()) {
                    dialog.dismiss();
                    deleteOrder(order);
                }
            }
        }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (!AopInterceptor.getStartMarkStatus()) {
                    dialog.dismiss();
                }
            }
        })
                .setPositiveColor(Color.parseColor("#5E6671"))
                .setNegativeColor(Color.parseColor("#5E6671"))
                .setCancelable(false)
                .setCustomView(contentView)
                .show();
    }

    /**
     * Counts the caller's list directly, so it reflects deleteOrder's removals at once.
     */
    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * A non-static inner class, because resetViews needs the adapter's fragment for Glide. Views
     * are looked up once per holder and reused across binds.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView orderNameView;
        TextView statusView;
        TextView titleView;
        TextView durationView;
        TextView payableView;
        TextView payButton;
        ImageView photoView;
        TextView paymentView;
        ImageView deleteButton;
        ImageView downIcon;
        TextView cancelButton;

        public OrderViewHolder(View itemView) {
            super(itemView);
            orderNameView = (TextView) itemView.findViewById(R.id.tv_order_name);
            statusView = (TextView) itemView.findViewById(R.id.tv_my_order_status);
            titleView = (TextView) itemView.findViewById(R.id.tv_order_title);
            durationView = (TextView) itemView.findViewById(R.id.tv_order_duration);
            payableView = (TextView) itemView.findViewById(R.id.tv_order_payable);
            payButton = (TextView) itemView.findViewById(R.id.tv_to_pay);
            photoView = (ImageView) itemView.findViewById(R.id.iv_order_photo);
            paymentView = (TextView) itemView.findViewById(R.id.tv_order_payment);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_order_delete);
            downIcon = (ImageView) itemView.findViewById(R.id.iv_order_down);
            cancelButton = (TextView) itemView.findViewById(R.id.tv_order_cancel);
        }

        //首先使所有需要显示的View，显示默认值，防止item被重用时本次displayView的值与上次不一致
        public void resetViews() {
            orderNameView.setText("");
            statusView.setText("");
            titleView.setText("");
            durationView.setText("");
            payableView.setText("");
            payButton.setText("");
            paymentView.setText("");
            // Loading resource 0, with both placeholder and error set to the rounded placeholder,
            // replaces any earlier or in-flight load on this view. A recycled row then shows the
            // placeholder instead of the previous order's picture.
            GlideUtils.with(fragment.getContext())
                    .load(0)
                    .placeholder(R.drawable.round_placeholder)
                    .error(R.drawable.round_placeholder)
                    .into(photoView);

            // The down icon is reset the same way, since only the overdue and closed states load a
            // picture into it.
            GlideUtils.with(fragment.getContext())
                    .load(0)
                    .placeholder(R.drawable.round_placeholder)
                    .error(R.drawable.round_placeholder)
                    .into(downIcon);
        }
    }
}
