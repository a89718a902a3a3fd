/*
 * Shows a list of tag categories, each as a title plus a flow of tag labels, with an optional
 * header view and footer view around them. While collapsed, only the header and footer rows exist;
 * toggleExpanded switches between that and the full list. The selected tag is held here and
 * compared by its tag text. The matching label is flagged through the label provider, and tapping
 * a different label replaces the selection and reports it with the row's adapter position.
 * getItemViewType, getItemCount and onBindViewHolder share the same header offset: a category's
 * index is the adapter position minus one when a header is set.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter2.FlowItemProvider;
import com.prilavia.academy.bean.CategorieTagInfo;
import com.prilavia.academy.bean.TagInfo;
import com.prilavia.academy.view.FlowFixedLayout;

import java.util.List;

public class TalkFilterAdapter extends RecyclerView.Adapter {
    private List<CategorieTagInfo> categories;
    /**
     * Compared by getTag() text rather than by identity, both when flagging a label and when
     * filtering clicks.
     */
    private TagInfo selectedTag;
    /**
     * Starts false, so category rows appear only after the first toggleExpanded call.
     */
    private boolean expanded;

    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;

    private View headerView;
    private View footerView;

    public TalkFilterAdapter(Context context, List<CategorieTagInfo> items, TagInfo tag) {
        categories = items;
        selectedTag = tag;
        expanded = false;
        inflater = LayoutInflater.from(context);
    }

    public TagInfo getSelectedTag() {
        return selectedTag;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggleExpanded() {
        expanded = !expanded;
        // A full refresh is used because the row count jumps between "header and footer only" and
        // "all categories plus header and footer".
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        headerView = header;
        notifyItemInserted(0);
    }

    public void addFooterView(View footer) {
        footerView = footer;
        // This runs after the field is set, so getItemCount already counts the footer and the last
        // index is its slot. For example, expanded with 3 categories and a header, the footer goes
        // in at 4.
        notifyItemInserted(getItemCount() - 1);
    }

    public void setItemOnClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is a category row, 1 the header and 2 the footer; the header takes position 0 before
        // the footer is checked.
        int viewType = 0;
        if (headerView != null || footerView != null) {
            if (headerView != null && position == 0) {
                viewType = 1;
            } else if (footerView != null && position == getItemCount() - 1) {
                viewType = 2;
            }
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder;
        if (viewType == 1 && headerView != null) {
            holder = new Holder(headerView);
        } else if (viewType == 2 && footerView != null) {
            holder = new Holder(footerView);
        } else {
            View view = inflater.inflate(R.layout.activity_talk_filter_dialog_item, parent, false);
            holder = new Holder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        Holder holder = (Holder) viewHolder;
        int viewType = getItemViewType(position);

        // Header and footer rows have no title or label views, so only type 0 rows are filled, and
        // such rows exist only while expanded.
        if (expanded && viewType == 0) {
            // With a header set, adapter position 1 maps to category 0.
            int index = headerView != null ? position - 1 : position;

            final CategorieTagInfo category = categories.get(index);
            holder.titleView.setText(category.getTag());
            holder.contentView.setLabelAdapter(new FlowItemProvider() {
                @Override
                public int getItemCount() {
                    return category.getTags().size();
                }

                @Override
                public String getItemText(int position) {
                    return category.getTags().get(position).getTag();
                }

                @Override
                public boolean isHeader(int position) {
                    // Returns true for the label whose text equals the selected tag; this is how
                    // the current choice is marked in the flow.
                    return selectedTag.getTag().equals(category.getTags().get(position).getTag());
                }
            });
            holder.contentView.setOnLabelClickListener(new FlowFixedLayout.OnLabelClickListener() {
                @Override
                public void onLabelClick(String label, int index, FlowFixedLayout.Label labelView) {
                    TagInfo info = category.getTags().get(index);
                    // Tapping the label that is already selected does nothing. Otherwise the
                    // selection moves, and the listener gets this row's adapter position (header
                    // included), not the label index.
                    if (!selectedTag.getTag().equals(info.getTag())) {
                        selectedTag = info;
                        itemClickListener.onClick(selectedTag, position);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        // With no payloads a full bind runs. A leading Boolean true payload only refreshes the
        // label layout in place; any other payload leaves the row untouched.
        if (payloads == null || payloads.size() <= 0) {
            onBindViewHolder(viewHolder, position);
        } else {
            Holder holder = (Holder) viewHolder;
            Object object = payloads.get(0);
            if (object instanceof Boolean) {
                boolean refresh = (Boolean) object;
                if (refresh) {
                    holder.contentView.refresh();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        int count;
        // For example, collapsed with both header and footer gives 2, and expanded with 3
        // categories and only a header gives 4.
        if (expanded) {
            int extra = 0;
            if (headerView != null && footerView != null) {
                extra = 2;
            } else if (headerView != null || footerView != null) {
                extra = 1;
            }
            count = categories.size() + extra;
        } else {
            if (headerView != null && footerView != null) {
                count =  2;
            } else if (headerView == null && footerView == null) {
                count = 0;
            } else {
                count = 1;
            }
        }
        return count;
    }

    public class Holder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public FlowFixedLayout contentView;

        public Holder(View itemView) {
            super(itemView);
            // Header and footer views serve as their own holders and lack the item views, so
            // titleView and contentView stay null for them.
            if (itemView == headerView || itemView == footerView) {
                return;
            } else {
                titleView = itemView.findViewById(R.id.talk_filter_dialog_item_title_tv);
                contentView = itemView.findViewById(R.id.talk_filter_dialog_item_content_fl);
            }
        }
    }

    public interface ItemClickListener {
        void onClick(TagInfo tag, int position);
    }
}
