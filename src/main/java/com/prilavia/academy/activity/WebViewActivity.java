/*
 * Shows the URL passed in the Intent inside the base web-view screen and, when a share id is
 * supplied, builds a share from data fetched for that id. initViews reads share_id and
 * share_visible. Only a non-empty share id creates the ShareManager and loading dialog, and
 * onNewIntent and onShare check the same condition before using them. onShare requests the share
 * data and copies it into a ShareInfo. It gets a logo bitmap either from the bundled icon or by
 * downloading the image with Glide, then opens the share dialog.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.TeacherShareInfo;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.share.ShareInfo;
import com.prilavia.academy.share.ShareManager;
import com.prilavia.academy.share.StatusCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.LoadingDialog;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * name: WebViewActivity
 * 通过Intent参数传入请求URL，可根据分享id提供分享功能
 */

public class WebViewActivity extends BaseWebViewActivity {
    private LoadingDialog.Builder loadingDialog;
    private ShareManager shareManager;
    /**
     * A null or empty value turns off the share request and the forwarding of new intents.
     */
    private String shareId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * The share manager and loading dialog exist only when a share id is present. The title is
     * centred only when the share_visible extra is false or missing.
     */
    private void initViews() {
        Intent intent = getIntent();
        shareId = intent.getStringExtra("share_id");
        boolean shareVisible = intent.getBooleanExtra("share_visible", false);//目前webview是否有分享功能
        if (!StringUtil2.isEmpty(shareId)) {
            shareManager = ShareManager.getInstance();
            loadingDialog = new LoadingDialog.Builder(this);
        }
        if (!shareVisible){
            centerTitle();
        }
    }

    /**
     * A new intent is passed to the share manager's Weibo handling only when sharing was set up,
     * because shareManager is null otherwise.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!StringUtil2.isEmpty(shareId)) {
            shareManager.handleWeiboResult(intent);
        }

    }

    /**
     * The page to load comes from the webview_request_url extra each time the base class asks for
     * it.
     */
    @Override
    public String getUrl() {
        return getIntent().getStringExtra("webview_request_url");
    }

    @Override
    public void setupWebView(WebView webView) {

    }

    /**
     * Does nothing without a share id, which also ensures loadingDialog is not null when onStart
     * and onStop use it.
     */
    @Override
    public void onShare() {
        if (!StringUtil2.isEmpty(shareId)) {
            HttpRequest.create("http://api.example/outer/conf/shareAdImg").addParam("adID", shareId).execute(new ResultCallback<TeacherShareInfo>() {
                @Override
                public TeacherShareInfo doInBackground(String jsonString) {
                    return JsonResultUtils.parseResult(jsonString, TeacherShareInfo.class);
                }

                @Override
                public void onNetFailed() {
                    // This toast also appears when the parsed result is null, because onSuccess
                    // calls onNetFailed in that case.
                    ToastUtil.showNetworkError();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    loadingDialog.show();
                }

                @Override
                public void onSuccess(final TeacherShareInfo teacherInfo) {
                    if (teacherInfo != null) {
                        final ShareInfo shareInfo = new ShareInfo();
                        // The fields are mapped across, not by name: the image goes into
                        // description, the title into appName and the introduction into
                        // shareTitle.
                        shareInfo.description = teacherInfo.getImg();
                        shareInfo.appName = teacherInfo.getTitle();
                        shareInfo.shareTitle = teacherInfo.getIntroduction();
                        shareInfo.siteUrl =  teacherInfo.getUrl();
                        if (!shareInfo.description.contains("http://") && !shareInfo.description.contains("https://")) {//没有http头
                            shareInfo.logoBitmap = BitmapFactory.decodeResource(context.getResources(), shareInfo.iconRes);
                            shareManager.showShareDialog(WebViewActivity.this, shareInfo, false, new StatusCallback() {
                                @Override
                                public void onShowLoading() {
                                    ToastUtil.showToastMessage("分享成功");
                                }

                                @Override
                                public void onHideLoading() {
                                    ToastUtil.showToastMessage("分享失败");
                                }

                                @Override
                                public void onError() {
                                    ToastUtil.showToastMessage("取消分享");
                                }
                            });
                        } else {
                            // Loads the image as a centre-cropped bitmap through the application
                            // context. On success the SimpleTarget below opens the share dialog;
                            // on failure the listener does.
                            GlideUtils.with(app)
                                    .asBitmap()
                                    .load(shareInfo.description)
                                    .centerCrop()
                                    .listener(new RequestListener<Bitmap>() {
                                // On a failed download the bundled icon is used instead, so a
                                // share dialog still opens.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), shareInfo.iconRes);
                                    shareInfo.logoBitmap = bitmap;
                                    shareManager.showShareDialog(WebViewActivity.this, shareInfo, false, new StatusCallback() {
                                        @Override
                                        public void onShowLoading() {
                                            ToastUtil.showToastMessage("分享成功");
                                        }

                                        @Override
                                        public void onHideLoading() {
                                            ToastUtil.showToastMessage("分享失败");
                                        }

                                        @Override
                                        public void onError() {
                                            ToastUtil.showToastMessage("取消分享");
                                        }
                                    });
                                    // Returning false lets Glide go on to its normal failure
                                    // handling for the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false lets the bitmap reach the SimpleTarget,
                                    // which sets the logo and shows the dialog.
                                    return false;
                                }
                            }).into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            shareInfo.logoBitmap = resource;
                                            shareManager.showShareDialog(WebViewActivity.this, shareInfo, false, new StatusCallback() {
                                                @Override
                                                public void onShowLoading() {
                                                    ToastUtil.showToastMessage("分享成功");
                                                }

                                                @Override
                                                public void onHideLoading() {
                                                    ToastUtil.showToastMessage("分享失败");
                                                }

                                                @Override
                                                public void onError() {
                                                    ToastUtil.showToastMessage("取消分享");
                                                }
                                            });
                                        }
                                    });
                        }
                    } else {
                        onNetFailed();
                    }
                }

                @Override
                public void onFailure() {
                    ToastUtil.showServerError();
                }

                // The loading dialog is dismissed in onStop, shown in onStart.
                @Override
                public void onStop() {
                    super.onStop();
                    loadingDialog.dismiss();
                }
            });
        }
    }
}
