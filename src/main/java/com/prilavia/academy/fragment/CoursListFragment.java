/*
 * Shows the course list and banners of one category, requesting ten courses per page from the
 * curricula list endpoint. The first load is lazy: updateLoadState makes its single refreshLayout
 * call only once the view exists and the fragment has been marked visible. The pull-down listener
 * and both error-view retries clear the two lists, reset pageNumber to 1 and reload; the load-more
 * listener increments pageNumber, and a failed later page rolls it back. Results are appended to
 * lists that the adapter shares, followed by notifyDataSetChanged.
 */
package com.prilavia.academy.fragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.CoursListFragmentRecyclerAdapter;
import com.prilavia.academy.bean.BannerInfo;
import com.prilavia.academy.bean.CurriculaListBean;
import com.prilavia.academy.bean.LessonListInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.LogUtils;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.a.k;
import com.scwang.smartrefresh.layout.d.c;

import java.util.ArrayList;
import java.util.List;

public class CoursListFragment extends BaseFragment {

    public static final String TAG = CoursListFragment.class.getSimpleName();

    //课程列表
    private RecyclerView recyclerView;
    //通用的布局状态View
    private StatusLayout statusLayout;
    //下拉的刷新
    private SmartRefreshLayout refreshLayout;
    //适配器
    private CoursListFragmentRecyclerAdapter adapter;
    /**
     * Hint text in the pull header, set from the header's drag and refresh callbacks.
     */
    private TextView refreshTipText;
    //课程的分类
    private int categoryPosition;

    /**
     * Set by setUserVisibleHint, which can come before or after onCreateView; both paths then call
     * updateLoadState.
     */
    private boolean visibleToUser;

    /**
     * The two final lists are shared with the adapter by reference, so they are cleared and
     * appended in place and never replaced.
     */
    private final List<BannerInfo> bannerList = new ArrayList<>();
    private final List<CurriculaListBean> curriculaList = new ArrayList<>();
    /**
     * Page number starting at 1; it is raised before a load-more request and lowered again if that
     * page fails.
     */
    private int pageNumber = 1;
    /**
     * Cleared in onDestroyView, so a visibility change while there is no view makes no
     * refreshLayout call.
     */
    private boolean viewCreated = false;
    /**
     * Once cleared it is never set back to true, so updateLoadState acts at most once in the
     * fragment's lifetime.
     */
    private boolean firstLoad = true;
    /**
     * Used only to delay the no-more-data call by one second.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cours_list, null);
        bindViews(view);
        statusLayout.showContent();
        // The arguments bundle must hold "position", since getArguments() is used directly; the
        // value is sent as the class parameter.
        categoryPosition = getArguments().getInt("position");
        //设置RecycleView的样式
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        //设置Adapter
        adapter = new CoursListFragmentRecyclerAdapter(getContext(), curriculaList, bannerList);
        //设置下划线
        final int dividerHeight = AppUtils.dpToPx(context, 0.5f);
        //设置线的颜色
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#EEEEEE"));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, dividerHeight);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    // Unlike an inset line, this one spans the child's full width and is drawn
                    // under every visible child, the last included.
                    float left =  child.getLeft();
                    float top = child.getBottom();
                    float right = child.getRight();
                    float bottom = top + dividerHeight;
                    c.drawRect(left, top, right, bottom, paint);
                }

            }
        });
       recyclerView.setAdapter(adapter);
        // Clears the lists before any load so that a recreated view does not append a page onto
        // old entries.
        bannerList.clear();
        curriculaList.clear();
        setupRefreshListeners();
        // Set before updateLoadState, so a visible hint that arrived before the view existed now
        // triggers the first load.
        viewCreated = true;
        updateLoadState();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored before updateLoadState because that method reads the field, not the parameter.
        visibleToUser = isVisibleToUser;
        updateLoadState();
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void updateLoadState() {
        // All three flags must hold; for example, a visible hint with no view yet does nothing,
        // and the later onCreateView call then makes the load call.
        if (visibleToUser && viewCreated && firstLoad) {
            refreshLayout.a(0, 100, 1);
            if (firstLoad){
                firstLoad = false;
            }
        }
    }

    /**
     * 设置刷新和网络点击监听
     */
    public void setupRefreshListeners() {
        // 下拉刷新
        refreshLayout.a(new c() {
            @Override
            public void b(k refreshlayout) {
                // Clears and notifies before the request so old rows disappear at once; the reload
                // then starts again from page 1.
                bannerList.clear();
                curriculaList.clear();
                adapter.notifyDataSetChanged();
                pageNumber = 1;
                loadCurricula(categoryPosition);
            }
        });

        // 上拉加载更多
        refreshLayout.a(new com.scwang.smartrefresh.layout.d.a() {
            @Override
            public void a(k refreshlayout) {
                // Raised before the call because loadCurricula reads pageNumber when it builds the
                // request.
                pageNumber++;
                loadCurricula(categoryPosition);
            }
        });

        refreshLayout.a(new com.scwang.smartrefresh.layout.d.b() {
            //下拉的百分比 偏移像素 拉动高度
            @Override
            public void a(h header, float percent, int offset, int headerHeight, int extendHeight) {
                // A percent above 1 switches the hint to the release text, and 1 or below keeps
                // the pull text.
                if (percent > 1) {
                    refreshTipText.setText("释放立即刷新");
                } else {
                    refreshTipText.setText("下拉可以刷新");
                }
            }

            @Override
            public void a(h header, int headerHeight, int extendHeight) {
            }

            @Override
            public void b(h header, float percent, int offset, int headerHeight, int extendHeight) {
                refreshTipText.setText("正在刷新");
            }

            @Override
            public void b(h header, int headerHeight, int extendHeight) {
            }

            @Override
            public void a(h header, boolean isDragging) {
            }

            @Override
            public void a(g footer, float percent, int offset, int footerHeight, int extendHeight) {
            }

            @Override
            public void a(g footer, int footerHeight, int extendHeight) {
            }

            @Override
            public void b(g footer, float percent, int offset, int footerHeight, int extendHeight) {
            }

            @Override
            public void b(g footer, int footerHeight, int extendHeight) {
            }

            @Override
            public void a(g footer, boolean isDragging) {
            }

            @Override
            public void a(k refreshLayout) {
            }

            @Override
            public void b(k refreshLayout) {
            }

            @Override
            public void a(k refreshLayout, com.scwang.smartrefresh.layout.b.b oldState, com.scwang.smartrefresh.layout.b.b newState) {
            }
        });

        // Both error buttons do the same full reset as the pull-down listener: clear the lists, go
        // back to page 1, reload.
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                bannerList.clear();
                curriculaList.clear();
                adapter.notifyDataSetChanged();
                pageNumber = 1;
                loadCurricula(categoryPosition);
            }

            @Override
            public void onFailClick() {
                bannerList.clear();
                curriculaList.clear();
                adapter.notifyDataSetChanged();
                pageNumber = 1;
                loadCurricula(categoryPosition);
            }

            @Override
            public void onExpandClick() {
            }
        });
    }

    /**
     * 加载课程数据
     */
    public void loadCurricula(int category) {
        // The page and category are sent as strings, and num is fixed at "10", so each page asks
        // for ten courses.
        HttpRequest.create("http://api.example/outer/curricula/curriculaList").addParam("class", category+"").addParam("page", pageNumber+"").addParam("num", "10")
                .execute(new ResultCallback<LessonListInfo>() {
                    @Override
                    public LessonListInfo doInBackground(String response) {
                        return parseLesson(response);
                    }

                    @Override
                    public void onSuccess(LessonListInfo result) {
                       handleResult(result);
                    }

                    @Override
                    public void onStop() {
                        // Runs after every outcome, so both refreshLayout calls are made whether
                        // the page loaded or failed.
                        refreshLayout.h();
                        refreshLayout.c(0);
                    }

                    @Override
                    public void onNetFailed() {
                        // A page above 1 is a load-more, so a failure only shows a toast and steps
                        // back; for example, page 3 fails, pageNumber returns to 2, and the next
                        // load-more asks for 3 again.
                        if (pageNumber > 1) {
                                ToastUtil.showToastMessage("加载更多失败");
                                pageNumber--;
                        } else {
                            statusLayout.showNetworkError();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (pageNumber > 1) {
                            ToastUtil.showToastMessage("加载更多失败");
                            pageNumber--;
                        } else {
                            statusLayout.showServerError();
                        }
                    }

                    //解析数据
                    public LessonListInfo parseLesson(String response){
                        // Logs the whole raw response before it is parsed.
                        LogUtils.logInfo(TAG,"内容="+response);
                        return JsonResultUtils.parseResult(response,LessonListInfo.class);
                    }

                    //处理数据
                    public void handleResult(LessonListInfo result){
                        if (result != null) {
                            // Banners are appended from every page that includes them, not only
                            // page 1.
                            if (result.getBannerList() != null && result.getBannerList().size() > 0) {
                                bannerList.addAll(result.getBannerList());
                            }

                            // A non-empty course list calls refreshLayout.a(true); a null or empty
                            // one schedules refreshLayout.a(false) 1000 ms later instead.
                            if (result.getCurriculaList() != null && result.getCurriculaList().size() > 0) {
                                curriculaList.addAll(result.getCurriculaList());
                                refreshLayout.a(true);
                            } else {
                                //直接告诉用户加载到了最后
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.a(false);
                                    }
                                },1000);
                            }

                            // One notify after both appends updates banners and courses together.
                            adapter.notifyDataSetChanged();
                            statusLayout.showContent();
                        } else {
                            // An unparseable reply is treated like a failure: later pages step
                            // back, and page 1 shows the network error view through onNetFailed.
                            if (pageNumber > 1) {
                                ToastUtil.showToastMessage("加载更多失败");
                                pageNumber--;
                            } else {
                                onNetFailed();
                            }
                        }
                    }

                });
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        //通用的layout
        statusLayout = (StatusLayout) view.findViewById(R.id.statusLayout);
        //上拉下拉布局
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshTipText = (TextView) view.findViewById(R.id.tv_refresh_top);
    }
}
