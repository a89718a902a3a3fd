/*
 * Lays out a course page as one scrolling column and decides how far it may scroll from whether a
 * video is playing. onMeasure sizes the four children of the single container, records
 * centerHeightAndMargin and gives the content pager the height scrollLimit. The nested-scroll
 * callbacks use the same threshold to take drags and flings from an inner RecyclerView or
 * NestedScrollView until the middle part has scrolled away. setPlayerHeight and setTabHeight need
 * to be called before measuring, and setPlayStatus remeasures so that the threshold switches
 * between the two modes.
 */
package com.prilavia.academy.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

/**
 * 课程播放，详情页面的滚动布局，根据播放状态滚动不同距离
 */
public class CoursScrollView extends NestedScrollView {
    /**
     * Height forced onto the pager indicator (the third child) and subtracted from the viewport
     * when sizing the pager; it is set from outside, not measured.
     */
    private int tabHeight;
    /**
     * Player height set from outside; the player's layout height is overwritten with it on every
     * measure, and the non-playing threshold adds it.
     */
    private int playerHeight;
    private int centerHeightAndMargin;// 中间部分的高度及其外边距
    /**
     * Height given to the content pager, chosen so that the largest scroll offset equals the
     * current mode's collapse threshold whenever the lower bound does not apply.
     */
    private int scrollLimit;
    private boolean playing;
    /**
     * Created lazily by animateScrollTo and reused for every snap.
     */
    ValueAnimator scrollAnimator;
    private ScrollListener scrollListener;

    public CoursScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoursScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Needs a container with at least four children in this order, all using
        // LinearLayout.LayoutParams; the casts throw otherwise.
        ViewGroup container = (ViewGroup) getChildAt(0);// 垂直布局容器视图
        View playerView = container.getChildAt(0);// 播放器视图
        View tabView = container.getChildAt(1);// 章节列表 tab视图
        View pagerIndicator = container.getChildAt(2);// chapter,ops tab视图
        ViewPager contentPager = (ViewPager) container.getChildAt(3);// 内容列表容器

        LinearLayout.LayoutParams layoutParams;

        int currentHeight = 0;

        // 开始测量滚动容器的高度
        // 1.测量播放器，宽度=滚动容器的宽度，高度=播放器的手动设置的高度
        layoutParams = (LinearLayout.LayoutParams) playerView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = playerHeight;
        // currentHeight adds up each child's height and margins to give the container its exact
        // height below; the player's own margins are not included.
        currentHeight += layoutParams.height;

        // 2.测量Tab(ChapterListHeader)，宽度=滚动容器的宽度，高度=测量所得的高度
        layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
        layoutParams.width = width;
        // The tab is the only child measured for its natural height: exact width, unbounded
        // height.
        tabView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layoutParams.height = tabView.getMeasuredHeight();
        currentHeight += (layoutParams.height + layoutParams.topMargin + layoutParams.bottomMargin);
        // centerHeightAndMargin ends as the tab height plus both tab margins plus the indicator's
        // top margin, which is how far the column scrolls before the indicator reaches the tab's
        // starting position.
        centerHeightAndMargin = layoutParams.height + layoutParams.topMargin;
        centerHeightAndMargin += layoutParams.bottomMargin;

        // 3.测量ViewPager指示器 宽度=滚动容器的宽度，高度=tabBar的手动设置的高度
        layoutParams = (LinearLayout.LayoutParams) pagerIndicator.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = tabHeight;
        currentHeight += (layoutParams.height + layoutParams.topMargin + layoutParams.bottomMargin);
        centerHeightAndMargin += layoutParams.topMargin;

        // Example: viewport 1800, player 600, indicator 120 with bottom margin 0, centre 220.
        // Playing gives 1800−120−600 = 1080, so the content is 600+220+120+1080 = 2020 and the
        // most it can scroll is 220, which keeps the player on screen. Not playing gives 1680, so
        // the content is 2620 and the most it can scroll is 820 = centre + player. The lower
        // bounds keep the pager at least as tall as the threshold on small viewports.
        if (playing) {
            scrollLimit = height - tabHeight - playerHeight - layoutParams.bottomMargin;
            if (scrollLimit < centerHeightAndMargin) {
                scrollLimit = centerHeightAndMargin;
            }
        } else {
            scrollLimit = height - tabHeight - layoutParams.bottomMargin;
            if (scrollLimit < centerHeightAndMargin + playerHeight) {
                scrollLimit = centerHeightAndMargin + playerHeight;
            }
        }

        // 4.测量ViewPager, 宽度=与滚动容器宽度相等，高度=滚动最大高度—紧跟Tab(ChapterListHeader)的内容后
        layoutParams = (LinearLayout.LayoutParams) contentPager.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = scrollLimit;
        currentHeight += layoutParams.height;

        // measure垂直容器
        container.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        ViewGroup container = (ViewGroup) getChildAt(0);
        // Places the container at (0,0) with its measured size, whatever position super gave it.
        container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Reports the new vertical offset t in pixels on every scroll change.
            scrollListener.onScroll(t);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts nested scrolling only from these inner view types, on any axis, so the
        // pre-scroll and fling hooks below run only for them.
        return target instanceof RecyclerView || target instanceof NestedScrollView;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // 根据playing状态，判断中间显示
        if (playing && computeVerticalScrollOffset() < centerHeightAndMargin) {
            scrollBy(0, dy);
            consumed[1] = dy;
        } else if (!playing && computeVerticalScrollOffset() < (centerHeightAndMargin + playerHeight)) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }

    /**
     * flingY > 0: touch up--->scroll up ...  | flingY < 0: pull down --->scroll down ...
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Snaps the middle part. An upward fling below the threshold animates to the threshold,
        // and a downward fling at or below it animates back to 0. The non-playing mode takes 400
        // ms because it also covers the player. super still receives the fling.
        if (velocityY > 0) {// 上滑
            if (playing && computeVerticalScrollOffset() < centerHeightAndMargin) {// 为播放状态
                animateScrollTo(200, centerHeightAndMargin);
            } else if (!playing && computeVerticalScrollOffset() < (centerHeightAndMargin + playerHeight)) {//没有播放
                animateScrollTo(400, (centerHeightAndMargin + playerHeight));
            }
        } else if (velocityY < 0) {// 下滑
            if (playing && computeVerticalScrollOffset() <= centerHeightAndMargin) {// 为播放状态
                animateScrollTo(200, 0);
            } else if (!playing && computeVerticalScrollOffset() <= (centerHeightAndMargin + playerHeight)) {//没有播放
                animateScrollTo(400, 0);
            }
        }
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    /**
     * 过渡滑动
     */
    private void animateScrollTo(int duration, int destY) {
        // Starts from the current offset, so a snap that interrupts another continues from where
        // the first one stopped.
        int scrolledPixes = computeVerticalScrollOffset();
        if (scrollAnimator == null) {
            scrollAnimator = new ValueAnimator();
            scrollAnimator.setInterpolator(new DecelerateInterpolator());
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (animator.getAnimatedValue() instanceof Integer) {
                        int offsetY = (Integer) animator.getAnimatedValue();
                        scrollTo(0, offsetY);
                    }
                }
            });
        } else {
            // Cancelling the running snap before retargeting keeps two animations from calling
            // scrollTo against each other.
            scrollAnimator.cancel();
        }
        scrollAnimator.setDuration(duration);
        scrollAnimator.setIntValues(scrolledPixes, destY);
        scrollAnimator.start();
    }

    /**
     * 设置视频播放状态
     */
    public void setPlayStatus(boolean playing) {
        this.playing = playing;
        // requestLayout is needed because onMeasure reads playing to size the pager and the
        // threshold.
        requestLayout();
    }

    /**
     * 动态设置PlayerView的高度值
     */
    public void setPlayerHeight(int height) {
        // The scroll thresholds read this immediately and the next measure pass uses it; no layout
        // is requested here.
        this.playerHeight = height;
    }

    /**
     * 动态设置TabView的高度值
     */
    public void setTabHeight(int height) {
        this.tabHeight = height;
    }

    /**
     * 获取center部分(ChapterListTab,TabIndicator) + Margin的高度
     */
    public int getCenterPTHeightAndMagin() {
        // Value from the most recent measure, or 0 before the first one.
        return centerHeightAndMargin;
    }

    /**
     * 设置滚动监听器
     */
    public void setScrollListenr(ScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * 滚动监听
     */
    public interface ScrollListener {
        void onScroll(int scrolledY);
    }

}
