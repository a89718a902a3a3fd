/*
 * A ViewGroup that builds one TextView per IconProvider item and flows them into rows. onMeasure
 * and onLayout run the same row-breaking rule: the first sizes the view, and the second, from the
 * measured width, passes each row to layoutRow for placement. Each label's LabelTag holds its
 * provider index, selection, unselected colour and background, and whether its text size came from
 * the provider. onLabelClick toggles and restyles from the tag, and getSelectLabelsIndex reads the
 * tags back. Labels copy size and click handling when created, so setGlobalTextSize and
 * setOnLabelClickListener also update existing labels.
 */
package com.prilavia.academy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter2.IconProvider;
import com.prilavia.academy.util.AppUtils;

import java.util.ArrayList;

/**
 * Labels as wide as their text, flowing left to right and wrapping into rows (each row centred
 * with LabelGravity.CENTER). From the IconProvider: getName is the text, getIcon the background,
 * getBadgeCount the text colour and getWeight the text size in sp (-1 or null: this layout's).
 * Once a click listener is set, a tap toggles the label's selection and is reported; spacing,
 * padding, colours and backgrounds come from the FlowFixedExpandLayout_* attributes.
 */
public class FlowLayout extends ViewGroup {

    private static final int defaultTextColor = Color.rgb(94, 102, 113);

    private int horizontalSpacing;
    private int verticalSpacing;
    private int labelPaddingLeft;
    private int labelPaddingTop;
    private int labelPaddingRight;
    private int labelPaddingBottom;
    private int textColor;
    private int selectedTextColor;
    private int defaultBackground;
    private int selectedBackground;
    /**
     * Size in sp for labels whose provider gives no size; 12 until setGlobalTextSize.
     */
    private float globalTextSize = 12f;
    /**
     * Null until setLabelsGravity is called, which leaves every row flush with the left padding.
     */
    private LabelGravity labelsGravity;
    private OnLabelClickListener labelClickListener;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowFixedExpandLayout);
        horizontalSpacing = array.getDimensionPixelSize(R.styleable.FlowFixedExpandLayout_horizontalSpacing, AppUtils.dpToPx(context, 8f));
        verticalSpacing = array.getDimensionPixelSize(R.styleable.FlowFixedExpandLayout_verticalSpacing, AppUtils.dpToPx(context, 8f));
        labelPaddingLeft = array.getDimensionPixelSize(R.styleable.FlowFixedExpandLayout_labelPaddingLeft, AppUtils.dpToPx(context, 12f));
        labelPaddingTop = array.getDimensionPixelSize(R.styleable.FlowFixedExpandLayout_labelPaddingTop, AppUtils.dpToPx(context, 4f));
        labelPaddingRight = array.getDimensionPixelSize(R.styleable.FlowFixedExpandLayout_labelPaddingRight, AppUtils.dpToPx(context, 12f));
        labelPaddingBottom = array.getDimensionPixelSize(R.styleable.FlowFixedExpandLayout_labelPaddingBottom, AppUtils.dpToPx(context, 4f));
        textColor = array.getColor(R.styleable.FlowFixedExpandLayout_textColor, defaultTextColor);
        // Defaults to the normal colour, so selection changes the text colour only when the
        // attribute is set.
        selectedTextColor = array.getColor(R.styleable.FlowFixedExpandLayout_selectedTextColor, textColor);
        defaultBackground = array.getResourceId(R.styleable.FlowFixedExpandLayout_defaultLabelBackground, R.drawable.flowfixedlayout_label_background_default);
        // -1 means no selected background; onLabelClick then keeps the current one.
        selectedBackground = array.getResourceId(R.styleable.FlowFixedExpandLayout_selectedLabelBackground, -1);
        // recycle hands the TypedArray back for reuse, so it must not be read after this.
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without a width limit the row is unbounded and every label stays in one row.
        int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : width - getPaddingLeft() - getPaddingRight();
        // AT_MOST keeps a single-line label no wider than a row.
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, maxRowWidth), MeasureSpec.AT_MOST);
        // Height is unconstrained so each label takes its natural height.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int rowWidth = 0;
        int rowHeight = 0;
        int widestRow = 0;
        int height = 0;
        int rows = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            int childWidth = child.getMeasuredWidth();
            // rowWidth > 0 lets a label wider than the row sit alone in a fresh row, rather than
            // leaving an empty row before it. Example: row 300, spacing 16, labels 120, 130 and
            // 80: 120 fits, then 120+16+130 = 266 fits, then 266+16+80 = 362 does not, so 80
            // starts row two.
            if (rowWidth > 0 && rowWidth + horizontalSpacing + childWidth > maxRowWidth) {
                // The label does not fit: close the row and start the next one with it.
                widestRow = Math.max(widestRow, rowWidth);
                height += rowHeight;
                rows++;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? horizontalSpacing : 0) + childWidth;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row is closed here, since in the loop only an overflow closes a row.
        if (rowWidth > 0) {
            widestRow = Math.max(widestRow, rowWidth);
            height += rowHeight;
            rows++;
        }
        if (rows > 1) {
            // Spacing goes only between rows: two rows add one verticalSpacing.
            height += verticalSpacing * (rows - 1);
        }
        // Otherwise the width is the widest row plus padding, capped by the AT_MOST size.
        int measuredWidth = widthMode == MeasureSpec.EXACTLY ? width
                : widestRow + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            measuredWidth = Math.min(measuredWidth, width);
        }
        // resolveSize applies the height spec to the summed row heights and padding.
        setMeasuredDimension(measuredWidth, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the measured width so rows break where onMeasure broke them; after an unconstrained
        // measure it is the widest row, which keeps those rows intact.
        int maxRowWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int rowStart = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            if (rowWidth > 0 && rowWidth + horizontalSpacing + childWidth > maxRowWidth) {
                // end is exclusive, so child i opens the next row.
                layoutRow(rowStart, i, top, rowWidth, rowHeight, maxRowWidth);
                // The next row starts below this row's tallest label plus the spacing.
                top += rowHeight + verticalSpacing;
                rowStart = i;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? horizontalSpacing : 0) + childWidth;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        if (rowWidth > 0) {
            // count is the exclusive end for the last row.
            layoutRow(rowStart, count, top, rowWidth, rowHeight, maxRowWidth);
        }
    }

    private void layoutRow(int start, int end, int top, int rowWidth, int rowHeight, int maxRowWidth) {
        int left = getPaddingLeft();
        if (labelsGravity == LabelGravity.CENTER) {
            // Centring uses the row's leftover width: a 266-pixel row in 300 pixels starts 17
            // pixels in. A row wider than the space starts at the padding.
            left += Math.max(0, (maxRowWidth - rowWidth) / 2);
        }
        for (int i = start; i < end; i++) {
            View child = getChildAt(i);
            // GONE children inside the range take no space, matching the measure.
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Labels of one row share its vertical centre.
            int childTop = top + (rowHeight - child.getMeasuredHeight()) / 2;
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + horizontalSpacing;
        }
    }

    /**
     * Replaces the labels with the provider's, none selected.
     */
    public void setLabelAdapter(IconProvider provider) {
        // Views are removed first, so indexes and tags always start again from 0.
        removeAllLabels();
        for (int i = 0; i < provider.getTotalCount(); i++) {
            final TextView label = new TextView(getContext());
            String name = provider.getName(i);
            label.setText(name == null ? "" : name);
            label.setSingleLine();
            label.setGravity(Gravity.CENTER);
            label.setPadding(labelPaddingLeft, labelPaddingTop, labelPaddingRight, labelPaddingBottom);
            LabelTag tag = new LabelTag();
            // All children come from this loop, so tag.index equals both the provider position and
            // the child position.
            tag.index = i;
            int color = provider.getBadgeCount(i);
            tag.textColor = color == -1 ? textColor : color;
            float size = provider.getWeight(i);
            // Exactly -1 means no size of its own; such labels follow setGlobalTextSize later.
            tag.ownTextSize = size != -1;
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.ownTextSize ? size : globalTextSize);
            Drawable icon = provider.getIcon(i);
            if (icon != null) {
                label.setBackground(icon);
            } else {
                label.setBackgroundResource(defaultBackground);
            }
            // Read back after setting, so deselection can restore the provider's drawable or the
            // default one.
            tag.background = label.getBackground();
            label.setTag(tag);
            label.setTextColor(tag.textColor);
            // Only labels created while a listener is set get a handler here;
            // setOnLabelClickListener attaches handlers to labels that exist when it is called.
            if (labelClickListener != null) {
                label.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLabelClick(label);
                    }
                });
            }
            addView(label);
        }
    }

    private void onLabelClick(TextView label) {
        LabelTag tag = (LabelTag) label.getTag();
        // Both the tag and the view's selected state flip, so state-list drawables follow it too.
        tag.selected = !tag.selected;
        label.setSelected(tag.selected);
        if (tag.selected) {
            // Without a selected background the label keeps its current one.
            if (selectedBackground != -1) {
                label.setBackgroundResource(selectedBackground);
            }
            label.setTextColor(selectedTextColor);
        } else {
            // Deselection restores the look stored in the tag at creation.
            label.setBackground(tag.background);
            label.setTextColor(tag.textColor);
        }
        if (labelClickListener != null) {
            // Reports after the look has changed; index is the provider position.
            labelClickListener.onLabelClick(label.getText().toString(), tag.index);
        }
    }

    public void removeAllLabels() {
        removeAllViews();
    }

    /**
     * Indexes of the selected labels, in label order.
     */
    public ArrayList<Integer> getSelectLabelsIndex() {
        ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // Every child must carry a LabelTag, which holds only for labels from setLabelAdapter.
            LabelTag tag = (LabelTag) getChildAt(i).getTag();
            if (tag.selected) {
                indexes.add(tag.index);
            }
        }
        return indexes;
    }

    /**
     * Text size in sp for the labels whose provider gave none (getWeight -1), now and later.
     */
    public void setGlobalTextSize(float textSizeSp) {
        globalTextSize = textSizeSp;
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            // Labels with a size from the provider keep it.
            if (!((LabelTag) label.getTag()).ownTextSize) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            }
        }
    }

    public void setLabelsGravity(LabelGravity labelsGravity) {
        this.labelsGravity = labelsGravity;
        requestLayout();
    }

    /**
     * Labels that already exist get the click handler too.
     */
    public void setOnLabelClickListener(OnLabelClickListener labelClickListener) {
        this.labelClickListener = labelClickListener;
        for (int i = 0; i < getChildCount(); i++) {
            final TextView label = (TextView) getChildAt(i);
            // Replaces any handler the label had, so a tap is never reported twice.
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLabelClick(label);
                }
            });
        }
    }

    private static class LabelTag {
        /**
         * Provider position given to the listener and to getSelectLabelsIndex.
         */
        int index;
        boolean selected;
        boolean ownTextSize;
        /**
         * Unselected text colour: the provider's, or textColor.
         */
        int textColor;
        Drawable background;
    }

    public enum LabelGravity {
        CENTER
    }

    public interface OnLabelClickListener {
        void onLabelClick(String labelText, int index);
    }
}
