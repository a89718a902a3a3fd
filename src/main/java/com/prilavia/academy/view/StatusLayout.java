package com.prilavia.academy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps a page's content (the children declared inside it in XML) and a NetWorkView on top of it.
 * Exactly one of them shows: the content, the no-network layer, the request-failed layer or the
 * expand (empty) view set by the page. The NetWorkView's listener gets the taps on its layers.
 */
public class StatusLayout extends FrameLayout {

    private NetWorkView netWorkView;

    private boolean hasExpandView;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        netWorkView = new NetWorkView(context);
        // Starts on the content; the status layers appear only when a page asks for them.
        netWorkView.hide();
        addView(netWorkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The XML children are added after the constructor, so the status layers are moved back on
        // top of them.
        bringChildToFront(netWorkView);
    }

    /**
     * Shows the page's content and hides every status layer.
     */
    public void showContent() {
        netWorkView.hide();
        setContentVisibility(VISIBLE);
    }

    /**
     * Shows the expand view given to setExpandView (the page's "nothing here" view) instead of the
     * content. A page without one keeps showing its (empty) content.
     */
    public void showEmpty() {
        if (!hasExpandView) {
            showContent();
            return;
        }
        setContentVisibility(GONE);
        netWorkView.showExpandView();
    }

    /**
     * Shows the no-network layer (tap: onErrorClick) instead of the content.
     */
    public void showNetworkError() {
        setContentVisibility(GONE);
        netWorkView.showNetworkError();
    }

    /**
     * Shows the request-failed layer (tap: onFailClick) instead of the content.
     */
    public void showServerError() {
        setContentVisibility(GONE);
        netWorkView.showNetworkFail();
    }

    /**
     * The view showEmpty shows; taps on it go to onExpandClick.
     */
    public void setExpandView(View expandView) {
        netWorkView.setExpandView(expandView);
        hasExpandView = true;
        // A freshly added expand view is visible; it stays hidden until showEmpty.
        expandView.setVisibility(GONE);
    }

    public void setOnNetWorkClickListener(NetWorkView.NetWorkClickListener listener) {
        netWorkView.setOnNetWorkClickListener(listener);
    }

    private void setContentVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != netWorkView) {
                child.setVisibility(visibility);
            }
        }
    }
}
