/*
 * Binds a list of TagInfo to grid cells that each show a circular icon and the tag name, and
 * reports a tap as the cell's position to a listener. The constructor stores the caller's list
 * itself rather than a copy, so the caller and this adapter share it.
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
import com.prilavia.academy.bean.TagInfo;

import java.util.List;

public class TalkCategoriesAdapter extends RecyclerView.Adapter<TalkCategoriesAdapter.Holder> {

    private LayoutInflater inflater;
    private Context context;
    private List<TagInfo> tags;
    private OnCategoryClickListener itemClickListener;

    public TalkCategoriesAdapter(Context context, List<TagInfo> tags) {
        this.context = context;
        this.tags = tags;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.fragment_main_talk_categories_item, null);
        return new Holder(v);
    }

    public interface OnCategoryClickListener {
        void onClick(int position);
    }

    public void setItemOnClickListener(OnCategoryClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The listener gets the position captured at this bind, which indexes the list given to the
     * constructor.
     */
    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.nameText.setText(tags.get(position).getTag());
        // circleCrop trims the icon to a circle, and the placeholder stays until the image loads.
        GlideUtils.with(context).load(tags.get(position).getIcon()).placeholder(R.drawable.circle_placeholder).circleCrop().into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are dropped.
                if (itemClickListener != null) {
                    itemClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameText;

        public Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.talk_categories_pvp_item_icon_iv);
            nameText = (TextView) itemView.findViewById(R.id.talk_categories_pvp_item_name_tv);
        }
    }
}
