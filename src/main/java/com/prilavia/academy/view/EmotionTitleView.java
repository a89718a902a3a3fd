/*
 * Builds a title bar from XML attributes: a centred title, a left slot showing either text or an
 * image, a right slot built the same way, and a thin divider drawn along the bottom. The
 * constructor converts dp sizes first; readAttributes then reads each slot's contents, creates the
 * child views through initViews and styles them. Whether a slot shows text or an image is fixed by
 * the inflated attributes, and that choice later decides which view the visibility and click
 * setters act on. Click handlers check the enabled flags at click time, so those flags can change
 * after a listener is set.
 */
package com.prilavia.academy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.util.AppUtils;

public class EmotionTitleView extends RelativeLayout {

    /**
     * Checked inside the left click handlers; false makes left clicks do nothing without removing
     * the listener.
     */
    private boolean titleLeftEnabled = true;
    private boolean titleRightEnabled = true;

    public EmotionTitleView(Context context) {
        this(context, null);
    }

    public EmotionTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //-----------Title相关----------
    private TextView titleTextView;
    //-----------左侧文字相关----------
    private TextView leftTextView;
    /**
     * Left text from the attributes. When it is non-null the left slot is the text view;
     * setLeftText never updates this field.
     */
    private String leftText;
    //-----------左侧图片相关----------
    private ImageView leftImageView;
    /**
     * Defaults to R.drawable.back, so without the attribute the left slot shows that image.
     */
    private int leftImageRes;
    //-----------右侧文字相关----------
    private TextView rightTextView;
    private String rightText;
    //-----------右侧图片相关----------
    private ImageView rightImageView;
    /**
     * -1 when the attribute is absent, which hides the right image.
     */
    private int rightImageRes;

    //-----------底部分割线相关----------
    private RectF dividerRect = new RectF();
    /**
     * Read from the attributes and false by default, so the divider is drawn unless the attributes
     * turn it off.
     */
    private boolean dividerHidden;

    /**
     * The side padding (16 dp), divider thickness (0.5 dp) and default bar height (44 dp) are
     * converted to pixels once, in the constructor.
     */
    private int horizontalPadding;
    private int dividerHeight;
    private int titleBarHeight;

    private Paint dividerPaint;

    public EmotionTitleView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // These have to be set before readAttributes runs, because initViews pads the children
        // with horizontalPadding.
        horizontalPadding = AppUtils.dpToPx(context, 16f);
        dividerHeight = AppUtils.dpToPx(context, 0.5f);
        titleBarHeight = AppUtils.dpToPx(context, 44f);

        // Creates and styles every child view; all public setters assume it has run.
        readAttributes(context, attrs);

        dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#EEEEEE"));
        dividerPaint.setAntiAlias(true);
    }

    private void initViews(Context context, String title) {
        // init left view
        LayoutParams leftImageParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftImageParam.addRule(ALIGN_PARENT_LEFT);
        leftImageParam.addRule(CENTER_VERTICAL);
        leftImageView = new ImageView(context);
        leftImageView.setPadding(horizontalPadding, 0, 0, 0);
        leftImageView.setImageResource(leftImageRes);
        addView(leftImageView, leftImageParam);

        LayoutParams leftParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParam.addRule(ALIGN_PARENT_LEFT);
        leftParam.addRule(CENTER_VERTICAL);

        leftTextView = new TextView(context);
        leftTextView.setPadding(horizontalPadding, 0, 0, 0);
        // Text takes priority over the image: with leftText set the image is hidden, otherwise the
        // text view is hidden.
        if (leftText != null) {
            leftTextView.setText(leftText);
            leftImageView.setVisibility(GONE);
        } else {
            leftTextView.setVisibility(GONE);
        }
        addView(leftTextView, leftParam);

        // init right view
        LayoutParams rightImageParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightImageParam.addRule(ALIGN_PARENT_RIGHT);
        rightImageParam.addRule(CENTER_VERTICAL);
        rightImageView = new ImageView(context);
        rightImageView.setPadding(0, 0, horizontalPadding, 0);
        // -1 is the default from readAttributes and means there is no right image.
        if (rightImageRes != -1) {
            rightImageView.setImageResource(rightImageRes);
        } else {
            rightImageView.setVisibility(GONE);
        }
        addView(rightImageView, rightImageParam);

        LayoutParams rightParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParam.addRule(ALIGN_PARENT_RIGHT);
        rightParam.addRule(CENTER_VERTICAL);
        rightTextView = new TextView(context);
        rightTextView.setPadding(0, 0, horizontalPadding, 0);
        if (rightText != null) {
            rightTextView.setText(rightText);
            rightImageView.setVisibility(GONE);
        } else {
            rightTextView.setVisibility(GONE);
        }
        addView(rightTextView, rightParam);

        // init title view
        LayoutParams titleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParam.addRule(CENTER_IN_PARENT);
        titleTextView = new TextView(context);

        titleTextView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        if (title != null) {
            titleTextView.setText(title);
        }
        addView(titleTextView, titleParam);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is always measured EXACTLY at the given size, even for wrap_content. Height keeps
        // an exact spec and otherwise becomes the 44 dp bar height, for example 132 px at density
        // 3.
        super.onMeasure(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? widthMeasureSpec : MeasureSpec
                        .makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? heightMeasureSpec : MeasureSpec
                        .makeMeasureSpec(titleBarHeight, MeasureSpec.EXACTLY));

        // The divider is a dividerHeight-tall strip along the bottom edge, recomputed after every
        // measure so it follows size changes.
        dividerRect.set(0, getMeasuredHeight() - dividerHeight, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the divider sits on top of them.
        super.dispatchDraw(canvas);
        if (!dividerHidden) {
            canvas.drawRect(dividerRect, dividerPaint);
        }
    }

    private void readAttributes(final Context context, AttributeSet attrs) {
        // Attributes are read by position in the EmotionTitleView styleable array, so each index
        // must match that array's declared order.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.EmotionTitleView);

        // The slot contents are read before initViews, which uses them to decide which views to
        // show.
        leftText = attributes.getString(8);
        leftImageRes = attributes.getResourceId(6, R.drawable.back);

        rightText = attributes.getString(12);
        rightImageRes = attributes.getResourceId(10, -1);

        // initViews runs at this point: after the slot contents are read, and before the colours
        // and sizes below are applied to the views it creates.
        String title = attributes.getString(2);
        initViews(context, title);

        int leftColor = attributes.getColor(5, Color.parseColor("#5E6671"));
        // getDimension returns pixels, while TextView.setTextSize(float) expects sp, so the size
        // is converted back; the 15 sp default round-trips to 15.
        float leftTextSize = attributes
                .getDimension(7, AppUtils.spToPxFloat(context, 15f));
        leftTextView.setTextColor(leftColor);
        leftTextView.setTextSize(AppUtils.pxToSp(context, leftTextSize));
        int rightColor = attributes.getColor(9, Color.parseColor("#5E6671"));
        float rightTextSize = attributes
                .getDimension(11, AppUtils.spToPxFloat(context, 15f));
        rightTextView.setTextColor(rightColor);
        rightTextView.setTextSize(AppUtils.pxToSp(context, rightTextSize));
        int titleColor = attributes.getColor(3, Color.parseColor("#373E46"));
        float titleSize = attributes.getDimension(4, AppUtils.spToPxFloat(context, 17f));
        titleTextView.setTextColor(titleColor);
        titleTextView.setTextSize(AppUtils.pxToSp(context, titleSize));

        // The background is white unless the attributes give a colour.
        setBackgroundColor(attributes.getColor(0, Color.parseColor("#FFFFFF")));

        dividerHidden = attributes.getBoolean(1, false);

        // Recycled only after the last read, since the TypedArray cannot be used afterwards.
        attributes.recycle();
    }

    /**
     * 设置Title的文字
     */
    public void setTitleText(String title) {
        titleTextView.setText(title);
    }

    /**
     * 设置Title的字号
     */
    public void setTitleTextSize(float size) {
        // The size is taken in sp, because TextView.setTextSize(float) interprets it that way,
        // unlike the pixel dimensions read from attributes.
        titleTextView.setTextSize(size);
    }

    /**
     * 设置Title的文字颜色
     */
    public void setTitleTextColor(int color) {
        titleTextView.setTextColor(color);
    }

    public void setTitleTextColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        titleTextView.setTextColor(Color.parseColor(color));
    }

    /**
     * 设置左边的文字
     */
    public void setLeftText(String text) {
        // Changes only the text. If the slot was set up with an image, the text view stays GONE.
        leftTextView.setText(text);
    }

    /**
     * 设置左边为图片
     */
    public void setLeftImage(int res) {
        // Shows only when the left slot has no text.
        leftImageView.setImageResource(res);
    }

    /**
     * 设置左边的文字字号
     */
    public void setLeftTextSize(float size) {
        leftTextView.setTextSize(size);
    }

    /**
     * 设置左边的文字颜色
     */
    public void setLeftTextColor(int color) {
        leftTextView.setTextColor(color);
    }

    public void setLeftTextColor(String color) {
        leftTextView.setTextColor(Color.parseColor(color));
    }

    /**
     * 设置右边的文字
     */
    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    /**
     * 设置右边为图片
     */
    public void setRightImage(int res) {
        rightImageView.setImageResource(res);
    }

    /**
     * 设置右边的文字字号
     */
    public void setRightTextSize(float size) {
        rightTextView.setTextSize(size);
    }

    /**
     * 设置右边的文字颜色
     */
    public void setRightTextColor(int color) {
        rightTextView.setTextColor(color);
    }


    /**
     * 设置右边的文字颜色
     */
    public void setRightTextColor(String color) {
        rightTextView.setTextColor(Color.parseColor(color));
    }

    /**
     * 设置左侧控件是否显示
     */
    public void setLeftVisibility(int visibility) {
        // Picks the view from the inflated leftText, so it targets the same view that initViews
        // made visible.
        if (leftText != null) {
            leftTextView.setVisibility(visibility);
        } else {
            leftImageView.setVisibility(visibility);
        }
    }

    /**
     * 设置右侧控件是否显示
     */
    public void setRightVisibility(int visibility) {
        if (rightText != null) {
            rightTextView.setVisibility(visibility);
        } else {
            rightImageView.setVisibility(visibility);
        }
    }

    /**
     * Takes effect on the next click; the listener stays attached.
     */
    public void setTitleLefttEnabled(boolean enabled) {
        this.titleLeftEnabled = enabled;
    }

    public void setTitleRightEnabled(boolean enabled) {
        this.titleRightEnabled = enabled;
    }

    /**
     * 添加点击监听事件
     */
    public void setOnTitleClickListener(final TitleClickListener listener) {
        // A null listener leaves any earlier listener in place. Each call replaces the click
        // listener on the chosen views, so this method and setOnLeftClickListener or
        // setOnRightClickListener overwrite each other.
        if (listener != null) {
            // Attaches to the view that was made visible for the slot, chosen the same way as in
            // setLeftVisibility.
            if (leftText != null) {
                leftTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (titleLeftEnabled) {
                            listener.onLeftClick();
                        }
                    }
                });
            } else {
                leftImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (titleLeftEnabled) {
                            listener.onLeftClick();
                        }
                    }
                });
            }

            if (rightText != null) {
                rightTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (titleRightEnabled) {
                            listener.onRightClick();
                        }
                    }
                });
            } else {
                rightImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (titleRightEnabled) {
                            listener.onRightClick();
                        }
                    }
                });
            }
        }
    }

    /**
     * Replaces only the left slot's click listener, choosing the view the same way as
     * setOnTitleClickListener.
     */
    public void setOnLeftClickListener(final LeftClickListener listener) {
        if (listener != null) {
            if (leftText != null) {
                leftTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (titleLeftEnabled) {
                            listener.onClick();
                        }
                    }
                });
            } else {
                leftImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (titleLeftEnabled) {
                            listener.onClick();
                        }
                    }
                });
            }
        }
    }

    /**
     * Replaces only the right slot's click listener; rightText decides which view it is attached
     * to.
     */
    public void setOnRightClickListener(final RightClickListener listener) {
        if (listener != null) {
            if (rightText != null) {
                rightTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (titleRightEnabled) {
                            listener.onClick();
                        }
                    }
                });
            } else {
                rightImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (titleRightEnabled) {
                            listener.onClick();
                        }
                    }
                });
            }
        }
    }

    /**
     * 左右点击事件
     */
    public interface TitleClickListener {
        /**
         * 左侧点击
         */
        void onLeftClick();

        /**
         * 右侧点击
         */
        void onRightClick();
    }

    /**
     * Single-callback forms used by setOnLeftClickListener and setOnRightClickListener.
     */
    public interface LeftClickListener {
        void onClick();
    }

    public interface RightClickListener {
        void onClick();
    }
}
