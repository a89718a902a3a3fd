/*
 * Radio button that draws a rounded badge showing a count near one corner of its content area.
 * initPaints fixes the badge height and text metrics from the styled attributes. onMeasure records
 * the rectangle covered by the text and any compound drawables. setBadgeCount picks the badge
 * width and visibility. onDraw then places the badge against that rectangle according to gravity
 * and margins.
 */
package com.prilavia.academy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.Gravity;

import com.prilavia.academy.R;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StringUtil2;

/**
 * Description:带数字角标的RadioButton
 */
public class AlertRadioButton extends AppCompatRadioButton {

	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#FF6969");
	
	/**
	 * How far the badge reaches into the content rectangle from the chosen corner.
	 */
	private float badgeMarginX, badgeMarginY;
	private int badgeCount;
	private float textSize;
	private float radius;
	private int textColor;
	private int badgeColor;
	private int badgeGravity;
	private Paint backgroundPaint;
	private Paint textPaint;
	/**
	 * Side padding that centres a single digit in the round badge. Wider badges reuse it as
	 * padding on each side.
	 */
	private float textOffsetX;
	/**
	 * Value from StringUtil2.getFontAscent, added to the badge top to get the text baseline.
	 */
	private float textBaseline;
	/**
	 * Half-width and half-height of the badge, not a position. Only centerX changes with the
	 * count.
	 */
	private float centerX, centerY;
	private RectF textBounds = new RectF();
	private RectF badgeBounds = new RectF();
	private boolean badgeVisible;
	public AlertRadioButton(Context context, AttributeSet attrs) { 
	    this(context, attrs, R.attr.radioButtonStyle);
	}
	public AlertRadioButton(Context context, AttributeSet attrs, int defStyleAttr) { 
		super(context, attrs, defStyleAttr); 
		// Attributes are read by raw index into R.styleable.AlertRadioButton, so the numbers must
		// match that array's order: 0 badge color, 1 gravity, 2 marginX, 3 marginY, 4 text color,
		// 5 text size.
		TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.AlertRadioButton);    
	    this.badgeMarginX=typedArray.getDimension(2, AppUtils.dpToPxFloat(context, 0));
	    this.badgeMarginY=typedArray.getDimension(3, AppUtils.dpToPxFloat(context, 0));
		this.textSize=typedArray.getDimension(5, AppUtils.spToPxFloat(context, 10));
		this.textColor=typedArray.getColor(4, Color.WHITE);
		this.badgeColor=typedArray.getColor(0, DEFAULT_BADGE_COLOR);
		// 0:左上 1:右上 2:左下 3:右下
		this.badgeGravity=typedArray.getInt(1, 1);
		typedArray.recycle(); 
		// Must run after the attributes are read, because the paints and sizes come from textSize,
		// textColor and badgeColor.
		initPaints();
	} 
	private void initPaints() {
		this.backgroundPaint=new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(badgeColor);
		this.textPaint=new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		// The badge is as tall as one line of badge text, so a one-digit badge is a circle of that
		// diameter.
		radius = StringUtil2.getFontHeightInt(textPaint) / 2f;
		textOffsetX = (2 * radius - StringUtil2.measureTextWidth("2", textPaint)) / 2f;
		this.centerX = radius;
		this.centerY = radius;
		textBaseline = StringUtil2.getFontAscent(textPaint);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int textWidth = StringUtil2.measureTextWidth(getText().toString(), getPaint());
		int left = 0;
		// Only LEFT, RIGHT and CENTER_HORIZONTAL are matched. Any other horizontal gravity leaves
		// left at 0.
		int gravity = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
		if (getCompoundDrawables()[0] == null && getCompoundDrawables()[1] == null
				&& getCompoundDrawables()[2] == null && getCompoundDrawables()[3] == null) {
			switch (gravity) {
				case Gravity.LEFT:
					left = getPaddingLeft();
					break;
				case Gravity.RIGHT:
					left = getMeasuredWidth() - getPaddingRight() - textWidth;
					break;
				case Gravity.CENTER_HORIZONTAL:
					left = (getMeasuredWidth() - textWidth) / 2;
					break;
			}
			int right = left + textWidth;
			int top = getTotalPaddingTop();
			int bottom = getMeasuredHeight() - getTotalPaddingBottom();
			// With no compound drawables, the rectangle spans the text width horizontally and the
			// padded text area vertically.
			textBounds.set(left, top, right, bottom);
		}else{
			Drawable topDrawable=getCompoundDrawables()[1];
			Drawable bottomDrawable=getCompoundDrawables()[3];
			int top = getTotalPaddingTop();
			int topDrawableWidth=0,bottomDrawableWidth=0;
			if(topDrawable!=null){
				// totalPaddingTop minus compoundPaddingTop leaves the vertical gravity offset.
				// Adding the plain top padding moves top up to the top drawable's edge, so the
				// rectangle covers the drawable too.
				int startTop = top - getCompoundPaddingTop();
				int codePadding = getPaddingTop();
				top = startTop + codePadding;
				topDrawableWidth=topDrawable.getIntrinsicWidth();
			}
			int bottom = getMeasuredHeight() - getTotalPaddingBottom();
			if(bottomDrawable!=null){
				int startBottom = getMeasuredHeight() - (getTotalPaddingBottom() - getCompoundPaddingBottom());
				int codePaddingBottom = getPaddingBottom();
				bottom = startBottom - codePaddingBottom;
				bottomDrawableWidth=bottomDrawable.getIntrinsicWidth();
			}
			int suggestedMinWidth = Math.max(Math.max(topDrawableWidth, bottomDrawableWidth),
					textWidth);
			// These locals are the space taken by the left and right drawables (compound padding
			// minus view padding), not the view's padding.
			int paddingLeft = getCompoundPaddingLeft() - getPaddingLeft();
			int paddingRight = getCompoundPaddingRight() - getPaddingRight();
			int dw = paddingLeft  + suggestedMinWidth + paddingRight;
			switch (gravity) {
				case Gravity.LEFT:
					left = getPaddingLeft();
					break;
				case Gravity.RIGHT:
					// Chosen so that right, which is left + dw, lands exactly at measuredWidth
					// minus the view's right padding.
					left = getMeasuredWidth() - getCompoundPaddingRight()
							- suggestedMinWidth - paddingLeft;
					break;
				case Gravity.CENTER_HORIZONTAL:
					left = (getMeasuredWidth() - paddingLeft - suggestedMinWidth - paddingRight) / 2;
					break;
			}
			int right = left + dw;
			textBounds.set(left, top, right, bottom);
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super. onDraw(canvas); 
		if(badgeVisible){
			float cx=0,cy=0;
			switch (badgeGravity) { 
				case 0: // 左上
					// The badge's right edge would sit badgeMarginX past textBounds.left. When
					// that would push it past the view's left edge, it is pinned at the edge
					// instead. Example: centerX 8, margin 2, left 10 gives 14 > 10, so cx is 8.
					// Left 30 gives cx 24, a badge from 16 to 32.
					if(2*centerX-this.badgeMarginX>textBounds.left){
						cx=centerX;
					}else{
						cx=textBounds.left+badgeMarginX-centerX;
					}
					if(2*centerY-this.badgeMarginY>textBounds.top){
						cy=centerY;
					}else{
						cy= textBounds.top+this.badgeMarginY-centerY;
					}
					break; 
				case 1: // 右上
					// Mirror of the left case, measured against the gap between textBounds.right
					// and the view's right edge.
					if(2*centerX-this.badgeMarginX>getMeasuredWidth()-textBounds.right){
						cx=getMeasuredWidth()-centerX;
					}else{
						cx=textBounds.right-this.badgeMarginX+centerX;
					}
					if(2*centerY-this.badgeMarginY>textBounds.top){
						cy=centerY;
					}else{
						cy=textBounds.top+this.badgeMarginY-centerY;
					}
					break; 
				case 2: // 左下
					if(2*centerX-this.badgeMarginX>textBounds.left){
						cx=centerX;
					}else{
						cx=textBounds.left+this.badgeMarginX-centerX;
					}
					// Same clamp vertically, against the gap below textBounds.bottom.
					if(2*centerY-this.badgeMarginY>this.getMeasuredHeight()-textBounds.bottom){
						cy=getMeasuredHeight()-centerY;
					}else{
						cy=textBounds.bottom-this.badgeMarginY+centerY;
					}
					break; 
				case 3: // 右下
					if(2*centerX-this.badgeMarginX>getMeasuredWidth()-textBounds.right){
						cx=getMeasuredWidth()-centerX;
					}else{
						cx=textBounds.right-this.badgeMarginX+centerX;
					}
					if(2*centerY-this.badgeMarginY>this.getMeasuredHeight()-textBounds.bottom){
						cy=getMeasuredHeight()-centerY;
					}else{
						cy=textBounds.bottom-this.badgeMarginY+centerY;
					}
					break; 
			} 
			badgeBounds.set(cx - centerX, cy - centerY, cx + centerX, cy + centerY);
			// Corner radius is half the badge height, so one digit gives a circle and wider counts
			// give a pill.
			canvas.drawRoundRect(badgeBounds, radius, radius, backgroundPaint);
			if (badgeCount > 0) {
				if (badgeCount < 10) {
					String text = String.valueOf(badgeCount);
					// Single digits are centred by their own measured width rather than by
					// textOffsetX, which was computed from "2".
					float realOffsetX = (2 * radius - StringUtil2.measureTextWidth(text, textPaint)) / 2f;
					canvas.drawText(text, badgeBounds.left + realOffsetX, badgeBounds.top + textBaseline, textPaint);
				} else if (badgeCount < 100) {
					// Two-digit badges were sized in setBadgeCount as text width plus twice
					// textOffsetX, so drawing at textOffsetX centres the text.
					canvas.drawText(String.valueOf(badgeCount), badgeBounds.left + textOffsetX,
							badgeBounds.top + textBaseline, textPaint);
				} else {
					canvas.drawText("99+", badgeBounds.left + textOffsetX, badgeBounds.top + textBaseline, textPaint);
				}
			}
		}
	}
	/**
	 * 设置角标显示的数量。数量大于99时显示99+，不大于0时隐藏角标。
	 * 
	 * @param count 显示的数量
	 */
	public void setBadgeCount(int count) {
		// Only a positive count makes the badge visible. A zero or negative count hides it but
		// keeps the previous badgeCount.
		if (count > 0) {
			badgeVisible = true;
			badgeCount = count;
			if (count < 10) {
				centerX = radius;
			} else if (count < 100) {
				// Example: if "42" measures 14 and textOffsetX is 3, centerX is (14 + 6) / 2 = 10,
				// a badge 20 wide.
				centerX = (StringUtil2.measureTextWidth(String.valueOf(count), textPaint) + 2 * textOffsetX) / 2f;
			} else {
				centerX = (StringUtil2.measureTextWidth("99+", textPaint) + 2 * textOffsetX) / 2f;
			}
			invalidate();
		} else {
			badgeVisible = false;
		}
		invalidate();
	}
	 
}
