/*
 * Shows a single-column list of VIP surplus entries fetched from one server endpoint. onCreate
 * inflates the layout, wires the views and adapter, shows the content state, then calls the
 * refresh layout; the list is loaded by loadVipList, which the refresh listener calls. The request
 * callback parses the JSON into a TalkVipSurplusInfo, hands it to the adapter on success, and
 * switches the StatusLayout to an error view on network or server failure. Tapping an entry opens
 * VipProductOrderActivity for that order id.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.TalkVipSurplusRecyclerAdapter;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.TalkVipSurplusInfo;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.StatusLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.k;
import com.scwang.smartrefresh.layout.d.d;

/**
 * vip余量明细页面
 */
public class TalkVipSurplusWhenlongActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private StatusLayout statusLayout;
    private EmotionTitleView titleView;

    /**
     * Holds the surplus data for the list; showSurplusInfo replaces its data and redraws it after
     * every successful load.
     */
    private TalkVipSurplusRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view shown here is only what appears before the request ends.
        setContentView(R.layout.activity_talk_vip_surplus_whenlong);
        // Must run before the next two lines, which use the fields it assigns and would otherwise
        // hit null references.
        initViews();
        statusLayout.showContent();
        smartRefreshLayout.k();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerview);
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        statusLayout = findViewById(R.id.statusLayout);
        titleView = findViewById(R.id.talk_vip_surplus_whenlong_title_etv);

        titleView.setOnLeftClickListener(new EmotionTitleView.LeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        adapter = new TalkVipSurplusRecyclerAdapter(this);
        adapter.setOnItemClickListener(new TalkVipSurplusRecyclerAdapter.OrderClickListener() {
            @Override
            public void onClick(String orderid) {
                // Passes the tapped entry's order id and order_source=true, with request code 1,
                // so the order page's result returns to this activity under that code.
                startActivityForResult(new Intent(context, VipProductOrderActivity.class).putExtra("product_orderid", orderid).putExtra("order_source", true), 1);
            }
        });
        // A staggered grid with a span count of 1 in vertical orientation lays the items out as a
        // plain one-column list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        smartRefreshLayout.a(false);
        // Only the listener's second callback loads data, and it reloads the whole list; the first
        // callback is left empty.
        smartRefreshLayout.a(new d() {
            @Override
            public void a(k refreshLayout) {
            }

            @Override
            public void b(k refreshLayout) {
                loadVipList();
            }
        });
    }

    // 加载余量列表
    private void loadVipList() {
        // The request carries no parameters, so each load fetches the full list in one call with
        // no paging.
        HttpRequest.create("https://api.server.example/owner/order/getVipFreeListAll").execute(new ResultCallback() {
            @Override
            public Object doInBackground(String result) {
                // onSuccess casts its data to TalkVipSurplusInfo, so whatever this returns must
                // stay of that type.
                return parseResponse(result);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onStop() {
                super.onStop();
                // The two checks are independent, so both calls can run in the same onStop.
                if (smartRefreshLayout.m()) {
                    smartRefreshLayout.h();
                }
                if (smartRefreshLayout.i()) {
                    smartRefreshLayout.g();
                }
            }

            @Override
            public void onNetFailed() {
                // Replaces the list area with the network-error view; the list keeps whatever data
                // the adapter already holds.
                statusLayout.showNetworkError();
            }

            @Override
            public void onSuccess(Object data) {
                showSurplusInfo((TalkVipSurplusInfo) data);
            }

            @Override
            public void onFailure() {
                // Every failure shows the request-failed view.
                statusLayout.showServerError();
            }

            public TalkVipSurplusInfo parseResponse(String result) {
                return JsonResultUtils.parseResult(result, TalkVipSurplusInfo.class);
            }

            // Switches back to content first, so an error view left by an earlier failed load does
            // not hide the new data, then redraws the whole list because the entire data set is
            // replaced.
            public void showSurplusInfo(TalkVipSurplusInfo result) {
                statusLayout.showContent();
                adapter.setSurplusInfo(result);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
