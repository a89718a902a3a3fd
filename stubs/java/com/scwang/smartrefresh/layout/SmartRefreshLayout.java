/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, the obfuscated 1.0.x build the app was made
 * with), not the real library.
 * A container of up to three children: header, content, footer (a lone child is the content; a header or
 * footer not given is made by the default creators, else ClassicsHeader / ClassicsFooter). The content
 * fills the layout; the header waits above it, the footer below. Dragging the content down from its top
 * pulls the header in (up from its bottom, the footer); let go past the header's height and the refresh
 * starts: the header stays, the state becomes Refreshing and the refresh listeners are called, until g()
 * (finish refresh). Load more works the same with the footer and h(). k() / a(delayed, duration, dragRate)
 * start a refresh without a drag. Letters as in a.k.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.a.k;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class SmartRefreshLayout extends ViewGroup implements k {

    protected static DefaultRefreshHeaderCreator sHeaderCreator;
    protected static DefaultRefreshFooterCreator sFooterCreator;

    protected h mRefreshHeader;
    protected g mRefreshFooter;
    protected com.scwang.smartrefresh.layout.c.a mRefreshContent;
    protected final j mKernel = new Kernel();

    protected boolean mEnableRefresh = true;
    protected boolean mEnableLoadMore = false;
    protected boolean mManualLoadMore = false;
    protected boolean mEnableNestedScroll = true;
    protected int[] mPrimaryColors;

    protected com.scwang.smartrefresh.layout.b.b mState = com.scwang.smartrefresh.layout.b.b.None;
    protected int mSpinner;
    protected int mHeaderHeight;
    protected int mFooterHeight;
    protected boolean mHeaderInitialized;
    protected boolean mFooterInitialized;
    protected float mDragRate = 0.5f;
    protected float mMaxDragRate = 2.5f;

    protected int mHeaderBackgroundColor;
    protected int mFooterBackgroundColor;
    protected final Paint mPaint = new Paint();

    protected com.scwang.smartrefresh.layout.d.c mRefreshListener;
    protected com.scwang.smartrefresh.layout.d.a mLoadMoreListener;
    protected com.scwang.smartrefresh.layout.d.b mMultiPurposeListener;

    protected final int mTouchSlop;
    protected float mTouchX;
    protected float mTouchY;
    protected int mDragDirection;
    protected MotionEvent mDownEvent;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    //<editor-fold desc="children">

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        // The content is the scrolling child (best the second one), else the first plain one.
        int indexContent = -1;
        int level = 0;
        for (int n = 0; n < count; n++) {
            View view = getChildAt(n);
            if (isContentView(view) && (level < 2 || n == 1)) {
                indexContent = n;
                level = 2;
            } else if (!(view instanceof i) && level < 1) {
                indexContent = n;
                level = n > 0 ? 1 : 0;
            }
        }
        int indexHeader = -1;
        int indexFooter = -1;
        if (indexContent >= 0) {
            mRefreshContent = new com.scwang.smartrefresh.layout.c.a(getChildAt(indexContent));
            if (indexContent == 1) {
                indexHeader = 0;
                if (count == 3) {
                    indexFooter = 2;
                }
            } else if (count == 2) {
                indexFooter = 1;
            }
        }
        for (int n = 0; n < count; n++) {
            View view = getChildAt(n);
            if (n == indexContent) {
                continue;
            }
            if (n == indexHeader || (n != indexFooter && indexHeader == -1 && mRefreshHeader == null && view instanceof h)) {
                mRefreshHeader = view instanceof h ? (h) view : new com.scwang.smartrefresh.layout.c.c(view);
            } else if (n == indexFooter || (indexFooter == -1 && view instanceof g)) {
                mEnableLoadMore = mEnableLoadMore || !mManualLoadMore;
                mRefreshFooter = view instanceof g ? (g) view : new com.scwang.smartrefresh.layout.c.b(view);
            }
        }
        ensureParts();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureParts();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mDownEvent != null) {
            mDownEvent.recycle();
            mDownEvent = null;
        }
    }

    protected boolean isContentView(View view) {
        return view instanceof AbsListView || view instanceof ScrollView
                || view instanceof android.support.v7.widget.RecyclerView
                || view instanceof android.support.v4.widget.NestedScrollView
                || view instanceof android.support.v4.view.ViewPager
                || view instanceof android.webkit.WebView;
    }

    /** Finds the content among children added in code and makes the missing header and footer. */
    protected void ensureParts() {
        if (mRefreshContent == null) {
            for (int n = 0; n < getChildCount(); n++) {
                View view = getChildAt(n);
                if (!(view instanceof i)
                        && (mRefreshHeader == null || mRefreshHeader.getView() != view)
                        && (mRefreshFooter == null || mRefreshFooter.getView() != view)) {
                    mRefreshContent = new com.scwang.smartrefresh.layout.c.a(view);
                    break;
                }
            }
        }
        if (mRefreshContent != null && !mContentInitialized) {
            mContentInitialized = true;
            mRefreshContent.a(mKernel);
        }
        if (mRefreshHeader == null) {
            h header = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(getContext(), this)
                    : new ClassicsHeader(getContext());
            mRefreshHeader = header;
            addInternal(header);
        }
        if (mRefreshFooter == null) {
            g footer = sFooterCreator != null ? sFooterCreator.createRefreshFooter(getContext(), this)
                    : new ClassicsFooter(getContext());
            mEnableLoadMore = mEnableLoadMore || !mManualLoadMore;
            mRefreshFooter = footer;
            addInternal(footer);
        }
        if (mPrimaryColors != null) {
            mRefreshHeader.setPrimaryColors(mPrimaryColors);
            mRefreshFooter.setPrimaryColors(mPrimaryColors);
        }
        if (mState != com.scwang.smartrefresh.layout.b.b.None) {
            // A part made after the state changed is told the current state.
            mRefreshHeader.a(this, com.scwang.smartrefresh.layout.b.b.None, mState);
            mRefreshFooter.a(this, com.scwang.smartrefresh.layout.b.b.None, mState);
        }
    }

    protected boolean mContentInitialized;

    private void addInternal(i part) {
        View view = part.getView();
        if (view.getParent() == null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new c(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            super.addView(view, -1, lp);
        }
    }

    //</editor-fold>

    //<editor-fold desc="measure and layout">

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        if (mRefreshContent != null) {
            View content = mRefreshContent.a();
            if (content.getVisibility() != GONE) {
                measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
                MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
                contentWidth = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                contentHeight = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        int width = resolveSize(Math.max(contentWidth + padH, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(contentHeight + padV, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int partWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - padH), MeasureSpec.EXACTLY);
        if (mRefreshHeader != null) {
            mHeaderHeight = measurePart(mRefreshHeader, partWidth, Math.max(0, mSpinner), 100);
            if (!mHeaderInitialized && mHeaderHeight > 0) {
                mHeaderInitialized = true;
                mRefreshHeader.a(mKernel, mHeaderHeight, extend(mHeaderHeight));
            }
        }
        if (mRefreshFooter != null) {
            mFooterHeight = measurePart(mRefreshFooter, partWidth, Math.max(0, -mSpinner), 60);
            if (!mFooterInitialized && mFooterHeight > 0) {
                mFooterInitialized = true;
                mRefreshFooter.a(mKernel, mFooterHeight, extend(mFooterHeight));
            }
        }
        // Any other child (none in the usual layouts) gets the full size.
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (!isPart(child)) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
    }

    /** Measures a header/footer; returns its full height (Scale: its given height, drawn as tall as the drag). */
    private int measurePart(i part, int widthSpec, int dragged, int defaultDp) {
        View view = part.getView();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int fixed = lp != null && lp.height > 0 ? lp.height : 0;
        if (part.getSpinnerStyle() == com.scwang.smartrefresh.layout.b.c.Scale) {
            view.measure(widthSpec, MeasureSpec.makeMeasureSpec(dragged, MeasureSpec.EXACTLY));
            return fixed > 0 ? fixed : dp(defaultDp);
        }
        if (fixed > 0) {
            view.measure(widthSpec, MeasureSpec.makeMeasureSpec(fixed, MeasureSpec.EXACTLY));
            return fixed;
        }
        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int measured = view.getMeasuredHeight();
        if (measured <= 0) {
            measured = dp(defaultDp);
            view.measure(widthSpec, MeasureSpec.makeMeasureSpec(measured, MeasureSpec.EXACTLY));
        }
        return measured;
    }

    private int extend(int height) {
        return (int) (height * (mMaxDragRate - 1));
    }

    private boolean isPart(View child) {
        return (mRefreshContent != null && mRefreshContent.a() == child)
                || (mRefreshHeader != null && mRefreshHeader.getView() == child)
                || (mRefreshFooter != null && mRefreshFooter.getView() == child);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        if (mState == com.scwang.smartrefresh.layout.b.b.Refreshing) {
            mSpinner = mHeaderHeight;
        } else if (mState == com.scwang.smartrefresh.layout.b.b.Loading) {
            mSpinner = -mFooterHeight;
        }
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (!isPart(child) && child.getVisibility() != GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cl = left + lp.leftMargin;
                int ct = top + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            }
        }
        if (mRefreshContent != null) {
            View content = mRefreshContent.a();
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            content.layout(cl, ct, cl + content.getMeasuredWidth(), ct + content.getMeasuredHeight());
        }
        if (mRefreshHeader != null) {
            View header = mRefreshHeader.getView();
            if (mRefreshHeader.getSpinnerStyle() == com.scwang.smartrefresh.layout.b.c.Scale) {
                header.layout(left, top, left + header.getMeasuredWidth(), top + header.getMeasuredHeight());
            } else {
                header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
            }
        }
        if (mRefreshFooter != null) {
            View footer = mRefreshFooter.getView();
            if (mRefreshFooter.getSpinnerStyle() == com.scwang.smartrefresh.layout.b.c.Scale) {
                footer.layout(left, bottom - footer.getMeasuredHeight(), left + footer.getMeasuredWidth(), bottom);
            } else {
                footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
            }
        }
        applySpinner();
    }

    /** Moves content, header and footer by the current spinner offset. */
    private void applySpinner() {
        if (mRefreshContent != null) {
            mRefreshContent.a().setTranslationY(mSpinner);
        }
        if (mRefreshHeader != null && mRefreshHeader.getSpinnerStyle() != com.scwang.smartrefresh.layout.b.c.Scale) {
            mRefreshHeader.getView().setTranslationY(Math.max(0, mSpinner));
        }
        if (mRefreshFooter != null && mRefreshFooter.getSpinnerStyle() != com.scwang.smartrefresh.layout.b.c.Scale) {
            mRefreshFooter.getView().setTranslationY(Math.min(0, mSpinner));
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background the header/footer asked for (kernel a(int)/b(int)) fills the uncovered strip.
        if (mSpinner > 0 && mHeaderBackgroundColor != 0) {
            mPaint.setColor(mHeaderBackgroundColor);
            canvas.drawRect(0, getPaddingTop(), getWidth(), getPaddingTop() + mSpinner, mPaint);
        } else if (mSpinner < 0 && mFooterBackgroundColor != 0) {
            int bottom = getHeight() - getPaddingBottom();
            mPaint.setColor(mFooterBackgroundColor);
            canvas.drawRect(0, bottom + mSpinner, getWidth(), bottom, mPaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof c;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new c(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new c(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new c(getContext(), attrs);
    }

    /** LayoutParams: a = background color asked for behind a plain header/footer, b = its spinner style. */
    public static class c extends MarginLayoutParams {
        public int a = 0;
        public com.scwang.smartrefresh.layout.b.c b = null;

        public c(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public c(int width, int height) {
            super(width, height);
        }

        public c(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    //</editor-fold>

    //<editor-fold desc="touch">

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return mDragDirection != 0 || startDrag(ev);
            default:
                return mDragDirection != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragDirection == 0 && !startDrag(ev)) {
                    return true;
                }
                float dy = ev.getY() - mTouchY;
                if (mDragDirection > 0) {
                    int max = mHeaderHeight + extend(mHeaderHeight);
                    moveSpinner(Math.min(max, Math.max(0, (int) (dy * mDragRate))), true);
                } else {
                    int max = mFooterHeight + extend(mFooterHeight);
                    moveSpinner(Math.max(-max, Math.min(0, (int) (dy * mDragRate))), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragDirection != 0) {
                    mDragDirection = 0;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void down(MotionEvent ev) {
        mTouchX = ev.getX();
        mTouchY = ev.getY();
        mDragDirection = 0;
        if (mDownEvent != null) {
            mDownEvent.recycle();
        }
        mDownEvent = MotionEvent.obtain(ev);
        if (mRefreshContent != null) {
            View content = mRefreshContent.a();
            // The boundary test wants the point in the content's own coordinates.
            mDownEvent.offsetLocation(-content.getLeft(), -content.getTop());
            mRefreshContent.a(mDownEvent);
        }
    }

    /** A vertical move past the touch slop starts a header drag (down, at the top) or a footer drag (up, at the bottom). */
    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - mTouchX;
        float dy = ev.getY() - mTouchY;
        if (Math.abs(dy) < mTouchSlop || Math.abs(dy) < Math.abs(dx)
                || mState != com.scwang.smartrefresh.layout.b.b.None || mRefreshContent == null) {
            return false;
        }
        if (dy > 0 && mEnableRefresh && mRefreshHeader != null && mRefreshContent.b()) {
            mDragDirection = 1;
            mTouchY += mTouchSlop;
            setState(com.scwang.smartrefresh.layout.b.b.PullDownToRefresh);
            return true;
        }
        // In this stub, load more starts only from a drag, unlike the library, which can also
        // start it on its own when the content scrolls to its end.
        if (dy < 0 && mEnableLoadMore && mRefreshFooter != null && mRefreshContent.c()) {
            mDragDirection = -1;
            mTouchY -= mTouchSlop;
            setState(com.scwang.smartrefresh.layout.b.b.PullUpToLoad);
            return true;
        }
        return false;
    }

    /** Finger up: past the height the refresh/load starts, else everything goes back. */
    private void release() {
        if (mState == com.scwang.smartrefresh.layout.b.b.ReleaseToRefresh) {
            startRefresh();
        } else if (mState == com.scwang.smartrefresh.layout.b.b.ReleaseToLoad) {
            startLoadMore();
        } else if (mState == com.scwang.smartrefresh.layout.b.b.PullDownToRefresh) {
            setState(com.scwang.smartrefresh.layout.b.b.PullDownCanceled);
            // The offset jumps straight back to zero here, unlike the library, which animates the
            // content and header back into place.
            moveSpinner(0, false);
            setState(com.scwang.smartrefresh.layout.b.b.None);
        } else if (mState == com.scwang.smartrefresh.layout.b.b.PullUpToLoad) {
            setState(com.scwang.smartrefresh.layout.b.b.PullUpCanceled);
            moveSpinner(0, false);
            setState(com.scwang.smartrefresh.layout.b.b.None);
        }
    }

    //</editor-fold>

    //<editor-fold desc="state">

    /** Sets the offset and tells the header/footer and the multi-purpose listener (pulled while dragging, else releasing). */
    protected void moveSpinner(int spinner, boolean dragging) {
        int old = mSpinner;
        mSpinner = spinner;
        applySpinner();
        if (mRefreshHeader != null && (spinner > 0 || old > 0)) {
            moved(true, Math.max(0, spinner), dragging);
        }
        if (mRefreshFooter != null && (spinner < 0 || old < 0)) {
            moved(false, Math.max(0, -spinner), dragging);
        }
    }

    /** moveSpinner for the header (or the footer), shown offset px. */
    private void moved(boolean header, int offset, boolean dragging) {
        i part = header ? mRefreshHeader : mRefreshFooter;
        int height = header ? mHeaderHeight : mFooterHeight;
        float percent = height > 0 ? 1f * offset / height : 0;
        int extend = extend(height);
        if (dragging) {
            part.a(percent, offset, height, extend);
            if (mMultiPurposeListener != null && header) {
                mMultiPurposeListener.a(mRefreshHeader, percent, offset, height, extend);
            } else if (mMultiPurposeListener != null) {
                mMultiPurposeListener.a(mRefreshFooter, percent, offset, height, extend);
            }
            if (header) {
                setState(percent >= 1 ? com.scwang.smartrefresh.layout.b.b.ReleaseToRefresh
                        : com.scwang.smartrefresh.layout.b.b.PullDownToRefresh);
            } else {
                setState(percent >= 1 ? com.scwang.smartrefresh.layout.b.b.ReleaseToLoad
                        : com.scwang.smartrefresh.layout.b.b.PullUpToLoad);
            }
        } else {
            part.b(percent, offset, height, extend);
            if (mMultiPurposeListener != null && header) {
                mMultiPurposeListener.b(mRefreshHeader, percent, offset, height, extend);
            } else if (mMultiPurposeListener != null) {
                mMultiPurposeListener.b(mRefreshFooter, percent, offset, height, extend);
            }
        }
        if (part.getSpinnerStyle() == com.scwang.smartrefresh.layout.b.c.Scale) {
            requestLayout();
        }
    }

    protected void setState(com.scwang.smartrefresh.layout.b.b state) {
        com.scwang.smartrefresh.layout.b.b old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mRefreshHeader != null) {
            mRefreshHeader.a(this, old, state);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.a(this, old, state);
        }
        if (mMultiPurposeListener != null) {
            mMultiPurposeListener.a(this, old, state);
        }
    }

    /** The header holds at its height, the state becomes Refreshing and the refresh listeners run. */
    protected void startRefresh() {
        start(true, mHeaderHeight, com.scwang.smartrefresh.layout.b.b.Refreshing);
        if (mRefreshListener != null) {
            mRefreshListener.b(this);
        }
        if (mMultiPurposeListener != null) {
            mMultiPurposeListener.b(this);
        }
    }

    /** The footer holds at its height, the state becomes Loading and the load-more listeners run. */
    protected void startLoadMore() {
        start(false, mFooterHeight, com.scwang.smartrefresh.layout.b.b.Loading);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.a(this);
        }
        if (mMultiPurposeListener != null) {
            mMultiPurposeListener.a(this);
        }
    }

    /** The header (or the footer) of that height holds, is told the start around the change to that state. */
    private void start(boolean header, int height, com.scwang.smartrefresh.layout.b.b state) {
        int extend = extend(height);
        moveSpinner(header ? height : -height, false);
        i part = header ? mRefreshHeader : mRefreshFooter;
        if (part != null) {
            part.a(this, height, extend);
            if (mMultiPurposeListener != null && header) {
                mMultiPurposeListener.a(mRefreshHeader, height, extend);
            } else if (mMultiPurposeListener != null) {
                mMultiPurposeListener.a(mRefreshFooter, height, extend);
            }
        }
        setState(state);
        if (part != null) {
            part.b(this, height, extend);
            if (mMultiPurposeListener != null && header) {
                mMultiPurposeListener.b(mRefreshHeader, height, extend);
            } else if (mMultiPurposeListener != null) {
                mMultiPurposeListener.b(mRefreshFooter, height, extend);
            }
        }
    }

    protected void finishRefresh(boolean success) {
        if (mState == com.scwang.smartrefresh.layout.b.b.Refreshing) {
            finish(true, success, com.scwang.smartrefresh.layout.b.b.RefreshFinish);
        }
    }

    protected void finishLoadMore(boolean success) {
        if (mState == com.scwang.smartrefresh.layout.b.b.Loading) {
            finish(false, success, com.scwang.smartrefresh.layout.b.b.LoadFinish);
        }
    }

    /** The header (or the footer) is told the end; after the hold it asks for, everything goes back. */
    private void finish(boolean header, boolean success, com.scwang.smartrefresh.layout.b.b state) {
        int hold = 0;
        i part = header ? mRefreshHeader : mRefreshFooter;
        if (part != null) {
            hold = part.a(this, success);
            if (mMultiPurposeListener != null && header) {
                mMultiPurposeListener.a(mRefreshHeader, success);
            } else if (mMultiPurposeListener != null) {
                mMultiPurposeListener.a(mRefreshFooter, success);
            }
        }
        setState(state);
        later(new Runnable() {
            @Override
            public void run() {
                // After the hold, everything snaps back at once, unlike the library, which
                // animates the header or footer closing.
                moveSpinner(0, false);
                setState(com.scwang.smartrefresh.layout.b.b.None);
            }
        }, hold);
    }

    private void later(Runnable action, int delayed) {
        if (delayed > 0) {
            postDelayed(action, delayed);
        } else {
            action.run();
        }
    }

    //</editor-fold>

    //<editor-fold desc="a.k">

    /** Enables pulling up to load more. */
    @Override
    public SmartRefreshLayout a(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    /** Enables pulling down to refresh. */
    @Override
    public SmartRefreshLayout b(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    /** Primary colors of header and footer: [0] background, [1] accent. */
    @Override
    public SmartRefreshLayout b(int... primaryColors) {
        mPrimaryColors = primaryColors;
        if (mRefreshHeader != null) {
            mRefreshHeader.setPrimaryColors(primaryColors);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.setPrimaryColors(primaryColors);
        }
        return this;
    }

    /** Nested scrolling flag (off for a CoordinatorLayout content); this stand-in drags by touch only. */
    @Override
    public SmartRefreshLayout d(boolean enabled) {
        mEnableNestedScroll = enabled;
        return this;
    }

    /** Finishes the refresh now. */
    @Override
    public SmartRefreshLayout g() {
        finishRefresh(true);
        return this;
    }

    /** Finishes the refresh after delayed ms. */
    @Override
    public SmartRefreshLayout c(int delayed) {
        later(new Runnable() {
            @Override
            public void run() {
                finishRefresh(true);
            }
        }, delayed);
        return this;
    }

    /** Finishes the load more now. */
    @Override
    public SmartRefreshLayout h() {
        finishLoadMore(true);
        return this;
    }

    /** Refreshing? */
    @Override
    public boolean i() {
        return mState == com.scwang.smartrefresh.layout.b.b.Refreshing;
    }

    /** Loading more? */
    @Override
    public boolean j() {
        return mState == com.scwang.smartrefresh.layout.b.b.Loading;
    }

    /** Starts a refresh without a drag (header shown, listeners called); false when not possible. */
    @Override
    public boolean k() {
        return a(0, 0, 1f);
    }

    /**
     * In this stub, duration and dragRate are ignored and the header appears at once at its full
     * height, unlike the library, which animates the header in over duration milliseconds to
     * dragRate times its height before the refresh starts.
     */
    @Override
    public boolean a(int delayed, int duration, float dragRate) {
        if (mState != com.scwang.smartrefresh.layout.b.b.None || !mEnableRefresh) {
            return false;
        }
        later(new Runnable() {
            @Override
            public void run() {
                if (mState == com.scwang.smartrefresh.layout.b.b.None && mEnableRefresh) {
                    ensureParts();
                    setState(com.scwang.smartrefresh.layout.b.b.PullDownToRefresh);
                    setState(com.scwang.smartrefresh.layout.b.b.ReleaseToRefresh);
                    startRefresh();
                }
            }
        }, delayed);
        return true;
    }

    /** Refresh enabled? */
    @Override
    public boolean l() {
        return mEnableRefresh;
    }

    /** Load more enabled? */
    @Override
    public boolean m() {
        return mEnableLoadMore;
    }

    /** Refresh listener. */
    @Override
    public SmartRefreshLayout a(com.scwang.smartrefresh.layout.d.c listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Load-more listener; setting one enables load more unless a(boolean) said otherwise. */
    @Override
    public SmartRefreshLayout a(com.scwang.smartrefresh.layout.d.a listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        return this;
    }

    /** Both listeners at once. */
    @Override
    public SmartRefreshLayout a(com.scwang.smartrefresh.layout.d.d listener) {
        a((com.scwang.smartrefresh.layout.d.c) listener);
        return a((com.scwang.smartrefresh.layout.d.a) listener);
    }

    /** Told of every move and state change, and of refresh / load more besides the listeners above. */
    @Override
    public SmartRefreshLayout a(com.scwang.smartrefresh.layout.d.b listener) {
        mMultiPurposeListener = listener;
        return this;
    }

    //</editor-fold>

    /** What headers and footers may ask of this layout (a.j). */
    protected class Kernel implements j {
        @Override
        public k a() {
            return SmartRefreshLayout.this;
        }

        @Override
        public j a(int backgroundColor) {
            mHeaderBackgroundColor = backgroundColor;
            invalidate();
            return this;
        }

        @Override
        public j b(int backgroundColor) {
            mFooterBackgroundColor = backgroundColor;
            invalidate();
            return this;
        }

        // A shown header/footer lies inside this layout, so touches on it reach it anyway.
        @Override
        public j a(boolean request) {
            return this;
        }

        @Override
        public j b(boolean request) {
            return this;
        }

        @Override
        public j c() {
            requestLayout();
            return this;
        }

        @Override
        public j d() {
            requestLayout();
            return this;
        }
    }
}
