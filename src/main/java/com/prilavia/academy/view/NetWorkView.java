/*
 * Overlays one of three full-size status layers: a network error, a failed request, or an optional
 * caller-supplied expand view. The constructor inflates and adds the first two. onMeasure and
 * onLayout stack every layer at the origin at the group's own size, and each show method makes
 * this group visible with just one layer visible. Clicks on each layer go to a single
 * NetWorkClickListener.
 */
package com.prilavia.academy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.academy.R;

/**
 * 网络状态展示
 */
public class NetWorkView extends ViewGroup {


    /**
     * 网络出错提示层
     */
    private View networkErrorView;

    /**
     * 网络请求失败提示层
     */
    private View networkFailView;

    /**
     * 信息扩展层
     */
    private View expandView;

    /**
     * Set by setOnNetWorkClickListener and read at click time by the expand view's handler from
     * setExpandView.
     */
    private NetWorkClickListener clickListener;

    /**
     * Both layers are inflated without a parent, so their layout params play no part; onMeasure
     * forces their size.
     */
    public NetWorkView(Context context) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        networkErrorView = layoutInflater.inflate(R.layout.layout_network_error, null);
        networkFailView = layoutInflater.inflate(R.layout.layout_network_fail, null);
        addView(networkErrorView);
        addView(networkFailView);
    }

    /**
     * The size of each spec is taken whatever its mode, and every child is measured to exactly
     * that size, so all layers fill the group.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int sizeWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int sizeHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        networkErrorView.measure(sizeWidthSpec, sizeHeightSpec);
        networkFailView.measure(sizeWidthSpec, sizeHeightSpec);

        if (expandView != null) {
            expandView.measure(sizeWidthSpec, sizeHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * All children are laid out at 0,0 with their measured size, so they overlap, and only
     * visibility decides which one shows.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int left = 0;
        int top = 0;
        networkErrorView.layout(left, top, left + networkErrorView.getMeasuredWidth(), top + networkErrorView.getMeasuredHeight());
        networkFailView.layout(left, top, left + networkFailView.getMeasuredWidth(), top + networkFailView.getMeasuredHeight());

        if (expandView != null) {
            expandView.layout(left, top, left + expandView.getMeasuredWidth(), top + expandView.getMeasuredHeight());
        }
    }


    /**
     * 隐藏网络问题自由层
     */
    public void hide() {
        // Hides the whole group and leaves child visibility as it was, so the next show call
        // decides the layer again.
        this.setVisibility(GONE);
    }

    /**
     * 显示网络状态错误提示
     */
    public void showNetworkError() {
        this.setVisibility(VISIBLE);
        networkErrorView.setVisibility(VISIBLE);
        networkFailView.setVisibility(GONE);
        if (expandView != null) {
            expandView.setVisibility(GONE);
        }
    }

    /**
     * 显示网络请求失败提示
     */
    public void showNetworkFail() {
        this.setVisibility(VISIBLE);
        networkErrorView.setVisibility(GONE);
        networkFailView.setVisibility(VISIBLE);
        if (expandView != null) {
            expandView.setVisibility(GONE);
        }
    }


    /**
     * 显示扩张提示
     */
    public void showExpandView() {
        // Without an expand view this does nothing, and whatever state was showing before stays.
        if (expandView != null) {
            this.setVisibility(VISIBLE);
            networkErrorView.setVisibility(GONE);
            networkFailView.setVisibility(GONE);
            expandView.setVisibility(VISIBLE);
        }
    }

    /**
     * 跟进外围需求定制自己的效果
     *
     * @param expandView 定制需求
     */
    public void setExpandView(View expandView) {
        // Removes the old expand view before adding the new one, so at most one is ever attached.
        // The click handler reads the listener field when clicked, so a listener set earlier or
        // later still receives expand clicks.
        if (this.expandView != null) {
            this.removeView(this.expandView);
        }
        this.addView(expandView);
        expandView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onExpandClick();
                }
            }
        });
        this.expandView = expandView;
    }

    /**
     * 添加点击事件处理
     *
     * @param listener 事件监听
     */
    public void setOnNetWorkClickListener(final NetWorkClickListener listener) {
        // Error and fail clicks are wired here and reach the listener passed in. The expand view
        // is rewired only if one is already set; one set later gets its handler from
        // setExpandView.
        this.clickListener = listener;
        networkErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onErrorClick();
                }
            }
        });

        networkFailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFailClick();
                }
            }
        });

        if (expandView != null) {
            expandView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onExpandClick();
                    }
                }
            });
        }
    }

    public interface NetWorkClickListener {
        void onErrorClick();

        void onFailClick();

        void onExpandClick();
    }
}
