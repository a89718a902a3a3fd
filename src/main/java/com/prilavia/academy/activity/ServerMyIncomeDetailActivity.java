/*
 * Shows a paged list of detail rows for one selected type, picked from five tabs in a collapsible
 * selector. loadData sends the type and the page field, and its callback fills the details list,
 * advances page, and switches statusLayout between content, empty and error views before notifying
 * the adapter. onClick and the refresh layout's two callbacks change currentType or page and call
 * loadData again. A response whose type no longer matches currentType is dropped. onCreate must
 * run initViews first, since initListeners and initRecyclerView use the views it looks up, and the
 * first request goes out at the end of initRecyclerView once the adapter exists.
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
import com.prilavia.academy.adapter.PurseDetailAdapter;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.PurseDetailInfo;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.StatusLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.k;
import com.scwang.smartrefresh.layout.d.d;

import java.util.ArrayList;
import java.util.List;

/**
 * 收入明细
 */
public class ServerMyIncomeDetailActivity extends BaseActivity implements View.OnClickListener {

  private EmotionTitleView titleView;
  private RecyclerView recyclerView;
  private SmartRefreshLayout refreshLayout;
  private LinearLayout selectedLayout;
  private ImageView arrowIcon;
  private LinearLayout expandLayout;
  private TextView selectedText;//选中类型的文字显示
  private TextView allTab;// 收入全部
  private TextView packageTab;// 收入服务包
  private TextView callTab;// 收入实时通话
  private TextView voiceTab;// 收入语音
  private TextView withdrawTab;// 提现
  private Paint dividerPaint;
  private PurseDetailAdapter adapter;
  /**
   * Rows for the current type, gathered across pages; cleared only when a page-1 response arrives,
   * and its size decides between a full-screen error and a toast in the failure callbacks.
   */
  private ArrayList<PurseDetailInfo> details = new ArrayList<>();

  /**
   * Type values sent to the server: onClick gives the all tab index 0, voice 1, call 2, package 3
   * and withdraw 4, and initRecyclerView starts on index 0.
   */
  private static final String[] TYPE_CODES = {"", "101", "102", "103", "200"};
  private String currentType;
  /**
   * Next page to request, starting at 1; a tab click or the refresh layout's b callback resets it
   * to 1, and onSuccess advances it.
   */
  private int page;

  private Handler handler = new Handler();
  private StatusLayout statusLayout;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_income_detail);
    initViews();
    initListeners();
    initRecyclerView();
  }

  private void initViews() {
    titleView = (EmotionTitleView) findViewById(R.id.titleView);
    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
    selectedLayout = (LinearLayout) findViewById(R.id.ll_selected);
    arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
    expandLayout = (LinearLayout) findViewById(R.id.ll_expand);
    selectedText = (TextView) findViewById(R.id.tv_selected);
    withdrawTab = (TextView) findViewById(R.id.tv_withdraw_cash);
    packageTab = (TextView) findViewById(R.id.tv_income_package);
    callTab = (TextView) findViewById(R.id.tv_income_call);
    voiceTab = (TextView) findViewById(R.id.tv_income_voice);
    allTab = (TextView) findViewById(R.id.tv_income_all);
    statusLayout = (StatusLayout) findViewById(R.id.statusLayout);
    View emptyView = LayoutInflater.from(context).inflate(R.layout.layout_not_details, null);
    statusLayout.setExpandView(emptyView);
  }

  public void loadData(String type) {
    HttpRequest request = HttpRequest.create("http://api.example/owner/account/getServicePaymentsDetail");
    request.addParam("type", type);
    request.addParam("page", page);
    // Captured so the callback can tell which type this response belongs to: if the user switches
    // from index 0 to index 4 before it returns, currentType no longer equals requestType and the
    // old rows are not merged into the new list.
    final String requestType = type;
    request.execute(new ResultCallback<List<PurseDetailInfo>>() {
      @Override
      public void onSuccess(List<PurseDetailInfo> allRecordInfos) {
        if (!requestType.equals(currentType)) {
          return;
        }
        // Page 1 replaces the list instead of appending, so a tab switch or a b-callback reload
        // starts from an empty list.
        if (page == 1) {
          details.clear();
        }
        if(allRecordInfos != null && allRecordInfos.size() != 0){
          details.addAll(allRecordInfos);
        }
        statusLayout.showContent();
        // page advances whenever the merged list holds any rows: with 10 rows already shown, an
        // empty reply to page 2 still moves page to 3.
        if(details.size() == 0){
          statusLayout.showEmpty();
          // With nothing to show, the empty view is displayed and the two refresh-layout calls are
          // deferred by 1000 ms on the activity's handler.
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              refreshLayout.b(false);
              refreshLayout.a(false);
            }
          }, 1000);
        }else {
          page++;
        }
        adapter.notifyDataSetChanged();
      }

      @Override
      public void onFailure() {
        // Failures keep rows already on screen: only an empty list gets statusLayout's full-screen
        // error, otherwise a toast is shown; onNetFailed makes the same choice for network errors.
        if(details.size() == 0){
          statusLayout.showServerError();
        }else {
          ToastUtil.showServerError();
        }
      }

      @Override
      public void onNetFailed() {
        if(details.size() == 0){
          statusLayout.showNetworkError();
        }else {
          ToastUtil.showNetworkError();
        }
      }

      @Override
      public void onStop() {
        super.onStop();
        if(refreshLayout.i()){
          refreshLayout.g();
        }
        if(refreshLayout.j()){
          refreshLayout.h();
        }
      }

      @Override
      public List<PurseDetailInfo> doInBackground(String s) {
        // Parses the raw response text into PurseDetailInfo items with JsonResultUtils.
        List<PurseDetailInfo> infos = JsonResultUtils.parseResultList(s, PurseDetailInfo.class);
        return infos;
      }
    });
  }

  private void initRecyclerView() {
    dividerPaint = new Paint();
    dividerPaint.setColor(getResources().getColor(R.color.colorDivideLine));
    // onSuccess calls notifyDataSetChanged on this adapter, so it must be created before the
    // loadData call at the end of this method.
    adapter = new PurseDetailAdapter(context, details);
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserves 0.5 dp below every item so the line drawn in onDraw has room.
        outRect.bottom = AppUtils.dpToPx(context, 0.5f);
        outRect.left = AppUtils.dpToPx(context, 0f);
      }

      @Override
      public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = AppUtils.dpToPx(context, 16);
        int right = parent.getWidth();
        int bottom;
        // Stops one short of the child count, so no divider follows the last visible child: with 5
        // children on screen, 4 lines are drawn, each 0.5 dp tall, from 16 dp in to the right
        // edge.
        for (int i = 0; i < childCount - 1; i++) {
          View child = parent.getChildAt(i);
          bottom = child.getBottom();
          c.drawRect(left, bottom, right, bottom + AppUtils.dpToPx(context, 0.5f), dividerPaint);
        }
      }
    });
    adapter.setCoinHidden(true);
    recyclerView.setAdapter(adapter);
    // Set before the first request because loadData sends page and onSuccess compares against
    // currentType.
    page = 1;
    currentType = TYPE_CODES[0];
    loadData(currentType);
  }

  private void initListeners() {
    withdrawTab.setOnClickListener(this);
    voiceTab.setOnClickListener(this);
    packageTab.setOnClickListener(this);
    callTab.setOnClickListener(this);
    allTab.setOnClickListener(this);
    selectedLayout.setOnClickListener(this);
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
    // Both callbacks reload the current type: a keeps page, so the already-advanced page is
    // appended, while b resets page to 1 so the reply replaces the list.
    refreshLayout.a(new d() {
      @Override
      public void a(k refreshLayout) {
        loadData(currentType);
      }

      @Override
      public void b(k refreshLayout) {
        page = 1;
        loadData(currentType);
      }
    });
  }

  @Override
  public void onClick(View view) {
    // Reset before any loadData below, so a new type's first response clears the previous type's
    // rows. It is skipped for the selector toggle, which does not reload.
    if (view.getId() != R.id.ll_selected) {
      page = 1;
    }
    switch (view.getId()) {
      case R.id.tv_income_all://全部
        currentType = TYPE_CODES[0];
        loadData(currentType);
        highlightTab(allTab);
        toggleExpand(false);
        break;
      case R.id.tv_income_voice://语音
        currentType = TYPE_CODES[1];
        loadData(currentType);
        highlightTab(voiceTab);
        toggleExpand(false);
        break;
      case R.id.tv_income_call://通话
        currentType = TYPE_CODES[2];
        loadData(currentType);
        highlightTab(callTab);
        toggleExpand(false);
        break;
      case R.id.tv_income_package://服务包
        currentType = TYPE_CODES[3];
        loadData(currentType);
        highlightTab(packageTab);
        toggleExpand(false);
        break;
      case R.id.tv_withdraw_cash://提现
        currentType = TYPE_CODES[4];
        loadData(currentType);
        highlightTab(withdrawTab);
        toggleExpand(false);
        break;
      case R.id.ll_selected://选择类型
        // The selector header only shows or hides the tab list based on its current visibility; it
        // sends no request.
        if (expandLayout.getVisibility() == View.VISIBLE) {
          toggleExpand(false);
        } else {
          toggleExpand(true);
        }
        break;
    }
  }

  public void highlightTab(TextView tabView) {
    // All five tabs are reset to the base color before the chosen one gets the highlight, so
    // exactly one stands out, and its label is copied to the selector header.
    withdrawTab.setTextColor(Color.parseColor("#5e6671"));
    voiceTab.setTextColor(Color.parseColor("#5e6671"));
    packageTab.setTextColor(Color.parseColor("#5e6671"));
    callTab.setTextColor(Color.parseColor("#5e6671"));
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
