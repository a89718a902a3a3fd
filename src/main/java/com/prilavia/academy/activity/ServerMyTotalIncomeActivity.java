/*
 * Shows a cumulative income total and a paged list of income rows, optionally limited to the last
 * 7 or 30 days through a collapsible selector. loadData sends pageNo and, for a non-zero
 * timeRange, a start and end date. Its callback updates the total, clears or extends incomeList,
 * advances pageNo and switches statusLayout between content, empty and error views. Tab clicks and
 * the refresh layout's b callback reset pageNo to 1 before loading, and replies requested under a
 * different timeRange are dropped. The first request comes from onResume, which runs after
 * onCreate has created the adapter.
 */
package com.prilavia.academy.activity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.ServerMyIncomeAdapter;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.CumulativeProfitInfo;
import com.prilavia.academy.bean.IncomeInfo;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.StatusLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.k;
import com.scwang.smartrefresh.layout.d.d;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ServerMyTotalIncomeActivity extends BaseActivity implements View.OnClickListener {
  private EmotionTitleView titleView;
  private RecyclerView recyclerView;
  private SmartRefreshLayout refreshLayout;
  private LinearLayout selectedLayout;
  private ImageView arrowIcon;
  private LinearLayout expandLayout;
  private TextView totalText;// 收入总额
  private TextView allTab;// 收入全部
  private TextView weekTab;// 最近一周
  private TextView monthTab;// 最近一个月
  private TextView selectedText;//选中类型的文字显示
  private Paint dividerPaint;
  private ServerMyIncomeAdapter adapter;
  /**
   * Rows shown so far; cleared only on a page-1 reply, and its size decides between full-screen
   * errors and toasts in the failure callbacks.
   */
  private ArrayList<IncomeInfo> incomeList = new ArrayList<>();
  /**
   * Next page to request; advanced only when a reply carries rows.
   */
  private int pageNo = 1;

  /**
   * 时间范围
   */
  private long timeRange = 0L;
  /**
   * DAY_MILLIS is 24*60*60 = 86,400 as int, then times 1000l as long = 86,400,000, so WEEK_MILLIS
   * is 604,800,000 and MONTH_MILLIS is 2,592,000,000, which only fits because the products are
   * long. timeRange holds 0 or one of these spans, and 0 sends no dates.
   */
  private long DAY_MILLIS = 24 * 60 * 60 * 1000l, WEEK_MILLIS = DAY_MILLIS * 7;
  private long MONTH_MILLIS  = DAY_MILLIS * 30;
  /**
   * Dates go out at day granularity in the device's default time zone.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

  private Handler handler = new Handler();
  private StatusLayout statusLayout;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_total_income);
    initViews();
    initListeners();
    initRecyclerView();
  }

  @Override
  protected void onResume() {
    super.onResume();
    loadData();
  }

  private void initViews() {
    titleView = (EmotionTitleView) findViewById(R.id.titleView);
    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
    selectedLayout = (LinearLayout) findViewById(R.id.ll_selected);
    arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
    expandLayout = (LinearLayout) findViewById(R.id.ll_expand);
    totalText = (TextView) findViewById(R.id.tv_income_total);
    weekTab = (TextView) findViewById(R.id.tv_week);
    monthTab = (TextView) findViewById(R.id.tv_month);
    allTab = (TextView) findViewById(R.id.tv_all);
    selectedText = (TextView) findViewById(R.id.tv_selected);
    statusLayout = (StatusLayout) findViewById(R.id.statusLayout);
    View emptyView = LayoutInflater.from(context).inflate(R.layout.layout_not_details, null);
    statusLayout.setExpandView(emptyView);
  }

  public void loadData() {
    HttpRequest request = HttpRequest.create("http://api.example/owner/account/getServiceAllIncome").addParam("page", pageNo);
    // For the week tab, end is now formatted as yyyy-MM-dd and start is now minus 604,800,000 ms
    // in the same format, seven calendar days earlier.
    if(timeRange != 0l){
      long now = System.currentTimeMillis();
      String endTime = dateFormat.format(now);
      String startTime = dateFormat.format(now - timeRange);
      request.addParam("endTime", endTime);
      request.addParam("startTime", startTime);
    }
    // Captured so onSuccess can drop a reply for a range the user has since left, such as an
    // all-time request answered after the week tab was chosen.
    final long requestRange = timeRange;
    request.execute(new ResultCallback<CumulativeProfitInfo>() {

      @Override
      public void onSuccess(CumulativeProfitInfo cumulativeProfitInfo) {
        if (requestRange != timeRange) {
          return;
        }
        // A page-1 reply empties the list and calls a(true) on the refresh layout before any rows
        // are added.
        if (pageNo == 1) {
          incomeList.clear();
          refreshLayout.a(true);
        }
        statusLayout.showContent();
        // The total is updated from every accepted non-null reply, not only page 1.
        if (cumulativeProfitInfo != null) {
          totalText.setText(StringUtil2.formatRatio(cumulativeProfitInfo.getAllIncome()));
        }
        if(cumulativeProfitInfo != null && cumulativeProfitInfo.getList() != null
            && cumulativeProfitInfo.getList().size() != 0){
          incomeList.addAll(cumulativeProfitInfo.getList());
        }
        // There are three outcomes. With nothing at all to show, the empty view appears. If this
        // reply carried rows, pageNo advances. If rows are already shown but none came back,
        // pageNo stays and only a(false) runs 1000 ms later: with 20 rows shown and page 3 empty,
        // pageNo stays at 3.
        if(incomeList.size() == 0){
          statusLayout.showEmpty();
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              refreshLayout.b(false);
              refreshLayout.a(false);
            }
          }, 1000);
        }else if(cumulativeProfitInfo != null && cumulativeProfitInfo.getList() != null && cumulativeProfitInfo.getList().size() != 0){
          pageNo++;
        }else{
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              refreshLayout.a(false);
            }
          }, 1000);
        }
        adapter.notifyDataSetChanged();
      }

      @Override
      public void onStop() {
        super.onStop();
        if(refreshLayout.j()){
          refreshLayout.h();
        }
        if(refreshLayout.i()){
          refreshLayout.g();
        }
      }

      @Override
      public void onStart() {
        super.onStart();
      }

      @Override
      public void onFailure() {
        // With rows already on screen a failure only toasts, so the list stays visible; an empty
        // list gets the full-screen error instead.
        if(incomeList.size() == 0){
          statusLayout.showServerError();
        }else {
          ToastUtil.showServerError();
        }
      }

      @Override
      public void onNetFailed() {
        if(incomeList.size() == 0){
          statusLayout.showNetworkError();
        }else {
          ToastUtil.showNetworkError();
        }
      }

      @Override
      public CumulativeProfitInfo doInBackground(String s) {
        // Parses the raw response text into one CumulativeProfitInfo with JsonResultUtils; a null
        // result is covered by the null checks in onSuccess.
        CumulativeProfitInfo cumulativeProfitInfo = JsonResultUtils.parseResult(s,CumulativeProfitInfo.class);
        return cumulativeProfitInfo;
      }
    });
  }

  private void initRecyclerView() {
    dividerPaint = new Paint();
    dividerPaint.setColor(getResources().getColor(R.color.colorDivideLine));
    adapter = new ServerMyIncomeAdapter(context, incomeList);
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = AppUtils.dpToPx(context, 0.5f);
        outRect.left = AppUtils.dpToPx(context, 0f);
      }

      @Override
      public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = AppUtils.dpToPx(context, 16);
        int right = parent.getWidth();
        int bottom;
        for (int i = 0; i < childCount - 1; i++) {
          View child = parent.getChildAt(i);
          bottom = child.getBottom();
          c.drawRect(left, bottom, right, bottom + AppUtils.dpToPx(context, 0.5f), dividerPaint);
        }
      }
    });
    recyclerView.setAdapter(adapter);
  }

  private void initListeners() {
    selectedLayout.setOnClickListener(this);
    allTab.setOnClickListener(this);
    weekTab.setOnClickListener(this);
    monthTab.setOnClickListener(this);
    expandLayout.setOnClickListener(this);
    refreshLayout.b(false);
    // a loads the next page under the current range; b first resets pageNo so the reply replaces
    // the list.
    refreshLayout.a(new d() {
      @Override
      public void a(k refreshLayout) {
        loadData();
      }

      @Override
      public void b(k refreshLayout) {
        pageNo = 1;
        loadData();
      }
    });
    titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
      @Override
      public void onLeftClick() {
        finish();
      }

      @Override
      public void onRightClick() {

      }
    });
  }

  @Override
  public void onClick(View view) {
    // Each range tab sets timeRange before loadData, which builds the dates from it and captures
    // it for the stale-reply check.
    switch (view.getId()) {
      case R.id.tv_all://全部
        timeRange = 0l;
        pageNo = 1;
        loadData();
        highlightTab(allTab);
        toggleExpand(false);
        break;
      case R.id.tv_week://一周内
        timeRange = WEEK_MILLIS;
        pageNo = 1;
        loadData();
        highlightTab(weekTab);
        toggleExpand(false);
        break;
      case R.id.tv_month://一个月内
        timeRange = MONTH_MILLIS;
        pageNo = 1;
        loadData();
        highlightTab(monthTab);
        toggleExpand(false);
        break;
      case R.id.ll_selected://选择类型
        if (expandLayout.getVisibility() == View.VISIBLE) {
          toggleExpand(false);
        } else {
          toggleExpand(true);
        }
        break;
      // A click on the expanded area itself collapses it without a reload.
      case R.id.ll_expand:
        toggleExpand(false);
        break;
    }
  }

  public void highlightTab(TextView tabView) {
    // All three tabs return to the base color before the chosen one is highlighted, and its label
    // becomes the selector header text.
    weekTab.setTextColor(Color.parseColor("#5e6671"));
    monthTab.setTextColor(Color.parseColor("#5e6671"));
    allTab.setTextColor(Color.parseColor("#5e6671"));
    tabView.setTextColor(Color.parseColor("#ff6d32"));
    selectedText.setText(tabView.getText());
  }

  private void toggleExpand(boolean expand) {
    if (expand) {
      arrowIcon.setBackgroundResource(R.drawable.arrow_up);
      expandLayout.setVisibility(View.VISIBLE);
    } else {
      arrowIcon.setBackgroundResource(R.drawable.arrow_down);
      expandLayout.setVisibility(View.GONE);
    }
  }
}
