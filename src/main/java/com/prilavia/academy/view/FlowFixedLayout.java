/*
 * Keeps the labels as LabelEntry lists and lets an inner FlowFixedExpandLayout draw them. Each
 * change first runs keepSelection, which copies the selected state shown by the inner layout's
 * children into the entries by position. It then edits the lists and runs rebuild, which hands the
 * inner layout a new ItemProvider over a snapshot of provider labels followed by fixed labels.
 * keepSelection has to come before any list edit, because afterwards positions no longer match the
 * children. Inner click reports are filtered and forwarded with a Label type from the provider.
 */
package com.prilavia.academy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.prilavia.academy.adapter2.FlowItemProvider;
import com.prilavia.academy.adapter2.ItemProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * One flat list of labels in fixed-width cells, laid out and selected by a FlowFixedExpandLayout
 * inside it (one group, no titles; it reads the same FlowFixedExpandLayout_* attributes from this
 * view's XML). Labels come from a FlowItemProvider and/or are added one by one; fixed labels stay
 * after the provider's ones. Indexes are positions in that list.
 */
public class FlowFixedLayout extends FrameLayout {

    /**
     * Created in the constructor and never replaced; all drawing and tap handling happens there.
     */
    private FlowFixedExpandLayout labelsLayout;
    private FlowItemProvider provider;
    /**
     * Labels from the provider and from addLabel; refresh clears it whenever a provider is set.
     */
    private List<LabelEntry> labels = new ArrayList<>();
    /**
     * Kept apart so provider reloads leave these labels in place, always after the others.
     */
    private List<LabelEntry> fixedLabels = new ArrayList<>();
    private OnLabelClickListener labelClickListener;

    public FlowFixedLayout(Context context) {
        this(context, null);
    }

    public FlowFixedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Building it from this view's attrs gives it the layout settings from XML.
        labelsLayout = new FlowFixedExpandLayout(context, attrs);
        // The inner layout read the same attributes; padding, background, id and visibility stay
        // with this view only.
        labelsLayout.setId(View.NO_ID);
        labelsLayout.setBackground(null);
        labelsLayout.setVisibility(VISIBLE);
        setPadding(0, 0, 0, 0);
        addView(labelsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        labelsLayout.setOnLabelClickListener(new FlowFixedExpandLayout.OnLabelClickListener() {
            @Override
            public void onLabelClicked(String labelText, int groupIndex, int columnIndex, int clickType) {
                // clickType 1 is a handled click; 2 and 3 are selections refused at the limits.
                if (clickType == 1 && labelClickListener != null) {
                    labelClickListener.onLabelClick(labelText, columnIndex, getLabelType(columnIndex));
                }
            }
        });
    }

    /**
     * Shows the provider's labels (isHeader marks a label as selected), followed by the fixed
     * labels.
     */
    public void setLabelAdapter(FlowItemProvider provider) {
        this.provider = provider;
        refresh();
    }

    /**
     * Reads the provider again, e.g. after the selected item changed.
     */
    public void refresh() {
        // Captures taps first, but provider labels are rebuilt from isHeader below. So only fixed
        // labels keep their tapped selection, or all labels when no provider is set.
        keepSelection();
        if (provider != null) {
            // Labels added by addLabel are dropped here too whenever a provider is set.
            labels.clear();
            for (int i = 0; i < provider.getItemCount(); i++) {
                labels.add(new LabelEntry(provider.getItemText(i), -1, -1, provider.isHeader(i)));
            }
        }
        rebuild();
    }

    public void addLabel(String labelText) {
        addLabel(labelText, -1, -1, false);
    }

    /**
     * A label with its own text colour and background (-1: the layout's), optionally selected.
     */
    public void addLabel(String labelText, int textColor, int labelBackground, boolean selected) {
        keepSelection();
        // Appended after the existing labels but still before every fixed label in display order.
        labels.add(new LabelEntry(labelText, textColor, labelBackground, selected));
        rebuild();
    }

    /**
     * A label that stays last, after the provider's labels, when they are reloaded.
     */
    public void addFixedLabel(String labelText, int textColor, int labelBackground) {
        keepSelection();
        fixedLabels.add(new LabelEntry(labelText, textColor, labelBackground, false));
        rebuild();
    }

    /**
     * Replaces all labels with this one.
     */
    public void setLabel(String labelText) {
        removeAllLabels();
        addLabel(labelText);
    }

    /**
     * Replaces all labels with these texts.
     */
    public void setLabels(List<String> labelTexts) {
        removeAllLabels();
        // removeAllLabels has already dropped the provider, so a later refresh keeps these texts.
        for (String text : labelTexts) {
            labels.add(new LabelEntry(text, -1, -1, false));
        }
        rebuild();
    }

    public void removeAllLabels() {
        provider = null;
        labels.clear();
        fixedLabels.clear();
        // Clears the inner layout directly instead of rebuilding from the now empty lists.
        labelsLayout.clearLabels();
    }

    public void resetSelection() {
        for (LabelEntry entry : allLabels()) {
            entry.selected = false;
        }
        // The inner layout only reads selection while being built, so the cleared flags need a
        // rebuild to show.
        rebuild();
    }

    /**
     * Indexes of the selected labels, in label order.
     */
    public List<Integer> getSelectLabelsIndex() {
        List<Integer> indexes = new ArrayList<>();
        // Reads the children's tags, so taps since the last rebuild count without keepSelection.
        for (int i = 0; i < labelsLayout.getChildCount(); i++) {
            Object tag = labelsLayout.getChildAt(i).getTag();
            if (tag instanceof FlowFixedExpandLayout.LabelTag && ((FlowFixedExpandLayout.LabelTag) tag).selected) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    public void setOnLabelClickListener(OnLabelClickListener labelClickListener) {
        this.labelClickListener = labelClickListener;
    }

    public void setTextSizeAction(FlowFixedExpandLayout.TextSizeAction textSizeAction) {
        labelsLayout.setTextSizeAction(textSizeAction);
    }

    private Label getLabelType(int index) {
        // Fixed labels, whose indexes come after labels, and labels without a provider are NORMAL.
        if (provider != null && index < labels.size()) {
            return provider.getLayoutType(index);
        }
        return Label.NORMAL;
    }

    /**
     * Copies the selection made by taps back into the entries before the labels are rebuilt.
     */
    private void keepSelection() {
        List<LabelEntry> all = allLabels();
        // Stops at the shorter of children and entries, so entries added since the last rebuild
        // keep their own flag.
        for (int i = 0; i < labelsLayout.getChildCount() && i < all.size(); i++) {
            Object tag = labelsLayout.getChildAt(i).getTag();
            if (tag instanceof FlowFixedExpandLayout.LabelTag) {
                all.get(i).selected = ((FlowFixedExpandLayout.LabelTag) tag).selected;
            }
        }
    }

    private List<LabelEntry> allLabels() {
        List<LabelEntry> all = new ArrayList<>(labels);
        all.addAll(fixedLabels);
        return all;
    }

    /**
     * Hands the labels to the inner layout as its one group: getSortPosition carries a label's text
     * colour, getGroupPosition its background and canMoveItem its selection.
     */
    private void rebuild() {
        // A snapshot: list changes after this call reach the inner layout only through the next
        // rebuild. With 3 provider labels and 1 fixed label, positions 0 to 2 are provider labels
        // and 3 is the fixed one.
        final List<LabelEntry> all = allLabels();
        labelsLayout.setLabelAdapter(new ItemProvider() {
            @Override
            public String getTitle(int section, int position) {
                return all.get(position).text;
            }

            @Override
            public int getItemType(int position) {
                return all.size();
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public View getHeaderView(int headerIndex) {
                return null;
            }

            @Override
            public boolean canMoveItem(int groupIndex, int childIndex) {
                return all.get(childIndex).selected;
            }

            @Override
            public int getGroupPosition(int groupIndex, int childIndex) {
                return all.get(childIndex).background;
            }

            @Override
            public int getSortPosition(int groupIndex, int childIndex) {
                return all.get(childIndex).textColor;
            }
        });
    }

    /**
     * A label's text, colour and background (-1: the layout's) and whether it is selected.
     */
    private static class LabelEntry {
        String text;
        int textColor;
        int background;
        boolean selected;

        LabelEntry(String text, int textColor, int background, boolean selected) {
            this.text = text;
            this.textColor = textColor;
            this.background = background;
            this.selected = selected;
        }
    }

    public enum Label {
        NORMAL
    }

    public interface OnLabelClickListener {
        void onLabelClick(String labelText, int index, Label label);
    }
}
