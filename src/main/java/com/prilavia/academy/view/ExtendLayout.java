/*
 * Shows its content clipped to a fixed collapsed height and, when the content is taller, adds a
 * gradient fade and a full-width tap target that reveals everything. The constructor reads the
 * styled attributes and builds the button, which onFinishInflate appends as the last child.
 * onMeasure treats every child before the last as content and the last as the button, decides
 * whether the content overflows, and prepares the fade rectangle and shader that dispatchDraw
 * paints. onLayout pins the button to the bottom, and expand clears the collapsed flag and forces
 * a new measure pass. Nothing in this class sets collapsed back to true, so expanding is one-way.
 */
package com.prilavia.academy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StringUtil2;

public class ExtendLayout extends ViewGroup {
	
	/**
	 * Pixel height the content is cut to while collapsed; defaults to 240dp converted to pixels.
	 */
	private int collapsedHeight;
	
	private boolean collapsed;
	
	private Paint fadePaint;
	
	private Rect fadeRect;
	
	private int backgroundColor;
	
	/**
	 * Opacity from 0 to 1 at the bottom edge of the fade, scaled to 0–255 in onMeasure (0.3
	 * becomes 76).
	 */
	private float fadeAlpha;
	
	/**
	 * Share of collapsedHeight the fade covers; with 0.2 and a collapsed height of 240px the fade
	 * is 48px tall.
	 */
	private float fadeRatio;
	
	private TextView expandButton;
	
	private String expandText;
	
	/**
	 * Recomputed on each measure pass; read by dispatchDraw to decide whether to paint the fade.
	 */
	private boolean overflowing;
	
	private int textColor;
	
	private static final int defaultTextColor = Color.parseColor("#FF6D32");
	
	private int textPadding;
	
	private float textSize;
	
	public ExtendLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ExtendLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ExtendLayout, defStyle, 0);
		collapsedHeight = array.getDimensionPixelOffset(R.styleable.ExtendLayout_collapsed_height, AppUtils.dpToPx(context, 240f));
		fadeRatio = array.getFloat(R.styleable.ExtendLayout_fade_ratio, 0.2f);
		fadeAlpha = array.getFloat(R.styleable.ExtendLayout_fade_alpha, 0.3f);
		backgroundColor = array.getColor(R.styleable.ExtendLayout_background_color, Color.WHITE);
		expandText = array.getString(R.styleable.ExtendLayout_expand_text);
		if (StringUtil2.isEmpty(expandText)) {
			expandText = "展开更多";
		}
		textColor = array.getColor(R.styleable.ExtendLayout_expand_text_color, defaultTextColor);
		textPadding = array.getDimensionPixelOffset(R.styleable.ExtendLayout_text_padding, AppUtils.dpToPx(context, 10f));
		// The dimension comes back in pixels and is turned into sp, because
		// TextView.setTextSize(float) in init expects sp.
		textSize = AppUtils.pxToSp(context, array.getDimension(R.styleable.ExtendLayout_expand_text_size, AppUtils.spToPxFloat(context, 14f)));
		array.recycle();
		init(context);
	}
	
	private void init(Context context) {
		fadePaint = new Paint();
		fadePaint.setAntiAlias(true);
		fadeRect = new Rect();
		expandButton = new TextView(context);
		collapsed = true;
		expandButton.setText(expandText);
		expandButton.setGravity(Gravity.CENTER);
		expandButton.setPadding(textPadding, textPadding, textPadding, textPadding);
		expandButton.setTextSize(textSize);
		expandButton.setTextColor(textColor);
		expandButton.setBackgroundColor(backgroundColor);
		expandButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				expand();
				
			}
		});
	}
	
	@Override
	protected void onFinishInflate() {
		// The button is added after the inflated children so that it sits at index childCount - 1,
		// which onMeasure and onLayout both rely on; any child added later takes that index
		// instead.
		super.onFinishInflate();
		// 把按钮加到最后一个
		addView(expandButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int contentWidth = widthSize - getPaddingLeft() - getPaddingRight();
		int childCount = getChildCount();
		int childWidthMeasureSpec;
		int childHeightMeasureSpec;
		int contentHeight = 0;
		int buttonHeight = 0;
		// 计算除了按钮外的所有child的最大高度
		for (int i = 0; i < childCount - 1; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = childView.getLayoutParams();
			
			// A non-negative width is used as an exact pixel size; negative values are the
			// MATCH_PARENT and WRAP_CONTENT constants, and any other negative value falls to an
			// unspecified spec.
			childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			if (lp.width < 0) {
				switch (lp.width) {
				case LayoutParams.MATCH_PARENT:
					childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
					break;
				case LayoutParams.WRAP_CONTENT:
					childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);
					break;
				
				default:
					childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED);
					break;
				}
			}
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			// Any negative height is measured without limit so the child's full natural height is
			// known and overflow against collapsedHeight can be detected.
			if (lp.height < 0) {
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			childView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			// The maximum is taken rather than a sum, because onLayout places every content child
			// at the same top-left corner.
			contentHeight = Math.max(contentHeight, childView.getMeasuredHeight());
		}
		
		int selfHeight = getPaddingTop() + contentHeight;
		selfHeight += getPaddingBottom();
		// Example: no padding and a 300px tallest child against a 240px collapsed height sets
		// overflowing, so the view measures 240 plus the button height.
		overflowing = selfHeight > collapsedHeight;
		
		// 计算按钮的总体高度
		View childView = getChildAt(childCount - 1);
		// Visibility is switched here during measuring, so the button appears or vanishes on every
		// pass without a separate state update.
		if (overflowing && collapsed) {
			childView.setVisibility(View.VISIBLE);
			childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			childView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			buttonHeight = childView.getMeasuredHeight();
		} else {
			childView.setVisibility(View.GONE);
		}
		
		if (overflowing && collapsed) {
			setMeasuredDimension(widthSize, collapsedHeight + buttonHeight);
		} else {
			// Once expanded, the button is GONE and buttonHeight stays 0, so the height is the
			// full content plus padding.
			setMeasuredDimension(widthSize, selfHeight + buttonHeight);
		}
		
		// 当内容超出时，计算fadeRect
		int fadeHeight = (int) (collapsedHeight * fadeRatio);
		// The fade ends at collapsedHeight minus bottom padding; with 240px, a 0.2 ratio and no
		// padding it spans 192 to 240.
		if (overflowing) {
			int fadeLeft = getPaddingLeft();
			int fadeBottom = collapsedHeight - getPaddingBottom();
			int fadeRight = widthSize - getPaddingRight();
			fadeRect.set(fadeLeft, fadeBottom - fadeHeight, fadeRight, fadeBottom);
		} else {
			fadeRect.set(0, 0, 0, 0);
		}
		
		if (overflowing) {
			int alpha = (int) (fadeAlpha * 255);
			int red = Color.red(backgroundColor);
			int green = Color.green(backgroundColor);
			int blue = Color.blue(backgroundColor);
			
			// Both ends share one x coordinate, so the gradient runs vertically from the
			// background colour fully transparent at the top to fadeAlpha at the bottom.
			Shader shader = new LinearGradient(fadeRect.left + fadeRect.width() / 2, fadeRect.top, fadeRect.left
					+ fadeRect.width() / 2, fadeRect.bottom, Color.argb(0, red, green, blue), Color.argb(alpha, red,
					green, blue), Shader.TileMode.CLAMP);
			fadePaint.setShader(shader);
		}
	}
	
	@Override
	protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() == View.GONE) {
				continue;
			}
			int ll = childView.getMeasuredWidth();
			int hh = childView.getMeasuredHeight();
			// 如果是按钮
			if (i == childCount - 1) {
				// The button's top lands at collapsedHeight minus bottom padding while collapsed;
				// being drawn last with the background colour, it covers the content beneath that
				// line.
				childView.layout(getPaddingLeft(), getMeasuredHeight() - getPaddingBottom() - hh, ll
						+ getPaddingLeft(), getMeasuredHeight() - getPaddingBottom());
			} else {
				childView.layout(getPaddingLeft(), getPaddingTop(), ll + getPaddingLeft(), hh + getPaddingTop());
			}
			
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The fade is painted after the children so it lies over the content.
		super.dispatchDraw(canvas);
		if (overflowing && collapsed) {
			canvas.drawRect(fadeRect, fadePaint);
		}
	}
	
	/**
	 * Showing the button as GONE before requestLayout lets onMeasure report the full height on the
	 * next pass.
	 */
	private void expand() {
		collapsed = false;
		expandButton.setVisibility(View.GONE);
		requestLayout();
		invalidate();
	}
}
