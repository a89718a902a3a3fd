/*
 * Shows a paged order list for one type, choosing the endpoint from orderUrls by type. It keeps
 * the list in step with other screens through two observables, which are registered in
 * onCreateView and removed in onDestroy. update() forwards EventObservable's count to the host's
 * badge and applies OrderEventBus events (cancel, pay, offline pay, reorder) to the orders list in
 * place, in a way that depends on this fragment's type. onActivityResult turns a payment screen's
 * result into an OrderEventBus post, which this fragment also observes. Loading is gated on both
 * view creation and visibility, and happens automatically only once.
 */
package com.prilavia.academy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.academy.R;
import com.prilavia.academy.activity.MyOrderActivity;
import com.prilavia.academy.adapter.MyOrderAdapter;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.OrderInfo;
import com.prilavia.academy.event.OrderEventBus;
import com.prilavia.academy.event.ResultHolder;
import com.prilavia.academy.model.EventObservable;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.k;
import com.scwang.smartrefresh.layout.d.d;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 我的订单界面
 */

public class MyOrderFragment extends BaseFragment implements Observer {
    /**
     * Indexed by Integer.parseInt(type), so setType must be called with 0 to 3 before the first
     * load.
     */
    public static String[] orderUrls = {
            "http://api.example/owner/order/allOrderList",//所有订单
            "http://api.example/owner/order/needPaymentOrderList",//未支付订单
            "http://api.example/owner/order/finishPaymentOrderList",//完成订单
            "http://api.example/owner/order/cancelPaymentOrderList"//取消订单
    };



    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyOrderAdapter adapter;
    private StatusLayout statusLayout;
    private boolean visible;

    /**
     * Stored as a string because it is compared with equals and used in string switch statements
     * in showOrders and update.
     */
    private String type;//全部-0，待支付-1，成功-2，取消-3
    /**
     * The adapter renders this list directly, so every change to it below is followed by an
     * adapter notify call.
     */
    private ArrayList<OrderInfo> orders = new ArrayList<>();

    /**
     * True from the end of onCreateView until onDestroy.
     */
    private boolean attached = false;//是否完成了视图初始化

    private int page = 1;

    /**
     * Besides gating the first load, this flag blocks the insertions in update for types 1, 2 and
     * 3. A row prepended before the first fetch would be wiped anyway by the page-1 clear in
     * showOrders.
     */
    private boolean firstLoad = true;//是否第一次加载
    /**
     * The wait-pay count is published only once per fragment instance, on the first successful
     * type 0 load; later refreshes do not publish it again.
     */
    private boolean reported = false;//是否已上报计数

    private Handler handler = new Handler();
    /**
     * Filled in parseOrders for type 0 only and read in showOrders.
     */
    private String unreadCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's own root layout parameters are not applied.
        View root = View.inflate(activity, R.layout.fragment_my_order, null);
        initViews(root);
        setListeners();
        initAdapter();
        // Both observers are registered after the views and adapter exist, because update writes
        // to the adapter and the status layout.
        EventObservable.getInstance().addObserver(this);
        OrderEventBus.getInstance().addObserver(this);
        attached = true;//视图初始化完成
        loadIfReady();

        return root;
    }

    public MyOrderFragment setType(int type) {
        // The int is stored as its decimal string, for example 1 becomes "1".
        this.type = String.valueOf(type);
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        attached = false;
        //取消eventbus监听
        OrderEventBus.getInstance().deleteObserver(this);
        EventObservable.getInstance().deleteObserver(this);
    }

    /**
     * Called from both onCreateView and setUserVisibleHint, so whichever of the two happens second
     * calls k(). After that, firstLoad stays false.
     */
    private void loadIfReady() {
        //表示视图已经初始化完毕和可见时加载数据
        if(visible && attached && firstLoad) {
            refreshLayout.k();
            if (firstLoad) {
                firstLoad = false;
            }
        }
    }


    /**
     * This does nothing when the host is not a MyOrderActivity.
     */
    public void notifyTabCount(int unreadCount) {
        if (getActivity() instanceof MyOrderActivity) {
            //更新tab计数
            ((MyOrderActivity) getActivity()).setWaitPayBadge(unreadCount);
        }
    }


    private void setListeners() {
        refreshLayout.a(new d() {
            @Override
            public void b(k refreshlayout) {
                //刷新
                page = 1;
                loadOrders();
            }
            @Override
            public void a(k refreshlayout) {
                //加载更多
                loadOrders();
            }
        });
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                reload();
            }
            @Override
            public void onFailClick() {
                reload();
            }

            // All three status-view clicks share this; it acts only when refreshLayout.l() returns
            // true.
            public void reload() {
                if (refreshLayout.l()) {
                    statusLayout.showContent();
                    refreshLayout.k();
                }
            }

            @Override
            public void onExpandClick() {
                reload();
            }
        });
    }

    /**
     * The adapter is given the fragment itself together with the shared orders list.
     */
    private void initAdapter() {
        adapter = new MyOrderAdapter(this, orders);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visible = isVisibleToUser;
        loadIfReady();
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sends the user ID from app.getUserDetailInfo() and the current page as a string; the URL is
     * chosen by parsing type.
     */
    private void loadOrders(){
        HttpRequest.create(orderUrls[Integer.parseInt(type)])
                .addParam("uID",app.getUserDetailInfo().getUserID())
                .addParam("page",page+"")
                .execute(new ResultCallback<List<OrderInfo>>() {
                    @Override
                    public void onSuccess(List<OrderInfo> payType) {
                        showOrders(payType);
                    }
                    @Override
                    public List<OrderInfo> doInBackground(String json) {
                        return parseOrders(json);
                    }
                    // Runs in doInBackground. For type 0 it takes a count through parseOtherResult
                    // and keeps it only when it is all digits; otherwise it uses "0". For example,
                    // "3" stays "3" and "" becomes "0".
                    public List<OrderInfo> parseOrders(String json) {
                        if (type.equals("0")){
                            String result = JsonResultUtils.parseOtherResult(json, String.class);
                            if (!TextUtils.isEmpty(result)){
                                if (result.matches("[1234567890]+")){
                                    unreadCount = result;
                                }else {
                                    unreadCount = "0";
                                }
                            }else {
                                unreadCount = "0";
                            }
                        }
                        return JsonResultUtils.parseResultList(json, OrderInfo.class);
                    }
                    @Override
                    public void onStop() {
                        super.onStop();
                        // The i() and j() checks are independent, so both g() and h() run if both
                        // return true.
                        if (refreshLayout.i()) {
                            refreshLayout.g();
                        }
                        if (refreshLayout.j()) {
                            refreshLayout.h();
                        }
                    }
                    // Type 0 publishes the parsed count once. Type 1 sets RESULT_OK on the host
                    // activity and clears the count on every success. Types 2 and 3 publish
                    // nothing.
                    public void showOrders(List<OrderInfo> payType) {
                        //发布计数
                        if (type.equals("0")){
                            if (!reported){
                                EventObservable.getInstance()
                                        .setWaitPayCount(Integer.parseInt(unreadCount));
                                reported = true;
                            }
                        }else if (type.equals("1")){
                            //当前待支付清零
                            ((Activity) context).setResult(Activity.RESULT_OK);
                            EventObservable.getInstance().clearWaitPayCount();
                        }
                        // Page 1 means a refresh, so the old rows are cleared before the merge.
                        if (page == 1) {
                            orders.clear();
                        }
                        orders.addAll(payType);
                        if (orders.size() == 0) {
                            statusLayout.showEmpty();
                            adapter.notifyDataSetChanged();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.b(false);
                                    refreshLayout.a(false);
                                }
                            }, 1000);
                        } else {
                            statusLayout.showContent();
                            adapter.notifyDataSetChanged();
                            //没有更多了
                            if (payType.size() == 0) {
                                refreshLayout.a(false);
                            } else {
                                //还有更多
                                refreshLayout.a(true);
                                //请求下一页
                                page++;
                            }
                        }
                    }

                    @Override
                    public void onNetFailed() {
                        // Rows already shown stay, with a toast. The no-network view appears only
                        // when the list is empty.
                        if (orders.size() > 0) {
                            ToastUtil.showNetworkError();
                        } else {
                            statusLayout.showNetworkError();
                            refreshLayout.a(false);
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Mirrors onNetFailed, using the server-error view when no rows are shown.
                        if (orders.size() > 0) {
                            ToastUtil.showServerError();
                        } else {
                            statusLayout.showServerError();
                            refreshLayout.a(false);
                        }
                    }

                });
    }

    private void initViews(View root) {
        refreshLayout = (SmartRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        statusLayout = (StatusLayout) root.findViewById(R.id.statusLayout);
        statusLayout.setExpandView(LayoutInflater.from(activity).inflate(R.layout.layout_order_empty,null));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 1 and a non-null intent is handled. A pay status other
        // than 100 or 101, including the default 0, is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode){
                    case 1://支付
                        if (data != null) {
                            switch (data.getIntExtra("order_pay_status", 0)) {
                                case 100:
                                    //线下支付
                                    OrderEventBus.getInstance().post(new ResultHolder(orders.get(orders.indexOf(new OrderInfo(data.getStringExtra("orderID")))), OrderEventBus.OrderEventType.OrderOffline));
                                    break;
                                case 101:
                                    //线上支付
                                    OrderInfo orderInfo = orders.get(orders.indexOf(new OrderInfo(data.getStringExtra("orderID"))));
                                    // The payment is copied onto the existing row object before
                                    // posting, so the OrderToPay branch of update can read it from
                                    // the holder.
                                    orderInfo.setPayment(data.getStringExtra("order_pay_payment"));
                                    OrderEventBus.getInstance().post(new ResultHolder(orderInfo, OrderEventBus.OrderEventType.OrderToPay));
                                    break;
                            }
                        }
                        break;
                }
                break;
            }
    }



    /**
     * Every EventObservable notification refreshes the badge, whatever its data. The four event
     * checks that follow are separate ifs, and each compares the holder's callback with one event
     * type.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof EventObservable){
            notifyTabCount(((EventObservable) observable).getOrderCount());
        }
        if (data instanceof ResultHolder) {
            ResultHolder holder = (ResultHolder) data;
            // The position is -1 when this list does not contain the order, for example when it
            // has not been loaded or belongs to another type's list.
            int position = orders.indexOf(holder.getData());//订单位置

            // For a cancel, type 0 updates the row in place, type 1 removes it, and type 3
            // prepends it once loaded. Type 2 ignores the event.
            if (holder.getCallback().equals(OrderEventBus.OrderEventType.OrderCancel)) {
                switch (type) {
                    case "0":
                        if (position != -1) {
                            //修改状态为已取消
                            orders.get(position).setStatus("4");
                            adapter.notifyItemChanged(position);
                        }
                        break;
                    case "1":
                        if (position != -1) {
                            //删除
                            orders.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                        break;
                    case "3":
                        if (!firstLoad) {
                            //添加到前面
                            OrderInfo orderInfo = (OrderInfo) holder.getData();
                            orderInfo.setStatus("4");
                            // The prepended object is the holder's own instance, with its status
                            // set here.
                            orders.add(0, orderInfo);
                            adapter.notifyDataSetChanged();
                            statusLayout.showContent();
                        }
                        break;
                }
            }
            // For a payment, type 0 updates the row's status and payment, type 1 removes the row,
            // and type 2 prepends it once loaded. Type 3 ignores the event.
            if (holder.getCallback().equals(OrderEventBus.OrderEventType.OrderToPay)) {
                //进行支付操作
                String payment = ((OrderInfo) holder.getData()).getPayment();
                switch (type) {
                    case "0":
                        if (position != -1) {
                            //修改状态为已支付
                            OrderInfo order = orders.get(position);
                            order.setStatus("5");
                            order.setPayment(payment);
                            adapter.notifyItemChanged(position);
                        }
                        break;
                    case "1":
                        if (position != -1) {
                            //删除
                            orders.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                        break;
                    case "2":
                        if (!firstLoad) {
                            //支付成功
                            //添加到前面
                            OrderInfo orderInfo = (OrderInfo) holder.getData();
                            orderInfo.setStatus("5");
                            orders.add(0, orderInfo);
                            adapter.notifyDataSetChanged();
                            statusLayout.showContent();
                        }
                        break;
                }
            }
            // Offline payment is applied whatever the type, but only when this list already holds
            // the order.
            if (holder.getCallback().equals(OrderEventBus.OrderEventType.OrderOffline)) {
                if (position != -1) {
                    //刷新状态为线下支付
                    orders.get(position).setStatus("9");
                    adapter.notifyDataSetChanged();
                }
            }
            // A reorder applies only to types 0 and 1. Type 0 prepends the order when it is absent
            // and otherwise updates the existing row. Type 1 prepends only when the order is
            // absent and the list has been loaded.
            if (holder.getCallback().equals(OrderEventBus.OrderEventType.OrderReorder)) {
                OrderInfo orderInfo = (OrderInfo) holder.getData();
                switch (type) {
                    case "0":
                        if (position == -1) {
                            //订单原先不存在，重新添加到前面，
                            orders.add(0, orderInfo);
                            adapter.notifyDataSetChanged();
                        } else {
                            //刷新状态为待支付
                            OrderInfo order = orders.get(position);
                            order.setStatus("3");
                            // Swaps the holder's payload for this list's own row, so anything that
                            // reads the holder afterwards sees the updated status.
                            holder.setData(order);
                            adapter.notifyItemChanged(position);
                        }
                        break;
                    case "1":
                        if (position == -1 && !firstLoad) {
                            //添加到前面
                            orders.add(0, orderInfo);
                            adapter.notifyDataSetChanged();
                            statusLayout.showContent();
                        }
                        break;
                }
            }
        }
    }
}
