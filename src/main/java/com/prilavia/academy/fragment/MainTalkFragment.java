/*
 * Builds the talk home screen: a recycler list whose header holds a banner pager, a hot-service
 * tag pager and shortcut icons, above a paged list of recommended listeners. onCreateView binds
 * views, wires adapters and listeners, then reloadAll shows a loading dialog and fires three
 * requests for banners, tags and the first listener page. Each request reports 0, 1 or 2 to the
 * shared PayStatusMonitor, which this fragment observes between onAttach and onDetach. update()
 * turns the monitor's state into content, an error view or a toast, and pageIndex drives further
 * paging of the listener list.
 */
package com.prilavia.academy.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.UserConfigStore;
import com.prilavia.academy.activity.ChatActivity;
import com.prilavia.academy.activity.MainActivity;
import com.prilavia.academy.activity.TalkAllCategoriesActivity;
import com.prilavia.academy.activity.TalkSearchActivity;
import com.prilavia.academy.adapter.TalkBannerPagerAdapter;
import com.prilavia.academy.adapter.TalkCategoriesPagerAdapter;
import com.prilavia.academy.adapter.TalkRecommAdapter;
import com.prilavia.academy.bean.BannerInfo;
import com.prilavia.academy.bean.DBJsonInfo;
import com.prilavia.academy.bean.ListenerListInfo;
import com.prilavia.academy.bean.TagInfo;
import com.prilavia.academy.db.DBDao;
import com.prilavia.academy.model.NetworkMonitor;
import com.prilavia.academy.model.PayStatusMonitor;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.LogUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.PointViewPage;
import com.prilavia.academy.view.StatusLayout;
import com.prilavia.academy.view.TalkRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Observer of PayStatusMonitor; update() is the single place where the three request outcomes
 * become visible UI.
 */
public class MainTalkFragment extends BaseFragment implements Observer {

    public static final String TAG = MainTalkFragment.class.getSimpleName();

    private StatusLayout statusLayout;
    private View statusBarView;
    private TextView searchTextView;
    private PointViewPage bannerPager;
    private PointViewPage categoriesPager;
    private ImageView topCategoriesGoView;
    private ImageView listenerRecommGoView;
    private TalkRecyclerView talkRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private TalkRecommAdapter recommAdapter;
    private TalkCategoriesPagerAdapter categoriesAdapter;
    private TalkBannerPagerAdapter bannerAdapter;
    /**
     * Loading dialog builder shown by reloadAll and dismissed in update; the pull callbacks in
     * bindClickListeners reload without showing it.
     */
    private LoadingDialog.Builder autoScroller;

    /**
     * Inflated once in onCreateView and added to the list only after a page comes back empty.
     */
    private View listFooterView;

    /**
     * Set true on the first monitor update of any state and never cleared anywhere in this class.
     */
    private boolean mainNotified;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment; the footer and startup-dialog runnables run there.
     */
    private Handler handler = new Handler();
    /**
     * One-based page number sent as the page parameter. loadBannersAndTags resets it to 1, and
     * handleListeners increments it after every non-null result, empty ones included, so page 1
     * replaces the list and higher pages append.
     */
    private int pageIndex = 1;
    /**
     * Assigned in initAdapters; saveListenerCache uses it from a separate thread.
     */
    private DBDao<DBJsonInfo, Object> dbDao;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // reset() is called before subscribing; the returned monitor is observed until onDetach
        // removes this fragment again.
        PayStatusMonitor.getInstance().reset().addObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's own layout attributes in the XML are
        // not applied at inflation time.
        View view = inflater.inflate(R.layout.fragment_main_talk, null);
        // The header is not part of the fragment layout; setupRecommList hands it to the
        // recommendation adapter as its header view.
        View header = inflater.inflate(R.layout.fragment_main_talk_header, null);
        listFooterView = inflater.inflate(R.layout.layout_talk_list_footer, null);
        // Call order matters: setupRecommList needs talkRecyclerView from bindTalkViews,
        // initAdapters needs the pagers from bindHeaderViews, bindClickListeners needs
        // refreshLayout, and reloadAll needs the dialog and adapters from initAdapters.
        setupStatusBar(view);
        bindTalkViews(view);
        bindHeaderViews(header);
        setupRecommList(header);
        initAdapters();
        bindClickListeners();
        reloadAll();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 超时自动刷新
        if (!isHidden() && NetworkMonitor.getInstance().isTimedOut()) {
            // Same scroll-then-k() pair as scrollToTopAndRefresh.
            talkRecyclerView.smoothScrollToPosition(0);
            refreshLayout.k();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the observer added in onAttach so later monitor notifications no longer reach
        // this fragment's views.
        PayStatusMonitor.getInstance().deleteObserver(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 超时自动刷新
        if (!hidden && NetworkMonitor.getInstance().isTimedOut()) {
            talkRecyclerView.smoothScrollToPosition(0);
            refreshLayout.k();
        }
    }

    private void bindTalkViews(View view) {
        statusLayout = (StatusLayout) view.findViewById(R.id.talk_sl);
        talkRecyclerView = (TalkRecyclerView) view.findViewById(R.id.talk_rv);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.talk_srl);
    }

    private void bindHeaderViews(View view) {
        bannerPager = (PointViewPage) view.findViewById(R.id.talk_banner_pvp);
        categoriesPager = (PointViewPage) view.findViewById(R.id.talk_categories_pvp);
        searchTextView = (TextView) view.findViewById(R.id.talk_search_tv);
        topCategoriesGoView = (ImageView) view.findViewById(R.id.talk_top_categories_go_iv);
        listenerRecommGoView = (ImageView) view.findViewById(R.id.talk_listener_recomm_go_iv);
    }

    private void setupStatusBar(View view) {
        statusBarView = view.findViewById(R.id.talk_status_bar_view);
        // The spacer view is sized to the system status bar height and painted white before its
        // visibility is decided.
        int height = StatusBarUtil.getStatusBarHeight(context);
        statusBarView.getLayoutParams().height = height;
        statusBarView.setBackgroundColor(Color.WHITE);
        /*
         * 这里对状态栏做了调整
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int type = UserConfigStore.getPhonePrefs(context).getInt("local_os_type", 0);
            if (type == 1) {
                statusBarView.setVisibility(View.VISIBLE);
            } else if (type == 3) {
                statusBarView.setVisibility(View.VISIBLE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusBarView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initAdapters() {
        // Each adapter is created and attached before any data arrives; handleBanners and
        // handleTags fill them later and set them on the pagers again.
        autoScroller = new LoadingDialog.Builder(context);
        bannerAdapter = new TalkBannerPagerAdapter(context);
        bannerPager.setAdapter(bannerAdapter);
        categoriesAdapter = new TalkCategoriesPagerAdapter(context);
        categoriesPager.setAdapter(categoriesAdapter);
        // DAO for cached JSON rows; saveListenerCache keeps the first listener page under type 1.
        dbDao = DBDao.getDBDao(context, DBJsonInfo.class);
    }

    private void setupRecommList(View header) {
        recommAdapter = new TalkRecommAdapter(context);
        recommAdapter.addHeaderView(header);
        talkRecyclerView.setAdapter(recommAdapter);
        talkRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // 添加分割线
        final int dividerHeight = AppUtils.dpToPx(context, 0.5f);
        final float leftPadding = AppUtils.dpToPxFloat(context, 16);
        final Paint dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#EEEEEE"));
        talkRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every attached item, header included, reserves dividerHeight below itself;
                // onDraw paints into that gap.
                outRect.set(0, 0, 0, dividerHeight);
            }

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(canvas, parent, state);
                // Works on attached children only, so indices are positions on screen, not adapter
                // positions.
                int size = parent.getChildCount();
                // 最后一项的下标
                int range = size - 1;
                // 从 1 开始，跳过 header view
                for (int i = 1; i < size; i++) {
                    // 最后一项不画
                    if (i == range) {
                        // Example: with 5 attached children dividers are drawn under children 1, 2
                        // and 3, while child 0 and child 4 get none; with 1 or 2 children nothing
                        // is drawn.
                        return;
                    }
                    View child = parent.getChildAt(i);
                    // getBottom excludes the decoration offset, so the rectangle fills exactly the
                    // gap reserved in getItemOffsets.
                    float top = child.getBottom();
                    float bottom = top + dividerHeight;
                    float right = child.getRight();
                    canvas.drawRect(leftPadding, top, right, bottom, dividerPaint);
                }
            }
        });
        recommAdapter.setItemOnClickListener(new TalkRecommAdapter.ItemClickListener() {
            @Override
            public void onClick(int position) {
                // Only the first 30 positions are reported, labelled one-based; e.g. position 0 is
                // sent with the label ending in 1.
                if (position < 30) {
                    AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1")
                            .addParam("ea_c_pos", "倾诉页-服务者推荐列表-位置" + (position + 1)).send();
                }
                // The clicked item's gettID value becomes the chat partner passed to ChatActivity.
                ListenerListInfo listenerListInfo = (ListenerListInfo) recommAdapter.getItems().get(position);
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("chat_source", "倾诉—推荐");
                intent.putExtra("chat_other_user_id", listenerListInfo.gettID());
                startActivity(intent);
            }
        });
    }

    private void loadBannersAndTags() {
        PayStatusMonitor.getInstance().disableUpdates();
        HttpRequest.create("http://app.example/outer/conf/adImg").execute(new ResultCallback() {
            @Override
            public void onNetFailed() {
                // A network failure reports 1, which update() maps to the no-network view or a
                // network toast.
                PayStatusMonitor.getInstance().setFirstState(1);
            }

            @Override
            public Object doInBackground(String result) {
                return parseBanners(result);
            }

            @Override
            public void onSuccess(Object data) {
                // The cast relies on doInBackground having returned the list from parseBanners.
                handleBanners((List<BannerInfo>) data);
            }

            @Override
            public void onFailure() {
                PayStatusMonitor.getInstance().setFirstState(2);
            }

            public List<BannerInfo> parseBanners(String result) {
                return JsonResultUtils.parseResultList(result, BannerInfo.class);
            }

            public void handleBanners(List<BannerInfo> banners) {
                // A null parse result counts as state 1, the same as a network failure, while any
                // non-null list, even an empty one, counts as success.
                if (banners != null) {
                    bannerAdapter.setBanners(banners);
                    bannerPager.setAdapter(bannerAdapter);
                    PayStatusMonitor.getInstance().setFirstState(0);
                    LogUtils.logDebug("MainTalkFragment", "轮播图加载完成");
                } else {
                    PayStatusMonitor.getInstance().setFirstState(1);
                }
            }
        });
        HttpRequest.create("http://app.example/outer/skilledTag/getHotServe").execute(new ResultCallback() {
            @Override
            public void onNetFailed() {
                PayStatusMonitor.getInstance().setSecondState(1);
            }

            @Override
            public Object doInBackground(String result) {
                return parseTags(result);
            }

            @Override
            public void onSuccess(Object data) {
                handleTags((List<TagInfo>) data);
            }

            @Override
            public void onFailure() {
                PayStatusMonitor.getInstance().setSecondState(2);
            }

            public List<TagInfo> parseTags(String result) {
                return JsonResultUtils.parseResultList(result, TagInfo.class);
            }

            public void handleTags(List<TagInfo> tags) {
                // Same rule as the banners, reported through the second state instead of the
                // first.
                if (tags != null) {
                    categoriesAdapter.setTags(tags);
                    categoriesPager.setAdapter(categoriesAdapter);
                    PayStatusMonitor.getInstance().setSecondState(0);
                    LogUtils.logDebug("MainTalkFragment", "热门服务加载完成");
                } else {
                    PayStatusMonitor.getInstance().setSecondState(1);
                }
            }
        });
        // Resetting the page before the request makes this a full refresh: page 1 then replaces
        // the list rather than appending to it.
        pageIndex = 1;
        loadListenerList();
    }

    private void reloadAll() {
        // Shows the loading dialog; update() dismisses it on the first monitor notification.
        autoScroller.show();
        loadBannersAndTags();
    }

    private void loadListenerList() {
        // The page parameter is read from pageIndex when the request is built, while the callbacks
        // read the field again whenever they run.
        HttpRequest.create("http://app.example/outer/search/indexList").addParam("page", "" + pageIndex).execute(new ResultCallback() {
            @Override
            public void onNetFailed() {
                // Only a failed first page changes the screen state here; a later page failing
                // leaves the state alone.
                if (pageIndex == 1) {
                    PayStatusMonitor.getInstance().setThirdState(1);
                }
            }

            @Override
            public Object doInBackground(String result) {
                return parseListeners(result);
            }

            @Override
            public void onSuccess(Object data) {
                handleListeners((List<ListenerListInfo>) data);
            }

            @Override
            public void onFailure() {
                // Unlike onNetFailed, this reports 2 whatever page was requested.
                PayStatusMonitor.getInstance().setThirdState(2);
            }

            public List<ListenerListInfo> parseListeners(String result) {
                List<ListenerListInfo> infos = JsonResultUtils.parseResultList(result, ListenerListInfo.class);
                // The raw response string is saved for page 1 even when parsing yields null.
                if (pageIndex == 1) {
                    // 只缓存第一页推荐数据
                    saveListenerCache(result);
                }
                return infos;
            }

            @Override
            public void onStop() {
                super.onStop();
                if (refreshLayout.j()) {
                    refreshLayout.h();
                }
            }

            public void handleListeners(List<ListenerListInfo> listeners) {
                // A null list leaves pageIndex unchanged, so the next load asks for the same page
                // again.
                if (listeners == null) {
                    if (pageIndex == 1) {
                        PayStatusMonitor.getInstance().setThirdState(1);
                    }
                    return;
                }
                if (pageIndex == 1) {
                    recommAdapter.setItems(listeners);
                    PayStatusMonitor.getInstance().setThirdState(0);
                } else {
                    recommAdapter.addItems(listeners);
                }
                // Example: page 3 returns no items, so one second later a(false) runs and the
                // footer is added, and pageIndex becomes 4 right away.
                if (listeners.size() == 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.a(false);
                            recommAdapter.addFooterView(listFooterView);
                        }
                    }, 1000);
                } else {
                    // Any non-empty page passes true to a() and removes the footer added after an
                    // earlier empty page.
                    refreshLayout.a(true);
                    recommAdapter.removeFooterView();
                }
                pageIndex++;
                LogUtils.logDebug("MainTalkFragment", "首页咨询师加载完成");
            }
        });
    }

    private void saveListenerCache(final String result) {
        // Runs on a new plain thread so the database delete and insert happen off the calling
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Deleting every existing type 1 row before inserting means each save replaces the
                // earlier first-page cache with a fresh row.
                List<DBJsonInfo> cacheRows = dbDao.queryForEq("type", 1);
                dbDao.delete(cacheRows);
                DBJsonInfo info = new DBJsonInfo();
                // A random UUID serves as the id of each new cache row.
                info.setId(UUID.randomUUID().toString());
                info.setJson(result);
                info.setType(1);
                dbDao.create(info);
            }
        }.start();
    }

    private void bindClickListeners() {
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1")
                        .addParam("ea_c_pos", "点击搜索框").send();
                Intent intent = new Intent(context, TalkSearchActivity.class);
                startActivity(intent);
            }
        });
        // The first callback loads the next page with the current pageIndex; the second reloads
        // banners, tags and page 1, without the loading dialog.
        refreshLayout.a(new com.scwang.smartrefresh.layout.d.d() {
            @Override
            public void a(com.scwang.smartrefresh.layout.a.k layout) {
                loadListenerList();
            }

            @Override
            public void b(com.scwang.smartrefresh.layout.a.k layout) {
                loadBannersAndTags();
            }
        });
        // All three error-view actions do the same full reload, showing the loading dialog first.
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                reloadAll();
            }

            @Override
            public void onFailClick() {
                reloadAll();
            }

            @Override
            public void onExpandClick() {
                reloadAll();
            }
        });
        // Both shortcut arrows open TalkAllCategoriesActivity and differ only in the analytics
        // position string.
        topCategoriesGoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1")
                        .addParam("ea_c_pos", "倾诉页-热门服务全部箭头").send();
                Intent intent = new Intent(context, TalkAllCategoriesActivity.class);
                startActivity(intent);
            }
        });
        listenerRecommGoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1")
                        .addParam("ea_c_pos", "倾诉页-服务者推荐列表-全部").send();
                Intent intent = new Intent(context, TalkAllCategoriesActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // These steps run for every notification, before the observable's type is checked.
        NetworkMonitor.getInstance().resetTimeout();
        if (refreshLayout.i()) {
            refreshLayout.g();
        }
        if (observable instanceof PayStatusMonitor) {
            // The loading dialog is dismissed on any monitor notification, whatever the state.
            autoScroller.dismiss();
            PayStatusMonitor monitor = (PayStatusMonitor) observable;
            // State 0 shows content. State 1 shows the no-network view or a network toast, and any
            // other value shows the request-failed view or a server-error toast. Each branch posts
            // showStartupDialogs only once per fragment instance, 100 ms later, whatever the
            // outcome.
            switch (monitor.getState()) {
                case 0:
                    statusLayout.showContent();
                    if (mainNotified == false) {
                        mainNotified = true;
                        // The cast requires the host activity to be MainActivity when the runnable
                        // runs, 100 ms after posting.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) getActivity()).showStartupDialogs();
                            }
                        }, 100);
                    }
                    break;
                case 1:
                    // With no successful request counted yet, the full-screen error replaces the
                    // content; otherwise the loaded content stays and only a toast appears.
                    if (monitor.getSuccessCount() <= 0) {
                        statusLayout.showNetworkError();
                    } else {
                        ToastUtil.showNetworkError();
                    }
                    if (mainNotified == false) {
                        mainNotified = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) getActivity()).showStartupDialogs();
                            }
                        }, 100);
                    }
                    break;
                default:
                    if (monitor.getSuccessCount() <= 0) {
                        statusLayout.showServerError();
                    } else {
                        ToastUtil.showServerError();
                    }
                    if (mainNotified == false) {
                        mainNotified = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) getActivity()).showStartupDialogs();
                            }
                        }, 100);
                    }
                    break;
            }
        }
    }

    /**
     * Same scroll-then-k() pair as the timeout path in onStart and onHiddenChanged, exposed as a
     * public method.
     */
    public void scrollToTopAndRefresh() {
        talkRecyclerView.smoothScrollToPosition(0);
        refreshLayout.k();
    }

}
