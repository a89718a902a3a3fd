/*
 * Builds the course screen. It fetches the list of course categories, turns each into a
 * RadioButton tab in a horizontally scrolling SliderRadioGroup, and shows one ViewPager page per
 * category through CoursPagerAdapter. Tabs and pages are kept in step both ways: swiping to a page
 * checks its tab and scrolls the tab strip, and checking a tab switches the page, recolors the
 * tabs and sends analytics events. tabButtons and classifies share one index order, which every
 * handler uses to map between tab, page and category. Views are looked up in onActivityCreated,
 * after onCreateView has returned the inflated layout.
 */
package com.prilavia.academy.fragment;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prilavia.academy.R;
import com.prilavia.academy.UserConfigStore;
import com.prilavia.academy.adapter.CoursPagerAdapter;
import com.prilavia.academy.bean.LessonClassifyInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.SliderRadioGroup;
import com.prilavia.academy.view.StatusLayout;

import java.util.ArrayList;
import java.util.List;

public class MainCoursFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    public static final String TAG = MainCoursFragment.class.getSimpleName();

    private View statusBarView;
    private SliderRadioGroup tabGroup;
    private HorizontalScrollView tabScroll;
    private ViewPager contentPager;
    private List<RadioButton> tabButtons = new ArrayList<>();

    private StatusLayout statusLayout;

    private List<LessonClassifyInfo> classifies;
    private LoadingDialog.Builder loadingHelper;

    private CoursPagerAdapter pagerAdapter;

    /**
     * Posts the delayed tab-strip scrolls on the thread that created this fragment.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_cours, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initStatusBar and bindViews read from getView(), so they must run here, after
        // onCreateView has returned the view; bindViews must also come before loadClassifies,
        // whose callbacks use the loading dialog and the status layout.
        initStatusBar(getView());
        bindViews();
        loadClassifies();
    }

    private void loadClassifies() {
        HttpRequest.create("http://api.example/outer/conf/curriculaClass")
                .execute(new ResultCallback<List<LessonClassifyInfo>>() {
                    @Override
                    public List<LessonClassifyInfo> doInBackground(String json) {
                        return JsonResultUtils.parseResultList(json, LessonClassifyInfo.class);
                    }

                    @Override
                    public void onSuccess(List<LessonClassifyInfo> result) {
                        // A null parse result is shown as a network error; an empty list takes the
                        // success path and builds no tabs.
                        if (result != null) {
                            classifies = result;
                            // Clearing both the group and tabButtons lets a retry rebuild the tabs
                            // without duplicates.
                            tabGroup.removeAllViews();
                            tabButtons.clear();
                            for (int i = 0; i < result.size(); i++) {
                                RadioButton button = new RadioButton(activity);
                                // An empty BitmapDrawable replaces the radio circle, so only the
                                // text shows.
                                button.setButtonDrawable(new BitmapDrawable());
                                button.setGravity(Gravity.CENTER);
                                int padding = AppUtils.dpToPx(activity, 13.0f);
                                button.setPadding(padding, 0, padding, 0);
                                button.setText(result.get(i).getName());
                                button.setTextColor(getResources().getColor(R.color.cours_radio_color));
                                button.setTextSize(14.0f);
                                // The category id becomes the view id that onCheckedChanged
                                // matches against, so ids must parse as decimal integers or this
                                // throws NumberFormatException.
                                button.setId(Integer.parseInt(result.get(i).getId()));
                                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                                        RadioGroup.LayoutParams.MATCH_PARENT,
                                        RadioGroup.LayoutParams.WRAP_CONTENT);
                                params.gravity = Gravity.CENTER;
                                button.setLayoutParams(params);
                                tabGroup.addView(button);
                                tabButtons.add(button);
                            }
                            statusLayout.showContent();
                            // A limit equal to the category count keeps every page alive once
                            // created, so switching tabs does not rebuild pages.
                            contentPager.setOffscreenPageLimit(classifies.size());
                            setupPager();
                            setupListeners();
                        } else {
                            onNetFailed();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingHelper.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        loadingHelper.dismiss();
                    }

                    @Override
                    public void onNetFailed() {
                        statusLayout.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        statusLayout.showServerError();
                    }
                });
    }

    private void initStatusBar(View view) {
        statusBarView = view.findViewById(R.id.cours_status_bar_view);
        int barHeight = StatusBarUtil.getStatusBarHeight(context);
        statusBarView.getLayoutParams().height = barHeight;
        statusBarView.setBackgroundColor(Color.WHITE);
        // Before Lollipop the bar view's visibility is left as the layout set it; from Lollipop on
        // it is made visible when the stored local_os_type is 1 or 3, and otherwise only from
        // Marshmallow on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int osType = UserConfigStore.getPhonePrefs(context).getInt("local_os_type", 0);
            if (osType == 1) {
                statusBarView.setVisibility(View.VISIBLE);
            } else if (osType == 3) {
                statusBarView.setVisibility(View.VISIBLE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusBarView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindViews() {
        tabGroup = getView().findViewById(R.id.my_client_group_srg);
        tabScroll = getView().findViewById(R.id.cours_hsv);
        contentPager = getView().findViewById(R.id.cours_content_vp);
        statusLayout = getView().findViewById(R.id.statusLayout);
        loadingHelper = new LoadingDialog.Builder(activity);

        // Both the error-click and fail-click callbacks retry by reloading the categories; the
        // expand click does nothing.
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                loadClassifies();
            }

            @Override
            public void onFailClick() {
                loadClassifies();
            }

            @Override
            public void onExpandClick() {

            }
        });
    }

    private void setupPager() {
        tabGroup.setSliderGravity(SliderRadioGroup.SliderGravity.BOTTOM);
        tabGroup.setSlideBottomMagin(AppUtils.dpToPxFloat(context, 4.0f));

        // The first tab is only colored and reported here, not checked, and the check listener is
        // attached only afterwards in setupListeners.
        if (tabButtons != null && tabButtons.size() > 0) {
            tabButtons.get(0).setTextColor(Color.parseColor("#FF6F32"));
            AnalyticsUtils.createEvent("ke_type", context)
                    .addParam("m_ke_type", "1")
                    .addParam("ea_ke_t_name", classifies.get(0).getName())
                    .send();
            AnalyticsUtils.createEvent("q_click", context)
                    .addParam("m_q_click", "1")
                    .addParam("ea_c_pos", "课程分类位置1")
                    .send();
        }

        pagerAdapter = new CoursPagerAdapter(getChildFragmentManager(), classifies);
        contentPager.setAdapter(pagerAdapter);
    }

    private void setupListeners() {
        contentPager.addOnPageChangeListener(this);

        // Finds the index of the checked button by id, moves the pager there without animation,
        // colors that tab and sends the ke_type and q_click events with its category name and
        // 1-based position; every other tab is reset to grey.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < tabButtons.size(); i++) {
                    if (tabButtons.get(i).getId() == checkedId) {
                        contentPager.setCurrentItem(i, false);
                        tabButtons.get(i).setTextColor(Color.parseColor("#FF6F32"));
                        AnalyticsUtils.createEvent("ke_type", context)
                                .addParam("m_ke_type", "1")
                                .addParam("ea_ke_t_name", classifies.get(i).getName())
                                .send();
                        AnalyticsUtils.createEvent("q_click", context)
                                .addParam("m_q_click", "1")
                                .addParam("ea_c_pos", "课程分类位置" + (i + 1))
                                .send();
                    } else {
                        tabButtons.get(i).setTextColor(Color.parseColor("#5E6671"));
                    }
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // Moves the slider under the tabs in step with the drag: i is the page on the left and v
        // the fraction of the way toward the next page.
        tabGroup.moveSlider(i, v);
    }

    @Override
    public void onPageSelected(int i) {
        // Checking a tab that was not already checked fires onCheckedChanged, so a swipe also
        // recolors the tabs and sends the same analytics as a tap.
        tabButtons.get(i).setChecked(true);
        scrollTabIntoView(tabButtons.get(i));
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Centers the tab when its center (left + right) / 2 lies past half the screen width, and
     * otherwise scrolls back to the start. For example, left 600 and right 800 on a 1080 px screen
     * give 1400 > 1080, so it scrolls to (1400 - 1080) / 2 = 160 and the tab center 700 lands at
     * 540. The 50 ms post runs the scroll later on the handler's thread rather than inside the
     * page callback.
     */
    private void scrollTabIntoView(View v) {
        final int left = v.getLeft();
        final int right = v.getRight();
        final int width = AppUtils.getScreenWidth(context);
        if (left + right > width) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabScroll.smoothScrollTo((left + right - width) / 2, 0);
                }
            }, 50);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabScroll.smoothScrollTo(0, 0);
                }
            }, 50);
        }
    }

}
