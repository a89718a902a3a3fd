/*
 * Shows the results of a keyword search, taking the keyword from the "search_tag" extra and
 * letting the user search again from its own text box. search shows the loading dialog; non-empty
 * results fill the list. When no results come back, search passes the still-open dialog to
 * loadHotTags, which fetches up to seven popular tags and shows them, plus an all-categories
 * label, as the empty view. Tapping a result opens a chat, and tapping a tag fetches the full
 * category list before opening the category screen. The keyword field always holds the last
 * searched term, which the retry buttons reuse.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.TalkRecommAdapter;
import com.prilavia.academy.adapter2.FlowItemProvider;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.CategorieTagInfo;
import com.prilavia.academy.bean.ListenerListInfo;
import com.prilavia.academy.bean.TagInfo;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.FlowFixedLayout;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索后的结果显示页面
 * 这个界面加载的时候，需要将搜索的结果放进去
 */

public class TalkSearchListActivity extends BaseActivity {
    private EditText searchEdit;
    private StatusLayout statusLayout;
    private RecyclerView resultList;

    private TalkRecommAdapter resultAdapter;
    private ImageView backIcon;
    private LoadingDialog.Builder loadingDialog;
    /**
     * Last keyword passed to search; the retry buttons search it again.
     */
    private  String keyword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_talk_search_list);
        // initResultList copies this into the box only when StringUtil2.isEmpty reports false.
        this.keyword = getIntent().getStringExtra("search_tag");
        bindViews();
        // initResultList creates the loading dialog and adapter, so it must run before search uses
        // them.
        initResultList();
        search(keyword);
        bindListeners();
    }

    private void bindViews() {
        this.backIcon = (ImageView) findViewById(R.id.talk_search_list_back_iv);
        this.searchEdit = (EditText) findViewById(R.id.talk_search_list_et);
        this.statusLayout = (StatusLayout) findViewById(R.id.talk_search_list_sl);
        this.resultList = (RecyclerView) findViewById(R.id.talk_search_list_rv);
    }

    private void initResultList() {
        if (!StringUtil2.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
        }
        this.loadingDialog = new LoadingDialog.Builder(context);
        this.resultAdapter = new TalkRecommAdapter(context);
        resultList.setAdapter(resultAdapter);
        resultList.setLayoutManager(new LinearLayoutManager(context));
        // Each divider is 0.5dp tall and starts 16dp from the left edge, converted to pixels once
        // here and captured by the decoration.
        final int dividerHeight = AppUtils.dpToPx(context, 0.5f);
        final float leftMargin = AppUtils.dpToPxFloat(context, 16f);
        final Paint dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#EEEEEE"));
        resultList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves dividerHeight pixels below every item so the drawn divider has its own
                // space and does not overlap the next row.
                outRect.set(0, 0, 0, dividerHeight);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                for (int childPos = 0; childPos < childCount; childPos++) {
                    // The last attached child gets no line. With 5 visible rows, lines are drawn
                    // under rows 0 to 3, each spanning from the child's bottom to bottom plus
                    // dividerHeight.
                    if (childPos != childCount - 1) {
                        View child = parent.getChildAt(childPos);
                        float y = child.getBottom();
                        c.drawRect(leftMargin, y, child.getRight(), y + dividerHeight, dividerPaint);
                    }
                }
            }
        });
        resultAdapter.setItemOnClickListener(new TalkRecommAdapter.ItemClickListener() {
            @Override
            public void onClick(int pos) {
                // pos indexes the adapter's current items, which search replaces on every
                // successful non-empty result.
                ListenerListInfo li = resultAdapter.getItems().get(pos);

                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("chat_other_user_id", li.gettID());
                intent.putExtra("chat_source", "搜索");
                startActivity(intent);
            }
        });
    }

    private void showRecommendTags(final List<TagInfo> tags) {
        View v = LayoutInflater.from(context).inflate(R.layout.activity_talk_search_list_no_result, null);
        FlowFixedLayout topLabels = (FlowFixedLayout) v.findViewById(R.id.talk_search_list_no_result_fl);
        topLabels.setLabelAdapter(new FlowItemProvider() {
            @Override
            public int getItemCount() {
                return tags.size();
            }

            @Override
            public String getItemText(int pos) {
                return tags.get(pos).getTag();
            }
        });
        // The fixed label is added after the tag labels, so its index equals tags.size(). With 7
        // tags, indices 0–6 open categories and index 7 opens the all-categories screen.
        topLabels.addFixedLabel("全部分类", Color.parseColor("#FF6D32"), R.drawable.talk_search_list_flowfixedlayout_label_background);
        topLabels.setOnLabelClickListener(new FlowFixedLayout.OnLabelClickListener() {
            @Override
            public void onLabelClick(String labelText, int index, FlowFixedLayout.Label label) {
                if (index == tags.size()) {
                    Intent intent = new Intent(context, TalkAllCategoriesActivity.class);
                    startActivity(intent);
                } else {
                    TagInfo info = tags.get(index);
                    openCategory(info);
                }
            }
        });
        // The inflated view becomes the status layout's expand view; loadHotTags switches the
        // status layout to its empty state right after this call.
        statusLayout.setExpandView(v);
    }

    private void openCategory(final TagInfo tag) {
        // The chosen tag is not sent; the request fetches every category so the next screen
        // receives the tag together with the whole list.
        HttpRequest.create("http://qgapps.prilavia.com/outer/skilledTag/getAllSysTags").execute(new ResultCallback() {
            @Override
            public void onStart() {
                loadingDialog.show();

                super.onStart();
            }

            @Override
            public void onStop() {
                loadingDialog.dismiss();

                super.onStop();
            }

            @Override
            public Object doInBackground(String result) {
                return JsonResultUtils.parseResultList(result, CategorieTagInfo.class);
            }

            @Override
            public void onSuccess(Object root) {
                List<CategorieTagInfo> tags = (List<CategorieTagInfo>) root;
                // A null parse result is reported with a network-error toast, and no screen opens.
                if (tags != null) {
                    Intent intent = new Intent(context, TalkCategoryListActivity.class);
                    Bundle b = new Bundle();
                    b.putParcelable("talk_all_categories_taginfo", tag);
                    b.putParcelableArrayList("talk_all_categories_list_categorietaginfo", (ArrayList<? extends Parcelable>) tags);
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    ToastUtil.showNetworkError();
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

    private void search(String tag) {
        // Stored before the request so retries refer to the term actually searched.
        this.keyword = tag;
        HttpRequest.create("http://qgapps.prilavia.com/outer/search/keySearch")
                .addParam("key", tag)
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .execute(new ResultCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }

                    @Override
                    public Object doInBackground(String result) {
                        // Parsed off the main thread; the list reaches onSuccess as root.
                        return JsonResultUtils.parseResultList(result, ListenerListInfo.class);
                    }

                    @Override
                    public void onNetFailed() {
                        statusLayout.showNetworkError();
                        // The dialog is dismissed in each outcome rather than in onStop, because
                        // the empty case must keep it open for the follow-up request.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Object root) {
                        List<ListenerListInfo> infos = (List<ListenerListInfo>) root;
                        if (infos.size() == 0) {
                            // No matches: the same dialog stays visible, and loadHotTags dismisses
                            // it when its own request stops.
                            loadHotTags(loadingDialog);
                        } else {
                            statusLayout.showContent();
                            resultAdapter.setItems(infos);
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure() {
                        statusLayout.showServerError();
                        loadingDialog.dismiss();
                    }
                });
    }

    private void loadHotTags(final LoadingDialog.Builder dialog) {
        HttpRequest.create("http://qgapps.prilavia.com/outer/skilledTag/getHotSysServe").execute(new ResultCallback() {
            @Override
            public void onNetFailed() {
                statusLayout.showNetworkError();
            }

            @Override
            public void onStop() {
                super.onStop();
                dialog.dismiss();
            }

            @Override
            public Object doInBackground(String result) {
                List<TagInfo> tags = JsonResultUtils.parseResultList(result, TagInfo.class);
                List<TagInfo> topTags = new ArrayList<>();
                int len = tags.size();
                int max = 7;
                // Keeps at most the first seven tags: 10 parsed tags give 7, 3 give 3, and none
                // gives an empty list.
                int n = len <= max ? len : max;
                for (int i = 0; i < n; i++) {
                    topTags.add(tags.get(i));
                }
                return topTags;
            }

            @Override
            public void onSuccess(Object root) {
                showRecommendTags((List<TagInfo>) root);
                statusLayout.showEmpty();
            }

            @Override
            public void onFailure() {
                statusLayout.showServerError();
            }
        });
    }

    private void bindListeners() {
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                // Both retry buttons repeat the search for keyword, the last term passed to
                // search.
                search(keyword);
            }

            @Override
            public void onFailClick() {
                search(keyword);
            }

            @Override
            public void onExpandClick() {

            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = searchEdit.getText().toString();
                    // Empty input only shows a toast; otherwise the new term is searched in place
                    // on this screen, replacing keyword.
                    if (StringUtil2.isEmpty(key)) {
                        ToastUtil.showToastMessage("搜索内容不能为空");
                    } else {
                        search(key);
                    }
                }
                // Returning false leaves the editor action unconsumed, so default handling still
                // runs.
                return false;
            }
        });


    }

}
