/*
 * Shows yesterday's income total and a paged list of income rows, fetched from the server one page
 * at a time. The page field drives the flow: a page-1 response clears the list when it succeeds,
 * and each success that leaves rows on screen advances page for the next request. Pull, retry and
 * first-load paths all go through loadIncome. Results are merged into incomeList, which the
 * adapter renders, while statusLayout switches between content, empty and error views depending on
 * whether any rows are held.
 */
package com.prilavia.academy.activity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.ServerMyIncomeAdapter;
import com.prilavia.academy.bean.IncomeInfo;
import com.prilavia.academy.bean.YesterdayProfitInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.k;

import java.util.ArrayList;
import java.util.List;

public class ServerMyYesterdayIncomeActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private EmotionTitleView titleView;
    private ServerMyIncomeAdapter adapter;
    /**
     * Rows currently shown. The list is handed to the adapter at creation, then changed in
     * bindIncome, which calls notifyDataSetChanged after each change.
     */
    private ArrayList<IncomeInfo> incomeList = new ArrayList<>();
    private Paint dividerPaint;
    /**
     * Created while the activity is built on the main thread, so runnables posted to it run on the
     * UI thread.
     */
    private Handler handler = new Handler();
    private StatusLayout statusLayout;

    /**
     * Page number sent with the next request. Setting it back to 1 makes the next successful
     * response replace the list instead of appending to it.
     */
    private int page;
    private TextView incomeYesterdayText;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yesterday_income);
        initViews();
        initListeners();
        initList();
    }

    private void initViews() {
        titleView = findViewById(R.id.titleView);
        incomeYesterdayText = findViewById(R.id.tv_income_yesterday);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        statusLayout = findViewById(R.id.statusLayout);
        statusLayout.setExpandView(LayoutInflater.from(context).inflate(R.layout.layout_not_details, null));
    }

    private void initListeners() {
        refreshLayout.b(false);
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });

        refreshLayout.a(new com.scwang.smartrefresh.layout.d.d() {
            @Override
            public void a(k refreshLayout) {
                // the page number is advanced after each successful load
                loadIncome();
            }

            @Override
            public void b(k refreshLayout) {
                // Resets to the first page so the response replaces every row.
                page = 1;
                loadIncome();
            }
        });

        // Every retry path restarts from page 1, so a successful retry rebuilds the list from
        // scratch.
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onFailClick() {
                page = 1;
                loadIncome();
            }

            @Override
            public void onExpandClick() {
                page = 1;
                loadIncome();
            }

            @Override
            public void onErrorClick() {
                page = 1;
                loadIncome();
            }
        });
    }

    private void initList() {
        dividerPaint = new Paint();
        dividerPaint.setColor(getResources().getColor(R.color.colorDivideLine));
        adapter = new ServerMyIncomeAdapter(context, incomeList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Reserves a 0.5dp strip under each row and a 16dp left inset, then paints the divider
        // into that strip in onDraw.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = AppUtils.dpToPx(context, 0.5f);
                outRect.left = AppUtils.dpToPx(context, 16);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getChildCount();
                // Dividers start 16dp in and run to the parent's right edge. The loop stops one
                // short of childCount, so the last laid-out child gets no line: with 4 children,
                // dividers are drawn under children 0 to 2.
                int left = AppUtils.dpToPx(context, 16);
                int right = parent.getWidth();
                for (int i = 0; i < childCount - 1; i++) {
                    View child = parent.getChildAt(i);
                    int top = child.getBottom();
                    int bottom = top + AppUtils.dpToPx(context, 0.5f);
                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Starts at page 1 so the first response clears and fills the list.
        page = 1;
        loadIncome();
    }

    /**
     * Requests the current page and passes the parsed YesterdayProfitInfo to bindIncome; network
     * and server failures go to onNetFailed and onFailure. page is read when the request is built,
     * so the number sent is the one current at call time.
     */
    public void loadIncome() {
        HttpRequest.create("http://api.example/owner/account/getServiceYesterdayIncome")
                .addParam("page", page)
                .execute(new ResultCallback() {
                    @Override
                    public Object doInBackground(String json) {
                        return parseInfo(json);
                    }

                    public YesterdayProfitInfo parseInfo(String json) {
                        return JsonResultUtils.parseResult(json, YesterdayProfitInfo.class);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // The cast matches what doInBackground returned through parseInfo in this
                        // same callback.
                        YesterdayProfitInfo info = (YesterdayProfitInfo) data;
                        bindIncome(info);
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        if (refreshLayout.j()) {
                            refreshLayout.h();
                        }
                        if (refreshLayout.i()) {
                            refreshLayout.g();
                        }
                    }

                    public void bindIncome(YesterdayProfitInfo info) {
                        // The header total is overwritten by every response, including later
                        // pages.
                        incomeYesterdayText.setText(StringUtil2.formatRatio(info.getYesterdayIncome()));
                        // Only page-1 responses clear the list; later pages append.
                        if (page == 1) incomeList.clear();
                        statusLayout.showContent();
                        List<IncomeInfo> list = info.getList();
                        if (list != null && list.size() != 0) {
                            incomeList.addAll(list);
                        }
                        // Checked after merging, so an empty page appended to existing rows does
                        // not switch to the empty view.
                        if (incomeList.size() == 0) {
                            statusLayout.showEmpty();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.a(false);
                                    refreshLayout.b(false);
                                }
                            }, 1000);
                        } else {
                            // Example: page 1 returns 10 rows, so page becomes 2 and the next load
                            // asks for page 2. This branch also runs when a later page adds
                            // nothing but earlier rows remain.
                            page++;
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // The full-screen no-network view appears only when nothing is listed yet. When
                    // rows are on screen they stay visible and only a toast shows.
                    @Override
                    public void onNetFailed() {
                        if (incomeList.size() == 0) {
                            statusLayout.showNetworkError();
                        } else {
                            ToastUtil.showNetworkError();
                        }
                    }

                    // Same split here: an empty list shows the request-failed view, otherwise the rows
                    // remain and a toast is shown.
                    @Override
                    public void onFailure() {
                        if (incomeList.size() == 0) {
                            statusLayout.showServerError();
                        } else {
                            ToastUtil.showServerError();
                        }
                    }
                });
    }

}
