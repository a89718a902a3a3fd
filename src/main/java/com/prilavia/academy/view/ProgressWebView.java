/*
 * A WebView with a thin progress bar child pinned to its top. It plays a simulated progress run
 * before each load starts and a real progress run after the page finishes. loadUrl reports
 * onLoadStart, animates the simulated bar and only then hands the URL on. The client installed on
 * attach tracks whether the main frame started or failed and reports that through onPageLoaded
 * after the finish animation. A main-frame error also makes onDraw paint the view white.
 */
package com.prilavia.academy.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.prilavia.academy.R;
import com.prilavia.academy.util.AppUtils;

/**
 * 带进度条的WebView
 */
public class ProgressWebView extends WebView {

  WebProgressBar progressBar;
  WebClientListener webClientListener;
  boolean hasError;
  private ScrollListener scrollListener;

  public interface ScrollListener {
    void onScrolledToBottom(int l, int t, int oldl, int oldt);

    void onScrolledToTop(int l, int t, int oldl, int oldt);

    void onScrolledToMiddle(int l, int t, int oldl, int oldt);
  }

  public ProgressWebView(Context context) {
    this(context, null);
  }

  public ProgressWebView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    View customProgressBar = LayoutInflater.from(context).inflate(R.layout.layout_webview_progressbar, null);
    progressBar = (WebProgressBar) customProgressBar.findViewById(R.id.webview_progress_wpv);
    // AbsoluteLayout params place the bar at x 0, y 0, spanning the full width at a height of 3dp.
    ViewGroup.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 3), 0, 0
    );
    customProgressBar.setLayoutParams(layoutParams);
    addView(customProgressBar);
    hasError = false;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The client is set again on each attach, replacing any client set earlier.
    initWebViewClient();
  }

  private void initWebViewClient() {
    setWebViewClient(new WebViewClient() {

      // Set by onPageStarted and cleared by a main-frame error; its value on the last animation
      // frame is reported as success.
      boolean pageStarted;

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        boolean consumed = super.shouldOverrideUrlLoading(view, request);
        return consumed;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageStarted = true;
      }

      @Override
      public void onPageFinished(WebView view, final String url) {
        super.onPageFinished(view, url);
        final String title;
        // Without a start, or after a main-frame error, the title reported is empty.
        if (pageStarted) {
          title = view.getTitle();
          hasError = false;
        } else {
          title = "";
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(progressBar.getRealProgressTime());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float progress = (float) animation.getAnimatedValue();
            progressBar.setRealProgress(progress);
            // The listener fires only on the final frame, where the animated value reaches exactly
            // 1.
            if (progress == 1) {
              if (webClientListener != null) {
                webClientListener.onPageLoaded(pageStarted, title, url);
              }
            }
          }
        });
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.start();
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors on subresources are ignored; only a failed main document marks the page as
        // failed.
        if (request.isForMainFrame()) {
          pageStarted = false;
          hasError = true;
          invalidate();
        }
      }
    });
  }

  @Override
  public void loadUrl(final String url) {
    if (webClientListener != null) {
      webClientListener.onLoadStart(url);
    }
    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
    valueAnimator.setDuration(progressBar.getSimulateProgressTime());
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        progressBar.setSimulateProgress(value);
        // The real load begins only after the simulated run completes, so each load is delayed by
        // getSimulateProgressTime.
        if (value == 1) {
          ProgressWebView.super.loadUrl(url);
        }
      }
    });
    valueAnimator.setInterpolator(new LinearInterpolator());
    valueAnimator.start();
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (scrollListener != null) {
      // Content height is scaled to screen pixels before comparing; e.g. 2000 px of content, a
      // 1500 px view and scrollY 500 give a distance of 0, which is reported as bottom.
      float totalHeight = getContentHeight() * getScale();
      float distanceToBottom = totalHeight - (getHeight() + getScrollY());
      // A tolerance of one pixel absorbs rounding from the float scale.
      if (Math.abs(distanceToBottom) < 1) { // 是否达到底部
        scrollListener.onScrolledToBottom(l, t, oldl, oldt);
      } else if (getScrollY() == 0) {
        scrollListener.onScrolledToTop(l, t, oldl, oldt);
      } else {
        scrollListener.onScrolledToMiddle(l, t, oldl, oldt);
      }
    }
  }


  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Painting white over the rendered content hides whatever the WebView drew for the failed page
    // while hasError is set.
    if (hasError) {
      canvas.drawColor(Color.WHITE);
    }
  }

  public void setWebClientListener(WebClientListener webClientListener) {
    this.webClientListener = webClientListener;
  }

  public interface WebClientListener {
    void onLoadStart(String url);

    void onPageLoaded(boolean success, String title, String url);
  }

  public void setOnScrollChangeListener(ScrollListener listener) {
    scrollListener = listener;
  }
}
