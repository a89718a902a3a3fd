/*
 * Shows the current user's purse records as a paged list with dividers, pull-to-refresh and
 * load-more. All loading goes through loadRecords, which sends the shared pageIndex. A refresh
 * resets that index to 1 so the next success replaces the list, while load-more and the status
 * layout's retry buttons fetch whatever page comes next. The records list is given to the adapter
 * once, then changed in place and followed by notifyDataSetChanged. Errors take over the whole
 * screen through the status layout only while no records are held; otherwise a toast appears and
 * the loaded rows stay visible.
 */
package com.prilavia.academy.activity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.PurseDetailAdapter;
import com.prilavia.academy.bean.PurseDetailInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.d.a;

import java.util.ArrayList;
import java.util.List;

public class ConsumingRecordsActivity extends BaseActivity {
    private EmotionTitleView titleView;
    private RecyclerView recordsRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private PurseDetailAdapter recordsAdapter;
    private StatusLayout statusLayout;
    private LoadingDialog.Builder loadingBuilder;
    /**
     * One-based page number sent to the server. It advances only after a successful load leaves
     * the list non-empty, so it names the next page to fetch.
     */
    private int pageIndex = 1;
    private Paint dividerPaint;
    /**
     * The same instance is passed to the adapter in initRecyclerView, and onSuccess updates it in
     * place.
     */
    private ArrayList<PurseDetailInfo> records = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consuming_records);
        StatusBarUtil.setStatusBarDarkMode(this, 0xFFFFFFFF);
        findViews();
        bindListeners();
        // initRecyclerView also starts the first load, so it runs after findViews and
        // bindListeners have set up the views and listeners it relies on.
        initRecyclerView();
    }

    private void bindListeners() {
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        //refreshListener
        refreshLayout.a(new com.scwang.smartrefresh.layout.d.c() {
            @Override
            public void b(com.scwang.smartrefresh.layout.a.k refreshlayout) {
                // Resetting before loading makes onSuccess clear the old rows, so the refreshed
                // first page replaces the list instead of being appended.
                pageIndex = 1;
                loadRecords();//刷新
            }
        });

        refreshLayout.a(new a() {
            @Override
            public void a(com.scwang.smartrefresh.layout.a.k refreshlayout) {
                // Uses pageIndex as the last success left it, for example 3 after pages 1 and 2
                // loaded.
                loadRecords();//加载更多
            }
        });

        //status layout listener
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            // Each retry reloads the page that pageIndex currently names, so after a failed first
            // load it tries page 1 again.
            @Override
            public void onErrorClick() {
                loadRecords();
            }

            @Override
            public void onFailClick() {
                loadRecords();
            }

            @Override
            public void onExpandClick() {
                loadRecords();
            }
        });
    }

    private void findViews() {
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        recordsRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        statusLayout = (StatusLayout) findViewById(R.id.statusLayout);
        View expandView = LayoutInflater.from(context).inflate(R.layout.layout_not_details, null);
        statusLayout.setExpandView(expandView);
    }

    /**
     * init recycler view
     */

    private void initRecyclerView() {
        // The paint must exist before the decoration's onDraw runs, which reads it for every
        // divider.
        dividerPaint = new Paint();
        dividerPaint.setColor(getResources().getColor(R.color.colorDivideLine));

        loadingBuilder = new LoadingDialog.Builder(this);
        recordsAdapter = new PurseDetailAdapter(this,records);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordsRecyclerView.setLayoutManager(layoutManager);
        recordsRecyclerView.setAdapter(recordsAdapter);
        //add item decoration
        recordsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves 0.5dp below each item, the space onDraw fills with the divider.
                outRect.bottom = AppUtils.dpToPx(context,0.5f);
                outRect.left = AppUtils.dpToPx(context,0f);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getChildCount();
                final int left = AppUtils.dpToPx(context,16);
                final int right = parent.getWidth();
                for (int i = 0; i < childCount; i++) {
                    // The loop stops at the last attached child, so n visible children get n-1
                    // dividers; for example, 6 rows on screen get 5 lines. Each line runs from
                    // 16dp to the right edge at the child's bottom and is 0.5dp tall.
                    if (i == childCount - 1){ //最后一项下面不画分割线
                        return;
                    }
                    View childView = parent.getChildAt(i);
                    final int top = childView.getBottom();
                    final int bottom = top + AppUtils.dpToPx(context,0.5f);
                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
            }
        });
        loadRecords();
    }

    private void loadRecords() {
        // The user id comes from the app's stored user details, and the page is sent as a string.
        HttpRequest.create("http://api.example/owner/account/getUserPurseDetail")
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .addParam("page","" + pageIndex)
                .execute(new ResultCallback<List<PurseDetailInfo>>() {

                    @Override
                    public void onNetFailed() {
                        // With no rows, the full-screen error offers the retry buttons wired in
                        // bindListeners; with rows, a toast keeps the list in place.
                        if (records.size() == 0) {
                            statusLayout.showNetworkError();
                        } else {
                            ToastUtil.showNetworkError();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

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

                    @Override
                    public List<PurseDetailInfo> doInBackground(String json) {
                        // This local records shadows the field, so parsing never touches the
                        // displayed list; the parsed list is passed on to onSuccess.
                        List<PurseDetailInfo> records = JsonResultUtils.parseResultList(json, PurseDetailInfo.class);
                        return records;
                    }

                    @Override
                    public void onFailure() {
                        if (records.size() == 0) {
                            statusLayout.showServerError();
                        } else {
                            ToastUtil.showServerError();
                        }
                    }

                    @Override
                    public void onSuccess(List<PurseDetailInfo> recordList) {
                        // 刷新加载, 先清空数据
                        if (pageIndex == 1) {
                            // Worked example: page 1 returns 10 rows, so the list holds 10 and
                            // pageIndex becomes 2. A load-more then returns 10 more, so the list
                            // holds 20 and pageIndex becomes 3.
                            records.clear();
                        }
                        // A null result adds nothing but still goes through the empty/content
                        // check below.
                        if (recordList != null) {
                            records.addAll(recordList);
                        }
                        // An empty list shows the empty state and leaves pageIndex unchanged, so
                        // the next load asks for the same page again.
                        if (records.size() == 0) {
                            // 没有数据
                            statusLayout.showEmpty();
                            recordsAdapter.notifyDataSetChanged();
                        } else {
                            pageIndex++;
                            statusLayout.showContent();
                            recordsAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
