/*
 * Arranges labels in a grid with a fixed number of equal-width columns, split into groups that
 * each may start with a full-width header, and tracks single or multiple selection.
 * setLabelAdapter fills the children from a provider: header views are tagged with the string
 * "item_title_view", and labels are TextViews carrying a LabelTag. onMeasure derives the cell
 * width from the column count and the text size from how many characters must fit a cell. onLayout
 * places every child and rebuilds the selected list from the tags, giving each tag its
 * ItemPosition. onLabelClick changes label styling from that list and reports the outcome to the
 * listener, so clicks rely on a finished layout pass.
 */
package com.prilavia.academy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.IntRange;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StringUtil2;

import java.util.ArrayList;
import java.util.List;

public class FlowFixedExpandLayout extends ViewGroup {
    private int columnCount;//每行个数
    private int lineCount;//每行放几个字
    private int horizontalSpacing;//item水平方向间距
    private int verticalSpacing;//item竖直方向间距
    private int labelPaddingLeft;//标签内左侧padding
    private int labelPaddingRight;//标签内右侧padding
    private int labelPaddingBottom;//标签内底部padding
    private int labelPaddingTop;//标签内顶部padding
    /**
     * A resource id, or -1 when no selected background is given; the constructor derives the
     * selection mode from it.
     */
    private int selectedBackground;//选中的背景
    private int defaultBackground;//默认背景
    private int textColor;//文字颜色
    private int selectedTextColor;//选中的文字颜色
    private static final int defaultTextColor = Color.rgb(94, 102, 113);
    private TextPaint textPaint;
    /**
     * Cell size in pixels, computed in onMeasure and reused by onLayout to place labels.
     */
    private int itemWidth;
    private int itemHeight;
    private SelectMode mode;
    private OnLabelClickListener labelClickListener;
    private Context context;
    /**
     * Rebuilt from each label's LabelTag.selected on every layout and updated in place by clicks.
     */
    private List<ItemPosition> selectedItems = new ArrayList<>();
    /**
     * Only read in MULTI mode; maxSelectNum defaults to Integer.MAX_VALUE, which leaves the count
     * unlimited.
     */
    private int minSelectNum;
    private int maxSelectNum;
    private Paint paint;
    private TextSizeAction textSizeAction;

    public FlowFixedExpandLayout(Context context) {
        this(context, null);
    }

    public FlowFixedExpandLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowFixedExpandLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowFixedExpandLayout, defStyleAttr, 0);
        columnCount = array.getInteger(R.styleable.FlowFixedExpandLayout_columnCount, 4);
        if (columnCount <= 0) {
            columnCount = 4;
        }
        lineCount = array.getInteger(R.styleable.FlowFixedExpandLayout_textCount, 4);
        if (lineCount <= 0) {
            lineCount = 4;
        }
        textColor = array.getColor(R.styleable.FlowFixedExpandLayout_textColor, defaultTextColor);
        horizontalSpacing = array.getDimensionPixelSize(R.styleable.FlowFixedExpandLayout_horizontalSpacing, AppUtils.dpToPx(context, 8f));
        if (horizontalSpacing <= 0) {
            horizontalSpacing = AppUtils.dpToPx(context, 8f);
        }
        verticalSpacing = array.getDimensionPixelSize(R.styleable.FlowFixedExpandLayout_verticalSpacing, AppUtils.dpToPx(context, 8f));
        if (verticalSpacing <= 0) {
            verticalSpacing = AppUtils.dpToPx(context, 8f);
        }
        labelPaddingLeft = array.getDimensionPixelSize(R.styleable.FlowFixedExpandLayout_labelPaddingLeft, AppUtils.dpToPx(context, 14f));
        labelPaddingTop = array.getDimensionPixelSize(R.styleable.FlowFixedExpandLayout_labelPaddingTop, AppUtils.dpToPx(context, 4f));
        labelPaddingRight = array.getDimensionPixelSize(R.styleable.FlowFixedExpandLayout_labelPaddingRight, AppUtils.dpToPx(context, 14f));
        labelPaddingBottom = array.getDimensionPixelSize(R.styleable.FlowFixedExpandLayout_labelPaddingBottom, AppUtils.dpToPx(context, 4f));
        defaultBackground = array.getResourceId(R.styleable.FlowFixedExpandLayout_defaultLabelBackground, R.drawable.flowfixedlayout_label_background_default);
        // Without a selected background the mode is NORMAL and the multiSelect attributes are not
        // read at all.
        selectedBackground = array.getResourceId(R.styleable.FlowFixedExpandLayout_selectedLabelBackground, -1);
        if (selectedBackground != -1) {
            boolean isMulti = array.getBoolean(R.styleable.FlowFixedExpandLayout_multiSelect, false);
            if (isMulti) {
                mode = SelectMode.MULTI;
                maxSelectNum = array.getInt(R.styleable.FlowFixedExpandLayout_multiSelectLimit, Integer.MAX_VALUE);
                minSelectNum = array.getInt(R.styleable.FlowFixedExpandLayout_multiSelectMin, 0);
            } else {
                mode = SelectMode.SINGLE;
            }
        } else {
            mode = SelectMode.NORMAL;
        }
        // -1 means selected labels keep their own text colour.
        selectedTextColor = array.getColor(R.styleable.FlowFixedExpandLayout_selectedTextColor, -1);
        array.recycle();
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        textPaint = new TextPaint();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 400, no padding, 4 columns and 8px spacing give (400 - 24) / 4 = 94, with
        // the added 0.5 rounding to the nearest pixel.
        itemWidth = (int) ((width - getPaddingLeft() - getPaddingRight() - (columnCount - 1) * horizontalSpacing)
                / (float)columnCount + 0.5f);
        // The text size is chosen so lineCount characters fill a cell: (94 - 14 - 14) / 4 = 16.5px
        // with 14px side padding.
        float textSize = (float)(itemWidth - labelPaddingLeft - labelPaddingRight)/lineCount;
        float textSizeSp = AppUtils.pxToSp(context,textSize);
        // setTextSize2 only calls back when the sp value differs from the last one it saw.
        if(textSizeAction!=null)textSizeAction.setTextSize2(textSizeSp);
        textPaint.setTextSize(textSize);
        // Every label cell has this height: one line of text at the computed size plus top and
        // bottom padding.
        itemHeight =
                StringUtil2.getFontHeightInt(textPaint) + labelPaddingTop +
                        labelPaddingBottom;
        int childCount = getChildCount();
        int widthMeasureSpec2;
        int heightMeasureSpec2;
        int heightSize = 0;
        int columnIndex = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // Headers are told apart from labels only by this tag string, set in setLabelAdapter.
            if ("item_title_view".equals(childView.getTag())) {
                widthMeasureSpec2 =
                        MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec
                                .EXACTLY);
                heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                childView.measure(widthMeasureSpec2, heightMeasureSpec2);
                // The rows of the group before this header are added first, counted as a
                // rounded-up division: 5 labels in 4 columns give 1 + 1 = 2 rows, so 2 *
                // itemHeight + verticalSpacing.
                int lineCount = (columnIndex / columnCount) + (columnIndex % columnCount != 0 ? 1 : 0);
                if (lineCount != 0)
                    heightSize += itemHeight * lineCount + verticalSpacing * (lineCount - 1);
                heightSize += childView.getMeasuredHeight();
                // The label count restarts so the next group's rows are counted on their own.
                columnIndex = 0;
            } else {
                // Every TextView label is given the computed size in sp, overriding whatever size
                // it had.
                if (childView instanceof TextView) {
                    ((TextView) childView).setTextSize(textSizeSp);
                }
                widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                childView.measure(widthMeasureSpec2, heightMeasureSpec2);
                columnIndex++;
                if (i == childCount-1) {//最后一项的时候处理完成拉到
                    // Rows of the final group are added only when the last child is a label;
                    // groups followed by a header were already counted in the header branch.
                    int lineCount = (columnIndex / columnCount) + (columnIndex % columnCount != 0 ? 1 : 0);
                    if (lineCount != 0)
                        heightSize += itemHeight * lineCount + verticalSpacing * (lineCount - 1);
                }
            }
        }
        heightSize += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Clearing and refilling here keeps selectedItems in step with each label's tag after any
        // re-layout.
        selectedItems.clear();
        int childCount = getChildCount();
        int top = getPaddingTop();
        int groupIndex = 0;
        int columnIndex = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if ("item_title_view".equals(childView.getTag())) {
                if (columnIndex > 0) {
                    int lineCount = (columnIndex / columnCount) + (columnIndex % columnCount != 0 ? 1 : 0);
                    if (lineCount != 0)
                        top += itemHeight * lineCount + verticalSpacing * (lineCount - 1);
                }
                int left = getPaddingLeft();
                childView.layout(left, top, left + childView.getMeasuredWidth(),
                        top + childView.getMeasuredHeight());
                top += childView.getMeasuredHeight();
                columnIndex = 0;
                // groupIndex counts headers, so labels of a group without a header share the
                // previous group's index and grid.
                groupIndex = i == 0 ? 0 : groupIndex + 1;
            } else {
                ItemPosition position = new ItemPosition();
                position.groupIndex = groupIndex;
                position.columnIndex = columnIndex;
                position.childIndex = i;
                // Despite the names, lineIndex is the column within the row and lineNum is the
                // row: columnIndex 5 with 4 columns gives column 1, row 1.
                int lineIndex = columnIndex % columnCount;
                int lineNum = columnIndex / columnCount;
                int left = getPaddingLeft();
                int childLeft = left + (itemWidth + horizontalSpacing) * lineIndex;
                int childTop = top + (itemHeight + verticalSpacing) * lineNum;
                int childRight = childLeft + childView.getMeasuredWidth();
                int childBottom = childTop + childView.getMeasuredHeight();
                childView.layout(childLeft, childTop, childRight, childBottom);
                columnIndex++;
                // Header views were caught by the tag check above, so each TextView reaching here
                // is expected to be a label from addLabel with a LabelTag.
                if (childView instanceof TextView) {
                    LabelTag tag = (LabelTag) childView.getTag();
                    tag.position = position;
                    if (tag.selected) {
                        selectedItems.add(position);
                    }
                }
            }

        }
    }

    private void addLabel(final String labelText, int textColor, int labelBackground, boolean selected) {
        final TextView label = new TextView(context);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setText(StringUtil2.isEmpty(labelText) ? "" : labelText);
        label.setSingleLine();
        label.setGravity(Gravity.CENTER);
        // Selected styling applies only in SINGLE or MULTI mode; in NORMAL mode a selected flag
        // from the provider changes nothing visible.
        if (mode != SelectMode.NORMAL && selected) {
            if (selectedBackground != -1) {
                label.setBackgroundResource(selectedBackground);
            } else {
                label.setBackgroundResource(labelBackground);
            }
            if(selectedTextColor!=-1){
                label.setTextColor(selectedTextColor);
            } else {
                label.setTextColor(textColor);
            }
        } else {
            label.setTextColor(textColor);
            label.setBackgroundResource(labelBackground);
        }
        label.setPadding(labelPaddingLeft, labelPaddingTop, labelPaddingRight,
                labelPaddingBottom);
        // The tag keeps the unselected background and colour so deselecting can restore them, and
        // it holds the flag onLayout reads.
        LabelTag tag = new LabelTag();
        tag.defaultBackground = labelBackground;
        tag.textColor = textColor;
        tag.selected = selected;
        label.setTag(tag);
        // A listener is attached only if one is already set; setOnLabelClickListener wires labels
        // added before it was set.
        if (labelClickListener != null)
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLabelClick(label);
                }
            });
        addView(label);
    }

    /**
     * Replaces all children; the provider's getItemType gives the label count per group,
     * canMoveItem the initial selected flag, getSortPosition the text colour and getGroupPosition
     * the background, with -1 in either of the last two falling back to this layout's defaults.
     */
    public void setLabelAdapter(com.prilavia.academy.adapter2.ItemProvider provider) {
        clearLabels();
        int groupCount = provider.getCount();
        if (groupCount > 0) {
            for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                View view = provider.getHeaderView(groupIndex);
                if (view != null) {
                    view.setTag("item_title_view");
                    addView(view);
                }
                int childCount = provider.getItemType(groupIndex);
                if (childCount > 0) {
                    for (int childIndex = 0; childIndex < childCount; childIndex++) {
                        boolean selected = provider.canMoveItem(groupIndex, childIndex);
                        String text = provider.getTitle(groupIndex, childIndex);
                        text = text == null ? "" : text;
                        int textColor = provider.getSortPosition(groupIndex, childIndex);
                        textColor = textColor == -1 ? this.textColor : textColor;
                        int labelbackgroud = provider.getGroupPosition(groupIndex, childIndex);
                        labelbackgroud = labelbackgroud == -1 ? defaultBackground : labelbackgroud;
                        addLabel(text, textColor, labelbackgroud, selected);
                    }
                }
            }
        }
    }

    public void clearLabels() {
        selectedItems.clear();
        removeAllViews();
    }

    /**
     * Ignored unless in MULTI mode and below the current maximum, so the minimum always stays
     * under the maximum.
     */
    public void setMultiSelectNum(@IntRange(from = 0, to = 2147483646) int minSelectNum) {
        if (mode == SelectMode.MULTI && minSelectNum < maxSelectNum) {
            this.minSelectNum = minSelectNum;
        }
    }

    /**
     * Ignored unless in MULTI mode and above the current minimum.
     */
    public void setMultiSelectMaxNum(@IntRange(from = 1, to = 2147483647) int maxSelectNum) {
        if (mode == SelectMode.MULTI && maxSelectNum > minSelectNum) {
            this.maxSelectNum = maxSelectNum;
        }
    }

    /**
     * Every TextView child gets a listener, header TextViews included; onLabelClick returns early
     * for those because their tag is a String.
     */
    public void setOnLabelClickListener(OnLabelClickListener labelClickListener) {
        this.labelClickListener = labelClickListener;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            if (childView instanceof TextView) {
                final TextView label = (TextView) childView;
                label.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLabelClick(label);
                    }
                });
            }
        }
    }

    private void onLabelClick(TextView label) {
        Object obj = label.getTag();
        // Header views carry a String tag and are dropped here.
        if (obj == null || !(obj instanceof LabelTag)) return;
        LabelTag tag = (LabelTag) obj;
        ItemPosition position = tag.position;
        if (mode == SelectMode.SINGLE) { //单选模式
            // contains matches on childIndex through ItemPosition.equals; clicking the already
            // selected label skips this block and is still reported as type 1.
            if (!selectedItems.contains(position)) {
                for (int i = 0; i < selectedItems.size(); i++) {//取消其他的上一个选择的view
                    // Previously selected labels are found again by child index to restore their
                    // stored background and colour.
                    View childView = getChildAt(selectedItems.get(i).childIndex);
                    if (childView instanceof TextView) {
                        TextView label1 = (TextView) childView;
                        LabelTag tag1 = (LabelTag) label1.getTag();
                        if (tag1 != null) {
                            tag1.selected = false;
                            childView.setBackgroundResource(tag1.defaultBackground);
                            label1.setTextColor(tag1.textColor);
                        }
                    }
                }
                selectedItems.clear();
                tag.selected = true;
                selectedItems.add(position);
                label.setBackgroundResource(selectedBackground);
                if(selectedTextColor!=-1){
                    label.setTextColor(selectedTextColor);
                }
            }
        } else if (mode == SelectMode.MULTI) {//多选模式
            if (selectedItems.contains(position)) {
                // Example: with a minimum of 1 and one label selected, clicking it reports type 3
                // and leaves it selected.
                if (selectedItems.size() <= minSelectNum) {//后选中的小于最小选项数
                    labelClickListener.onLabelClicked(label.getText().toString(), position.groupIndex,
                            position.columnIndex, 3);
                    return;
                }
                selectedItems.remove(position);
                tag.selected = false;
                label.setBackgroundResource(tag.defaultBackground);
                label.setTextColor(tag.textColor);
            } else {
                // Adding beyond the maximum is refused and reported as type 2.
                if (selectedItems.size() >= maxSelectNum) {//超过最大数
                    labelClickListener.onLabelClicked(label.getText().toString(), position.groupIndex,
                            position.columnIndex, 2);
                    return;
                }
                selectedItems.add(position);
                tag.selected = true;
                label.setBackgroundResource(selectedBackground);
                if(selectedTextColor!=-1){
                    label.setTextColor(selectedTextColor);
                }
            }
        }
        // Type 1 reports an accepted click; in NORMAL mode nothing changes but the click is still
        // reported this way.
        labelClickListener.onLabelClicked(label.getText().toString(), position.groupIndex, position.columnIndex, 1);
    }

    /**
     * Returns the live list, which the next layout pass clears and refills.
     */
    public List<ItemPosition> getSelectLabelsIndex() {
        return selectedItems;
    }

    /**
     * Equality is decided by childIndex alone, so positions from different layout passes match
     * when they point at the same child.
     */
    public class ItemPosition {
        public int groupIndex;
        public int columnIndex;
        public int childIndex;

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (obj instanceof ItemPosition && ((ItemPosition) obj).childIndex == childIndex) return true;
            return super.equals(obj);
        }
    }

    public class LabelTag {
        public ItemPosition position;
        public boolean selected;
        public int defaultBackground;
        public int textColor;
    }

    public enum SelectMode {
        NORMAL, SINGLE, MULTI
    }

    public interface OnLabelClickListener {
        //labelText标签文本，groupIndex标签的组，columnIndex项的位置，clickType点击状态值
        void onLabelClicked(String labelText, int groupIndex, int columnIndex, int clickType);
    }

    /**
     * Keeps the last size it was given, starting at 0, so onTextSizeChanged fires on the first
     * non-zero measure and then only on changes.
     */
    public abstract static class TextSizeAction{
        private float textSize;
        public void setTextSize2(float textSize) {
            if(this.textSize!=textSize) {
                this.textSize = textSize;
                onTextSizeChanged(textSize);
            }
        }

        public abstract void onTextSizeChanged(float textSizeSp);
    }

    public void setTextSizeAction(TextSizeAction textSizeAction) {
        this.textSizeAction = textSizeAction;
    }
}
