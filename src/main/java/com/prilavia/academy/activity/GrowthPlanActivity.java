/*
 * Shows the growth plan web page and lets the user join or leave the plan, keeping the page, the
 * header buttons and the cached user status in step. The status string from
 * app.getUserDetailInfo().getVipJHS() drives these choices: "1" selects the joined page and the
 * exit text, "5" blocks joining with an abnormal dialog, and other values show the join button.
 * Joining goes through a confirm dialog, and leaving goes through a report request whose result
 * fills the exit dialog; both paths end in joinPlan, which posts the choice, updates the cached
 * status on success and reloads the page. Scrolling fades the header in past the title-bar height
 * and out again at the top, switching the status-bar icon style with it.
 */
package com.prilavia.academy.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;
import com.prilavia.academy.UserConfigStore;
import com.prilavia.academy.bean.ExitGrowthPlanInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.ProgressWebView;
import com.bratador.analysis.AopInterceptor;

import java.lang.reflect.Method;
import java.math.BigDecimal;

/**
 * 成长计划
 */
public class GrowthPlanActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = GrowthPlanActivity.class.getSimpleName();
    protected RelativeLayout titleLayout, groupTitleLayout;
    protected ImageView backButton;
    protected ProgressWebView webView;
    protected TextView titleText;
    private TextView exitText;
    private View networkFailView;
    private String url;
    private Button joinButton;
    private DialogBuilder exitDialog, joinDialog, abnormalDialog; // 成长计划安全退出dialog,加入成长计划dialog,异常dialog
    private ExitDialogHolder exitDialogHolder; // exit dialog 退出提示 view holder
    private View statusBarClearance;
    private LoadingDialog.Builder loadingDialog;
    /**
     * The last report received by openExitReport. getExitDialog fills the dialog's texts only when
     * this is non-null.
     */
    private ExitGrowthPlanInfo exitInfo;
    private View abnormalView;
    public final String exitPromptTemplate = "MSG确定要退出该计划吗？";

    /**
     * Scroll offset in pixels past which the header turns opaque: 44dp, plus the status bar height
     * when the status bar is made translucent. For example, at density 3 with a 72px status bar it
     * is 132 + 72 = 204px.
     */
    private int titleBarHeight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_plan);
        findViews();
        initWebView();

        bindListeners();
        titleBarHeight = AppUtils.dpToPx(context, 44);
        if (StatusBarUtil.setTranslucentStatus(this)) {
            titleBarHeight += StatusBarUtil.getStatusBarHeight(this);
            // The spacer view is given the status bar height so the header content sits below the
            // translucent bar.
            statusBarClearance.getLayoutParams().height = StatusBarUtil.getStatusBarHeight(this);
        }
        // Sets the first button state from the cached status before any page has loaded; it runs
        // again after each successful load.
        updateJoinButton();
        webView.setOnScrollChangeListener(new ProgressWebView.ScrollListener() {
            @Override
            public void onScrolledToBottom(int x, int y, int oldX, int oldY) {
            }

            @Override
            public void onScrolledToTop(int x, int y, int oldX, int oldY) {
                // At the top the header, its title and the spacer are fully transparent, and the
                // back icon and exit text turn white over the page. setStatusBarStyle(true)
                // restores the saved system UI flags.
                setStatusBarStyle(true);
                backButton.setImageResource(R.drawable.back_white);
                exitText.setTextColor(Color.parseColor("#ffffff"));
                titleText.setAlpha(0f);
                titleLayout.setAlpha(0f);
                statusBarClearance.setAlpha(0f);
            }

            @Override
            public void onScrolledToMiddle(int x, int y, int oldX, int oldY) {
                // At or below the threshold nothing changes, so the header keeps whatever state
                // the previous callback left. With a 204px threshold, y = 150 leaves it
                // transparent and y = 250 makes it opaque with dark icons.
                if (y > titleBarHeight) {
                    setStatusBarStyle(false);
                    backButton.setImageResource(R.drawable.back);
                    exitText.setTextColor(Color.parseColor("#373E46"));
                    titleText.setAlpha(1f);
                    titleLayout.setAlpha(1f);
                    statusBarClearance.setAlpha(1f);
                }
            }
        });
        // Used only by the request callbacks in openExitReport and joinPlan.
        loadingDialog = new LoadingDialog.Builder(this);
    }

    private void reloadPage() {
        // Does nothing until onPageLoaded has stored an address.
        if (webView != null && !StringUtil2.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void updateJoinButton() {
        // Only "1" shows the exit text. "0", "5" and any other value show the join button;
        // checkBanned deals with "5" when that button is tapped.
        switch (app.getUserDetailInfo().getVipJHS()) {
            case "1":
                exitText.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.GONE);
                break;
            case "0":
            default:
                exitText.setVisibility(View.GONE);
                joinButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void findViews() {
        webView = (ProgressWebView) findViewById(R.id.webview_pwv);
        titleLayout = (RelativeLayout) findViewById(R.id.webview_title_rl);
        backButton = (ImageView) findViewById(R.id.webview_title_back_iv);
        titleText = (TextView) findViewById(R.id.webview_title_tv);
        exitText = (TextView) findViewById(R.id.webview_title_exit_tv);
        networkFailView = findViewById(R.id.webview_network_fail_view);
        groupTitleLayout = (RelativeLayout) findViewById(R.id.webview_group_title_rl);
        joinButton = (Button) findViewById(R.id.growth_plan_immediately_join);
        statusBarClearance = findViewById(R.id.growth_plan_status_bar_clearance);
    }

    private void initWebView() {
        configureWebView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(
                "/data/data/" + webView.getContext().getPackageName()
                        + "/databases/");
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebClientListener(new ProgressWebView.WebClientListener() {
            @Override
            public void onLoadStart(String title) {
                webView.setVisibility(View.VISIBLE);
                networkFailView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageLoaded(boolean success, String title, String url) {
                // Kept on the activity so a tap on the failure view can reload this address.
                GrowthPlanActivity.this.url = url;
                titleText.setText(title);
                if (success) {
                    // The buttons are refreshed from the cached status after each successful load,
                    // so they match the status the page was chosen for.
                    updateJoinButton();
                    webView.setVisibility(View.VISIBLE);
                    networkFailView.setVisibility(View.INVISIBLE);
                } else {
                    webView.setVisibility(View.INVISIBLE);
                    networkFailView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Called after the listener is set, so the first load also reaches onPageLoaded.
        loadPageUrl(); // 载入 WebView url
    }

    private void loadPageUrl() {
        String webUrl = getPageUrl();
        webView.loadUrl(webUrl);
    }

    private String getPageUrl() {
        String url;
        // The URL is chosen on every call, so after joinPlan changes the cached status the reload
        // lands on the page for the new status.
        if ("1".equals(app.getUserDetailInfo().getVipJHS())) {
            url = "http://h5.example/appstatic/joinPlan";
        } else {
            url = "http://h5.example/appstatic/growthplan";
        }
        return url;
    }

    /**
     * 配置WEBVIEW，默认不做处理
     *
     * @param webView
     */
    public void configureWebView(WebView webView) {

    }

    public DialogBuilder getJoinDialog() { // 只创建一次加入dialog
        if (joinDialog == null) {
            // The positive button starts joinPlan(1). Each button first reports the click to
            // AopInterceptor and acts only when getStartMarkStatus() returns false.
            joinDialog = new DialogBuilder.AlertDialogBuilder(context)
                    .setCustomLayout(R.layout.dialog_join_growth_plan_pupopwindow)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AopInterceptor.agentOnClickEvent(dialog, which);
                            if (!AopInterceptor.getStartMarkStatus())
                                dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确认加入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AopInterceptor.agentOnClickEvent(dialog, which);
                            if (!AopInterceptor.getStartMarkStatus()) {
                                joinPlan(1);
                                dialog.dismiss();
                            }
                        }
                    })
                    .setPositiveColor(Color.parseColor("#ff6d32"))
                    .setNegativeColor(Color.parseColor("#5e6671"))
                    .create();
        }
        return joinDialog;
    }

    public void showJoinDialog() { // 显示加入计划的dialog
        getJoinDialog().show();
    }

    public DialogBuilder getExitDialog() { // 只创建一次退出dialog
        if (exitDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit_growth_plan_pupopwindow, null);
            // The holder is created only together with the dialog, so exitDialogHolder is non-null
            // whenever exitDialog is; the refresh below relies on that.
            exitDialogHolder = new ExitDialogHolder(view);
            exitDialog = new DialogBuilder.AlertDialogBuilder(context)
                    .setCustomView(exitDialogHolder.getRootView())
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AopInterceptor.agentOnClickEvent(dialog, which);
                            if (!AopInterceptor.getStartMarkStatus()) {
                                // Leaving is bound to the negative button and sends joinPlan(0);
                                // the positive 取消 button only dismisses the dialog.
                                joinPlan(0);
                                dialog.dismiss();
                            }
                        }
                    })
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AopInterceptor.agentOnClickEvent(dialog, which);
                            if (!AopInterceptor.getStartMarkStatus())
                                dialog.dismiss();
                        }
                    })
                    .setNegativeColor(Color.parseColor("#5e6671"))
                    .setPositiveColor(Color.parseColor("#5e6671"))
                    .create();
        }

        if (exitInfo != null) {// 更新退出提示的内容
            exitDialogHolder.titleView.setText(exitInfo.getTitle());

            // 各种格式化价格数据
            String totle = BigDecimal.valueOf(Double.valueOf(exitInfo.getTotleMoney())).divide(BigDecimal.valueOf(100.0)).setScale(2).toString();
            // totle is the raw amount divided by 100 with two decimals. A getTotleMoney() of
            // "12345" gives 12345.0 / 100.0 = 123.45, so the span below covers ".45", from index 3
            // to 6.
            SpannableStringBuilder money = new SpannableStringBuilder(totle);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setTextSize(AppUtils.spToPx(context, 16));
                    ds.setUnderlineText(false);
                }

                public void onClick(View widget) {
                }
            };
            // The span runs from the first '.' to the end of the text and only sets a 16sp text
            // size and removes the underline; its click handler is empty.
            money.setSpan(clickableSpan, totle.indexOf("."), totle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            exitDialogHolder.moneyView.setText(money);

            exitDialogHolder.orderCountView.setText(exitInfo.getOrderCount());

            // The server message replaces MSG. Because the template starts with MSG, indexOf finds
            // the message at 0, so a 4-character message is coloured #FF6969 over indices 0 to 4.
            String promptStr = "MSG确定要退出该计划吗？".replace("MSG", exitInfo.getMsg());
            SpannableStringBuilder prompt = new SpannableStringBuilder(promptStr);
            ClickableSpan mcs = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#FF6969"));
                    ds.setUnderlineText(false);
                }

                public void onClick(View widget) {
                }
            };
            prompt.setSpan(mcs, promptStr.indexOf(exitInfo.getMsg()), promptStr.indexOf(exitInfo.getMsg()) + exitInfo.getMsg().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            exitDialogHolder.promptView.setText(prompt);
            // The highlight colour drawn when a clickable span is pressed is set to transparent.
            exitDialogHolder.promptView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        }
        return exitDialog;
    }

    public void showExitDialog() {
        getExitDialog().show();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    protected void bindListeners() {
        backButton.setOnClickListener(this);
        networkFailView.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        exitText.setOnClickListener(this);
    }

    /**
     * The value -1 means the original system UI flags have not been captured yet. The first
     * setStatusBarStyle call stores them so that a later transparent call can restore them.
     */
    private int savedUiVisibility = -1;

    private void setStatusBarStyle(boolean isTransparent) {
        if (savedUiVisibility == -1) {
            savedUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        }
        // Below Lollipop nothing is changed. The stored local_os_type picks a branch: 1 and 3 each
        // have their own handling, and any other value changes flags only on Marshmallow and
        // newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int osType = UserConfigStore.getPhonePrefs(this).getInt("local_os_type", 0);
            Window window = getWindow();
            if (osType == 1) {
                if (isTransparent) {
                    window.getDecorView().setSystemUiVisibility(savedUiVisibility);
                } else {
                    Class<? extends Window> clazz = window.getClass();
                    // On M and newer the platform light-status-bar flag gives dark icons; older
                    // versions use the reflective call below instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                    } else {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        try {
                            // MIUI 通过反射设置状态栏深色字体
                            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                            // Reads the static flag value and passes it as both value and mask to
                            // setExtraFlags, which sets that flag. Any reflection failure is
                            // caught and printed, leaving only the layout flags applied.
                            int extraFlagField = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                            Method extraFlagMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
                            extraFlagMethod.invoke(window, extraFlagField, extraFlagField);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Every branch ends with a transparent status bar, so the header view beneath it
                // shows through.
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (osType == 3) {
                if (isTransparent) {
                    window.getDecorView().setSystemUiVisibility(savedUiVisibility);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
                // For this OS type the icons turn dark through Flyme's own flag when not transparent.
                StatusBarUtil.setFlymeDarkIcon(this, !isTransparent);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isTransparent) {
                    window.getDecorView().setSystemUiVisibility(savedUiVisibility);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.growth_plan_immediately_join: // 加入计划插码
                AnalyticsUtils.createEvent("q_click", context)
                        .addParam("m_q_click", "1")
                        .addParam("ea_c_pos", "成长计划马上加入")
                        .send();
                // A banned status shows the abnormal dialog instead of the join dialog.
                if (!checkBanned())
                    showJoinDialog();
                break;
            case R.id.webview_network_fail_view:
                reloadPage();
                break;
            case R.id.webview_title_back_iv:
                finish();
                break;
            case R.id.webview_title_close_iv:
                finish();
                break;
            case R.id.webview_title_exit_tv: // 请求退出信息后弹出退出提示dialog
                openExitReport();
                break;
        }
    }

    private boolean checkBanned() {
        boolean isBanned = false;
        // Status "5" is checked on every join tap and again inside joinPlan, so a ban cached
        // between the two still stops the request. No message is passed, so the dialog shows its
        // default text.
        if (app.getUserDetailInfo().getVipJHS().equals("5")) {
            getAbnormalDialog(null).show(); // 显示被禁止加入的dialog
            isBanned = true; // 状态为 5 时不允许加入
        }
        return isBanned;
    }

    private void openExitReport() {
        // The loading dialog covers the request through onStart and onStop. The report is parsed
        // in doInBackground, and a null parse result is handled like a network failure.
        HttpRequest.create("http://api.example/owner/account/vipJHReport").execute(new ResultCallback<ExitGrowthPlanInfo>() {
            @Override
            public void onStop() {
                super.onStop();
                loadingDialog.dismiss(); // 加载完毕后关闭dialog
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show(); // 在请求之前开启加载dialog
            }

            @Override
            public ExitGrowthPlanInfo doInBackground(String json) {
                return JsonResultUtils.parseResult(json, ExitGrowthPlanInfo.class);
            }

            @Override
            public void onSuccess(ExitGrowthPlanInfo info) {
                if (info != null) {
                    // Stored before the dialog is shown, so getExitDialog fills it from this
                    // report.
                    exitInfo = info;
                    showExitDialog();
                } else {
                    onNetFailed();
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

    private DialogBuilder getAbnormalDialog(String string) { // 显示被封禁的dialog
        if (abnormalDialog == null) {
            abnormalView = LayoutInflater.from(context).inflate(R.layout.dialog_growthplan_abnormal, null);
            abnormalDialog = new DialogBuilder.AlertDialogBuilder(context)
                    .setCustomView(abnormalView)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AopInterceptor.agentOnClickEvent(dialog, which);
                            if (!AopInterceptor.getStartMarkStatus())
                                dialog.dismiss();
                        }
                    })
                    .create();
        }
        // The dialog is built once, but its title and content are set on every call, so each show
        // carries the latest message.
        TextView title = (TextView) abnormalView.findViewById(R.id.abnormal_title);
        TextView content = (TextView) abnormalView.findViewById(R.id.abnormal_content);
        title.setText("您已被禁止加入成长计划");
        if (string == null || TextUtils.isEmpty(string)) { // 根据后台返回的值动态改变解释文字
            content.setText("您可能存在服务不及时或被用户投诉的\n行为，如需解除限制请联系客服");
        } else {
            content.setText(string);
        }
        return abnormalDialog;
    }

    /**
     * @param jhType 0为退出 1为加入
     */
    public void joinPlan(final int jhType) { // 加入成长计划服务器请求
        // A banned user gets the abnormal dialog and the page is reloaded, with no request sent.
        if (checkBanned()) { // checking the user's jhS
            loadPageUrl();
        } else {
            // The join parameter is "0" to leave and "1" to join, taken straight from jhType.
            HttpRequest.create("http://api.example/owner/account/joinVipJH").addParam("userID", app.getUserDetailInfo().getUserID()).addParam("join", jhType + "").
                    execute(new ResultCallback<JSONObject>() {
                        @Override
                        public void onStop() {
                            super.onStop();
                            loadingDialog.dismiss(); // 加载完毕后关闭dialog
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            loadingDialog.show(); // 在请求之前开启加载dialog
                        }

                        @Override
                        public JSONObject doInBackground(String json) {
                            return JsonResultUtils.parseResult(json, JSONObject.class);
                        }

                        @Override
                        public void onSuccess(JSONObject json) {
                            if (json != null) {
                                // Only a msgCode of "200" counts as success. Any other code shows
                                // the abnormal dialog with the server's msg, and a response
                                // without msgCode changes nothing.
                                if (json.containsKey("msgCode")) {
                                    if (json.getString("msgCode").equals("200")) {
                                        // The cached status becomes the requested value, so
                                        // getPageUrl and updateJoinButton pick the matching page
                                        // and buttons. For example, joining sets "1", which loads
                                        // the joinPlan page and shows the exit text.
                                        app.getUserDetailInfo().setVipJHS(jhType + "");
                                        switch (jhType) {
                                            case 0:
                                                exitText.setVisibility(View.GONE);
                                                joinButton.setVisibility(View.VISIBLE);
                                                break;
                                            case 1:
                                                exitText.setVisibility(View.VISIBLE);
                                                joinButton.setVisibility(View.GONE);
                                                break;
                                        }
                                        loadPageUrl();
                                    } else {
                                        getAbnormalDialog(json.getString("msg")).show();
                                    }
                                }
                            } else {
                                onNetFailed();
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
    }

    /**
     * Holds the exit dialog's views, looked up once when the layout is inflated; getExitDialog
     * rewrites their text before each show.
     */
    public class ExitDialogHolder { // 安全退出提示dialog 视图holder

        public View rootView;
        public TextView titleView; // title
        public TextView moneyView; // 金额
        public TextView decimalView; // 金额 小数部分
        public TextView orderCountView; // 订单数
        public TextView promptView; // 提示信息

        public ExitDialogHolder(View view) {
            this.rootView = view;
            titleView = (TextView) view.findViewById(R.id.exit_growth_plan_title_tv);
            moneyView = (TextView) view.findViewById(R.id.exit_growth_plan_totleMoney_tv);
            decimalView = (TextView) view.findViewById(R.id.exit_growth_plan_totleMoney_decimal_tv);
            orderCountView = (TextView) view.findViewById(R.id.exit_growth_plan_orderCount_tv);
            promptView = (TextView) view.findViewById(R.id.exit_growth_plan_prompt_tv);
        }

        public View getRootView() {
            return rootView;
        }
    }
}
