/*
 * A GridView measured tall enough for every row, so its full content is laid out at once inside a
 * scrolling parent.
 */
package com.prilavia.academy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 不带滚动条的GridView, 高度按全部内容计算
 */
public class ScrollGridView extends GridView {
  public ScrollGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public ScrollGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ScrollGridView(Context context) {
    super(context);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // 以最大高度测量, 使全部内容展开
    int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
        View.MeasureSpec.AT_MOST);
    // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to fit.
    super.onMeasure(widthMeasureSpec, expandSpec);
  }

}
