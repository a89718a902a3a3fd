/*
 * Stacks certification rows (icon plus text) in a left column taking 70% of the width. A watermark
 * bitmap is scaled to the remaining 30% and drawn in the bottom-right corner above the rows.
 * onMeasure sets watermarkWidth, which loadWatermark needs when onLayout reports a change. Rows
 * are appended through addCertification, setCertificationNames or a CertificationNameProvider.
 */
package com.prilavia.academy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StringUtil2;

/**
 * 认证标签的视图。
 *
 */
public class CertificationLayout extends ViewGroup {

    /**
     * Set in onMeasure to 30% of the width. It is both the watermark's target width and the
     * minimum layout height.
     */
    private int watermarkWidth;//水印的宽度
    /**
     * Reloaded on each layout change and recycled on detach. dispatchDraw skips it while it is
     * null or recycled.
     */
    private Bitmap watermark;
    private Context context;
    private Paint bitmapPaint;
    private int textLineHeight;//单行文字高度
    /**
     * 11dp added below the rows in the measured height.
     */
    private int extraHeight;

    public CertificationLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CertificationLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        bitmapPaint = new Paint();
        extraHeight = AppUtils.dpToPx(context, 11);
        TextPaint paint = new TextPaint();
        paint.setTextSize(AppUtils.spToPxFloat(context, 14));
        this.textLineHeight = StringUtil2.getFontHeightInt(paint);//算出一行文字的高度
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 1000 gives watermarkWidth 300, and each row is measured exactly 700
        // wide with unbounded height.
        this.watermarkWidth = (int) (width * 0.3f);
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width - watermarkWidth, MeasureSpec.EXACTLY);//--精确模式
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);//不指定子View高度
        int childCount = getChildCount();
        int childHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            childHeight += child.getMeasuredHeight();
        }
        // Rows are separated by 2dp gaps, one fewer gap than rows. The same 2dp step is used in
        // onLayout, so the two must stay equal.
        int sumHeight = childHeight + (childCount - 1 >= 0 ? childCount - 1 : 0)
                * AppUtils.dpToPx(context, 2) + extraHeight + getPaddingTop() + getPaddingBottom();
        // The height never drops below watermarkWidth, even with no rows.
        int height = watermarkWidth > sumHeight ? watermarkWidth : sumHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // changed is true when the size or position changes, so the bitmap is rebuilt for the new
        // watermarkWidth.
        if (changed) {//尺寸或位置变化时重新加载水印
            loadWatermark();
        }
        int childCount = getChildCount();
        int leaveTop = 0;
        for (int j = 0; j < childCount; j++) {
            //循环指定子View的layout位置
            View child = getChildAt(j);
            // Rows are stacked from the top padding at the left padding, each at its measured
            // size.
            child.layout(getPaddingLeft(), getPaddingTop() + leaveTop,
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + leaveTop
                            + child.getMeasuredHeight());
            leaveTop = leaveTop + child.getMeasuredHeight() + AppUtils.dpToPx(context, 2);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the watermark on top of the rows.
        super.dispatchDraw(canvas);
        if (watermark == null || watermark.isRecycled()) {
            return;
        }
        canvas.drawBitmap(watermark, getMeasuredWidth() - watermark.getWidth(), getMeasuredHeight()
                - watermark.getHeight(), bitmapPaint);
    }

    private void loadWatermark() {
        if (watermark != null && !watermark.isRecycled()) {
            watermark.recycle();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the image size, so the sample size can be chosen before any
        // pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.emotion_certification, options);
        // Integer ratio of source width to target width, at least 1. Example: a 900px image for a
        // 300px target gives 3.
        int size = options.outWidth / watermarkWidth;
        options.inSampleSize = size < 1 ? 1 : size;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.emotion_certification, options);
        // The matrix then scales the sampled bitmap to exactly watermarkWidth, keeping its aspect
        // ratio, with filtering on.
        float scale = (float) watermarkWidth / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        watermark = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself. The source is recycled only when a new bitmap
        // was made.
        if (watermark != bitmap) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach the bitmap stays recycled until a later onLayout reports a change and
        // reloads it.
        if (watermark != null && !watermark.isRecycled()) {
            watermark.recycle();
        }
    }

    public void addCertification(String certification) {
        int padding;
        int leftMargin = AppUtils.dpToPx(this.context, 9);
        //认证图标的边长为单行文字高度的80%
        int x = (int) (this.textLineHeight * 0.8f);
        padding = (this.textLineHeight - x) / 2;
        LinearLayout.LayoutParams icon_params = new LinearLayout.LayoutParams(x, x);
        icon_params.setMargins(0, padding, 0, padding);
        LinearLayout.LayoutParams txt_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        txt_params.setMargins(leftMargin, 0, 0, 0);
        LinearLayout ll = new LinearLayout(this.context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ImageView img = new ImageView(this.context);
        img.setImageResource(R.drawable.certification_icon);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        ll.addView(img, icon_params);    //认证图标
        TextView txt = new TextView(this.context);
        txt.setText(certification);
        txt.setTextSize(14);
        txt.setTextColor(Color.parseColor("#919ca9"));
        ll.addView(txt, txt_params);
        addView(ll);
    }

    /**
     * Appends one row per name, in order, without clearing earlier rows. Unlike addCertification,
     * rows are centred vertically and the icon keeps its default scale type.
     */
    public void setCertificationNames(String... names) {
        int padding;
        int leftMargin = AppUtils.dpToPx(this.context, 9);
        //认证图标的边长为单行文字高度的80%
        int x = (int) (this.textLineHeight * 0.8f);
        padding = (this.textLineHeight - x) / 2;
        LinearLayout.LayoutParams icon_params = new LinearLayout.LayoutParams(x, x);
        icon_params.setMargins(0, padding, 0, padding);
        LinearLayout.LayoutParams txt_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        txt_params.setMargins(leftMargin, 0, 0, 0);
        for (String name : names) {
            LinearLayout ll = new LinearLayout(this.context);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ImageView img = new ImageView(this.context);
            img.setImageResource(R.drawable.certification_icon);
            ll.addView(img, icon_params);    //认证图标
            TextView txt = new TextView(this.context);
            txt.setText(name);
            txt.setTextSize(14);
            txt.setTextColor(Color.parseColor("#919ca9"));
            ll.addView(txt, txt_params);
            addView(ll);
        }
    }

    /**
     * Appends the provider's items in index order through addCertification. Existing rows stay.
     */
    public void setCertificationAdapter(CertificationNameProvider provider) {
        int count = provider.getCount();
        for (int i = 0; i < count; i++) {
            addCertification(provider.getName(i));
        }
    }

    public interface CertificationNameProvider {
        int getCount();

        String getName(int pos);
    }
}
