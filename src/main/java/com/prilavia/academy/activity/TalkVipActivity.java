/*
 * Shows a VIP membership page for the cached user and runs its purchase flow. onStart calls
 * refreshUserInfo, which fills the header, switches the VIP or non-VIP sections through
 * refreshVipState and then loads the commodity list; for VIP users showVipState also loads up to
 * eight tags. Each commodity row's button leads from purchaseCommodity through an optional
 * price-change dialog to createOrder, which opens the payment screen; the page refreshes when that
 * screen returns RESULT_OK. Scrolling past scrollThreshold swaps the title bar from a transparent
 * look over the header image to an opaque one, with status bar icons set per stored device type.
 */
package com.prilavia.academy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.UserConfigStore;
import com.prilavia.academy.adapter2.FlowItemProvider;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.StayPaymentOrderInfo;
import com.prilavia.academy.bean.TagInfo;
import com.prilavia.academy.bean.TalkVipCommodityListsInfo;
import com.prilavia.academy.bean.UserDetailInfo;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.LogUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.FlowFixedLayout;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;
import com.bratador.analysis.AopInterceptor;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.List;

/**
 * The activity is its own click listener; onClick dispatches by view id for the close icon, the
 * title right text, the VIP status area, the all-classes text and the agreement text.
 */
public class TalkVipActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = TalkVipActivity.class.getSimpleName();
    private TextView rightText;
    private ImageView closeIcon;
    private ImageView userHeadIcon;
    private TextView userNameText;
    private RelativeLayout vipStatusLayout;
    private TextView statusText;
    private TextView surplusTimeText;
    private RelativeLayout agreementLayout;
    private TextView agreementLeftText;
    private TextView agreementRightText;
    private LinearLayout commodityListLayout;
    private TextView privilegeTitleText;
    private LinearLayout privilegeListLayout;
    private LinearLayout titleLayout;
    private RelativeLayout classTitleLayout;
    private FlowFixedLayout tagFlowLayout;
    private TextView allClassText;
    private TextView titleText;
    private UserDetailInfo userInfo;
    private ImageView statusIcon;

    /**
     * Single loading dialog shared by every request on this page: each callback shows it in
     * onStart and dismisses it in onStop.
     */
    private LoadingDialog.Builder loadingCallback;
    private TextView titleView;
    private LayoutInflater inflater;
    /**
     * Set to true or false only for the states "1" and "0" in refreshVipState; any other state
     * leaves it as it was.
     */
    private boolean isVip = false;
    /**
     * Expiry text from the last commodity response that carried vipInfo; rows built afterwards
     * read it to label their button 续费. Nothing here resets it to null, so it keeps the last value
     * across refreshes.
     */
    private String expireDate = null;
    private ImageView titleBackgroundImage;
    private NestedScrollView scrollView;
    private View backgroundStatusView;

    private StatusLayout statusLayout;
    private View titleBackgroundView;
    private View dividerLinesView;
    /**
     * -1 marks that the decor view's original system UI flags have not been captured yet;
     * setStatusBarStyle records them on its first call and restores them for the
     * light-icons-over-image style.
     */
    private int originalSystemUiVisibility = -1;
    /**
     * Scroll offset in pixels at which the title bar turns opaque: 44dp, plus the status bar
     * height when the status bar is translucent. At density 3.0 that is 132 px before the status
     * bar height is added.
     */
    private int scrollThreshold; // 滑动到一定程度显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_vip);

        // The inflater is kept for building commodity rows and spacers in loadCommodities.
        inflater = LayoutInflater.from(this);
        loadingCallback = new LoadingDialog.Builder(this);

        // initViews must run before bindListeners, which attaches listeners to the views found
        // there, and before the threshold code below, which resizes titleBackgroundView.
        initViews();
        bindListeners();

        scrollThreshold = AppUtils.dpToPx(context, 44.0F);
        // When the status bar is made translucent, content draws under it, so the title gets a
        // spacer of status-bar height and the threshold grows by the same amount.
        if (StatusBarUtil.setTranslucentStatus(this)) {
            scrollThreshold += StatusBarUtil.getStatusBarHeight(this);
            titleBackgroundView.setVisibility(View.VISIBLE);
            titleBackgroundView.getLayoutParams().height = StatusBarUtil.getStatusBarHeight(this);
        }
        // Starts in the style for unscrolled content, since scrollY 0 is below the threshold.
        setStatusBarStyle(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the page becomes visible, so returning from other screens re-reads the
        // cached user and reloads the commodity list.
        refreshUserInfo();
    }

    /**
     * Looks up the views; titleText and titleView refer to the same view id. The header image
     * keeps a 375:174 width-to-height ratio with integer math: a 1080 px wide screen gives 1080 *
     * 174 / 375 = 501 px.
     */
    public void initViews() {
        titleBackgroundImage = (ImageView) findViewById(R.id.talk_vip_title_backgrouond_iv);

        closeIcon = (ImageView) findViewById(R.id.exchange_close_iv);
        titleText = (TextView) findViewById(R.id.exchange_title_tv);

        rightText = (TextView) findViewById(R.id.talk_vip_title_right_text_tv);
        rightText.setOnClickListener(this);

        userHeadIcon = (ImageView) findViewById(R.id.talk_vip_user_head_icon_iv);

        userNameText = (TextView) findViewById(R.id.talk_vip_userName_tv);

        statusText = (TextView) findViewById(R.id.talk_vip_status_tv);
        vipStatusLayout = (RelativeLayout) findViewById(R.id.talk_vip_userVipStatus_rl);
        surplusTimeText = (TextView) findViewById(R.id.talk_vip_surplusTime_tv);

        agreementLayout = (RelativeLayout) findViewById(R.id.talk_vip_agreement);
        agreementLeftText = (TextView) findViewById(R.id.talk_vip_agreementLeft_tv);
        agreementRightText = (TextView) findViewById(R.id.talk_vip_agreementRight_tv);

        commodityListLayout = (LinearLayout) findViewById(R.id.talk_vip_list_ll);

        privilegeTitleText = (TextView) findViewById(R.id.talk_vip_privilege_title);
        privilegeListLayout = (LinearLayout) findViewById(R.id.talk_vip_privilege_list_ll);

        classTitleLayout = (RelativeLayout) findViewById(R.id.talk_vip_classTitle_rl);
        allClassText = (TextView) findViewById(R.id.talk_vip_allClass_tv);

        tagFlowLayout = (FlowFixedLayout) findViewById(R.id.talk_vip_fixed_fel);

        statusIcon = (ImageView) findViewById(R.id.talk_vip_statusIcon_iv);

        // 置顶图片适配
        titleBackgroundImage.getLayoutParams().height = AppUtils.getScreenWidth(this) * 174 / 375;

        scrollView = (NestedScrollView) findViewById(R.id.talk_vip_scrollGroup_sv);
        backgroundStatusView = findViewById(R.id.background_status_v);

        statusLayout = (StatusLayout) findViewById(R.id.statusLayout);

        titleLayout = (LinearLayout) findViewById(R.id.talk_vip_title_ll);
        titleBackgroundView = findViewById(R.id.talk_vip_title_background_v);
        dividerLinesView = findViewById(R.id.talk_vip_lines);
        titleView = (TextView) findViewById(R.id.exchange_title_tv);

        agreementRightText.setOnClickListener(this);
    }

    /**
     * Reads the user from the app's cached detail, not from the server; its VIP state string
     * drives the layout and is followed by the commodity request.
     */
    public void refreshUserInfo() {
        userInfo = app.getUserDetailInfo();
        if (userInfo != null) {
            // userInfo must be assigned before this call because refreshVipState reads it for the
            // avatar and name.
            refreshVipState(userInfo.getVipJHC());
        } else {
            // Without a cached user there is nothing to show, so the request-failed view replaces the
            // content.
            statusLayout.showServerError();
        }
    }

    public void bindListeners() {
        // Both retry actions of the status layout rerun refreshUserInfo; the expand action does
        // nothing.
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onExpandClick() {

            }

            @Override
            public void onErrorClick() {
                refreshUserInfo();
            }

            @Override
            public void onFailClick() {
                refreshUserInfo();
            }

        });

        closeIcon.setOnClickListener(this);
        allClassText.setOnClickListener(this);
        vipStatusLayout.setOnClickListener(this);

        // Every scroll event restyles the title bar, so updateTitleStyle repeats the same result
        // until scrollY crosses the threshold.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                updateTitleStyle(scrollY);
            }
        });
    }

    /**
     * Chooses one of two title looks by comparing scrollY with scrollThreshold: below it, white
     * icons and text on a transparent bar with no divider; at or above it, dark text, the dark
     * close icon, a white bar and a visible divider.
     */
    private void updateTitleStyle(int scrollY) {
        if (scrollY < scrollThreshold) {
            setStatusBarStyle(true);
            closeIcon.setImageResource(R.drawable.title_close_white);
            titleView.setTextColor(Color.parseColor("#ffffff"));
            rightText.setTextColor(Color.parseColor("#ffffff"));

            // Color.WHITE is 0xFFFFFFFF; masking with 0xffffff clears the alpha byte, giving
            // 0x00FFFFFF, a fully transparent bar through which the header image shows.
            titleLayout.setBackgroundColor(Color.WHITE & 0xffffff);
            dividerLinesView.setVisibility(View.GONE);
        } else {
            setStatusBarStyle(false);
            closeIcon.setImageResource(R.drawable.title_close);
            titleView.setTextColor(Color.parseColor("#373E46"));
            rightText.setTextColor(Color.parseColor("#373E46"));

            titleLayout.setBackgroundColor(Color.WHITE);
            dividerLinesView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * style true restores the captured original flags, for light icons over the header; false asks
     * for dark status bar icons over the white bar. The steps depend on the stored local_os_type
     * value and the API level, and nothing changes below Lollipop.
     */
    private void setStatusBarStyle(boolean style) {
        // 记录初始状态
        if (originalSystemUiVisibility == -1)
            originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // local_os_type is read from phone preferences with default 0, which takes the last
            // branch.
            int osType = UserConfigStore.getPhonePrefs(this).getInt("local_os_type", 0);
            Window window = getWindow();
            // Type 1 restores the original flags for style true; for false it uses the light
            // status bar flag from API 23 and the reflection path below that.
            if (osType == 1) {
                if (style)
                    window.getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
                else {
                    Class clazz = window.getClass();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From API 23, SYSTEM_UI_FLAG_LIGHT_STATUS_BAR draws dark icons, while the
                        // layout flags keep content drawn under the status bar.
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        // Below API 23, dark icons are requested through a vendor window class
                        // found by reflection: the dark-mode flag value is read from a static
                        // field and passed as both value and mask to setExtraFlags. If the class,
                        // field or method is absent, the exception is printed and only the layout
                        // flags take effect.
                        try {
                            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                            extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A transparent status bar lets the header image or the white title bar show
                // behind the icons.
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (osType == 3) {
                if (style)
                    window.getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
                else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                // For type 3 the icon colour is set by StatusBarUtil.setFlymeDarkIcon, dark when
                // style is false. The system UI flags above only control layout.
                StatusBarUtil.setFlymeDarkIcon(this, !style);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                // For any other type, nothing changes below API 23, since the light status bar
                // flag starts at that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (style)
                        window.getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
                    else
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Loads the avatar with 4dp rounded corners and sets the nickname, then switches sections: "0"
     * hides the VIP status, tags and class title and sets non-VIP text; "1" shows them and loads
     * tags. Other values change no section. Every state that reaches the end runs loadCommodities.
     */
    public void refreshVipState(String vipState) {
        GlideUtils.with(this).load(userInfo.getHeadPicUrl())
                .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4.0F), 1.0F))
                .placeholder(R.drawable.round_placeholder)
                .error(R.drawable.round_placeholder)
                .into(userHeadIcon);
        userNameText.setText(userInfo.getNickName());

        switch (vipState) {
            case "0":
                isVip = false;
                vipStatusLayout.setVisibility(View.GONE);
                tagFlowLayout.setVisibility(View.GONE);
                classTitleLayout.setVisibility(View.GONE);
                allClassText.setVisibility(View.GONE);
                showNonVipState();
                break;
            case "1":
                isVip = true;
                // backgroundStatusView is only made visible here; the "0" case does not hide it
                // again.
                backgroundStatusView.setVisibility(View.VISIBLE);
                vipStatusLayout.setVisibility(View.VISIBLE);
                classTitleLayout.setVisibility(View.VISIBLE);
                tagFlowLayout.setVisibility(View.VISIBLE);
                allClassText.setVisibility(View.VISIBLE);
                showVipState();
                break;
            default:
                break;
        }
        loadCommodities();
    }

    /**
     * Sets agreement and status text for users without VIP; statusText is later replaced by the
     * expiry text only if the commodity response carries vipInfo.
     */
    private void showNonVipState() {
        agreementLeftText.setText("VIP会员");
        agreementRightText.setText("VIP会员服务协议");
        statusText.setText("您还不是VIP会员");
    }

    /**
     * Sets the VIP icon and text, then fetches hot tags for the flow layout. This request runs
     * alongside loadCommodities, and both share loadingCallback.
     */
    private void showVipState() {
        statusIcon.setBackground(getResources().getDrawable(R.drawable.open_vip_icon));
        agreementLeftText.setText("续费延长会员有效期");
        agreementRightText.setText("服务协议");

        HttpRequest.create("https://app-api.example/outer/skilledTag/getHotServe")
                .execute(new ResultCallback<List<TagInfo>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingCallback.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        loadingCallback.dismiss();
                    }

                    @Override
                    public List<TagInfo> doInBackground(String json) {
                        // Parsing runs off the main thread; a null result leaves the existing
                        // labels untouched in onSuccess.
                        return JsonResultUtils.parseResultList(json, TagInfo.class);
                    }

                    @Override
                    public void onSuccess(final List<TagInfo> tags) {
                        if (null != tags) {
                            // Old labels are removed before the new adapter is set, so repeated
                            // refreshes do not stack tags.
                            tagFlowLayout.removeAllLabels();
                            tagFlowLayout.setLabelAdapter(new FlowItemProvider() {
                                @Override
                                public int getItemCount() {
                                    // Shows at most eight tags: 12 tags give 8, 5 tags give 5.
                                    return tags.size() < 8 ? tags.size() : 8;
                                }

                                @Override
                                public String getItemText(int position) {
                                    return tags.get(position).getTag();
                                }
                            });

                            tagFlowLayout.setOnLabelClickListener(new FlowFixedLayout.OnLabelClickListener() {
                                @Override
                                public void onLabelClick(String label, int position, FlowFixedLayout.Label labelView) {
                                    Bundle bundle = new Bundle();
                                    // The tapped TagInfo is passed as a Parcelable so the category
                                    // list screen opens on that tag.
                                    bundle.putParcelable("talk_all_categories_taginfo", tags.get(position));
                                    startActivity(new Intent(TalkVipActivity.this, TalkCategoryListActivity.class).putExtras(bundle));
                                }
                            });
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

    /**
     * Requests the commodity list for the cached user's ID. doInBackground returns a four-slot
     * array: slot 0 holds the commodity list, and slots 2 and 3 hold the remaining minutes and
     * expiry text when vipInfo is present; slot 1 stays null. onSuccess reads the slots on the
     * main thread.
     */
    private void loadCommodities() {
        HttpRequest.create("https://app-api.example/owner/goods/goodsVipJHList")
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .execute(new ResultCallback<Object[]>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingCallback.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        loadingCallback.dismiss();
                    }

                    @Override
                    public Object[] doInBackground(String json) {
                        Object[] results = new Object[4];
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(json);
                            // Only code 200 fills slots; any other code leaves every slot null,
                            // which onSuccess treats like a network failure. A missing code
                            // unboxes null and ends in the catch.
                            if (jsonObject.getInteger("code") == 200) {
                                JSONObject object = jsonObject.getJSONObject("data").getJSONObject("result");
                                // gList is mapped to commodity beans; a missing data, result or
                                // gList also ends in the catch.
                                List<TalkVipCommodityListsInfo> lists = object.getJSONArray("gList").toJavaList(TalkVipCommodityListsInfo.class);
                                results[0] = lists;
                                // vipInfo is optional; without it slots 2 and 3 stay null and the
                                // status text keeps its earlier value.
                                if (object.containsKey("vipInfo")) {
                                    JSONObject vipObject = object.getJSONObject("vipInfo");
                                    String surplusHours = vipObject.getString("rMinute");
                                    String expireDate = vipObject.getString("toDay");
                                    results[2] = surplusHours;
                                    results[3] = expireDate;
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.logInfo(TAG, e.toString());
                            // After a parse error, the array returned below has a null slot 0, so
                            // onSuccess ends in onNetFailed and the error state on the main thread.
                        }

                        return results;
                    }

                    @Override
                    public void onSuccess(Object... result) {
                        // Content is shown before the list is checked; a null list then switches
                        // to the network error view through onNetFailed.
                        statusLayout.showContent();

                        // Old rows and spacers are removed so each refresh rebuilds the list from
                        // scratch.
                        commodityListLayout.removeAllViewsInLayout();
                        // Both the remaining minutes and the expiry must be non-empty for either
                        // to be shown. expireDate is assigned before the rows are built because
                        // each row holder reads it to pick its button label.
                        if (!TextUtils.isEmpty((String) result[2]) && !TextUtils.isEmpty((String) result[3])) {
                            surplusTimeText.setText("剩余时长: " + result[2] + "分钟");
                            expireDate = (String) result[3];
                            statusText.setText(expireDate);
                        }

                        List<TalkVipCommodityListsInfo> list = (List<TalkVipCommodityListsInfo>) result[0];
                        if (null != list) {
                            for (int i = 0; i < list.size(); i++) {
                                View view = null;
                                TalkVipCommodityListsInfo info = list.get(i);
                                // A non-empty msg selects the row with a description line;
                                // otherwise the single-line row is used.
                                if (!TextUtils.isEmpty(info.getMsg())) {
                                    DoubleItemHolder holder = new DoubleItemHolder(info, inflater.inflate(R.layout.item_talk_vip_double, null));
                                    view = holder.getView();
                                } else {
                                    SingleItemHolder holder = new SingleItemHolder(info, inflater.inflate(R.layout.item_talk_vip_single, null));
                                    view = holder.getView();
                                }

                                if (null != view)
                                    commodityListLayout.addView(view);

                                // A spacer goes between rows but not after the last: 3 commodities
                                // give rows 0, 1 and 2 with 2 spacers.
                                if (i != list.size() - 1) {
                                    // Passing commodityListLayout as the root attaches the spacer
                                    // directly, whereas rows are inflated without a parent and
                                    // added afterwards.
                                    inflater.inflate(R.layout.talk_vip_commodity_clearance_view, commodityListLayout);
                                }
                            }
                        } else {
                            onNetFailed();
                        }
                    }

                    @Override
                    public void onNetFailed() {
                        // Besides the error view and the toast, passes a scroll value of 4000,
                        // which selects the opaque title branch whenever scrollThreshold is below
                        // it, so the dark title stays over the error view.
                        statusLayout.showNetworkError();
                        ToastUtil.showNetworkError();
                        // 更新状态栏颜色
                        updateTitleStyle(4000);
                    }

                    @Override
                    public void onFailure() {
                        statusLayout.showServerError();
                        ToastUtil.showServerError();
                        // 更新状态栏颜色
                        updateTitleStyle(4000);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.talk_vip_userVipStatus_rl:
                startActivity(new Intent(this, TalkVipSurplusWhenlongActivity.class));
                break;
            case R.id.talk_vip_allClass_tv:
                startActivity(new Intent(this, TalkAllCategoriesActivity.class));
                // Replaces the default transition of the all-categories screen with the stay and
                // side_down animations.
                overridePendingTransition(R.anim.stay, R.anim.side_down);
                break;
            case R.id.exchange_close_iv:
                finish();
                break;
            case R.id.talk_vip_title_right_text_tv:
                startActivity(new Intent(this, ExchangeActivity.class));
                break;
            case R.id.talk_vip_agreementRight_tv:
                startActivity(new Intent(context, WebViewActivity.class)
                        .putExtra("webview_request_url", "https://h5.example/appstatic/VipAgree"));
                break;
        }
    }

    /**
     * Starts a purchase: logs a click event tagged by whether getBaoyue is "1", stops if the
     * bind-phone dialog is shown, then asks the server to check the goods and price. The server's
     * sCode selects the next step.
     */
    private void purchaseCommodity(final TalkVipCommodityListsInfo vipServeInfo) {
        AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1")
                .addParam("ea_c_pos", "1".equals(vipServeInfo.getBaoyue()) ? "连续包月" : "1个月").send();

        // When showBindPhoneDialog returns true, the purchase ends here; the click event has
        // already been logged.
        if (AppUtils.showBindPhoneDialog(context, false))
            return;

        HttpRequest.create("https://app-api.example/owner/order/checkGoods")
                .addParam("settlementType", "1")
                .addParam("goodsID", vipServeInfo.getId())
                .addParam("realPrice", "" + vipServeInfo.getOldPrice())
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingCallback.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        loadingCallback.dismiss();
                    }

                    @Override
                    public JSONObject doInBackground(String json) {
                        return JsonResultUtils.parseResult(json, JSONObject.class);
                    }

                    @Override
                    public void onSuccess(JSONObject checkResult) {
                        // A null parse result is reported as a network failure toast.
                        if (checkResult == null) {
                            onNetFailed();
                            return;
                        }
                        String sCode = checkResult.getString("sCode");
                        if ("200".equals(sCode)) { // 服务商品正常
                            createOrder(vipServeInfo);
                        } else if ("2342".equals(sCode)) { // 服务商品价格变更
                            String oldPrice = checkResult.getString("oldPrice");
                            String newPrice = checkResult.getString("newPrice");
                            // Prices arrive in hundredths and become two-decimal strings: "1990"
                            // gives 1990.0 / 100 = 19.9, and setScale(2) gives "19.90". setScale
                            // without a rounding mode accepts only values that need no rounding,
                            // so a value such as "1999.5" throws.
                            oldPrice = BigDecimal.valueOf(Double.valueOf(oldPrice)).divide(BigDecimal.valueOf(100.0)).setScale(2).toString();
                            newPrice = BigDecimal.valueOf(Double.valueOf(newPrice)).divide(BigDecimal.valueOf(100.0)).setScale(2).toString();
                            showPriceChangeDialog(vipServeInfo, oldPrice, newPrice);
                        } else if ("2344".equals(sCode)) { // 服务商品已下线
                            Intent intent = new Intent(context, ChargeFailActivity.class);
                            intent.putExtra("order_type", true);
                            intent.putExtra("pay_detail", "此服务商品已下线，请返回选择其他服务商品！");
                            startActivity(intent);
                        } else { // 其他情况，展示后台返回的提示信息
                            ToastUtil.showToastMessage(checkResult.getString("sMsg"));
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

    /**
     * Shows a non-cancelable dialog with the old and new prices; confirming creates the order at
     * once without a new check, and giving up only closes the dialog.
     */
    private void showPriceChangeDialog(final TalkVipCommodityListsInfo vipServeInfo, String oldPrice, String newPrice) {
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_chat_goods_productprice_change_content, null);
        TextView priceChangeTv = (TextView) view.findViewById(R.id.chat_goods_productprice_change_tv);
        priceChangeTv.setText("此服务商品的价格已由" + oldPrice +"元" + "\n" + "变为" + newPrice + "元，是否立即下单？");
        builder.setPositiveButton("立即下单", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The click is reported to AopInterceptor first; when getStartMarkStatus is true
                // the handler returns without dismissing or ordering, so the dialog stays open.
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (AopInterceptor.getStartMarkStatus()) {
                    return;
                }
                dialog.dismiss();
                createOrder(vipServeInfo);
            }
        }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same interception as the confirm button; only a false status lets the dialog
                // close.
                AopInterceptor.agentOnClickEvent(dialog, which);
                if (AopInterceptor.getStartMarkStatus()) {
                    return;
                }
                dialog.dismiss();
            }
        }).setPositiveColor(Color.parseColor("#FF6D32")).setNegativeColor(Color.parseColor("#5E6671")).setCancelable(false).setCustomView(view).show();
    }

    /**
     * Creates a VIP service order for the goods ID and, on success, logs an order event with the
     * real price and opens the payment screen for a result.
     */
    private void createOrder(final TalkVipCommodityListsInfo vipServeInfo) {
        HttpRequest.create("https://app-api.example/owner/order/addVipServiceOrder")
                .addParam("goodsID", "" + vipServeInfo.getId())
                .execute(new ResultCallback<StayPaymentOrderInfo>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingCallback.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        loadingCallback.dismiss();
                    }

                    @Override
                    public StayPaymentOrderInfo doInBackground(String json) {
                        return JsonResultUtils.parseResult(json, StayPaymentOrderInfo.class);
                    }

                    @Override
                    public void onSuccess(StayPaymentOrderInfo orderInfo) {
                        // 打点，点击下单成功数
                        AnalyticsUtils.createEvent("order_sum", context)
                                .addParam("m_order_sum", "" + StringUtil2.formatRatio("" + orderInfo.getRealPrice()))
                                .addParam("ea_os_type", "1".equals(vipServeInfo.getBaoyue()) ? "VIP连续包月" : "VIP一个月")
                                .send();

                        // orderID is passed as a string; the request code 201 must match the case
                        // in onActivityResult.
                        Intent intent = new Intent(TalkVipActivity.this, StayPaymentOrderActivity.class)
                                .putExtra("orderID", "" + orderInfo.getOrderID());
                        startActivityForResult(intent, 201);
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

    /**
     * Only RESULT_OK from request 201 triggers a refresh, which re-reads the cached user and
     * reloads the commodities so a new VIP state and expiry show.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 201:
                    refreshUserInfo();
                    break;
            }
        }
    }

    /**
     * VIP服务商品项（无说明文字）
     */
    public class SingleItemHolder implements View.OnClickListener {

        /**
         * Holds one inflated single-line row and its commodity; getView returns the row for
         * loadCommodities to add.
         */
        private final View itemView;
        private final TalkVipCommodityListsInfo commodity;
        private final TextView titleText;
        private final ImageView recommendIcon;
        private final Button purchaseButton;

        /**
         * Sets the button label, the coloured title and the click listener during construction, so
         * the row is complete before loadCommodities adds it.
         */
        public SingleItemHolder(TalkVipCommodityListsInfo info, View item) {
            this.itemView = item;
            commodity = info;
            titleText = (TextView) item.findViewById(R.id.talk_vip_item_title_tv);
            recommendIcon = (ImageView) item.findViewById(R.id.talk_vip_item_recommend_iv);
            purchaseButton = (Button) item.findViewById(R.id.talk_vip_item_purchase_btn);

            updatePurchaseButton();
            titleText.setText(buildTitleSpan(info));

            setClickListener();
        }

        /**
         * Changes the label to 续费 only when expireDate is non-empty; otherwise the layout's
         * default label stays.
         */
        private void updatePurchaseButton() {
            if (!TextUtils.isEmpty(expireDate)) {
                purchaseButton.setText("续费");
            }
        }

        public View getView() {
            return itemView;
        }

        void setClickListener() {
            purchaseButton.setOnClickListener(this);
        }

        /**
         * Any tap on the purchase button starts purchaseCommodity for this row's commodity.
         */
        @Override
        public void onClick(View v) {
            purchaseCommodity(commodity);
        }
    }

    /**
     * VIP服务商品项（带说明文字）
     */
    public class DoubleItemHolder implements View.OnClickListener {

        /**
         * Same row logic as SingleItemHolder, plus a content line that shows the commodity's msg.
         */
        private final View itemView;
        private final TalkVipCommodityListsInfo commodity;
        private final TextView titleText;
        private final ImageView recommendIcon;
        private final TextView contentText;
        private final Button purchaseButton;

        /**
         * The msg shown in contentText is non-empty here, since loadCommodities picks this holder
         * only in that case.
         */
        public DoubleItemHolder(TalkVipCommodityListsInfo info, View item) {
            this.itemView = item;
            this.commodity = info;
            titleText = (TextView) item.findViewById(R.id.talk_vip_item_title_tv);
            recommendIcon = (ImageView) item.findViewById(R.id.talk_vip_item_recommend_iv);
            contentText = (TextView) item.findViewById(R.id.talk_vip_item_content_tv);
            purchaseButton = (Button) item.findViewById(R.id.talk_vip_item_purchase_btn);

            updatePurchaseButton();
            titleText.setText(buildTitleSpan(info));
            contentText.setText(info.getMsg());
            setClickListener();
        }

        private void updatePurchaseButton() {
            if (!TextUtils.isEmpty(expireDate)) {
                purchaseButton.setText("续费");
            }
        }

        public View getView() {
            return itemView;
        }

        void setClickListener() {
            purchaseButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            purchaseCommodity(commodity);
        }
    }

    /**
     * Builds "name price 元" with the price padded by spaces and coloured: a name "VIP" and a
     * formatted price "19.9" give "VIP 19.9 元", coloured over " 19.9 ". The ClickableSpan serves
     * only for its draw state; its onClick is empty.
     */
    private SpannableStringBuilder buildTitleSpan(final TalkVipCommodityListsInfo vipServeInfo) {
        String price = " " + StringUtil2.formatPercent("" + vipServeInfo.getGPrice()) + " ";
        String titleInfo = vipServeInfo.getGName() + price + "元";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(titleInfo);
        ClickableSpan typeSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#dea559"));
                ds.setUnderlineText(false);
            }
        };

        // indexOf finds the first match of the padded price, so the span lands on the first such
        // text in the title. SPAN_EXCLUSIVE_INCLUSIVE extends the span over text inserted at its
        // end.
        spannableString.setSpan(typeSpan, titleInfo.indexOf(price), titleInfo.indexOf(price) + price.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }
}
