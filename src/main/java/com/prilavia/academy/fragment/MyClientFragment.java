/*
 * Shows a paged list of service orders for one of three tabs and lets the user open a chat, open
 * the service detail, or delete an entry after confirming. Loading is gated so it starts only once
 * the view is inflated and the fragment is visible, and only the first time; from then on the
 * refresh layout's listener callbacks are the only callers of loadClients in this class. Each
 * response is parsed in doInBackground, where tab 0 also extracts a count, and is then merged into
 * the shared clients list that the adapter renders. The status layout switches between content,
 * empty and error views depending on whether clients is empty after a merge or a failure.
 */
package com.prilavia.academy.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;
import com.prilavia.academy.activity.ChatActivity;
import com.prilavia.academy.activity.MyClientActivity;
import com.prilavia.academy.activity.ServiceDetailActivity;
import com.prilavia.academy.adapter.MyClientAdapter;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.ClientListInfo;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.k;
import com.scwang.smartrefresh.layout.d.d;
import com.bratador.analysis.AopInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的客户界面
 */

public class MyClientFragment extends BaseFragment {
    /**
     * Indexed by tabIndex, so tabIndex must be 0, 1 or 2, or the listener callbacks throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] orderUrls={
            "http://api.example/owner/order/servantToServiceList",//所有订单
            "http://api.example/owner/order/unfinishedServantToServiceList",//正在服务订单
            "http://api.example/owner/order/finishedServantToServiceList"//服务结束订单
    };
    public static final String TAG = MyClientFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;//刷新框架
    private MyClientAdapter adapter;//客户信息适配器
    private List<ClientListInfo> clients = new ArrayList<>();//客户信息列表
    /**
     * This page number is 1-based. The refresh callback resets it to 1, and showClients increments
     * it only when a page arrives with rows. For example, after pages 1 and 2 both return rows,
     * the next load-more requests page 3.
     */
    private int page = 1;//服务器请求页数

    /**
     * This flag is set only at the end of onCreateView, so loadIfReady never touches refreshLayout
     * before initViews has assigned it.
     */
    private boolean loaded = false;//是否已经完成视图初始化
    /**
     * This flag is cleared after the first trigger, so a tab that becomes visible again keeps its
     * list instead of reloading.
     */
    private boolean firstLoad = true;//是否第一次加载
    private boolean visible;//是否可见

    private int tabIndex;//tab索引

    private StatusLayout statusLayout;
    private LoadingDialog.Builder loadingDialog;

    private Handler handler = new Handler();
    /**
     * Written in parseClients for tab 0 only and read back in showClients. It holds either the
     * digits returned by the server or "0".
     */
    private String unreadCount;//tab计数

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_my_client, container, false);
        initViews(root);
        loadingDialog = new LoadingDialog.Builder(getActivity());
        // setUserVisibleHint can arrive before the view exists. Setting loaded first and then
        // calling loadIfReady covers the case where the fragment was already visible.
        loaded = true;
        //视图初始化完毕
        loadIfReady();
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility is recorded before calling loadIfReady, because loadIfReady reads the
        // field rather than the argument.
        visible = isVisibleToUser;
        loadIfReady();
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Called from both onCreateView and setUserVisibleHint, so whichever of the two happens second
     * triggers k(). For example, if the hint true arrives first, loaded is still false and nothing
     * happens; onCreateView then sets loaded and the load starts.
     */
    private void loadIfReady() {
        //如果视图已经初始化完毕且可见，则开始加载数据
        if (visible && loaded && firstLoad) {
            refreshLayout.k();
            if (firstLoad) {
                firstLoad = false;
            }
        }
    }

    /**
     * Returns this so it can be chained when the fragment is created. It must run before the first
     * load, because tabIndex selects the URL.
     */
    public MyClientFragment setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
        return this;
    }

    private void initViews(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        statusLayout = (StatusLayout) root.findViewById(R.id.statusLayout);
        // The view shown for an empty list is inflated without a parent and handed to the status
        // layout.
        statusLayout.setExpandView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_not_client,null));
        adapter = new MyClientAdapter(getActivity(), clients);
        // Each callback receives the row's ClientListInfo and its adapter position; only the
        // client object is used.
        adapter.setOnItemClickListener(new MyClientAdapter.ClientActionListener() {
            @Override
            public void onGoClick(ClientListInfo client, int position) {
                //与用户聊天
                startActivity(new Intent(context, ChatActivity.class).putExtra("chat_other_user_id", client.getUserID()));
            }
            @Override
            public void onItemClick(ClientListInfo client, int position) {
                //查看服务
                startActivity(new Intent(context, ServiceDetailActivity.class)
                        .putExtra("orderID", client.getOrderID()));
            }

            @Override
            public void onDeleteClick(ClientListInfo client, int position) {
                confirmDelete(client);
            }
        });
        // A staggered grid with a span count of 1 lays rows out as a single vertical column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        setListeners();
    }

    /**
     * 确认删除服务
     */
    private void confirmDelete(final ClientListInfo client) {
        DialogBuilder.AlertDialogBuilder builder =new DialogBuilder.AlertDialogBuilder(context);
        builder.setContent("是否确认删除该服务")
                .setPositiveButton("删除服务", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {AopInterceptor.agentOnClickEvent(dialog, which);
                        if (!AopInterceptor.getStartMarkStatus()) {
                        dialog.dismiss();
                        deleteOrder(client);
                    }}
                }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {AopInterceptor.agentOnClickEvent(dialog, which);
                if (!AopInterceptor.getStartMarkStatus()) {
                dialog.dismiss();
            }}
        }).setPositiveColor(Color.parseColor("#5E6671")).setNegativeColor(Color.parseColor("#5E6671")).setCancelable(false).show();
    }

    /**
     * doInBackground turns the JSON into a two-string array {code, msg}, with "-1" wherever a key
     * is missing. For example, {"code":200} gives ["200","-1"], so the row is removed and no toast
     * is shown, while {"code":500,"msg":"x"} keeps the row and shows "x".
     */
    private void deleteOrder(final  ClientListInfo client) {
        HttpRequest.create("http://api.example/owner/order/deletePaymentOrder")
                .addParam("orderID", client.getOrderID())
                .execute(new ResultCallback<String[]>() {
                    @Override
                    public void onSuccess(String[] result) {
                        if (result[0].equals("200")){
                            // The row is found by equals at the time the response arrives, not by
                            // the position the click reported, so earlier removals do not shift
                            // it.
                            int index = clients.indexOf(client);
                            adapter.notifyItemRemoved(index);
                            clients.remove(client);
                        }
                        if (!result[1].equals("-1")){
                            ToastUtil.showToastMessage(result[1]);
                        }
                    }
                    @Override
                    public String[] doInBackground(String json) {
                        JSONObject jsonObject = JSONObject.parseObject(json);
                        String[] results = new String[2];
                        // getInteger plus "" turns the numeric code into its decimal string so it
                        // can be compared with "200".
                        results[0] = jsonObject.containsKey("code") ? jsonObject.getInteger("code") + "" : "-1";
                        results[1] = jsonObject.containsKey("msg") ? jsonObject.getString("msg") : "-1";
                        return results;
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
     * All three status-view clicks share reload, which shows the content view and calls k() only
     * when refreshLayout.l() returns true.
     */
    public void setListeners() {
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                reload();
            }

            @Override
            public void onFailClick() {
                reload();
            }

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


        refreshLayout.a(new d() {
            //刷新客户列表
            @Override
            public void b(k refreshlayout) {
                // Resetting page to 1 makes showClients clear the old rows before merging the new
                // ones.
                page = 1;
                loadClients(orderUrls[tabIndex]);
            }

            //加载更多
            @Override
            public void a(k refreshlayout) {
                // Load-more keeps the current page, which showClients already advanced after the
                // previous non-empty page.
                loadClients(orderUrls[tabIndex]);
            }
        });
    }

    /**
     * 更新tab计数
     */
    private void notifyTabCount(int count) {
        // This does nothing when the host is not a MyClientActivity.
        if (getActivity() instanceof MyClientActivity) {
            ((MyClientActivity) getActivity()).showTab(count);
        }
    }

    /**
     * 加载我的客户
     */
    public void loadClients(String url) {
        // The current value of page is sent as the "page" parameter.
        HttpRequest.create(url)
                .addParam("page", page)
                .execute(new ResultCallback<List<ClientListInfo>>() {
                    @Override
                    public void onSuccess(List<ClientListInfo> clientInfos) {
                        showClients(clientInfos);
                    }
                    @Override
                    public List<ClientListInfo> doInBackground(String json) {
                        return parseClients(json);
                    }
                    @Override
                    public void onStop() {
                        super.onStop();
                            if (refreshLayout.i()) {
                                refreshLayout.g();
                            }
                            if (refreshLayout.j()) {
                                refreshLayout.h();
                            }
                    }
                    // Runs inside doInBackground. For tab 0 it takes a count string from the
                    // response through parseOtherResult: "12" stays "12", while a non-numeric or
                    // empty value becomes "0". The row list is then parsed from the same JSON.
                    public List<ClientListInfo> parseClients(String json) {
                        if (tabIndex==0){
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
                        return JsonResultUtils.parseResultList(json, ClientListInfo.class);
                    }
                    public void showClients(List<ClientListInfo> clientInfos) {
                        //刷新服务计数
                        if (tabIndex==0){
                            notifyTabCount(Integer.parseInt(unreadCount));
                        }else if (tabIndex==1){
                            notifyTabCount(0);
                        }
                        //第一页清空
                        if (page == 1) {
                            clients.clear();
                        }
                        clients.addAll(clientInfos);
                        // Nothing is shown even after merging, so the empty view appears.
                        // After 1000 ms both b(false) and a(false) are called.
                        if (clients.size() == 0) {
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
                            if (clientInfos.size() == 0) {
                                refreshLayout.a(false);
                            } else {
                                //还有更多
                                page++;
                                refreshLayout.a(true);
                            }
                        }
                    }

                    @Override
                    public void onNetFailed() {
                        // Rows already shown are kept and a toast is shown instead. The no-network
                        // view appears only when the list is empty.
                        if (clients.size() > 0) {
                            ToastUtil.showNetworkError();
                        } else {
                            statusLayout.showNetworkError();
                            refreshLayout.a(false);
                        }
                    }
                    @Override
                    public void onFailure() {
                        // Same rule as onNetFailed: existing rows stay, and the request-failed view replaces
                        // them only when there are none.
                        if (clients.size() > 0) {
                            ToastUtil.showServerError();
                        } else {
                            // Uses the server-error view rather than the network-error view, with
                            // the same empty-list rule.
                            statusLayout.showServerError();
                            refreshLayout.a(false);
                        }
                    }
                });
    }
}
