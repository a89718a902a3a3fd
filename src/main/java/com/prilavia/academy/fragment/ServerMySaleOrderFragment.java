/*
 * Shows one tab of a service order list, picked by an order type from 0 to 3 that selects the
 * address in orderListUrls. The first load runs once, and only after the view exists and the page
 * is visible; after that, the refresh layout callbacks either reload page 1 or fetch the next page
 * through loadOrders. Each response is parsed into OrderInfo objects, adjusted by fixOrderStatuses
 * and added to the orders list that the adapter shares, and the order count is passed to the host
 * activity's tab. Adapter callbacks open a chat or an order detail screen, or ask the user to
 * confirm a delete, which posts to the server and removes the row when the response code is 200.
 */
package com.prilavia.academy.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;
import com.prilavia.academy.activity.ChatActivity;
import com.prilavia.academy.activity.ProductOrderActivity;
import com.prilavia.academy.activity.ServerMySaleOrdersActivity;
import com.prilavia.academy.activity.VipProductOrderActivity;
import com.prilavia.academy.adapter.ServerMySaleOrderAdapter;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.OrderInfo;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.k;
import com.scwang.smartrefresh.layout.d.d;
import com.bratador.analysis.AopInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 *用途：我的预约订单页面
 */

public class ServerMySaleOrderFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private StatusLayout statusLayout;

    private ServerMySaleOrderAdapter adapter;
    /**
     * Next page number to request. The pull-down callback resets it to 1, and it only advances
     * after a non-empty page arrives, so an empty page is requested again on the next load-more.
     */
    private int page = 1;

    /**
     * Indexed by Integer.parseInt(orderType), so setOrderType must be given 0 to 3 before the
     * first load. The index order matches the type codes listed at setOrderType.
     */
    public static final String[] orderListUrls = {
            "http://qgapps.example/owner/order/allServiceOrderList", "http://qgapps.example/owner/order/needPaymentServiceOrderList",
            "http://qgapps.example/owner/order/finishPaymentServiceOrderList",

            "http://qgapps.example/owner/order/cancelPaymentServiceOrderList"};
    private String orderType;
    /**
     * initRecyclerView hands this same list instance to the adapter, so it is changed in place and
     * followed by notify calls rather than replaced.
     */
    private ArrayList<OrderInfo> orders = new ArrayList<>();

    //判断ViewPager选中的Fragment
    private boolean userVisible;//当前对用户可见

    /**
     * Digit-only string taken from the response's extra result field, set for type 0 only.
     * handleOrders parses it with Integer.parseInt, so it falls back to "0" whenever the field is
     * empty or not numeric.
     */
    private String orderCount;//订单列表的个数记录

    /**
     * 自动刷新
     * 1.没有创建好视图 不能刷新网络数据
     * 2.对用户不可见 不能刷新
     * 3.已经加载过数据,以后不能刷新，交给下拉
     */
    private boolean viewCreated = false;
    /**
     * autoRefreshIfVisible clears this after the first automatic load, so later visibility changes
     * leave refreshing to the user.
     */
    private boolean needsInitialLoad = true;

    private Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(activity, R.layout.fragment_my_order, null);
        initViews(view);
        initRecyclerView();
        // Must come after initRecyclerView, because it registers a listener on the adapter created
        // there.
        bindListeners();
        // Set before the call below so that a page already marked visible loads at once. If
        // visibility arrives later, setUserVisibleHint performs the load instead.
        viewCreated = true;
        //第一次启动加载数据
        autoRefreshIfVisible();
        return view;
    }

    /**
     * 用于区分不同的订单页面
     * @param orderType ：
     *                  0:全部
     *                  1:待支付
     *                  2:已预约
     *                  3:已取消
     * 通过code 去显示不同的页面
     */
    public ServerMySaleOrderFragment setOrderType(int orderType) {
        // Stored as a string because the callbacks compare it with "0" and "1", and loadOrders
        // parses it back into the URL index.
        this.orderType = orderType + "";
        return this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // ViewPager调用   当前Fragment对用户可见
        this.userVisible = isVisibleToUser;
        // Can run before onCreateView. viewCreated is still false then, so refreshLayout, which is
        // not yet assigned, is not touched.
        autoRefreshIfVisible();
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 刷新网络数据
     * 1.此页面对用户可见
     * 2.视图创建完成后
     * 3.第一次刷新之后，不能被调用
     */
    private void autoRefreshIfVisible() {
        // All three flags must hold. Because needsInitialLoad is cleared right after, whichever of
        // onCreateView or setUserVisibleHint satisfies the condition first triggers the single
        // automatic load.
        if (userVisible && viewCreated && needsInitialLoad) {
            refreshLayout.k();
            if (needsInitialLoad) {
                needsInitialLoad = false;
            }
        }
    }

    private void bindListeners() {
        //列表的点击事件
        adapter.setOnItemClickListener(new ServerMySaleOrderAdapter.OnOrderActionListener() {
            /**
             * 弹出一个问答框去，通过删除框的状态去判断是否删除该订单
             * @param order:需要删除的订单
             */
            @Override
            public void onOrderDelete(OrderInfo order) {
                showDeleteDialog(order);
            }

            @Override
            public void onPayClick(OrderInfo order) {
                // Despite the callback name, this opens a chat with the order's user, passing
                // getUserID as chat_other_user_id.
                ServerMySaleOrderFragment.this.startActivity(new Intent(context, ChatActivity.class)
                        .putExtra("chat_other_user_id", order.getUserID()));
            }

            /**
             * 服务建议咨询
             * @param order：订单信息
             */
            @Override
            public void onItemClick(OrderInfo order) {
                Intent intent =new Intent(context,ProductOrderActivity.class).putExtra("product_orderid", order.getOrderID());
                // Both detail screens receive order_source set to true. onRefundClick below opens
                // the VIP detail screen with the same extras.
                intent.putExtra("order_source", true);
                startActivity(intent);
            }
            /**
             * vip订单跳转
             * @param order：订单信息
             */
            @Override
            public void onRefundClick(OrderInfo order) {
                Intent intent =new Intent(context,VipProductOrderActivity.class).putExtra("product_orderid", order.getOrderID());
                intent.putExtra("order_source", true);
                startActivity(intent);
            }
        });

        // 上拉加载,下拉刷新
        refreshLayout.a(new d() {
            @Override
            public void a(k refreshLayout) {
                // Loads the current page and appends to the list. handleOrders advances page, not
                // this callback.
                loadOrders();
            }

            @Override
            public void b(k refreshLayout) {
                // Resetting to page 1 makes handleOrders clear the list before adding the fresh
                // results.
                page = 1;
                loadOrders();
            }
        });

        // 无网络的点击刷新
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                retryLoad();
            }

            @Override
            public void onFailClick() {
                retryLoad();
            }

            @Override
            public void onExpandClick() {
                retryLoad();
            }

            private void retryLoad() {
                // Retries only when refreshLayout.l() returns true. It then hides the error view
                // and makes the same refreshLayout.k() call used for the first automatic load.
                if (refreshLayout.l()) {
                    statusLayout.showContent();
                    refreshLayout.k();
                }
            }
        });
    }

    private void initRecyclerView() {
        adapter = new ServerMySaleOrderAdapter(getContext(), orders);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    private void updateParentTab(int count) {
        // The count reaches the host only when it is a ServerMySaleOrdersActivity. In any other
        // host the call does nothing.
        if (getActivity() instanceof ServerMySaleOrdersActivity) {
            ((ServerMySaleOrdersActivity) getActivity()).setWaitPayCount(count);
        }
    }

    /**
     * 加载当前页的订单列表
     */
    private void loadOrders() {
        HttpRequest.create(orderListUrls[Integer.parseInt(orderType)])
                .addParam("uID", app.getUserDetailInfo().getUserID())
                .addParam("page", page + "")
                .execute(new ResultCallback<List<OrderInfo>>() {
                    @Override
                    public void onSuccess(List<OrderInfo> orders) {
                        handleOrders(orders);
                    }

                    @Override
                    public List<OrderInfo> doInBackground(String json) {
                        return parseOrders(json);
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        //判断是刷新还是加载
                        if (refreshLayout.i()) {
                            refreshLayout.g();
                        }
                        if (refreshLayout.j()) {
                            refreshLayout.h();
                        }
                    }

                    private List<OrderInfo> parseOrders(String json) {
                        if (orderType.equals("0")) {
                            // Only the all-orders tab reads this extra result. For example, "12"
                            // gives orderCount "12", while "" or "12a" give "0", so the later
                            // Integer.parseInt sees digits.
                            String result = JsonResultUtils.parseOtherResult(json, String.class);
                            if (!TextUtils.isEmpty(result)) {
                                if (result.matches("[1234567890]+")) {
                                    orderCount = result;
                                } else {
                                    orderCount = "0";
                                }
                            } else {
                                orderCount = "0";
                            }
                        }
                        return JsonResultUtils.parseResultList(json, OrderInfo.class);
                    }

                    //判断当前是刷新还是加载，
                    void handleOrders(List<OrderInfo> orders) {
                        // Tab 0 reports the parsed count and tab 1 reports 0 to the host. Tabs 2
                        // and 3 leave the count unchanged.
                        if (orderType.equals("0")) {
                            updateParentTab(Integer.parseInt(orderCount));
                        } else if (orderType.equals("1")) {
                            updateParentTab(0);
                        }

                        // A first-page result replaces the list, and any later page is appended.
                        if (page == 1) {
                            ServerMySaleOrderFragment.this.orders.clear();
                        }

                        fixOrderStatuses(orders);
                        ServerMySaleOrderFragment.this.orders.addAll(orders);
                        //判断是不是为0
                        if (ServerMySaleOrderFragment.this.orders.size() == 0) {
                            // 添加暂无消息空布局
                            statusLayout.showEmpty();
                            adapter.notifyDataSetChanged();
                            // If no rows remain at all, both calls receive false after a
                            // one-second delay posted on the fragment's handler.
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
                            // Here orders is the new batch, not the field. An empty batch passes
                            // false and keeps page; a non-empty one passes true and advances page.
                            // For example, page 1 with 10 orders shows 10 rows and sets page to 2.
                            if (orders.size() == 0) {
                                refreshLayout.a(false);
                            } else {
                                page++;
                                refreshLayout.a(true);
                            }
                        }

                    }

                    @Override
                    public void onNetFailed() {
                        // With rows already shown, a toast appears and the rows stay visible. With
                        // none, the full network error view appears, and its click listeners retry
                        // the load.
                        if (ServerMySaleOrderFragment.this.orders.size() > 0) {
                            ToastUtil.showNetworkError();
                        } else {
                            //无网络的页面
                            statusLayout.showNetworkError();
                            refreshLayout.a(false);
                        }

                    }

                    @Override
                    public void onFailure() {
                        // Same split as onNetFailed, but with the server error view.
                        if (ServerMySaleOrderFragment.this.orders.size() > 0) {
                            ToastUtil.showServerError();
                        } else {
                            //服务器异常页面
                            statusLayout.showServerError();
                            refreshLayout.a(false);
                        }
                    }
                });
    }

    private void fixOrderStatuses(List<OrderInfo> orders) {
        for (int i = 0; i < orders.size(); i++) {
            // Orders whose goods status is non-empty and not "1" have a status of "1", "3" or "4"
            // rewritten to "9". For example, goods status "2" with status "3" becomes "9", while
            // status "2" is kept.
            if (!TextUtils.isEmpty(orders.get(i).getGoodsStatus()) && !"1".equals(orders.get(i).getGoodsStatus())) {
                switch (orders.get(i).getStatus()) {
                    case "1":
                    case "3":
                    case "4":
                        orders.get(i).setStatus("9");
                        break;
                }
            }
        }
    }

    private void showDeleteDialog(final OrderInfo order) {
        // The dialog is not cancelable, so only its two buttons close it. The custom content
        // layout carries the question text.
        DialogBuilder.AlertDialogBuilder alertDialog = new DialogBuilder.AlertDialogBuilder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_chat_goods_productprice_change_content, null);
        TextView textView = (TextView) view.findViewById(R.id.chat_goods_productprice_change_tv);
        textView.setText("是否确认删除该订单？");
        alertDialog.setPositiveButton("删除订单", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                // The dismiss and the delete run only when AopInterceptor.getStartMarkStatus()
                // returns false, after the click has been passed to agentOnClickEvent.
                if(!AopInterceptor.getStartMarkStatus()) {
                    dialog.dismiss();
                    deleteOrder(order);
                }
            }
        }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AopInterceptor.agentOnClickEvent(dialog, which);
                if(!AopInterceptor.getStartMarkStatus()) {
                    dialog.dismiss();
                }
            }
        }).setPositiveColor(Color.parseColor("#5E6671"))
                .setNegativeColor(Color.parseColor("#5E6671"))
                .setCancelable(false)//点击空白处不回退
                .setCustomView(view)
                .show();
    }

    private void deleteOrder(final OrderInfo order) {
        HttpRequest.create("http://qgapps.example/owner/order/deletePaymentOrder")
                .addParam("orderID", order.getOrderID())
                .execute(new ResultCallback<String[]>() {
                    @Override
                    public String[] doInBackground(final String json) {
                        return parseResult(json);
                    }

                    private String[] parseResult(String json) {
                        JSONObject jsonObject = JSONObject.parseObject(json);
                        String[] result = new String[2];
                        // Missing keys become "-1". For example, {"code":200,"msg":"ok"} yields
                        // ["200","ok"], while a body without code gets "-1" as its first entry,
                        // which onSuccess treats as not deleted.
                        result[0] = jsonObject.containsKey("code") ? (jsonObject.getInteger("code") + "") : "-1";
                        result[1] = jsonObject.containsKey("msg") ? jsonObject.getString("msg") : "-1";
                        return result;
                    }

                    @Override
                    public void onSuccess(String[] result) {
                        if (result[0].equals("200")) {
                            // The index is taken before removal, so the adapter is told the row's
                            // current position.
                            adapter.notifyItemRemoved(orders.indexOf(order));
                            orders.remove(order);
                        }
                        // The server message is shown whatever the code, unless it is missing. A
                        // message that is literally "-1" is also not shown.
                        if (!result[1].equals("-1")) {
                            ToastUtil.showToastMessage(result[1]);
                        }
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

    private void initViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        statusLayout = (StatusLayout) view.findViewById(R.id.statusLayout);
        // Supplies the empty-orders layout as the status layout's expand view.
        statusLayout.setExpandView(LayoutInflater.from(activity).inflate(R.layout.layout_order_empty, null));
    }
}
