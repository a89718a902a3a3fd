/*
 * Lays out and coordinates four children by index. Child 0 is a CoursScrollView filling the
 * layout, child 1 a 16:9 player, child 2 a content group whose first child is a tab bar, and child
 * 3 a footer placed below the status bar. The scroll view's listener turns its y position into
 * scrollTo offsets for the player and content, which stay laid out at the top. It also fades the
 * footer background and a status-bar overlay from transparent to white. onMeasure computes the
 * limits the listener clamps against, and setPlayStatus switches between a pinned player and free
 * scrolling.
 */
package com.prilavia.academy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.academy.util.StatusBarUtil;

public class CoursParentLayout extends ViewGroup {

    private boolean playing;
    private Paint overlayPaint;
    private RectF overlayRect = new RectF();
    private int statusBarHeight;
    private MediaController mediaController;
    /**
     * Last offsets applied to the player and content. The player's is 0 while playing.
     */
    private int playerScrollOffset;
    private int scrollOffsetBottom;
    private int tabHeight;
    private int playerHeight;
    private int footerHeight;
    private int centerOffset;
    /**
     * maxScrollBottom is playerHeight + centerOffset - footerHeight - statusBarHeight, where
     * content scrolling stops and the fade reaches full white.
     */
    private int maxScrollBottom;
    private int maxScrollTop;


    public CoursParentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CoursParentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
        overlayPaint = new Paint();
        overlayPaint.setColor(Color.WHITE);
        overlayPaint.setAlpha(0);
    }

    public void setPlayStatus(boolean playing) {
        this.playing = playing;
        // Requires child 0 to be a CoursScrollView.
        CoursScrollView scrollView = (CoursScrollView) getChildAt(0);
        scrollView.setPlayStatus(playing);
        if (playing){
            View player = getChildAt(1);
            View content=getChildAt(2);
            // Scrolls back to the top only when the scroll view, player and content all have a
            // positive scrollY.
            if (scrollView != null && scrollView.getScrollY() > 0
                    && player != null && player.getScrollY() > 0
                    && content != null && content.getScrollY() > 0){
                scrollView.smoothScrollTo(0,0);
            }
        }
    }

    public void setMediaController(MediaController mediaController) {
        this.mediaController = mediaController;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child references are captured once here, so the listener needs at least four children
        // present after inflation.
        final CoursScrollView scrollView = (CoursScrollView) getChildAt(0);
        final View player = getChildAt(1);
        final View content = getChildAt(2);
        final View footer = getChildAt(3);
        scrollView.setScrollListenr(new CoursScrollView.ScrollListener() {
            @Override
            public void onScroll(int y) {
                playerScrollOffset = y;
                scrollOffsetBottom = y;
                if (mediaController != null) {
                    mediaController.hide();
                }
                // While playing, the player stays pinned at offset 0 and content stops at
                // centerOffset. Otherwise both are clamped to their maxima.
                if (playing) {
                    playerScrollOffset = 0;
                    if (scrollOffsetBottom >= centerOffset)
                        scrollOffsetBottom = centerOffset;
                } else {
                    if (playerScrollOffset > maxScrollTop)
                        playerScrollOffset = maxScrollTop;
                    if (scrollOffsetBottom > maxScrollBottom)
                        scrollOffsetBottom = maxScrollBottom;
                }
                player.scrollTo(0, playerScrollOffset);
                content.scrollTo(0, scrollOffsetBottom);
                int alpha = 0;
                if (scrollOffsetBottom > centerOffset) {
                    // Alpha stays 0 until content passes centerOffset, then rises with y until it
                    // reaches 255 at the limit. Example: maxScrollBottom 1000, centerOffset 400, y
                    // 600 gives 600 * 255 / 1000 = 153. While playing, content never passes
                    // centerOffset, so alpha stays 0.
                    alpha = scrollOffsetBottom >= maxScrollBottom ? 255 : (y * 255 / maxScrollBottom);
                }
                overlayPaint.setAlpha(alpha);
                footer.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                invalidate();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final CoursScrollView scrollView = (CoursScrollView) getChildAt(0);
        final View player = getChildAt(1);
        final ViewGroup content = (ViewGroup) getChildAt(2);
        final View footer = getChildAt(3);
        // Example: a width of 1080 gives a player height of 1080 * 9 / 16 = 607.
        playerHeight=getMeasuredWidth() * 9 / 16;
        player.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),     // 宽度
                MeasureSpec.makeMeasureSpec(playerHeight, MeasureSpec.EXACTLY));
        View tabView = content.getChildAt(0);
        ViewGroup.LayoutParams lp = tabView.getLayoutParams();
        int tabHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        // A negative layout height (wrap or match) lets the tab take its natural height.
        if (lp.height < 0) {
            tabHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        tabView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),     // 宽度
                tabHeightMeasureSpec);
        tabHeight=tabView.getMeasuredHeight();
        // The scroll view receives the player and tab heights before it is measured. centerOffset
        // is read only after measuring.
        scrollView.setPlayerHeight(playerHeight);
        scrollView.setTabHeight(tabHeight);
        scrollView.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),     // 宽度
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        centerOffset = scrollView.getCenterPTHeightAndMagin();
        content.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),     // 宽度
                MeasureSpec.makeMeasureSpec(playerHeight+centerOffset+tabHeight, MeasureSpec.EXACTLY));
        ViewGroup.LayoutParams footerlp = footer.getLayoutParams();
        int footerHeightMeasureSpec = MeasureSpec.makeMeasureSpec(footerlp.height, MeasureSpec.EXACTLY);
        if (footerlp.height < 0) {
            footerHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        footer.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),     // 宽度
                footerHeightMeasureSpec);
        footerHeight=footer.getMeasuredHeight();
        overlayRect.set(0, 0, getMeasuredWidth(), statusBarHeight);
        maxScrollTop = playerHeight;
        // Example: player 607, centerOffset 400, footer 150 and status bar 75 give 782.
        maxScrollBottom = playerHeight+centerOffset-footerHeight-statusBarHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View scrollView = getChildAt(0);
        View player = getChildAt(1);
        View content=getChildAt(2);
        View footer = getChildAt(3);
        scrollView.layout(0, 0, scrollView.getMeasuredWidth(),
                scrollView.getMeasuredHeight());
        player.layout(0, 0, player.getMeasuredWidth(),
                player.getMeasuredHeight());
        content.layout(0, 0, content.getMeasuredWidth(),
                content.getMeasuredHeight());
        // All other children start at the top. Only the footer is pushed down by the status bar
        // height.
        footer.layout(0, statusBarHeight, footer.getMeasuredWidth(), footer.getMeasuredHeight()+statusBarHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The overlay covers the status-bar strip and is drawn after the children, so it sits on
        // top of them.
        canvas.drawRect(overlayRect, overlayPaint);
    }

    public int getPlayerOffset() {
        return playerScrollOffset;
    }

    public void setStatusBarTransparen(boolean usePadding) {
        // A false argument sets statusBarHeight to 0, and passing true later does not restore it.
        // requestLayout recomputes overlayRect and maxScrollBottom with the new height.
        if (!usePadding) {
            statusBarHeight = 0;
        }
        requestLayout();
    }
}
