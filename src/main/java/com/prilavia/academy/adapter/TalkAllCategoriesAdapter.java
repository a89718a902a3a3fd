/*
 * Lists tag categories in a RecyclerView, each row showing the category's icon and title plus its
 * sub-tags laid out in a FlowFixedLayout. setCategories fills the adapter's own list. Each bind
 * wires the flow layout to that row's tag list, both for the label texts and for mapping a label
 * click back to its TagInfo. That TagInfo goes to the listener set through setItemOnClickListener.
 * Only the first row gets top padding, which gives the list a top margin without an item
 * decoration.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.adapter2.FlowItemProvider;
import com.prilavia.academy.bean.CategorieTagInfo;
import com.prilavia.academy.bean.TagInfo;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.view.FlowFixedLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部品类
 */
public class TalkAllCategoriesAdapter extends RecyclerView.Adapter<TalkAllCategoriesAdapter.Holder> {
    private LayoutInflater inflater;
    private ArrayList<CategorieTagInfo> categories;
    private OnCategoryClickListener itemClickListener;
    private Context context;
    /**
     * The paddings are converted from dp once in the constructor, so each bind only applies pixel
     * values.
     */
    private int paddingLeft;
    private int paddingRight;
    private int firstItemPaddingTop;

    public TalkAllCategoriesAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        categories = new ArrayList<>();
        paddingLeft = AppUtils.dpToPx(context, 16);
        paddingRight = AppUtils.dpToPx(context, 15);
        firstItemPaddingTop = AppUtils.dpToPx(context, 15);
    }

    /**
     * A null or empty list is ignored and the previous categories stay on screen. Otherwise the
     * adapter's own list is cleared, refilled and fully refreshed.
     */
    public void setCategories(List<CategorieTagInfo> categories) {
        if (categories != null && categories.size() > 0) {
            this.categories.clear();
            this.categories.addAll(categories);
            notifyDataSetChanged();
        }
    }

    public interface OnCategoryClickListener {
        void onClick(TagInfo tagInfo);
    }

    public void setItemOnClickListener(OnCategoryClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Returns the live backing list, so changes made through it show only after a notify call.
     */
    public ArrayList<CategorieTagInfo> getCategories() {
        return categories;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.activity_talk_all_categories_item, null);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        CategorieTagInfo categorieTagInfo = categories.get(position);
        String title = categorieTagInfo.getTag();
        final List<TagInfo> labels = categorieTagInfo.getTags();
        holder.titleText.setText(title);
        GlideUtils.with(context).load(categorieTagInfo.getIcon()).placeholder(R.drawable.circle_placeholder).into(holder.icon);

        // A new provider is set on each bind and reads straight from this row's labels list, so
        // the label count and texts match the category just bound.
        holder.labelsLayout.setLabelAdapter(new FlowItemProvider() {
            @Override
            public int getItemCount() {
                return labels.size();
            }

            @Override
            public String getItemText(int index) {
                return labels.get(index).getTag();
            }
        });

        // The click index is the label's position in the provider, which is the same index into
        // labels, so labels.get(index) gives the tapped tag.
        holder.labelsLayout.setOnLabelClickListener(new FlowFixedLayout.OnLabelClickListener() {
            @Override
            public void onLabelClick(String value, int index, FlowFixedLayout.Label label) {
                if (itemClickListener != null) {
                    TagInfo tagInfo = labels.get(index);
                    itemClickListener.onClick(tagInfo);
                }
            }
        });

        // Padding is set on every bind, not only for row 0, because a recycled holder that once
        // showed the first row would otherwise keep its top padding.
        if (position == 0) {
            holder.itemView.setPadding(paddingLeft, firstItemPaddingTop, paddingRight, 0);
        } else {
            holder.itemView.setPadding(paddingLeft, 0, paddingRight, 0);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView titleText;
        public FlowFixedLayout labelsLayout;

        public Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.talk_all_categories_title_icon_iv);
            titleText = (TextView) itemView.findViewById(R.id.talk_all_categories_title_text_tv);
            labelsLayout = (FlowFixedLayout) itemView.findViewById(R.id.talk_all_categories_labels_fl);
        }
    }
}
