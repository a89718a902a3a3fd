/*
 * TextView whose isFocused always returns true. A marquee ellipsize setting therefore keeps
 * scrolling when another view holds focus.
 */
package com.prilavia.academy.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 始终视为获得焦点的TextView，使跑马灯效果一直滚动。
 *
 */
public class AlwaysMarqueeTextView extends AppCompatTextView {
	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs,
                                 int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

}
