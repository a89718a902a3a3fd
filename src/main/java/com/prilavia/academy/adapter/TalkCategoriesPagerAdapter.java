/*
 * Splits a flat tag list into pages of ten for a ViewPager. Each page is a five-column
 * RecyclerView grid backed by a TalkCategoriesAdapter over that page's slice, with spacing from an
 * item decoration built per page. Tapping a cell logs analytics and then either opens the
 * all-categories screen or routes by the tag's type. For type "6" it first requests every system
 * tag category over HTTP, shows a loading dialog while the request runs, and then opens the
 * category list screen with the tapped tag and the fetched list.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.academy.R;
import com.prilavia.academy.activity.ChatActivity;
import com.prilavia.academy.activity.LessonDetailActivity;
import com.prilavia.academy.activity.TalkAllCategoriesActivity;
import com.prilavia.academy.activity.TalkCategoryListActivity;
import com.prilavia.academy.activity.TalkDetailActivity;
import com.prilavia.academy.activity.TalkVipActivity;
import com.prilavia.academy.activity.WebViewActivity;
import com.prilavia.academy.bean.CategorieTagInfo;
import com.prilavia.academy.bean.TagInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class TalkCategoriesPagerAdapter extends PagerAdapter {

    private Context context;
    private List<TagInfo> tags;
    /**
     * Kept for the adapter's lifetime; it is shown when the tag-list request starts and dismissed
     * when it stops.
     */
    private LoadingDialog.Builder loadingDialog;

    public TalkCategoriesPagerAdapter(Context context) {
        this.context = context;
        tags = new ArrayList<>();
        loadingDialog = new LoadingDialog.Builder(context);
    }

    /**
     * Copies into the adapter's own list, which getCount and every page slice read from.
     */
    public void setTags(List<TagInfo> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        notifyDataSetChanged();
    }

    // ten categories per page
    @Override
    public int getCount() {
        // Rounds up: 23 tags give 2 + 1 = 3 pages, 20 give exactly 2, and an empty list gives no
        // pages.
        return tags.size() / 10 + (tags.size() % 10 > 0 ? 1 : 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The slice runs from position*10 to position*10+9, clamped to the last tag. For page 2 of
        // 23 tags, start is 20 and the end 29 becomes 22, so the page holds three tags.
        int startIndex = position * 10;
        int endIndex = (position + 1) * 10 - 1;
        if (endIndex > tags.size() - 1) {
            endIndex = tags.size() - 1;
        }
        // The slice is a new list, so the inner adapter and the click handler both use page-local
        // indices 0 to 9.
        final List<TagInfo> list = new ArrayList<>();
        for (; startIndex <= endIndex; startIndex++) {
            list.add(tags.get(startIndex));
        }

        final View view = LayoutInflater.from(context).inflate(R.layout.fragment_main_talk_categories, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.talk_categories_pvp_rv);
        // Five columns over at most ten cells give at most two rows per page.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        TalkCategoriesAdapter adapter = new TalkCategoriesAdapter(context, list);
        recyclerView.setAdapter(adapter);
        final int horizontalSpacing = AppUtils.dpToPx(context, 10);
        final int topSpacing = AppUtils.dpToPx(context, 4);
        final int bottomSpacing = AppUtils.dpToPx(context, 16);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childPosition = parent.getChildAdapterPosition(view);
                int column = childPosition % 5;
                // Splits the spacing so each gap between neighbours adds up to the full amount.
                // With h = 30 px, column 0 gets left 30 and right 6 and column 1 gets left 24, so
                // their gap is 6 + 24 = 30. Column 4 ends with right 30.
                outRect.left = horizontalSpacing - column * horizontalSpacing / 5;
                outRect.right = (column + 1) * horizontalSpacing / 5;
                // Only the first row gets a top offset, while every cell gets the bottom offset.
                if (childPosition < 5) {
                    outRect.top = topSpacing;
                }
                outRect.bottom = bottomSpacing;
            }
        });
        adapter.setItemOnClickListener(new TalkCategoriesAdapter.OnCategoryClickListener() {
            @Override
            public void onClick(int p) {
                // p is the index within this page's slice, so the tag is read from list rather
                // than from tags.
                TagInfo tagInfo = list.get(p);
                String id = tagInfo.getId();
                AnalyticsUtils.createEvent("lable", context)
                        .addParam("m_lable", "1")
                        .addParam("ea_l_name", tagInfo.getTag())
                        .send();
                //全部类型
                if ("1".equals(id)) {
                    // A tag whose id is "1" goes to the all-categories screen whatever its type,
                    // and it is logged with its own position label.
                    AnalyticsUtils.createEvent("q_click", context)
                            .addParam("m_q_click", "1")
                            .addParam("ea_c_pos", "\u503e\u8bc9\u9875-\u70ed\u95e8\u670d\u52a1\u5168\u90e8\u7c7b\u578b\u6309\u94ae")
                            .send();
                    Intent intent = new Intent(context, TalkAllCategoriesActivity.class);
                    context.startActivity(intent);
                } else {
                    // The reported slot is the tag's one-based index across all pages: page 1,
                    // cell 3 gives 1*10 + 3 + 1 = 14.
                    AnalyticsUtils.createEvent("q_click", context)
                            .addParam("m_q_click", "1")
                            .addParam("ea_c_pos", "\u503e\u8bc9\u9875-\u70ed\u95e8\u670d\u52a1\u4f4d\u7f6e" + (position * 10 + p + 1))
                            .send();
                    Intent intent = new Intent();
                    // Type "1" opens a web page with no share extras, "2" a talk detail, "3" a
                    // chat, "4" the VIP screen, "5" a lesson detail and "6" the category list
                    // through openCategoryList. Other types only log analytics.
                    switch (tagInfo.getType()) {
                        case "1":
                            intent.setClass(context, WebViewActivity.class);
                            intent.putExtra("webview_request_url", tagInfo.getParams().getUrl());
                            context.startActivity(intent);
                            break;
                        case "2":
                            intent.setClass(context, TalkDetailActivity.class);
                            intent.putExtra("t_user_id", tagInfo.getParams().getUserID());
                            context.startActivity(intent);
                            break;
                        case "3":
                            intent.setClass(context, ChatActivity.class);
                            intent.putExtra("chat_other_user_id", tagInfo.getParams().getUserID());
                            context.startActivity(intent);
                            break;
                        case "4":
                            intent.setClass(context, TalkVipActivity.class);
                            context.startActivity(intent);
                            break;
                        case "5":
                            intent.setClass(context, LessonDetailActivity.class);
                            intent.putExtra("curriculaId", tagInfo.getParams().getCurID());
                            intent.putExtra("type", tagInfo.getParams().getCurType());
                            intent.putExtra("tab", tagInfo.getParams().getCurTab());
                            context.startActivity(intent);
                            break;
                        case "6":
                            openCategoryList(tagInfo);
                            break;
                    }
                }
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * Opens the list screen only after the request completes. doInBackground turns the raw
     * response into a category list, and onSuccess opens the screen only when that list is not
     * null; otherwise it shows the network error toast.
     */
    private void openCategoryList(final TagInfo tagInfo) {
        HttpRequest.create("http://app.example/outer/skilledTag/getAllSysTags").execute(new ResultCallback<List<CategorieTagInfo>>() {
            @Override
            public List<CategorieTagInfo> doInBackground(String result) {
                return JsonResultUtils.parseResultList(result, CategorieTagInfo.class);
            }

            @Override
            public void onSuccess(List<CategorieTagInfo> data) {
                if (data != null) {
                    Intent intent = new Intent(context, TalkCategoryListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("talk_all_categories_taginfo", tagInfo);
                    // The tapped tag and the fetched category list travel as parcelables in one
                    // bundle under these two keys.
                    bundle.putParcelableArrayList("talk_all_categories_list_categorietaginfo", (ArrayList) data);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    ToastUtil.showNetworkError();
                }
            }

            @Override
            public void onFailure() {
                // A failed result shows the network error toast, while a failed connection shows
                // the server error toast.
                ToastUtil.showNetworkError();
            }

            @Override
            public void onNetFailed() {
                ToastUtil.showServerError();
            }

            @Override
            public void onStart() {
                // onStart and onStop bracket the request, so the loading dialog stays up only
                // while the request runs.
                loadingDialog.show();
                super.onStart();
            }

            @Override
            public void onStop() {
                loadingDialog.dismiss();
                super.onStop();
            }
        });
    }
}
