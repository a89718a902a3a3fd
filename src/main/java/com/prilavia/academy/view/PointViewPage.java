/*
 * A ViewPager that paints a row of page dots over its own pages and can advance pages on a timer.
 * onMeasure fixes the dots' vertical position. A page-change listener added in onFinishInflate
 * feeds the current page and scroll fraction to updateScrollPosition, and dispatchDraw then draws
 * the grey dots and the orange selected dot on top. Auto-scroll is a Handler runnable that is
 * posted on attach, removed on detach, paused while a touch is consumed and reposted when the
 * finger lifts.
 */
package com.prilavia.academy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilavia.academy.R;
import com.prilavia.academy.util.AppUtils;

/**
 * 带指示点的ViewPage, 高度大于等于0时应该包裹内容或者设置为固定值.<br>
 */
public class PointViewPage extends ViewPager {

  /**
   * Starts at 1 and is reread from the adapter on every dispatchDraw; at 1 or below no dots are
   * drawn and the auto-scroll task stops reposting itself.
   */
  private int pageCount;
  // 当前显示的页面索引
  private int currentPage;
  // 当前页面的偏移，0.0至1.0
  private float scrollOffset;

  private Paint selectedPaint;
  private Paint unselectedPaint;

  private Handler handler = new Handler();
  private Runnable autoScrollTask = new Runnable() {
    @Override
    public void run() {
      if (pageCount <= 1 || !autoScrollEnabled) {
        return;
      }
      currentPage++;
      if (currentPage >= pageCount) {
        currentPage = 0;
      }
      // Wrapping from the last page to the first jumps there without animation instead of sliding
      // back across every page.
      if (currentPage == 0) {
        PointViewPage.this.setCurrentItem(currentPage, false);
      } else {
        PointViewPage.this.setCurrentItem(currentPage);
      }
      handler.postDelayed(this, autoScrollInterval);
    }
  };

  private float dotSize;    // 指示点上方的间距
  private float dotRadius;  // 圆点的半径
  private float dotSpacing; // 圆点的间隔
  private float indicatorY; // 指示点所在的位置.
  private boolean autoScrollEnabled;  // 是否启用自动滚动
  private int autoScrollInterval;     // 自动滚动间隔时间（单位：毫秒）

  public PointViewPage(Context context) {
    this(context, null);
  }

  public PointViewPage(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Defaults when the attributes are absent: a 6dp gap, a 2.5dp radius, 4dp spacing, a 3000 ms
    // interval and auto-scroll off.
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PointViewPage);
    dotSize = ta.getDimension(2, AppUtils.dpToPxFloat(context, 6));
    dotRadius = ta.getDimension(4, AppUtils.dpToPxFloat(context, 2.5f));
    dotSpacing = ta.getDimension(3, AppUtils.dpToPxFloat(context, 4));
    autoScrollInterval = ta.getInteger(1, 3000);
    autoScrollEnabled = ta.getBoolean(0, false);
    ta.recycle();
    initPaints();
  }

  // 初始化默认属性
  private void initPaints() {
    this.pageCount = 1;
    this.currentPage = 0;
    this.scrollOffset = 0;
    selectedPaint = new Paint();
    selectedPaint.setColor(Color.rgb(255, 137, 77));
    selectedPaint.setAntiAlias(true);
    unselectedPaint = new Paint();
    unselectedPaint.setColor(Color.rgb(239, 239, 239));
    unselectedPaint.setAntiAlias(true);
  }


  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    this.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrolled(int position, float offset, int offsetPixels) {
        updateScrollPosition(position, offset);
      }

      @Override
      public void onPageSelected(int position) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    // Only an EXACTLY height reaches this branch, so the dots go inside the fixed height, with
    // their top dotSize plus one diameter above the bottom edge.
    if (heightMode != MeasureSpec.UNSPECIFIED && heightMode != MeasureSpec.AT_MOST) {
      indicatorY = (getMeasuredHeight() - dotSize - (dotRadius * 2));
      return;
    }
    // 计算内容高度
    int childCount = getChildCount();
    int totalHeight = 0;
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      totalHeight = Math.max(totalHeight, child.getMeasuredHeight());
    }
    // For a wrapped height the dots sit just below the tallest child, and the height grows only
    // when there is more than one child; e.g. a 400 px child with dotSize 6 and radius 5 measures
    // 416 px.
    this.indicatorY = totalHeight;
    int newHeight = totalHeight;
    if (childCount > 1) { // 创建足够的空间放置指示点
      newHeight = (int) (totalHeight + dotSize + dotRadius * 2);
    }
    setMeasuredDimension(width, newHeight);
  }


  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    if (getAdapter() != null) {
      pageCount = getAdapter().getCount();
    }
    drawDots(canvas);
    drawSelectedDot(canvas);
  }

  private void drawSelectedDot(Canvas canvas) {
    if (pageCount > 1) {
      // The canvas scrolls with the pages, so width times currentPage keeps the row fixed on
      // screen while it is centred; e.g. width 1080, 3 pages, radius 5 and spacing 8 give
      // viewWidth 1034 and a first centre of 522 on page 0.
      float space = dotSpacing * (pageCount - 1);
      float parentWidth = getMeasuredWidth() * currentPage;
      float viewWidth = getMeasuredWidth() - dotRadius * 2 * pageCount - space;
      float startX = viewWidth / 2 + parentWidth;
      // The scrollOffset times (diameter plus spacing) term slides this dot toward the next slot
      // while a page is dragged.
      canvas.drawCircle(startX + dotSpacing * currentPage
                + dotRadius * 2 * currentPage + scrollOffset * (dotRadius * 2 + dotSpacing + getMeasuredWidth()) + dotRadius,
          indicatorY + dotRadius, dotRadius, selectedPaint);
    }
  }

  private void drawDots(Canvas canvas) {
    if (pageCount > 1) {
      float space = dotSpacing * (pageCount - 1);
      float parentWidth = getMeasuredWidth() * currentPage;
      float viewWidth = getMeasuredWidth() - dotRadius * 2 * pageCount - space;
      float startX = viewWidth / 2 + parentWidth;
      // Dot centres are one diameter plus one spacing apart, which gives 522, 540 and 558 in the
      // example above; scrollOffset times width cancels the partial page scroll.
      for (int i = 0; i < pageCount; i++) {
        canvas.drawCircle(startX + i * dotSpacing + dotRadius * 2 * i + scrollOffset * getMeasuredWidth() + dotRadius,
            indicatorY + dotRadius, dotRadius, unselectedPaint);
      }
    }
  }

  private void updateScrollPosition(int position, float offset) {
    currentPage = position;
    scrollOffset = offset;
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    int action = ev.getAction();
    boolean consumed = false;
    switch (action) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        // Auto-scroll is paused only when the pager itself consumes the down or move event.
        if (super.onTouchEvent(ev)) {
          handler.removeCallbacks(autoScrollTask);
          consumed = true;
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // This reposts on every lift or cancel, even with auto-scroll off, in which case the task
        // returns at once without reposting.
        handler.postDelayed(autoScrollTask, autoScrollInterval);
        consumed = super.onTouchEvent(ev);
        break;
      default:
        consumed = super.onTouchEvent(ev);
        break;
    }
    return consumed;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (autoScrollEnabled) {
      handler.postDelayed(autoScrollTask, autoScrollInterval);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (autoScrollEnabled) {
      handler.removeCallbacks(autoScrollTask);
    }
  }
}
