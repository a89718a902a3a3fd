/*
 * Hosts a titled WebView screen whose subclasses supply the URL, extra WebView setup and the share
 * action. onCreate sets the layout, binds the views, configures and loads the WebView, then wires
 * the title buttons. This order matters because the load callbacks and setListeners both use the
 * bound views. The ProgressWebView listener switches between the page and a network-failure view
 * and records the last loaded URL, which a tap on the failure view reloads. Back navigation, from
 * the title arrow or the hardware key, walks the WebView history before finishing the activity.
 */
package com.prilavia.academy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.view.ProgressWebView;

public abstract class BaseWebViewActivity extends BaseActivity implements View.OnClickListener {

    protected ImageView      backIv;
    protected TextView       titleText;
    protected ImageView      closeIv;
    protected ImageView      shareIv;
    protected RelativeLayout titleLayout;
    protected ProgressWebView webView;

    private View   networkFailView;
    /**
     * Set only from onPageLoaded, so reloadUrl does nothing until some page has finished loading
     * and reported a non-empty URL.
     */
    private String currentUrl;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        initViews();
        initWebView();
        setListeners();
    }

    private void initViews() {
        webView = (ProgressWebView) findViewById(R.id.webview_pwv);
        titleLayout = (RelativeLayout) findViewById(R.id.webview_title_rl);
        backIv = (ImageView) findViewById(R.id.webview_title_back_iv);
        titleText = (TextView) findViewById(R.id.webview_title_tv);
        closeIv = (ImageView) findViewById(R.id.webview_title_close_iv);
        shareIv = (ImageView) findViewById(R.id.webview_title_share_iv);

        networkFailView = findViewById(R.id.webview_network_fail_view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // A null URL from the subclass becomes an empty string, so the loadUrl call at the end of
        // this method never receives null.
        String url = getUrl();
        if (url == null) {
            url = "";
        }
        // The subclass hook runs before the fixed settings below, so any of those settings that it
        // also changes are overwritten here.
        setupWebView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        //设置数据库缓存路径
        webView.getSettings().setDatabaseEnabled(true);
        // Database storage goes under the app's own data directory, built from the package name of
        // the WebView's context.
        String dir = "/data/data/" + webView.getContext().getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(dir);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        //如果页面需要用到webview存储功能，就必须将DomStorageEnabled方法设置为true
        webView.getSettings().setDomStorageEnabled(true);
        //处理打开URL
        webView.setWebClientListener(new ProgressWebView.WebClientListener() {
            @Override
            public void onLoadStart(String url) {
                // Every new load shows the page and hides the failure view, so a retry from the
                // failure view clears it at once.
                webView.setVisibility(View.VISIBLE);
                networkFailView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageLoaded(boolean webViewVisible, String title, String url) {
                // Keeps the URL and title from ProgressWebView, and webViewVisible decides whether
                // the page or the failure view is left showing.
                currentUrl = url;
                titleText.setText(title);
                if (webViewVisible) {
                    webView.setVisibility(View.VISIBLE);
                    networkFailView.setVisibility(View.INVISIBLE);
                } else {
                    webView.setVisibility(View.INVISIBLE);
                    networkFailView.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.loadUrl(url);
    }

    protected void setListeners() {
        backIv.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        shareIv.setOnClickListener(this);
        networkFailView.setOnClickListener(this);
    }

    /**
     * Hides the close and share icons and centres the title in the bar with 60 dp margins on each
     * side, so the title cannot run under the back arrow.
     */
    public void centerTitle() {
        closeIv.setVisibility(View.GONE);
        shareIv.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.leftMargin = AppUtils.dpToPx(context, 60.0F);
        layoutParams.rightMargin = AppUtils.dpToPx(context, 60.0F);
        titleText.setLayoutParams(layoutParams);
    }

    private void goBackOrFinish() {
        // Steps back one page while the WebView has history and closes the screen only when none
        // is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void reloadUrl() {
        // Reloads the last page that finished loading, not the initial getUrl() value.
        if (webView != null && !StringUtil2.isEmpty(currentUrl)) {
            webView.loadUrl(currentUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The back key hides the soft keyboard first, then follows the same history-first path as
        // the title arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.hideKeyboard(this);
            goBackOrFinish();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webview_title_back_iv:
                goBackOrFinish();
                break;
            case R.id.webview_title_close_iv:
                finish();
                break;
            case R.id.webview_title_share_iv:
                onShare();
                break;
            case R.id.webview_network_fail_view:
                reloadUrl();
                break;
        }
    }

    /**
     * Called before the base settings are applied in initWebView.
     */
    public abstract void setupWebView(WebView webView);

    /**
     * May return null, which is then loaded as an empty URL.
     */
    public abstract String getUrl();

    /**
     * Runs when the share icon in the title bar is tapped.
     */
    public abstract void onShare();
}
