/*
 * Shows a side drawer where the user picks a talk category plus rank, online-status and gender
 * filters, then hands the choice back to the launching screen as an activity result. onCreate
 * reads the starting category, the category list and three filter strings from the intent. It then
 * builds a RecyclerView whose adapter lists the categories between a category header and a footer
 * of three label rows, and opens the drawer shortly afterwards. The fields tagInfo, rankFilter,
 * statusFilter and sexFilter are the shared state: the reset and OK buttons rewrite them, and the
 * drawer-closed listener packs whatever they hold into the result and finishes. Closing the drawer
 * by the OK button, a key press or the drawer itself therefore returns a result.
 */
package com.prilavia.academy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilavia.academy.R;
import com.prilavia.academy.UserConfigStore;
import com.prilavia.academy.adapter.TalkFilterAdapter;
import com.prilavia.academy.bean.CategorieTagInfo;
import com.prilavia.academy.bean.TagInfo;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.view.FlowFixedLayout;
import com.bratador.analysis.AopInterceptor;

import java.util.List;

public class TalkFilterDialogActivity extends Activity {

    private DrawerLayout drawerLayout;
    private LinearLayout drawerContent;
    private RecyclerView recyclerView;
    private Button restButton;
    private Button okButton;

    /**
     * Label rows. categoryFlow sits in the header and only displays the chosen category's tag. The
     * other three sit in the footer, and the OK handler turns their selected index into a filter
     * code.
     */
    private FlowFixedLayout categoryFlow;
    private FlowFixedLayout rankFlow;
    private FlowFixedLayout statusFlow;
    private FlowFixedLayout genderFlow;

    /**
     * Header arrow whose image tracks whether the category list is expanded. Both the arrow click
     * and a category pick update it.
     */
    private ImageView categoryArrow;

    private TalkFilterAdapter adapter;

    private LayoutInflater inflater;

    /**
     * 初始分类
     */
    private TagInfo tagInfo;
    /**
     * 初始等级
     */
    private String rankFilter;
    /**
     * 初始状态
     */
    private String statusFilter;
    /**
     * 初始性别
     */
    private String sexFilter;

    /**
     * Category list from the intent, passed to the adapter. Its size also bounds the row positions
     * refreshed after a category click.
     */
    private List<CategorieTagInfo> categories;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_filter_dialog);

        // These keys are the same ones written into the result in onDrawerClosed, so the incoming
        // and outgoing extras line up.
        Intent intent = getIntent();
        tagInfo = intent.getParcelableExtra("talk_all_categories_taginfo");
        categories = intent.getParcelableArrayListExtra("talk_all_categories_list_categorietaginfo");

        rankFilter = intent.getStringExtra("rank");
        statusFilter = intent.getStringExtra("status");
        sexFilter = intent.getStringExtra("sex");

        inflater = LayoutInflater.from(this);
        applyStatusBarFlag();

        // Order matters here. bindViews must run first because every later step uses its views.
        // setupRecycler must come before the header and footer setup because it creates the
        // adapter they attach to.
        bindViews();

        setupRecycler();
        setupCategoryHeader();
        setupFilterFooter();

        bindButtons();
    }

    /**
     * Reset clears the three footer rows and sets the filter strings to empty rather than "0".
     * Closing the drawer afterwards without OK therefore returns empty values. The category in
     * tagInfo is not touched.
     */
    private void bindButtons() {
        restButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.createEvent("q_click", TalkFilterDialogActivity.this)
                        .addParam("m_q_click", "1")
                        .addParam("ea_c_pos", "筛选浮层重置").send();
                rankFlow.resetSelection();
                statusFlow.resetSelection();
                genderFlow.resetSelection();

                rankFilter = "";
                statusFilter = "";
                sexFilter = "";
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.createEvent("q_click", TalkFilterDialogActivity.this)
                        .addParam("m_q_click", "1")
                        .addParam("ea_c_pos", "筛选浮层确定").send();
                // The category comes from the adapter's current selection, replacing the value
                // read from the intent.
                tagInfo = adapter.getSelectedTag();

                // Only the first selected index of each row is read. If a row has no selection,
                // its field keeps its current value, which after a reset is the empty string.
                List<Integer> rankLabelIndex = rankFlow.getSelectLabelsIndex();
                if (rankLabelIndex.size() > 0) {
                    // The index follows the footer's label order: 0 gives "0", 1 gives "ZXS" and 2
                    // gives "PBZ". Any other index leaves rankFilter unchanged.
                    switch (rankLabelIndex.get(0)) {
                        case 0:
                            //全部
                            rankFilter = "0";
                            break;
                        case 1:
                            //咨询师
                            rankFilter = "ZXS";
                            break;
                        case 2:
                            //陪伴者
                            rankFilter = "PBZ";
                            break;
                        default:
                            break;
                    }

                }

                List<Integer> statusLabelIndex = statusFlow.getSelectLabelsIndex();
                if (statusLabelIndex.size() > 0) {
                    // Status has two labels: 0 gives "0" and 1 gives "1".
                    switch (statusLabelIndex.get(0)) {
                        case 0:
                            //全部
                            statusFilter = "0";
                            break;
                        case 1:
                            //在线
                            statusFilter = "1";
                            break;
                        default:
                            break;
                    }

                }

                List<Integer> sexLabelIndex = genderFlow.getSelectLabelsIndex();
                if (sexLabelIndex.size() > 0) {
                    // Gender uses label order all, male, female, giving "0", "M" or "F".
                    switch (sexLabelIndex.get(0)) {
                        case 0:
                            //全部
                            sexFilter = "0";
                            break;
                        case 1:
                            //男
                            sexFilter = "M";
                            break;
                        case 2:
                            //女
                            sexFilter = "F";
                            break;
                        default:
                            break;
                    }

                }

                // No result is sent here. Closing the drawer triggers onDrawerClosed, which
                // returns the fields just set.
                if (drawerLayout.isDrawerOpen(drawerContent)) {
                    drawerLayout.closeDrawer(drawerContent);
                }

            }
        });
    }

    /**
     * Inflates the header against the recycler without attaching it, so it gets list layout
     * params, then hands it to the adapter. tagInfo must be non-null here because its tag is shown
     * right away.
     */
    private void setupCategoryHeader() {
        View headerView = inflater.inflate(R.layout.activity_talk_filter_dialog_header, recyclerView, false);
        categoryArrow = (ImageView) headerView.findViewById(R.id.talk_filter_dialog_category_put_away_iv);
        categoryFlow = (FlowFixedLayout) headerView.findViewById(R.id.talk_filter_dialog_category_fl);
        adapter.addHeaderView(headerView);

        categoryArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image shows the state after the toggle. A list that is expanded before the
                // click gets arrow_down, because toggleExpanded then collapses it.
                if (adapter.isExpanded()) {
                    categoryArrow.setImageResource(R.drawable.arrow_down);
                } else {
                    categoryArrow.setImageResource(R.drawable.arrow_up);
                }
                adapter.toggleExpanded();
            }
        });
        categoryFlow.setLabel(tagInfo.getTag());
    }

    /**
     * Builds the three label rows in a fixed order that the OK handler's index switches depend on,
     * so adding or reordering labels here needs matching changes there. The label whose code
     * matches the incoming filter is added with the four-argument form (text color, background
     * resource, true). An empty, null or unknown value gets the plain form in every position.
     */
    private void setupFilterFooter() {
        View footerView = inflater.inflate(R.layout.activity_talk_filter_dialog_footer, recyclerView, false);
        rankFlow = (FlowFixedLayout) footerView.findViewById(R.id.talk_filter_dialog_rank_fl);
        // Example: rankFilter "PBZ" gives the third label, index 2, the styled form. If OK is
        // pressed with that label still selected, index 2 maps back to "PBZ".
        if ("ZXS".equals(rankFilter)) {
            rankFlow.addLabel("全部");
            rankFlow.addLabel("咨询师", Color.parseColor("#5E6671"),
                    R.drawable.flowfixedlayout_label_background_default, true);
            rankFlow.addLabel("陪伴者");
        } else if ("PBZ".equals(rankFilter)) {
            rankFlow.addLabel("全部");
            rankFlow.addLabel("咨询师");
            rankFlow.addLabel("陪伴者", Color.parseColor("#5E6671"),
                    R.drawable.flowfixedlayout_label_background_default, true);
        } else if ("0".equals(rankFilter)) {
            rankFlow.addLabel("全部", Color.parseColor("#5E6671"),
                    R.drawable.flowfixedlayout_label_background_default, true);
            rankFlow.addLabel("咨询师");
            rankFlow.addLabel("陪伴者");
        } else {
            rankFlow.addLabel("全部");
            rankFlow.addLabel("咨询师");
            rankFlow.addLabel("陪伴者");
        }


        // Status row: "1" styles the second label and "0" the first.
        statusFlow = (FlowFixedLayout) footerView.findViewById(R.id.talk_filter_dialog_status_fl);
        if ("1".equals(statusFilter)) {
            statusFlow.addLabel("全部");
            statusFlow.addLabel("在线", Color.parseColor("#5E6671"),
                    R.drawable.flowfixedlayout_label_background_default, true);
        } else if ("0".equals(statusFilter)) {
            statusFlow.addLabel("全部", Color.parseColor("#5E6671"),
                    R.drawable.flowfixedlayout_label_background_default, true);
            statusFlow.addLabel("在线");
        } else {
            statusFlow.addLabel("全部");
            statusFlow.addLabel("在线");
        }

        // Gender row: "M" styles index 1, "F" index 2 and "0" index 0.
        genderFlow = (FlowFixedLayout) footerView.findViewById(R.id.talk_filter_dialog_gender_fl);
        if ("M".equals(sexFilter)) {
            genderFlow.addLabel("全部");
            genderFlow.addLabel("男", Color.parseColor("#5E6671"),
                    R.drawable.flowfixedlayout_label_background_default, true);
            genderFlow.addLabel("女");
        } else if ("F".equals(sexFilter)) {
            genderFlow.addLabel("全部");
            genderFlow.addLabel("男");
            genderFlow.addLabel("女", Color.parseColor("#5E6671"),
                    R.drawable.flowfixedlayout_label_background_default, true);
        } else if ("0".equals(sexFilter)) {
            genderFlow.addLabel("全部", Color.parseColor("#5E6671"),
                    R.drawable.flowfixedlayout_label_background_default, true);
            genderFlow.addLabel("男");
            genderFlow.addLabel("女");
        } else {
            genderFlow.addLabel("全部");
            genderFlow.addLabel("男");
            genderFlow.addLabel("女");
        }

        // The footer is added only after all three rows are filled.
        adapter.addFooterView(footerView);

        // The three label listeners only send an analytics event per index. The filter fields
        // themselves change only when OK is pressed.
        rankFlow.setOnLabelClickListener(new FlowFixedLayout.OnLabelClickListener() {
            @Override
            public void onLabelClick(String text, int index, FlowFixedLayout.Label label) {
                if (index == 0) {
                    AnalyticsUtils.createEvent("q_click", TalkFilterDialogActivity.this)
                            .addParam("m_q_click", "1")
                            .addParam("ea_c_pos", "筛选浮层等级全部").send();
                } else if (index == 1) {
                    AnalyticsUtils.createEvent("q_click", TalkFilterDialogActivity.this)
                            .addParam("m_q_click", "1")
                            .addParam("ea_c_pos", "筛选浮层等级咨询师").send();
                } else if (index == 2) {
                    AnalyticsUtils.createEvent("q_click", TalkFilterDialogActivity.this)
                            .addParam("m_q_click", "1")
                            .addParam("ea_c_pos", "筛选浮层等级陪伴者").send();
                }
            }
        });

        statusFlow.setOnLabelClickListener(new FlowFixedLayout.OnLabelClickListener() {
            @Override
            public void onLabelClick(String text, int index, FlowFixedLayout.Label label) {
                if (index == 0) {
                    AnalyticsUtils.createEvent("q_click", TalkFilterDialogActivity.this)
                            .addParam("m_q_click", "1")
                            .addParam("ea_c_pos", "筛选浮层状态全部").send();
                } else if (index == 1) {
                    AnalyticsUtils.createEvent("q_click", TalkFilterDialogActivity.this)
                            .addParam("m_q_click", "1")
                            .addParam("ea_c_pos", "筛选浮层状态在线").send();
                }
            }
        });

        genderFlow.setOnLabelClickListener(new FlowFixedLayout.OnLabelClickListener() {
            @Override
            public void onLabelClick(String text, int index, FlowFixedLayout.Label label) {
                if (index == 0) {
                    AnalyticsUtils.createEvent("q_click", TalkFilterDialogActivity.this)
                            .addParam("m_q_click", "1")
                            .addParam("ea_c_pos", "筛选浮层性别全部").send();
                } else if (index == 1) {
                    AnalyticsUtils.createEvent("q_click", TalkFilterDialogActivity.this)
                            .addParam("m_q_click", "1")
                            .addParam("ea_c_pos", "筛选浮层性别男").send();
                } else if (index == 2) {
                    AnalyticsUtils.createEvent("q_click", TalkFilterDialogActivity.this)
                            .addParam("m_q_click", "1")
                            .addParam("ea_c_pos", "筛选浮层性别女").send();
                }
            }
        });

        // The listener is registered during onCreate, before the delayed open posted in
        // setupRecycler runs. Only onDrawerClosed does any work.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Packs the current field values under the same keys the intent was read with.
                // tagInfo travels as a Parcelable inside a Bundle merged into the intent.
                Intent intent = new Intent();
                intent.putExtra("rank", rankFilter);
                intent.putExtra("status", statusFilter);
                intent.putExtra("sex", sexFilter);
                Bundle bundle = new Bundle();
                bundle.putParcelable("talk_all_categories_taginfo", tagInfo);
                intent.putExtras(bundle);
                TalkFilterDialogActivity.this.setResult(Activity.RESULT_OK, intent);
                // Passing 0 and 0 right after finish turns off the activity's exit animation,
                // since the drawer has already slid away.
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    private void setupRecycler() {
        // Opening is posted 100 ms later through a Handler created on the main thread. It
        // therefore runs after onCreate has returned and the rest of this setup, including the
        // drawer listener, is in place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.openDrawer(drawerContent);
            }
        }, 100);

        // The adapter receives the starting tag along with the list. Its getSelectedTag is what OK
        // later reads.
        adapter = new TalkFilterAdapter(this, categories, tagInfo);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter.setItemOnClickListener(new TalkFilterAdapter.ItemClickListener() {
            @Override
            public void onClick(TagInfo info, int position) {
                // Each category pick sends two events: one carrying the tag name and one for the
                // click position.
                AnalyticsUtils.createEvent("lable", TalkFilterDialogActivity.this)
                        .addParam("m_lable", "1")
                        .addParam("ea_l_name", info.getTag()).send();

                AnalyticsUtils.createEvent("q_click", TalkFilterDialogActivity.this)
                        .addParam("m_q_click", "1")
                        .addParam("ea_c_pos", "筛选浮层选择类别").send();
                categoryFlow.setLabel(info.getTag());
                // The loop treats positions 1 through categories.size() as category rows, skipping
                // 0 where the header sits. It notifies every row except the clicked one with
                // payload true. With three categories and a click at position 2, positions 1 and 3
                // are notified.
                for (int i = 1; i < categories.size() + 1; i++) {
                    if (position != i) {
                        adapter.notifyItemChanged(i, true);
                    }
                }

                // Picking a category also flips the list's expanded state, using the same arrow
                // logic as the header arrow.
                if (adapter.isExpanded()) {
                    categoryArrow.setImageResource(R.drawable.arrow_down);
                } else {
                    categoryArrow.setImageResource(R.drawable.arrow_up);
                }
                adapter.toggleExpanded();
            }
        });
    }

    /**
     * Acts only on Lollipop or later. A stored local_os_type of 1 or 3 gets a translucent status
     * bar at once. Any other value, including the default 0, gets it only on Marshmallow or later.
     * Each branch ORs the flag into the existing window flags, so other flags are kept.
     */
    private void applyStatusBarFlag() {
        //状态栏透明
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int os_type = UserConfigStore.getPhonePrefs(this).getInt("local_os_type", 0);
            if (os_type == 1) {
                Window win = getWindow();
                WindowManager.LayoutParams winParams = win.getAttributes();
                final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                winParams.flags |= bits;
                win.setAttributes(winParams);
            } else if (os_type == 3) {
                Window win = getWindow();
                WindowManager.LayoutParams winParams = win.getAttributes();
                final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                winParams.flags |= bits;
                win.setAttributes(winParams);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Window win = getWindow();
                WindowManager.LayoutParams winParams = win.getAttributes();
                final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                winParams.flags |= bits;
                win.setAttributes(winParams);
            }

        }
    }

    private void bindViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.talk_category_list_dl);
        drawerContent = (LinearLayout) findViewById(R.id.talk_filter_dialog_ll);
        recyclerView = (RecyclerView) findViewById(R.id.talk_filter_dialog_rv);
        restButton = (Button) findViewById(R.id.talk_filter_dialog_rest_btn);
        okButton = (Button) findViewById(R.id.talk_filter_dialog_ok_btn);


        // The drawer panel is four fifths of the screen width. Multiplying before dividing keeps
        // integer precision, for example 1080 * 4 = 4320, then 4320 / 5 = 864. It is set in
        // onCreate, before the first layout.
        drawerContent.getLayoutParams().width = AppUtils.getScreenWidth(this) * 4 / 5;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, closes an open drawer and is consumed, which leads to
        // onDrawerClosed returning the result. With the drawer closed, default handling runs and
        // no result is set here.
        if (drawerLayout.isDrawerOpen(drawerContent)) {
            drawerLayout.closeDrawer(drawerContent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to the interceptor first. While its start-mark status is true,
        // the event is consumed and never reaches the views.
        AopInterceptor.agentDispatchTouchEvent(this,ev);
        return AopInterceptor.getStartMarkStatus() ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        // The interceptor is notified before the framework's pause handling.
        AopInterceptor.agentOnPauseEvent(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The interceptor is notified before the framework's resume handling, mirroring onPause.
        AopInterceptor.agentOnResumeEvent(this);
        super.onResume();
    }
}
