/*
 * Shows a paged list of ListenerListInfo entries for one category, fetched from a category-list
 * search endpoint and narrowed by two tabs (advisory count, VIP), a sort popup and a separate
 * filter screen. Every change of category, filter, tab or sort is stored in fields (tagInfo, the
 * filter strings, listType, sortType) and page is reset to 1 before loadData runs. loadData turns
 * those fields into request parameters and its callback either replaces or appends list items. The
 * category picker and the filter screen return through onActivityResult under request codes 1 and
 * 2. An empty first page hands over to a status-layout expand view whose own list is filled from a
 * locally cached JSON row.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.TalkRecommAdapter;
import com.prilavia.academy.bean.CategorieTagInfo;
import com.prilavia.academy.bean.DBJsonInfo;
import com.prilavia.academy.bean.ListenerListInfo;
import com.prilavia.academy.bean.TagInfo;
import com.prilavia.academy.db.DBDao;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.k;
import com.scwang.smartrefresh.layout.d.d;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表页
 */
public class TalkCategoryListActivity extends BaseFragmentActivity {

    /**
     * Wraps the list; after each loaded page onSuccess calls its one-letter method a with true or
     * false, depending on whether a full page of 10 items came back.
     */
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * Holds the advisory-count and VIP tabs; the sort items call clearCheck on it, so no tab stays
     * checked while a popup sort is active.
     */
    private RadioGroup sortRadioGroup;
    /**
     * Its checked state also decides whether dismissSortPopup hides the VIP row.
     */
    private RadioButton advisoryButton;
    private RadioButton vipButton;

    /**
     * Tapping this row opens the sort popup; the text and arrow show the chosen sort and are put
     * back to the grey 综合排序 look whenever a tab is picked.
     */
    private LinearLayout complexSortLayout;
    private TextView complexSortText;
    private ImageView complexSortArrow;
    private ImageView backImage;
    private TextView titleText;

    /**
     * Opens the filter screen under request code 2; filterIcon and filterText turn orange when any
     * of the three filter strings is non-empty and grey otherwise.
     */
    private LinearLayout filterLayout;
    private ImageView filterIcon;
    private TextView filterText;

    /**
     * Tapping the title opens the category picker under request code 1.
     */
    private LinearLayout titleLayout;

    /**
     * Switches the page between the list, the full-page error views and the expand view built in
     * initExpandView.
     */
    private StatusLayout statusLayout;
    private RecyclerView recyclerView;

    /**
     * Anchor for the sort popup; on Android N and later its on-screen bottom also sets the popup's
     * height.
     */
    private View titleLine;

    /**
     * Adapter of the main list; its item count decides whether a failed request shows a full-page
     * error or only a toast.
     */
    private TalkRecommAdapter listAdapter;
    /**
     * Adapter of the expand list; it carries its own header and footer and receives the cached
     * entries from loadCachedList.
     */
    private TalkRecommAdapter expandAdapter;
    /** 当前选中的分类实体 */
    private TagInfo tagInfo;
    /**
     * Received from the launching Intent and passed on to the category picker and the filter
     * screen.
     */
    private ArrayList<CategorieTagInfo> categoryList;

    /**
     * Progress dialog, shown and dismissed only for first-page loads requested with needProgress.
     */
    private LoadingDialog.Builder loadingBuilder;

    /** 初始PopupWindow为还原状态 */
    private boolean popupRestored = true;

    /** 弹出菜单中第一项的UI */
    private TextView complexSortItem;
    /** 弹出菜单中第二项的UI */
    private TextView priceDescItem;
    /** 弹出菜单中第三项的UI */
    private TextView priceAscItem;
    /** 弹出菜单主要内容布局 */
    private LinearLayout popupContentLayout;
    /** 弹出菜单除内容外的背景布局，用于点击还原PopupWindow */
    private View popupBackground;

    /** 弹出菜单 */
    private PopupWindow sortPopup;

    /** 弹出菜单退出动画 */
    private Animation popupExitAnim;

    /** 默认为综合排序 */
    private int sortType = 1;

    /** 定义筛选类型（综合、咨询量、VIP限免） */
    private int listType = 1;

    /** 分页 */
    private int page = 1;

    /**
     * Current filter values returned by the filter screen; an empty string means no filter, and
     * loadData then leaves that parameter out of the request.
     */
    private String filterRank = "";
    private String filterStatus = "";
    private String filterSex = "";

    /**
     * Main-thread handler used to run reloads after a short delay and to defer the last-page
     * footer.
     */
    private Handler handler = new Handler();

    /**
     * VIP entry row; shown on the VIP tab only when getVipJHC() is "0", hidden on the advisory tab
     * and whenever the sort popup closes while the VIP tab is not checked.
     */
    private View vipLayout;
    /**
     * Added to the main list after a page returns fewer than 10 items and removed again after a
     * full page.
     */
    private View footerView;

    /**
     * Reads the current category and the category list from the Intent, then sets up the screen in
     * a fixed order: bindViews first, because every later step reads its fields; initList before
     * bindListeners, because bindListeners attaches a click listener to listAdapter. The first
     * loadData(true) and initList both call methods on tagInfo, so the Intent has to carry it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_category_list);
        // The same taginfo key is sent to the filter screen and read back from both result Intents
        // in onActivityResult.
        tagInfo = getIntent().getParcelableExtra("talk_all_categories_taginfo");
        categoryList = getIntent().getParcelableArrayListExtra("talk_all_categories_list_categorietaginfo");

        bindViews();
        initList();
        initExpandView();
        initSortPopup();
        bindListeners();
        loadData(true);
    }

    /**
     * Handles the two screens opened with startActivityForResult: code 1 from the title's category
     * picker and code 2 from the filter screen. Any result other than RESULT_OK leaves every field
     * as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            /* 分类或筛选条件更换时重新加载列表数据 */
            switch (requestCode) {
                case 1: {
                    /* 从分类选择页返回 */
                    TagInfo selectTaginfo = data.getParcelableExtra("talk_all_categories_taginfo");
                    // The title always takes the returned tag; a reload happens only when the
                    // returned TagInfo is not equal to the current one, so picking the same
                    // category again sends no request.
                    titleText.setText(selectTaginfo.getTag());
                    if (!selectTaginfo.equals(tagInfo)) {
                        /* 分类改变时 */
                        tagInfo = selectTaginfo;
                        // The reload is posted 50 ms later, and page is reset inside the runnable
                        // right before loadData reads it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                page = 1;
                                loadData(true);
                            }
                        }, 50);
                    }
                    break;
                }

                case 2: {
                    /* 从筛选设置页返回 */
                    TagInfo selectTaginfo = data.getParcelableExtra("talk_all_categories_taginfo");
                    String rank = data.getStringExtra("rank");
                    String status = data.getStringExtra("status");
                    String sex = data.getStringExtra("sex");

                    // The icon and text colour follow the returned values even when nothing else
                    // changed: all three empty gives the grey icon, any non-empty value the orange
                    // one.
                    if (StringUtil2.isEmpty(rank) && StringUtil2.isEmpty(status) && StringUtil2.isEmpty(sex)) {
                        /* 没有筛选 */
                        filterIcon.setImageResource(R.drawable.title_filter);
                        filterText.setTextColor(Color.parseColor("#5E6671"));
                    } else {
                        /* 有筛选 */
                        filterIcon.setImageResource(R.drawable.title_filter_s);
                        filterText.setTextColor(Color.parseColor("#FF6D32"));
                    }

                    titleText.setText(selectTaginfo.getTag());

                    // All three strings and the category must equal the stored ones to skip the
                    // reload; e.g. changing only sex from empty to a value makes this false, so
                    // the new values are stored and page 1 is reloaded.
                    if (rank.equals(filterRank) && status.equals(filterStatus) && sex.equals(filterSex) && selectTaginfo.equals(tagInfo)) {
                        /* 筛选条件无变化 */
                        return;
                    }

                    /* 更改筛选条件 */
                    filterRank = rank;
                    filterStatus = status;
                    filterSex = sex;
                    tagInfo = selectTaginfo;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page = 1;
                            loadData(true);
                        }
                    }, 50);
                    break;
                }
            }
        }
    }

    /**
     * Looks up every view of activity_talk_category_list; the other init methods and all listeners
     * read these fields, so this runs before them.
     */
    private void bindViews() {
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.talk_category_list_srl);
        sortRadioGroup = (RadioGroup) findViewById(R.id.talk_category_list_rg);
        advisoryButton = (RadioButton) findViewById(R.id.talk_category_list_advisory_rb);
        vipButton = (RadioButton) findViewById(R.id.talk_category_list_vip_rb);
        complexSortLayout = (LinearLayout) findViewById(R.id.talk_category_list_complex_ll);
        complexSortText = (TextView) findViewById(R.id.talk_category_list_complex_tv);
        complexSortArrow = (ImageView) findViewById(R.id.talk_category_list_complex_iv);
        backImage = (ImageView) findViewById(R.id.talk_category_list_back_iv);
        titleText = (TextView) findViewById(R.id.talk_category_list_title_text_tv);

        filterLayout = (LinearLayout) findViewById(R.id.talk_category_list_filter_ll);
        filterIcon = (ImageView) findViewById(R.id.talk_category_list_filter_iv);
        filterText = (TextView) findViewById(R.id.talk_category_list_filter_tv);

        titleLayout = (LinearLayout) findViewById(R.id.talk_category_list_title_text_ll);
        statusLayout = (StatusLayout) findViewById(R.id.talk_category_list_sl);
        recyclerView = (RecyclerView) findViewById(R.id.talk_category_list_rv);
        titleLine = findViewById(R.id.talk_category_list_title_line);
        vipLayout = findViewById(R.id.talk_category_list_ll_vip);
    }

    private void initList() {

        // Inflated once and reused: onSuccess adds it to listAdapter after a short page and
        // removes it after a full one.
        footerView = LayoutInflater.from(context).inflate(R.layout.layout_talk_list_footer, null);

        titleText.setText(tagInfo.getTag());
        loadingBuilder = new LoadingDialog.Builder(context);

        // With the initial empty filter fields this takes the no-filter branch; onActivityResult
        // repeats the same check with the returned values.
        if (StringUtil2.isEmpty(filterRank) && StringUtil2.isEmpty(filterStatus) && StringUtil2.isEmpty(filterSex)) {
            /* 没有筛选 */
            filterIcon.setImageResource(R.drawable.title_filter);
            filterText.setTextColor(Color.parseColor("#5E6671"));
        } else {
            /* 有筛选 */
            filterIcon.setImageResource(R.drawable.title_filter_s);
            filterText.setTextColor(Color.parseColor("#FF6D32"));
        }

        listAdapter = new TalkRecommAdapter(context);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Divider geometry: 0.5 dp tall, starting 16 dp from the left edge and ending at each
        // child's right edge.
        final int dividerHeight = AppUtils.dpToPx(context, 0.5f);
        final float leftMargin = AppUtils.dpToPxFloat(context, 16);
        final Paint dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#EEEEEE"));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item reserves dividerHeight pixels below it, which is the strip onDraw
                // paints into.
                outRect.set(0, 0, 0, dividerHeight);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // Draws under every attached child except the last one, so no line is painted
                    // below the bottom-most row on screen.
                    if (i != childCount - 1) {
                        View child = parent.getChildAt(i);
                        float top = child.getBottom();
                        float bottom = top + dividerHeight;
                        c.drawRect(leftMargin, top, child.getRight(), bottom, dividerPaint);
                    }
                }
            }
        });
    }

    /**
     * 初始化状态布局中的扩展列表视图
     */
    private void initExpandView() {
        // Builds the view that statusLayout holds as its expand view; its list uses a second
        // TalkRecommAdapter with a header and footer, the same 0.5 dp divider as the main list,
        // and opens a chat when an entry is tapped.
        View adviserView = LayoutInflater.from(context).inflate(R.layout.activity_talk_category_expand, null);
        RecyclerView expandList = (RecyclerView) adviserView.findViewById(R.id.talk_category_list_expand_rv);

        final View expandHead = LayoutInflater.from(context).inflate(R.layout.activity_talk_category_expand_head, null);
        final View expandFoot = LayoutInflater.from(context).inflate(R.layout.layout_talk_list_footer, null);

        expandAdapter = new TalkRecommAdapter(context);
        expandAdapter.addHeaderView(expandHead);
        expandAdapter.addFooterView(expandFoot);

        expandList.setAdapter(expandAdapter);
        expandList.setLayoutManager(new LinearLayoutManager(context));

        final int dividerHeight = AppUtils.dpToPx(context, 0.5f);
        final float leftMargin = AppUtils.dpToPxFloat(context, 16);
        final Paint dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#EEEEEE"));
        expandList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, dividerHeight);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                // 从1开始，跳过头部视图
                for (int i = 1; i < childCount; i++) {
                    // The last attached child gets no line either, as in the main list.
                    if (i != childCount - 1) {
                        View child = parent.getChildAt(i);
                        float top = child.getBottom();
                        float bottom = top + dividerHeight;
                        c.drawRect(leftMargin, top, child.getRight(), bottom, dividerPaint);
                    }
                }
            }
        });

        expandAdapter.setItemOnClickListener(new TalkRecommAdapter.ItemClickListener() {
            @Override
            public void onClick(int pos) {
                // pos is used directly as an index into getItems(), the same way the main list's
                // click listener uses it.
                ListenerListInfo taginfo = expandAdapter.getItems().get(pos);
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("chat_other_user_id", taginfo.gettID());
                // The chat screen receives the entry's tID and a fixed source label.
                intent.putExtra("chat_source", "搜索");
                startActivity(intent);
            }
        });

        statusLayout.setExpandView(adviserView);
    }

    /**
     * 加载缓存的列表数据
     */
    private void loadCachedList(){
        // Reads the rows whose type column equals 1 and parses only the first row's JSON into
        // ListenerListInfo entries for the expand list. A null or empty query result leaves the
        // expand list as it was.
        List<DBJsonInfo> jsonList = DBDao.getDBDao(context, DBJsonInfo.class).queryForEq("type", 1);

        if(jsonList != null){
            if(jsonList.size() > 0){
                List<ListenerListInfo> cachedList = JsonResultUtils.parseResultList(jsonList.get(0).getJson(), ListenerListInfo.class);
                expandAdapter.setItems(cachedList);
            }
        }
    }

    /**
     * Attaches every click, tab and refresh listener; each path here that changes what is listed
     * ends in loadData, and all of them except the refresh layout's page increase reset page to 1
     * first.
     */
    private void bindListeners() {

        // Both retry callbacks restart from page 1 with the progress dialog, whichever error view
        // was showing.
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                /** 页面出错时点击重新加载 */
                page = 1;
                loadData(true);
            }

            @Override
            public void onFailClick() {
                page = 1;
                loadData(true);
            }

            @Override
            public void onExpandClick() {

            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "点击分类列表的筛选").send();

                // The filter screen receives the current category, the category list and the three
                // filter strings; its result comes back under request code 2 and is handled in
                // onActivityResult.
                Intent it = new Intent(context, TalkFilterDialogActivity.class);
                Bundle b = new Bundle();
                b.putParcelable("talk_all_categories_taginfo", tagInfo);
                b.putParcelableArrayList("talk_all_categories_list_categorietaginfo", categoryList);

                b.putString("rank", filterRank);
                b.putString("sex", filterSex);
                b.putString("status", filterStatus);

                it.putExtras(b);
                startActivityForResult(it, 2);
                // Passing 0 for both resources opens the filter screen with no transition
                // animation.
                overridePendingTransition(0, 0);
            }
        });

        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "点击分类列表的分类箭头").send();

                Intent it = new Intent(context, TalkAllCategoriesActivity.class);
                // enter_flag 1 and the category list go to the picker; its choice comes back under
                // request code 1.
                it.putExtra("enter_flag", 1);
                it.putParcelableArrayListExtra("talk_all_categories_list_categorietaginfo", categoryList);
                startActivityForResult(it, 1);
                overridePendingTransition(R.anim.side_up, R.anim.stay);
            }
        });

        sortRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Choosing either tab puts the sort label back to its grey 综合排序 look and sets
                // sortType to 0, which loadData ignores and the sort popup shows as no item
                // selected, so the next popup pick turns the label orange. clearCheck from a sort
                // item calls this listener with no matching id, so neither case runs then.
                switch (checkedId) {

                    case R.id.talk_category_list_advisory_rb:

                        AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "点击分类列表的咨询量").send();

                        /** 选中咨询量时隐藏VIP部分 */
                        vipLayout.setVisibility(View.GONE);

                        if (advisoryButton.isChecked()) {
                            complexSortText.setText("综合排序");
                            complexSortText.setTextColor(Color.parseColor("#5E6671"));
                            complexSortArrow.setImageResource(R.drawable.filter_arrow_down_n);

                            // listType 2 makes loadData send order=zxl_desc.
                            listType = 2;
                            sortType = 0;
                            page = 1;
                            loadData(true);
                        }
                        break;

                    case R.id.talk_category_list_vip_rb:

                        AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "点击分类列表的VIP限免").send();
                        /** VipJHC为"0"时显示VIP模块 */
                        if ("0".equals(app.getUserDetailInfo().getVipJHC())) {
                            vipLayout.setVisibility(View.VISIBLE);
                        }

                        if (vipButton.isChecked()) {
                            complexSortText.setText("综合排序");
                            complexSortText.setTextColor(Color.parseColor("#5E6671"));
                            complexSortArrow.setImageResource(R.drawable.filter_arrow_down_n);

                            // listType 3 makes loadData send vipPlan=1 and no order.
                            listType = 3;
                            sortType = 0;
                            page = 1;
                            loadData(true);
                        }

                        break;
                }
            }
        });

        // 排序筛选
        complexSortLayout.setOnClickListener(new View.OnClickListener() {
            // Shows the sort popup below titleLine and starts three enter animations: the arrow,
            // kept in its end state by setFillAfter, the content layout and the background.
            // popupRestored is cleared first so the dismiss listener knows the popup was opened
            // and not yet closed through dismissSortPopup.
            @Override
            public void onClick(View v) {

                // 标识PopupWindow未还原
                popupRestored = false;
                // PopupWindow为7.0的适配
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    sortPopup.showAsDropDown(titleLine, 0, 0);
                } else {
                    // 获取PopupWindow的显示区域
                    Rect visibleFrame = new Rect();
                    // 获取标题分割线在屏幕中的可视区域
                    titleLine.getGlobalVisibleRect(visibleFrame);
                    // 屏幕高度减去分割线底部位置
                    int height = titleLine.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
                    // 设置PopupWindow的显示高度
                    sortPopup.setHeight(height);
                    // Worked height: with heightPixels 1920 and a visible bottom of 210, the popup
                    // is 1710 pixels tall and covers the screen below the line, replacing the
                    // MATCH_PARENT height set in initSortPopup.
                    sortPopup.showAsDropDown(titleLine);
                }

                /* 箭头转动动画 */
                Animation arrowAnim = AnimationUtils.loadAnimation(context, R.anim.sort_icon_rotate_show);
                arrowAnim.setFillAfter(true);
                complexSortArrow.startAnimation(arrowAnim);

                /* 弹出菜单进入动画 */
                Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.sort_pop_content_enter);
                popupContentLayout.startAnimation(showAnim);
                /* 背景出现动画 */
                Animation bgAnim = AnimationUtils.loadAnimation(context, R.anim.sort_pop_bg_enter);
                popupBackground.startAnimation(bgAnim);

                // Colours the item matching sortType orange and the others grey; sortType 0, set
                // by the tabs, falls to default and greys all three.
                switch (sortType) {

                    case 1:
                        complexSortItem.setTextColor(Color.parseColor("#FF6D32"));
                        priceDescItem.setTextColor(Color.parseColor("#5E6671"));
                        priceAscItem.setTextColor(Color.parseColor("#5E6671"));
                        break;

                    case 2:
                        complexSortItem.setTextColor(Color.parseColor("#5E6671"));
                        priceDescItem.setTextColor(Color.parseColor("#FF6D32"));
                        priceAscItem.setTextColor(Color.parseColor("#5E6671"));
                        break;

                    case 3:
                        complexSortItem.setTextColor(Color.parseColor("#5E6671"));
                        priceDescItem.setTextColor(Color.parseColor("#5E6671"));
                        priceAscItem.setTextColor(Color.parseColor("#FF6D32"));
                        break;

                    default:
                        complexSortItem.setTextColor(Color.parseColor("#5E6671"));
                        priceDescItem.setTextColor(Color.parseColor("#5E6671"));
                        priceAscItem.setTextColor(Color.parseColor("#5E6671"));
                        break;
                }
            }
        });

        // Callback b resets page to 1; both callbacks call loadData(false), so neither shows the
        // progress dialog, and both results go through the same paging in onSuccess as any other
        // load.
        smartRefreshLayout.a(new d() {
            @Override
            public void a(k refreshLayout) {
                // page is raised before the request. onFailure and onNetFailed step it back so the
                // same page is asked for again next time.
                page++;
                loadData(false);
            }

            @Override
            public void b(k refreshLayout) {
                page = 1;
                loadData(false);
            }
        });

        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the VIP screen as a plain activity; no result is expected back.
                Intent it = new Intent(TalkCategoryListActivity.this, TalkVipActivity.class);
                startActivity(it);
            }
        });

        listAdapter.setItemOnClickListener(new TalkRecommAdapter.ItemClickListener() {
            @Override
            public void onClick(int pos) {
                // Opens a chat with the tapped entry of the main list, using the same extras as
                // the expand list.
                ListenerListInfo taginfo = listAdapter.getItems().get(pos);
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("chat_other_user_id", taginfo.gettID());
                intent.putExtra("chat_source", "搜索");
                startActivity(intent);
            }
        });
    }

    /**
     * Turns listType, sortType, the category, the filters and page into one request for 10 items.
     * Order mapping: listType 1 with sortType 2 or 3 sends price_desc or price_asc, while sortType
     * 1 or 0 sends no order; listType 2 sends zxl_desc; listType 3 sends vipPlan=1. Example:
     * listType 1, sortType 3, only filterSex set and page 2 gives key, category, pageSize=10,
     * page=2, sex and order=price_asc.
     */
    private void loadData(final boolean needProgress) {

        String order = null;

        String isfree = null;

        switch (listType) {

            case 1:
                switch (sortType) {

                    case 1:
                        order = null;
                        break;

                    case 2:
                        order = "price_desc";
                        break;

                    case 3:
                        order = "price_asc";
                        break;
                }
                break;

            case 2:
                order = "zxl_desc";
                break;

            case 3:
                order = null;
                isfree = "1";
                break;
        }

        // page is sent as a string while pageSize is the number 10; the size checks in onSuccess
        // compare against that same 10.
        HttpRequest request = HttpRequest.create("http://api.example/outer/search/categoryList").addParam("key", tagInfo.getTag()).addParam("category",
                tagInfo.getTagId()).addParam("pageSize", 10).addParam("page", "" + page);

        // Empty filter strings are left out of the request instead of being sent empty.
        if (!StringUtil2.isEmpty(filterRank)) {
            request.addParam("rank", filterRank);
        }
        if (!StringUtil2.isEmpty(filterStatus)) {
            request.addParam("status", filterStatus);
        }
        if (!StringUtil2.isEmpty(filterSex)) {
            request.addParam("sex", filterSex);
        }

        if (!StringUtil2.isEmpty(order)) {
            request.addParam("order", order);
        }
        if (!StringUtil2.isEmpty(isfree)) {
            request.addParam("vipPlan", isfree);
        }

        request.execute(new ResultCallback<List<ListenerListInfo>>() {

            @Override
            public void onStart() {
                super.onStart();
                // The dialog appears only for a first-page load asked for with needProgress, e.g.
                // a tab change, and never for the refresh-layout callbacks, which pass false.
                if (page == 1 && needProgress) {
                    loadingBuilder.show();
                }
            }

            @Override
            public List<ListenerListInfo> doInBackground(String json) {

                return JsonResultUtils.parseResultList(json, ListenerListInfo.class);
            }

            @Override
            public void onSuccess(List<ListenerListInfo> data) {

                // Page 1 replaces the list; later pages append. Either way fewer than 10 items
                // marks the last page: e.g. 7 items on page 1 shows the content, calls a(false)
                // and adds the footer, while exactly 10 items calls a(true) and removes it.
                if (page == 1) {

                    listAdapter.setItems(data);
                    // The main list is first set to the empty result. The empty (expand) view is then shown
                    // and cached data is loaded into the expand list, which the status layout
                    // displays.
                    if (data.size() == 0) {
                        /** 无数据时显示错误页并加载缓存数据 */
                        statusLayout.showEmpty();
                        loadCachedList();
                    } else {
                        if (data.size() < 10) {
                            statusLayout.showContent();
                            smartRefreshLayout.a(false);
                            listAdapter.addFooterView(footerView);
                        } else {
                            statusLayout.showContent();
                            smartRefreshLayout.a(true);
                            listAdapter.removeFooterView();
                        }
                    }
                } else {

                    // For appended pages the last-page handling runs 1000 ms later through the
                    // handler, whereas page 1 applies it at once.
                    listAdapter.addItems(data);
                    statusLayout.showContent();
                    if (data.size() < 10) {
                        statusLayout.showContent();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                smartRefreshLayout.a(false);
                                listAdapter.addFooterView(footerView);
                            }
                        }, 1000);
                    } else {
                        statusLayout.showContent();
                        smartRefreshLayout.a(true);
                        listAdapter.removeFooterView();
                    }
                }

            }

            @Override
            public void onFailure() {
                // With nothing listed yet the whole page shows the server-error view, whose retry
                // reloads page 1; with items already shown only a toast appears and the list
                // stays.
                if (listAdapter.getItems().size() == 0) {
                    statusLayout.showServerError();
                } else {
                    ToastUtil.showServerError();
                }

                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onNetFailed() {
                // Same split for a network failure: the full-page network view when the list is
                // empty, otherwise a toast over the existing items.
                if (listAdapter.getItems().size() == 0) {
                    statusLayout.showNetworkError();
                } else {
                    ToastUtil.showNetworkError();
                }

                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onStop() {
                super.onStop();

                if (smartRefreshLayout.i()) {
                    smartRefreshLayout.g();
                }
                if (smartRefreshLayout.j()) {
                    smartRefreshLayout.h();
                }

                // Dismisses the dialog under the same page-1 and needProgress condition that
                // showed it in onStart.
                if (page == 1 && needProgress) {
                    loadingBuilder.dismiss();
                }
            }
        });
    }

    /**
     * Builds the full-width sort popup once and wires its three items. initPopupAnimation runs
     * first because dismissSortPopup starts popupExitAnim, and that animation's end listener is
     * what closes the popup.
     */
    private void initSortPopup() {
        // 初始化退出动画
        initPopupAnimation();

        // 加载弹出菜单视图
        View sortPopView = View.inflate(context, R.layout.layout_sort_type_filter_dialog, null);

        // 实例化弹出菜单
        sortPopup = new PopupWindow(TalkCategoryListActivity.this);

        sortPopup.setContentView(sortPopView);
        sortPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        sortPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        sortPopup.setBackgroundDrawable(new ColorDrawable(0));

        sortPopup.setOutsideTouchable(false);
        sortPopup.setFocusable(true);
        sortPopup.setAnimationStyle(R.style.SortTypePopAnimation);

        // Rotates the arrow back only while popupRestored is still false, that is when the popup
        // closed without going through dismissSortPopup, which has already set the flag and
        // started the same arrow animation; this keeps the arrow from animating twice.
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // PopupWindow还原后设标识并还原箭头
                if (!popupRestored) {
                    popupRestored = true;
                    Animation imgAnim = AnimationUtils.loadAnimation(context, R.anim.sort_icon_rotate_dismiss);
                    imgAnim.setFillAfter(true);
                    complexSortArrow.startAnimation(imgAnim);
                }
            }
        });

        complexSortItem = (TextView) sortPopView.findViewById(R.id.complex_sort_type_tv);
        priceDescItem = (TextView) sortPopView.findViewById(R.id.price_htl_sort_type_tv);
        priceAscItem = (TextView) sortPopView.findViewById(R.id.price_lth_sort_type_tv);
        popupBackground = sortPopView.findViewById(R.id.sort_type_bg_view);
        popupContentLayout = (LinearLayout) sortPopView.findViewById(R.id.sort_type_ll);

        // Tapping the area around the content closes the popup through the same exit animations as
        // choosing an item.
        popupBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSortPopup();
            }
        });

        // 综合排序
        complexSortItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "点击分类列表的综合排序").send();

                // 更改排序选中项，顶部排序选中项，关闭PopupWindow，初始化到第一页，加载数据
                sortRadioGroup.clearCheck();
                complexSortText.setText("综合排序");
                dismissSortPopup();
                // sortType 0 means a tab was active, so the label turns orange with the selected
                // arrow; moving from one sort item to another leaves the label colour as it was.
                if (sortType == 0) {
                    complexSortText.setTextColor(Color.parseColor("#FF6D32"));
                    complexSortArrow.setImageResource(R.drawable.filter_arrow_down_s);
                }
                listType = 1;
                sortType = 1;
                // The reload waits 300 ms on the handler, after dismissSortPopup has started the
                // exit animations, and resets page inside the runnable.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        loadData(true);
                    }
                }, 300);

            }
        });

        // 价格由高到低
        priceDescItem.setOnClickListener(new View.OnClickListener() {
            // Same steps as the first item, with sortType 2, which loadData sends as
            // order=price_desc.
            @Override
            public void onClick(View v) {

                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "点击分类列表的价格由高到低").send();

                // 更改排序选中项，顶部排序选中项，关闭PopupWindow，初始化到第一页，加载数据
                sortRadioGroup.clearCheck();
                complexSortText.setText("价格由高到低");
                dismissSortPopup();
                if (sortType == 0) {
                    complexSortText.setTextColor(Color.parseColor("#FF6D32"));
                    complexSortArrow.setImageResource(R.drawable.filter_arrow_down_s);
                }
                listType = 1;
                sortType = 2;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        loadData(true);
                    }
                }, 300);
            }
        });

        // 价格由低到高
        priceAscItem.setOnClickListener(new View.OnClickListener() {
            // Same steps again, with sortType 3, which loadData sends as order=price_asc.
            @Override
            public void onClick(View v) {

                AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "点击分类列表的价格从低到高").send();

                // 更改排序选中项，顶部排序选中项，关闭PopupWindow，初始化到第一页，加载数据
                sortRadioGroup.clearCheck();
                complexSortText.setText("价格由低到高");
                dismissSortPopup();
                if (sortType == 0) {
                    complexSortText.setTextColor(Color.parseColor("#FF6D32"));
                    complexSortArrow.setImageResource(R.drawable.filter_arrow_down_s);
                }
                listType = 1;
                sortType = 3;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        loadData(true);
                    }
                }, 300);
            }
        });
    }

    /**
     * 定义排序弹出菜单的退出动画
     */
    private void initPopupAnimation() {
        /* 弹出菜单退出动画，结束时关闭PopupWindow */
        popupExitAnim = AnimationUtils.loadAnimation(context, R.anim.sort_pop_content_exit);
        // Loaded once and reused for every close; sortPopup.dismiss() runs only when this
        // animation ends, so the popup stays on screen while its content animates out.
        popupExitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sortPopup.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 关闭PopupWindow并处理相关事宜
     */
    private void dismissSortPopup() {
        // Setting the flag before the popup closes makes the dismiss listener skip its own arrow
        // animation; the popup itself closes later, when popupExitAnim ends. The VIP row is hidden
        // here unless the VIP tab is checked.
        popupRestored = true;
        popupContentLayout.startAnimation(popupExitAnim);
        Animation imgAnim = AnimationUtils.loadAnimation(context, R.anim.sort_icon_rotate_dismiss);
        imgAnim.setFillAfter(true);
        complexSortArrow.startAnimation(imgAnim);
        popupBackground.startAnimation(AnimationUtils.loadAnimation(context, R.anim.sort_pop_bg_exit));
        if (!vipButton.isChecked()) {
            vipLayout.setVisibility(View.GONE);
        }
    }
}
