/*
 * Shows three lists of goods (yw, th and combination), all loaded by one request, each in its own
 * non-scrolling RecyclerView inside a NestedScrollView. The title's right button puts all three
 * adapters into badge mode and shows a bar whose two buttons send the first selected item's
 * release state to the server. The add buttons open editor screens by request code, and
 * onActivityResult applies the add, update or delete result to the matching adapter. The three
 * list fields are assigned only in loadGoods and are read by getSelectedGoods and
 * onActivityResult, so those need a successful load first.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.YWGoodsAdapter;
import com.prilavia.academy.bean.FWGoodsListInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;

import java.util.ArrayList;
import java.util.List;

public class ServerGoodSettingActivtity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes tell onActivityResult which list a result belongs to. Yw and th both open
     * ServerAddGoodsActivity and differ only by the type extra, so the request code is what keeps
     * their results apart.
     */
    public static final Integer requestCodeAddYw = 101;
    public static final Integer requestCodeAddTh = 102;
    public static final Integer requestCodeAddCombination = 103;
    /**
     * Result codes expected back from the editor screens. Any other result code leaves the
     * adapters untouched and only re-checks the add buttons.
     */
    public static final Integer resultCodeAdd = 200;
    public static final Integer resultCodeUpdate = 300;
    public static final Integer resultCodeDelete = 400;
    private EmotionTitleView titleView;
    private RecyclerView ywRecyclerView;
    private RecyclerView thRecyclerView;
    private RecyclerView combinationRecyclerView;
    private YWGoodsAdapter ywAdapter;
    private YWGoodsAdapter thAdapter;
    private YWGoodsAdapter combinationAdapter;
    private List<FWGoodsListInfo.YwBean> ywGoodsList;
    private List<FWGoodsListInfo.YwBean> thGoodsList;
    /**
     * Backs the combination list and is filled from getYw_th.
     */
    private List<FWGoodsListInfo.YwBean> ywThGoodsList;
    private TextView addYwText;
    private TextView addThText;
    private TextView addCombinationText;
    private LoadingDialog.Builder loadingController;
    private LinearLayout managerLayout;
    private TextView onlineText;
    private TextView offlineText;
    private NestedScrollView scrollView;
    private StatusLayout statusLayout;

    /**
     * Stays 0.5 until a response carries a non-empty limit. Because it is static, the value lasts
     * beyond this activity instance for the rest of the process.
     */
    public static double limitRate = 0.5D;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_good_setting);
        initViews();
        initListeners();
        initRecyclerViews();
        loadGoods();
    }

    private void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        managerLayout = (LinearLayout) findViewById(R.id.ll_manager);
        onlineText = (TextView) findViewById(R.id.tv_online);
        offlineText = (TextView) findViewById(R.id.tv_offline);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        ywRecyclerView = (RecyclerView) findViewById(R.id.rl_yw);
        thRecyclerView = (RecyclerView) findViewById(R.id.rl_th);
        combinationRecyclerView = (RecyclerView) findViewById(R.id.rl_combination);
        addYwText = (TextView) findViewById(R.id.tv_add_yw);
        addThText = (TextView) findViewById(R.id.tv_add_th);
        addCombinationText = (TextView) findViewById(R.id.tv_add_combination);
        // With nested scrolling off here and vertical scrolling off in each list's layout manager,
        // the page scrolls as one piece.
        scrollView.setNestedScrollingEnabled(false);
        statusLayout = (StatusLayout) findViewById(R.id.statusLayout);
        // The lists are made non-focusable, so focus does not land on them when they are laid out.
        ywRecyclerView.setFocusable(false);
        thRecyclerView.setFocusable(false);
        combinationRecyclerView.setFocusable(false);
    }

    private void initListeners() {
        // The error and fail retries both repeat the whole load. The expand click does nothing.
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                loadGoods();
            }

            @Override
            public void onFailClick() {
                loadGoods();
            }

            @Override
            public void onExpandClick() {

            }
        });
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // Toggles the management mode of all three lists
                if (ywAdapter.showBadge) {
                    // ywAdapter.showBadge is the only flag read to decide the mode, so all three
                    // adapters are always switched together to keep them in step.
                    ywAdapter.showBadge = false;
                    thAdapter.showBadge = false;
                    combinationAdapter.showBadge = false;
                    titleView.setRightText("管理");
                    managerLayout.setVisibility(View.GONE);
                } else {
                    ywAdapter.showBadge = true;
                    thAdapter.showBadge = true;
                    combinationAdapter.showBadge = true;
                    titleView.setRightText("确定");
                    managerLayout.setVisibility(View.VISIBLE);
                }
                // Each adapter must be notified so its items re-bind with the new showBadge value.
                ywAdapter.notifyDataSetChanged();
                thAdapter.notifyDataSetChanged();
                combinationAdapter.notifyDataSetChanged();
            }
        });
        addYwText.setOnClickListener(this);
        addThText.setOnClickListener(this);
        addCombinationText.setOnClickListener(this);
        onlineText.setOnClickListener(this);
        offlineText.setOnClickListener(this);
    }

    private void initRecyclerViews() {
        // Created here, before loadGoods runs, because the request's onStart shows this dialog.
        loadingController = new LoadingDialog.Builder(context);
        ywAdapter = new YWGoodsAdapter(context);
        thAdapter = new YWGoodsAdapter(context);
        combinationAdapter = new YWGoodsAdapter(context, true);
        // Every item gets a 10dp gap below it, and the three decorations share this size and the
        // same paint.
        int itemDecorationHeight = AppUtils.dpToPx(context, 10);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#F9FAFC"));
        ywRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the bottom offset is set, so the last item also gets the gap.
                outRect.set(0, 0, 0, itemDecorationHeight);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // Fills the gap under every visible child except the last. For example, with three
                // children it paints two strips, under children 0 and 1. With one child nothing is
                // drawn.
                int childCount = parent.getChildCount();
                if (childCount > 1) {
                    for (int i = 0; i < childCount - 1; i++) {
                        View view = parent.getChildAt(i);
                        float y = view.getBottom();
                        c.drawRect(view.getLeft(), y, view.getRight(), y + itemDecorationHeight, paint);
                    }
                }
            }
        });
        // Same spacing and gap painting as the yw list.
        thRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, itemDecorationHeight);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                if (childCount > 1) {
                    for (int i = 0; i < childCount - 1; i++) {
                        View view = parent.getChildAt(i);
                        float y = view.getBottom();
                        c.drawRect(view.getLeft(), y, view.getRight(), y + itemDecorationHeight, paint);
                    }
                }
            }
        });
        // Same spacing and gap painting as the yw list.
        combinationRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, itemDecorationHeight);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                if (childCount > 1) {
                    for (int i = 0; i < childCount - 1; i++) {
                        View view = parent.getChildAt(i);
                        float y = view.getBottom();
                        c.drawRect(view.getLeft(), y, view.getRight(), y + itemDecorationHeight, paint);
                    }
                }
            }
        });
        // A one-column vertical grid whose own scrolling is turned off, so scrolling is left to
        // the enclosing NestedScrollView.
        StaggeredGridLayoutManager ywStaggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        ywRecyclerView.setLayoutManager(ywStaggeredGridLayoutManager);
        StaggeredGridLayoutManager thStaggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        thRecyclerView.setLayoutManager(thStaggeredGridLayoutManager);
        StaggeredGridLayoutManager combinationStaggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        combinationRecyclerView.setLayoutManager(combinationStaggeredGridLayoutManager);
        ywRecyclerView.setAdapter(ywAdapter);
        thRecyclerView.setAdapter(thAdapter);
        combinationRecyclerView.setAdapter(combinationAdapter);
        // The manager bar starts in whatever mode the adapter's default showBadge gives, so the
        // two stay consistent before any toggle.
        if (ywAdapter.showBadge) {
            managerLayout.setVisibility(View.VISIBLE);
        } else {
            managerLayout.setVisibility(View.GONE);
        }
    }

    private void loadGoods() {
        // Sends the current user's ID. onStart shows the loading dialog and onStop dismisses it,
        // and the parsed body reaches one of onSuccess, onNetFailed or onFailure.
        HttpRequest.create("http://api.example/member/goods/fwgoodslist")
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .execute(new ResultCallback<FWGoodsListInfo>() {
                    @Override
                    public FWGoodsListInfo doInBackground(String body) {
                        return JsonResultUtils.parseResult(body, FWGoodsListInfo.class);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingController.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        loadingController.dismiss();
                    }

                    @Override
                    public void onSuccess(FWGoodsListInfo fwGoodsListInfo) {
                        // A null parse result does not show content. It routes to onNetFailed, which
                        // leaves the status layout in its loading state.
                        if (fwGoodsListInfo != null) {
                            statusLayout.showContent();
                            // A missing list becomes an empty list, so the size checks in
                            // getSelectedGoods and onActivityResult have a list to read.
                            ywGoodsList = fwGoodsListInfo.getYw() == null ? new ArrayList<FWGoodsListInfo.YwBean>() : fwGoodsListInfo.getYw();
                            thGoodsList = fwGoodsListInfo.getTh() == null ? new ArrayList<FWGoodsListInfo.YwBean>() : fwGoodsListInfo.getTh();
                            ywThGoodsList = fwGoodsListInfo.getYw_th() == null ? new ArrayList<FWGoodsListInfo.YwBean>() : fwGoodsListInfo.getYw_th();
                            // The limit arrives as a percentage
                            if (!StringUtil2.isEmpty(fwGoodsListInfo.getLimit())) {
                                limitRate = StringUtil2.divide(Double.parseDouble(fwGoodsListInfo.getLimit()), 100.0);
                            }
                            ywAdapter.setGoods(ywGoodsList);
                            thAdapter.setGoods(thGoodsList);
                            combinationAdapter.setGoods(ywThGoodsList);
                            // An add button is hidden once its list reaches five items. For
                            // example, four items keep tv_add_yw visible and five hide it.
                            if (ywGoodsList != null && ywGoodsList.size() >= 5) {
                                addYwText.setVisibility(View.GONE);
                            } else {
                                addYwText.setVisibility(View.VISIBLE);
                            }
                            if (thGoodsList != null && thGoodsList.size() >= 5) {
                                addThText.setVisibility(View.GONE);
                            } else {
                                addThText.setVisibility(View.VISIBLE);
                            }
                            if (ywThGoodsList != null && ywThGoodsList.size() >= 5) {
                                addCombinationText.setVisibility(View.GONE);
                            } else {
                                addCombinationText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            onNetFailed();
                        }
                    }

                    @Override
                    public void onNetFailed() {
                        // Shows the network error view, whose retry clicks call loadGoods again.
                        statusLayout.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        statusLayout.showServerError();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The selection is looked up on every click, including clicks on the add buttons, before
        // the view ID is checked.
        FWGoodsListInfo.YwBean selectedGoods = getSelectedGoods();
        switch (v.getId()) {
            case R.id.tv_add_yw:
                // The type extra tells the shared add screen which kind of goods it is adding.
                startActivityForResult(new Intent(this, ServerAddGoodsActivity.class).putExtra("type", "yw"), requestCodeAddYw);
                break;
            case R.id.tv_add_th:
                startActivityForResult(new Intent(this, ServerAddGoodsActivity.class).putExtra("type", "th"), requestCodeAddTh);
                break;
            case R.id.tv_add_combination:
                startActivityForResult(new Intent(this, ServerAddCombinationActivity.class), requestCodeAddCombination);
                break;
            case R.id.tv_online:
                if (selectedGoods != null) {
                    // 1 is sent for the online button and 0 for the offline button.
                    updateRelease(selectedGoods, 1);
                } else {
                    ToastUtil.showToastMessage("请选择");
                }
                break;
            case R.id.tv_offline:
                if (selectedGoods != null) {
                    updateRelease(selectedGoods, 0);
                } else {
                    ToastUtil.showToastMessage("请选择");
                }
                break;
        }
    }

    /**
     * Scans yw, then th, then combination, and returns the first item whose isSelector is true.
     * Only one item is ever returned even if several are marked.
     */
    public FWGoodsListInfo.YwBean getSelectedGoods() {
        FWGoodsListInfo.YwBean selectedGoods = null;
        for (int i = 0; i < ywGoodsList.size(); i++) {
            if (ywGoodsList.get(i).isSelector() == true) {
                return ywGoodsList.get(i);
            }
        }
        for (int i = 0; i < thGoodsList.size(); i++) {
            if (thGoodsList.get(i).isSelector() == true) {
                return thGoodsList.get(i);
            }
        }
        for (int i = 0; i < ywThGoodsList.size(); i++) {
            if (ywThGoodsList.get(i).isSelector() == true) {
                return ywThGoodsList.get(i);
            }
        }
        // Reached only when no item in any list is selected, so the result is null.
        return selectedGoods;
    }

    /**
     * Asks each of the three adapters to clear its own selection.
     */
    public void clearSelections() {
        ywAdapter.clearSelection();
        thAdapter.clearSelection();
        combinationAdapter.clearSelection();
    }

    /**
     * Redraws all three lists. updateRelease calls it after every successful response.
     */
    public void notifyAdapters() {
        ywAdapter.notifyDataSetChanged();
        thAdapter.notifyDataSetChanged();
        combinationAdapter.notifyDataSetChanged();
    }

    public void updateRelease(final FWGoodsListInfo.YwBean bean, final int gRelease) {
        // Sends the item's id and the requested gRelease value (1 or 0) for the current user.
        HttpRequest.create("http://api.example/owner/goods/setgRelease")
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .addParam("id", bean.getId())
                .addParam("gRelease", gRelease)
                .execute(new ResultCallback<String>() {
                    // Holds the action label picked in onStart from gRelease, which onSuccess puts
                    // at the front of its toast. It stays null for a gRelease other than 0 or 1.
                    String hinit;

                    @Override
                    public String doInBackground(String body) {
                        return JsonResultUtils.parseResult(body, String.class);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        switch (gRelease) {
                            case 0:
                                hinit = "下架";
                                break;
                            case 1:
                                hinit = "上架";
                                break;
                        }
                        loadingController.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        loadingController.dismiss();
                    }

                    @Override
                    public void onSuccess(String s) {
                        // Null is mapped to an empty string because switching on a null String
                        // throws a NullPointerException. Any value other than "1" or "0" shows no
                        // toast, but the lists are still redrawn.
                        switch (s == null ? "" : s) {
                            case "1":
                                // Only on "1" is the local bean given the value that was sent. The
                                // bean is the list element returned by getSelectedGoods, so the
                                // redraw shows the new state without reloading.
                                switch (gRelease) {
                                    case 0:
                                        bean.setGRelease("0");
                                        break;
                                    case 1:
                                        bean.setGRelease("1");
                                        break;
                                }
                                ToastUtil.showToastMessage(hinit + "成功");
                                break;
                            case "0":
                                ToastUtil.showToastMessage(hinit + "失败");
                                break;
                        }
                        // Runs for every parsed reply, whatever its value.
                        notifyAdapters();
                    }

                    @Override
                    public void onNetFailed() {
                        // In this callback onNetFailed reports a network error and onFailure a
                        // server error. loadGoods maps them to status-layout states instead.
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code picks add, update or remove, and the request code picks the adapter,
        // with the item read from the goods_info extra. For example, result 300 with request 102
        // calls thAdapter.updateGoods. A missing extra changes nothing.
        if (resultCode == resultCodeAdd) {
            if (requestCode == requestCodeAddYw) {
                FWGoodsListInfo.YwBean ywBean = data.getParcelableExtra("goods_info");
                if (ywBean != null) {
                    ywAdapter.addGoods(ywBean);
                }
            } else if (requestCode == requestCodeAddTh) {
                FWGoodsListInfo.YwBean thBean = data.getParcelableExtra("goods_info");
                if (thBean != null) {
                    thAdapter.addGoods(thBean);
                }
            } else if (requestCode == requestCodeAddCombination) {
                FWGoodsListInfo.YwBean comBean = data.getParcelableExtra("goods_info");
                if (comBean != null) {
                    combinationAdapter.addGoods(comBean);
                }
            }
        }
        if (resultCode == resultCodeUpdate) {
            if (requestCode == requestCodeAddYw) {
                FWGoodsListInfo.YwBean ywBean = data.getParcelableExtra("goods_info");
                if (ywBean != null) {
                    ywAdapter.updateGoods(ywBean);
                }
            } else if (requestCode == requestCodeAddTh) {
                FWGoodsListInfo.YwBean thBean = data.getParcelableExtra("goods_info");
                if (thBean != null) {
                    thAdapter.updateGoods(thBean);
                }
            } else if (requestCode == requestCodeAddCombination) {
                FWGoodsListInfo.YwBean comBean = data.getParcelableExtra("goods_info");
                if (comBean != null) {
                    combinationAdapter.updateGoods(comBean);
                }
            }
        }
        if (resultCode == resultCodeDelete) {
            if (requestCode == requestCodeAddYw) {
                FWGoodsListInfo.YwBean ywBean = data.getParcelableExtra("goods_info");
                if (ywBean != null) {
                    ywAdapter.removeGoods(ywBean);
                }
            } else if (requestCode == requestCodeAddTh) {
                FWGoodsListInfo.YwBean thBean = data.getParcelableExtra("goods_info");
                if (thBean != null) {
                    thAdapter.removeGoods(thBean);
                }
            } else if (requestCode == requestCodeAddCombination) {
                FWGoodsListInfo.YwBean comBean = data.getParcelableExtra("goods_info");
                if (comBean != null) {
                    combinationAdapter.removeGoods(comBean);
                }
            }
        }
        // Checked again after every result, cancelled ones included, with the same five-item limit
        // that loadGoods uses.
        if (ywGoodsList.size() >= 5) {
            addYwText.setVisibility(View.GONE);
        } else {
            addYwText.setVisibility(View.VISIBLE);
        }
        if (thGoodsList.size() >= 5) {
            addThText.setVisibility(View.GONE);
        } else {
            addThText.setVisibility(View.VISIBLE);
        }
        if (ywThGoodsList.size() >= 5) {
            addCombinationText.setVisibility(View.GONE);
        } else {
            addCombinationText.setVisibility(View.VISIBLE);
        }
    }
}
