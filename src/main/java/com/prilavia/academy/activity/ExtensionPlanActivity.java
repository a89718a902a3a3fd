/*
 * Shows the promotion screen in one of two modes, chosen by the boolean "IsJoin" intent extra.
 * When the extra is true, the native content layout with its count tiles is shown. Otherwise a
 * WebView layout is shown and the page from getUrl() is loaded. The WebView listener switches
 * between the page and a network-failure view and remembers the last loaded address, which a tap
 * on the failure view loads again. The back key walks back through WebView history before it
 * finishes the activity.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.ProgressWebView;

/**
 * 推广计划
 */
public class ExtensionPlanActivity extends BaseActivity implements View.OnClickListener {
    private EmotionTitleView titleView;
    protected ProgressWebView webView;
    private View networkFailView;
    private LinearLayout webLayout, contentLayout;
    /**
     * Address reported by the most recent onPageLoaded callback. It stays null until a page
     * finishes loading, so reloadPage does nothing before then.
     */
    private String url;
    private Button joinButton;
    private TextView clueCountText, orderCountText, extensionProfitText;
    private RelativeLayout clueCountLayout, orderCountLayout, extensionProfitLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension_plan);
        // Both lookup methods run before the mode branch and before bindListeners, because the
        // branch and bindListeners dereference the views found here.
        initCountViews();
        initViews();
        //IsJoin 是否加入
        if (getIntent().getBooleanExtra("IsJoin", false)) {
            webLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            titleView.setTitleText("推广服务");
        } else {
            contentLayout.setVisibility(View.GONE);
            webLayout.setVisibility(View.VISIBLE);
            // In web mode the right title text is blanked, but bindListeners still attaches its
            // click listener.
            titleView.setRightText("");
            // The page is loaded only in web mode. In content mode the WebView never loads
            // anything, so it has no history and the back key simply finishes.
            initWebView();
        }
        bindListeners();
    }

    private void initViews() {
        webView = (ProgressWebView) findViewById(R.id.webview_pwv);
        titleView = (EmotionTitleView) findViewById(R.id.extension_plan_title_etv);
        networkFailView = findViewById(R.id.webview_network_fail_view);
        joinButton = (Button) findViewById(R.id.extension_plan_join);
        webLayout = (LinearLayout) findViewById(R.id.extension_plan_web_ll);
        contentLayout = (LinearLayout) findViewById(R.id.extension_plan_content_ll);
    }

    private void initWebView() {
        String webUrl = getUrl();
        // getUrl is public and can be overridden; a null result is loaded as an empty string
        // instead.
        if (webUrl == null) {
            webUrl = "";
        }
        // The hook runs before the settings below, so any option it sets that is also set below is
        // overwritten by those later lines.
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
                // Stored on the activity rather than kept in the callback, so reloadPage can load
                // the most recent page again after a failure.
                ExtensionPlanActivity.this.url = url;
                titleView.setTitleText("推广服务");
                // The join button is shown after every load, whether it succeeded or failed.
                joinButton.setVisibility(View.VISIBLE);
                if (success) {
                    webView.setVisibility(View.VISIBLE);
                    networkFailView.setVisibility(View.INVISIBLE);
                } else {
                    webView.setVisibility(View.INVISIBLE);
                    networkFailView.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.loadUrl(webUrl);
    }

    protected void bindListeners() {
        networkFailView.setOnClickListener(this);
        titleView.setOnRightClickListener(new EmotionTitleView.RightClickListener() {
            @Override
            public void onClick() {
                ToastUtil.showToastMessage("退出服务");
            }
        });
        clueCountLayout.setOnClickListener(this);
        orderCountLayout.setOnClickListener(this);
        extensionProfitLayout.setOnClickListener(this);
    }

    private void goBackOrFinish() {
        // Each back press steps back one page in WebView history; once there is no history left,
        // the activity closes.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void reloadPage() {
        if (webView != null && !StringUtil2.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * @return 返回网页地址
     */
    public String getUrl() {
        return "http://h5.example/appstatic/growthplan";
    }

    /**
     * 配置WEBVIEW，默认不做处理
     *
     * @param webView
     */
    public void configureWebView(WebView webView) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled here without calling super: the keyboard is hidden first, then
            // goBackOrFinish either navigates the WebView or finishes.
            returnValue = false;
            AppUtils.hideKeyboard(ExtensionPlanActivity.this);
            goBackOrFinish();
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }

        return returnValue;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.extension_plan_clue_count_rl:
                // The "type" extra is 1 for the clue tile and 2 for the order tile.
                startActivity(new Intent(this, ExtensionAmountActivity.class).putExtra("type", 1));
                break;
            case R.id.extension_plan_order_count_rl:
                startActivity(new Intent(this, ExtensionAmountActivity.class).putExtra("type", 2));
                break;
            case R.id.webview_network_fail_view:
                reloadPage();
                break;
        }
    }

    private void initCountViews() {
        clueCountText = (TextView) findViewById(R.id.extension_plan_clue_count_tv);
        clueCountLayout = (RelativeLayout) findViewById(R.id.extension_plan_clue_count_rl);
        orderCountText = (TextView) findViewById(R.id.extension_plan_order_count_tv);
        orderCountLayout = (RelativeLayout) findViewById(R.id.extension_plan_order_count_rl);
        extensionProfitText = (TextView) findViewById(R.id.extension_plan_extension_profit_tv);
        extensionProfitLayout = (RelativeLayout) findViewById(R.id.extension_plan_extension_profit_rl);
    }
}
