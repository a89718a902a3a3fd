/*
 * Shows purse records in a RecyclerView, one row per PurseDetailInfo, with an amount, a time, a
 * title and a coin icon. The list passed to the constructor is kept by reference and nothing here
 * calls a notify method, so whoever edits the list must notify the adapter. setCoinHidden only
 * changes a flag that is read at the next bind, so rows already on screen keep their icon until
 * they are rebound.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.PurseDetailInfo;
import com.prilavia.academy.util.StringUtil2;

import java.util.ArrayList;

public class PurseDetailAdapter extends RecyclerView.Adapter<PurseDetailAdapter.RecordHolder> {
    private ArrayList<PurseDetailInfo> details;
    private Context context;
    /**
     * Read only in onBindViewHolder. When true, the coin icon is set to GONE rather than
     * INVISIBLE, so it also takes no space in the row.
     */
    private boolean coinHidden = false;

    public PurseDetailAdapter(Context context, ArrayList<PurseDetailInfo> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_consuming_records, parent, false);
        return new RecordHolder(v);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        // The amount text is the record's money type string placed directly before the money value
        // as formatted by StringUtil2.formatRatio, with no separator between them.
        holder.moneyView.setText(details.get(position).getMoneyType() + StringUtil2.formatRatio(details.get(position).getMoney()));
        holder.timeView.setText(details.get(position).getTime());
        holder.titleView.setText(details.get(position).getTitle());
        // Both branches set the visibility because holders are recycled: a row whose icon was
        // removed earlier must be made visible again when the flag is off.
        if (coinHidden) {
            holder.coinIcon.setVisibility(View.GONE);
        } else {
            holder.coinIcon.setVisibility(View.VISIBLE);
            // Only type "1" gets coin_prilavia. Any other value, including null, gets coin_qingdou.
            if ("1".equals(details.get(position).getType())) {
                holder.coinIcon.setBackgroundResource(R.drawable.coin_prilavia);
            } else {
                holder.coinIcon.setBackgroundResource(R.drawable.coin_qingdou);
            }
        }
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    public void setCoinHidden(boolean coinHidden) {
        this.coinHidden = coinHidden;
    }

    class RecordHolder extends RecyclerView.ViewHolder {

        private TextView titleView;// 标题
        private TextView timeView;// 日期
        private TextView moneyView;// 金钱数
        private ImageView coinIcon;// 青豆白豆

        public RecordHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_detail_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_detail_time);
            moneyView = (TextView) itemView.findViewById(R.id.tv_detail_money);
            coinIcon = (ImageView) itemView.findViewById(R.id.iv_money_bg);
        }
    }
}
