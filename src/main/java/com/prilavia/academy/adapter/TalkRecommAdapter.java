/*
 * Lists recommended listeners as cards. Each card shows avatar, name, role, info, consultation
 * count, score, coin value, status, VIP badge and up to four tags, with optional header and footer
 * rows around the cards. The adapter owns its data list: setItems copies the given list, addItems
 * appends to it, and getItems hands out that same live list. A header shifts every data row down
 * by one, so getItemViewType, getItemCount and onBindViewHolder must agree on that offset. Clicks
 * report the data index, not the adapter position.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.adapter2.IconProvider;
import com.prilavia.academy.bean.ListenerListInfo;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class TalkRecommAdapter extends RecyclerView.Adapter {
    private List<ListenerListInfo> items;

    private Context context;
    /**
     * Corner radius for the avatar, converted from 4dp to pixels once in the constructor.
     */
    private int radius;
    private LayoutInflater inflater;

    private View headerView;
    private View footerView;
    private ItemClickListener itemClickListener;

    public TalkRecommAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        radius = AppUtils.dpToPx(context, 4.0F);
    }

    /**
     * The adapter keeps a copy, so the caller's list, even one got from getItems(), stays as it
     * is.
     */
    public void setItems(List<ListenerListInfo> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * Appends into the adapter's own list.
     */
    public void addItems(List<ListenerListInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<ListenerListInfo> getItems() {
        // Returns the adapter's own list rather than a copy.
        return this.items;
    }

    public void addHeaderView(View header) {
        headerView = header;
        notifyItemInserted(0);
    }

    public void addFooterView(View footer) {
        // A second call while a footer is already set is ignored, so the footer is inserted only
        // once. The insert index is computed after the field is set, so it is the footer's own
        // slot.
        if (footerView == null) {
            footerView = footer;
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void removeFooterView() {
        // Sends no change notification, so the visible rows stay as they were until a later notify
        // call.
        footerView = null;
    }

    public void setItemOnClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The header at position 0 wins over the footer. For example, with header, footer and 3
        // items the count is 5: position 0 is type 1, position 4 is type 2, and positions 1 to 3
        // are type 0.
        return position == 0 && headerView != null ? 1 :
                position == getItemCount() - 1 && footerView != null ? 2 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = null;
        if (viewType == 1) {
            if (headerView != null) {
                holder = new Holder(headerView);
            }
        } else if (viewType == 2) {
            if (footerView != null) {
                holder = new Holder(footerView);
            }
        } else {
            // Inflated without a parent, so the layout_ attributes on the item's root are not
            // resolved against the RecyclerView.
            View view = inflater.inflate(R.layout.fragment_main_talk_recomm_item, null);
            holder = new Holder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pos) {
        if (getItemViewType(pos) == 0) {
            // With a header, adapter position 3 reads items index 2. That data index is also what
            // the click listener receives.
            final int position = headerView != null ? pos - 1 : pos;
            final ListenerListInfo info = items.get(position);

            Holder holder = (Holder) viewHolder;
            holder.nameView.setText(info.gettName());
            holder.roleView.setText(info.gettRole());
            holder.infoView.setText(info.gettInfo());
            holder.consultView.setText(info.getConsultCount());
            holder.scoreView.setText(info.gettScore());
            holder.coinView.setText(StringUtil2.formatPercent(info.getPrilaviaCoin()));
            // Each status branch sets text, background and color together, so a recycled card
            // never keeps another listener's styling. Any value other than "1" or "2" gets the
            // third style.
            if ("1".equals(info.gettStatus())) {
                holder.statusView.setText("在线");
                holder.statusView.setBackgroundResource(R.drawable.listener_list_item_status_online_bg);
                holder.statusView.setTextColor(Color.parseColor("#4FC333"));
            } else if ("2".equals(info.gettStatus())) {
                holder.statusView.setText("服务中");
                holder.statusView.setBackgroundResource(R.drawable.listener_list_item_status_service_bg);
                holder.statusView.setTextColor(Color.parseColor("#FF9B39"));
            } else {
                holder.statusView.setText("休息中");
                holder.statusView.setBackgroundResource(R.drawable.listener_list_item_status_rest_bg);
                holder.statusView.setTextColor(Color.parseColor("#BDC3C7"));
            }
            // Both branches set visibility, for the same recycling reason.
            if ("1".equals(info.getVipJHS())){
                holder.vipTagView.setVisibility(View.VISIBLE);
            }else{
                holder.vipTagView.setVisibility(View.GONE);
            }
            holder.tagsLayout.setLabelAdapter(new IconProvider() {
                @Override
                public int getTotalCount() {
                    // Caps the shown tags at four: 6 tags give 4, and 2 tags give 2.
                    int visible = info.getTagList().size() <= 4 ? info.getTagList().size() : 4;
                    return visible;
                }

                @Override
                public String getName(int position) {
                    return info.getTagList().get(position);
                }
            });

            GlideUtils.with(context).load(info.gettHeadUrl()).placeholder(R.drawable.round_placeholder).transform(new RoundedCornersTransform(radius, 1.0F)).into(holder.headView);

            // A click handler is attached only if a listener is set at bind time. Rows bound
            // before setItemOnClickListener keep whatever handler their holder already had.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onClick(position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // The item count plus one for each of header and footer that is set.
        int count = 0;
        if (headerView != null && footerView != null) {
            count = items.size() + 2;
        } else if (headerView != null || footerView != null) {
            count = items.size() + 1;
        } else {
            count = items.size();
        }
        return count;
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView headView;
        public TextView nameView;
        public TextView roleView;
        public FlowLayout tagsLayout;
        public TextView infoView;

        public TextView consultView;
        public TextView scoreView;
        public TextView statusView;
        public TextView coinView;
        public ImageView vipTagView;

        public Holder(View itemView) {
            super(itemView);
            // Header and footer holders skip the lookups and leave every view field null; only
            // type 0 rows are bound.
            if (itemView == headerView || itemView == footerView) {
                return;
            } else {
                headView = itemView.findViewById(R.id.talk_recomm_item_head_iv);
                nameView = itemView.findViewById(R.id.talk_recomm_item_name_tv);
                roleView = itemView.findViewById(R.id.talk_recomm_item_role_tv);
                tagsLayout = itemView.findViewById(R.id.talk_recomm_item_tags_fl);
                infoView = itemView.findViewById(R.id.talk_recomm_item_infos_tv);

                consultView = itemView.findViewById(R.id.talk_recomm_item_consult_tv);
                scoreView = itemView.findViewById(R.id.talk_recomm_item_score_tv);
                statusView = itemView.findViewById(R.id.talk_recomm_item_status_tv);
                coinView = itemView.findViewById(R.id.talk_recomm_item_coin_tv);
                vipTagView = itemView.findViewById(R.id.talk_recomm_iv_vip_tag);


            }
        }
    }

    public interface ItemClickListener {
        void onClick(int pos);
    }
}
