/*
 * Shows the signed-in user's courses as a one-column list, loaded page by page from the server,
 * with a status layout for the empty, network-error and server-error states. onCreate looks up the
 * views, registers the listeners and then attaches the adapter. loadCourses runs from the two
 * callbacks registered on the refresh layout. It changes the shared courses list in place and then
 * notifies the adapter. The page field is set to 1 only by callback b and goes up only after a
 * page with items arrives.
 */
package com.prilavia.academy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.MyCourseAdapter;
import com.prilavia.academy.bean.CurriculaListBean;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.k;
import com.scwang.smartrefresh.layout.d.d;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程列表的界面
 */
public class MyCoursesActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private EmotionTitleView titleView;
    private SmartRefreshLayout refreshLayout;
    private StatusLayout statusLayout;
    private MyCourseAdapter adapter;
    /**
     * The next page number to send. It starts at 0, and only callback b sets it to 1.
     */
    private int page;
    /**
     * This list is shared with MyCourseAdapter and never reassigned, so the list view updates by
     * clearing or appending here and then calling notifyDataSetChanged.
     */
    private ArrayList<CurriculaListBean> courses = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course);
        // Views are looked up first because both later steps use the fields assigned there.
        initViews();
        initListeners();
        initAdapter();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        statusLayout = (StatusLayout) findViewById(R.id.statusLayout);
        //填充缺课空布局
        statusLayout.setExpandView(LayoutInflater.from(this).inflate(R.layout.layout_not_curriculum, null));
    }

    private void initAdapter() {
        adapter = new MyCourseAdapter(this, courses);
        // A staggered grid with a single span lays the items out as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        refreshLayout.k();
    }

    private void initListeners() {
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                //进入兑换课程界面
                startActivityForResult(new Intent(MyCoursesActivity.this, ExchangeActivity.class), 0xc9);
            }
        });
        // All three retry buttons share reloadCourses. It acts only when l() on the refresh layout
        // returns true, and then it switches back to the content view before calling k.
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                reloadCourses();
            }

            private void reloadCourses() {
                if (refreshLayout.l()) {
                    statusLayout.showContent();
                    refreshLayout.k();
                }
            }

            @Override
            public void onFailClick() {
                reloadCourses();
            }

            @Override
            public void onExpandClick() {
                reloadCourses();
            }
        });
        // Callback a keeps the current page number, so it asks for the next page. Callback b first
        // sets page to 1, so onSuccess clears the old list before adding.
        refreshLayout.a(new d() {
            @Override
            public void a(k refreshLayout) {
                loadCourses();
            }

            @Override
            public void b(k refreshLayout) {
                page = 1;
                loadCourses();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return is handled. Any other result from the exchange screen leaves the
        // list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0xc9: //从兑换界面返回后刷新我的课程
                    refreshLayout.b(true); //允许刷新
                    refreshLayout.k();//拉取课程数据
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Requests one page for the current user and parses the reply in doInBackground. The result
     * callbacks then update courses and the status layout. The outcome depends on page at call
     * time: page 1 replaces the list, and any other value appends to it.
     */
    private void loadCourses() {
        HttpRequest.create("http://api.example/owner/curricula/myCurriculaList")
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .addParam("page", page + "")
                .execute(new ResultCallback<List<CurriculaListBean>>() {
                    @Override
                    public List<CurriculaListBean> doInBackground(String processedResult) {
                        return JsonResultUtils.parseResultList(processedResult, CurriculaListBean.class);
                    }

                    @Override
                    public void onNetFailed() {
                        // The full-screen no-network view is used only when nothing is shown yet.
                        // With existing data the list stays visible during the request.
                        if (courses.size() == 0) {
                            statusLayout.showNetworkError();
                        } else {
                            refreshLayout.b(false);
                            refreshLayout.a(false);
                        }
                    }

                    @Override
                    public void onSuccess(List<CurriculaListBean> result) {
                        // The list is cleared before the emptiness check, so a first page that
                        // returns nothing empties the list and shows the empty view.
                        if (page == 1) {
                            courses.clear();
                        }
                        //添加到之前的数据上
                        if (result != null && result.size() != 0) {
                            courses.addAll(result);
                        }
                        //更新界面
                        if (courses.size() == 0) {
                            // Reached when page 1 came back empty, or when a later page came back
                            // empty while the list was already empty.
                            statusLayout.showEmpty();
                            adapter.notifyDataSetChanged();
                            refreshLayout.b(false);
                            refreshLayout.a(false);
                        } else {
                            statusLayout.showContent();
                            adapter.notifyDataSetChanged();
                            // An empty later page leaves page unchanged, so the next a callback
                            // asks for the same page again. For example, after pages 1 and 2 load,
                            // page is 3, and an empty reply keeps it at 3.
                            if (result == null || result.size() == 0) {
                                refreshLayout.a(false);
                            } else { //可以继续加载下一页
                                // Raised only after items arrive, so page always names the first
                                // page not yet received.
                                page++;
                                refreshLayout.a(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Same branching as onNetFailed: the server-error view when nothing is
                        // shown yet, otherwise the list stays on screen.
                        if (courses.size() == 0) {
                            statusLayout.showServerError();
                        } else {
                            refreshLayout.b(false);
                            refreshLayout.a(false);
                        }
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        // g is called only when i returns true, and h only when j returns true.
                        if (refreshLayout.i()) {
                            refreshLayout.g();
                        }
                        if (refreshLayout.j()) {
                            refreshLayout.h();
                        }
                    }
                });
    }
}
