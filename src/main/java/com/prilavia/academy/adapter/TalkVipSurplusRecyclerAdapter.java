/*
 * Shows a VIP remaining-time summary as a header row, followed by one row per order, all taken
 * from a single TalkVipSurplusInfo. Position 0 is always the header, and each body row reads list
 * entry position - 1. The row count is 0 with no info, 1 with info but no list, and list size + 1
 * otherwise. Tapping a body row passes that order's ID to the listener, if one is set.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.TalkVipSurplusInfo;

public class TalkVipSurplusRecyclerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public TalkVipSurplusInfo surplusInfo;
    public Context context;
    private OrderClickListener itemClickListener;

    public TalkVipSurplusRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Sends no change notification; the rows reflect the new value only after a later notify call.
     */
    public void setSurplusInfo(TalkVipSurplusInfo surplusInfo) {
        this.surplusInfo = surplusInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 builds the header holder and any other type a body holder. Both are inflated
        // without a parent, so the root's layout_ attributes are not resolved against the
        // RecyclerView.
        return viewType == 1 ?
                new ViewHeadHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_talk_vip_surplus_header, null, false))
                : new ViewBodyHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_talk_vip_surplus_body, null, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHeadHolder) {
            ((ViewHeadHolder) holder).expireTimeView.setText("有效期至: " + surplusInfo.getSummery().getToDay());
            ((ViewHeadHolder) holder).serviceTimeView.setText(surplusInfo.getSummery().getRMinute());
            // The use view is hidden whenever there are no orders, whether the list is null or
            // empty.
            if (surplusInfo.getList() == null || surplusInfo.getList().size() == 0)
                ((ViewHeadHolder) holder).useView.setVisibility(View.GONE);
        }
        if (holder instanceof ViewBodyHolder) {
            final TalkVipSurplusInfo.ListBean listBean = surplusInfo.getList().get(position - 1);//减一是被头部占用了
            // An empty picture URL loads the placeholder drawable instead.
            GlideUtils.with(context).load(TextUtils.isEmpty(listBean.getPic()) ? R.drawable.round_placeholder : listBean.getPic()).into(((ViewBodyHolder) holder).iconView);
            ((ViewBodyHolder) holder).codeView.setText("订单编号：" + listBean.getOrderNO());
            ((ViewBodyHolder) holder).statusView.setText(listBean.getStatus());
            ((ViewBodyHolder) holder).nameView.setText(listBean.getUName());
            ((ViewBodyHolder) holder).dateView.setText(listBean.getCreateTime());
            ((ViewBodyHolder) holder).useTimeView.setText(listBean.getGoodsTime());
            ((ViewBodyHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(itemClickListener != null){
                        // Sends the order ID, not the position; a tap with no listener set is
                        // ignored.
                        itemClickListener.onClick(listBean.getOrderID());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, info with 3 orders gives 4 rows, and info whose list is null gives the
        // header alone.
        return surplusInfo != null ?
                surplusInfo.getList() != null ?
                        surplusInfo.getList().size() + 1
                        : 1
                : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Matches onCreateViewHolder: 1 for the header at position 0, and 2 for every body row.
        return position == 0 ? 1 : 2;
    }

    public void setOnItemClickListener(OrderClickListener listener) {
        itemClickListener = listener;
    }

    public class ViewHeadHolder extends RecyclerView.ViewHolder {

        /**
         * This field shadows the inherited itemView, and both hold the same view.
         */
        public View itemView;

        public TextView expireTimeView;//时间
        public TextView serviceTimeView;
        public TextView useView;

        public ViewHeadHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            serviceTimeView = itemView.findViewById(R.id.talk_vip_surplus_serviceTime_tv);
            expireTimeView = itemView.findViewById(R.id.talk_vip_surplus_expireTime_tv);
            useView = itemView.findViewById(R.id.talk_vip_surplus_use_tv);
        }
    }


    public class ViewBodyHolder extends RecyclerView.ViewHolder {

        /**
         * This field shadows the inherited itemView, and both hold the same view.
         */
        public View itemView;

        public TextView codeView;
        public TextView statusView;
        public ImageView iconView;
        public TextView nameView;
        public TextView dateView;
        public TextView useTimeView;

        public ViewBodyHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            codeView = itemView.findViewById(R.id.talk_vip_surplus_serviceCode_tv);
            statusView = itemView.findViewById(R.id.talk_vip_surplus_serviceStatus_tv);
            iconView = itemView.findViewById(R.id.talk_vip_surplus_serviceIcon_tv);
            nameView = itemView.findViewById(R.id.talk_vip_surplus_serviceName_tv);
            dateView = itemView.findViewById(R.id.talk_vip_surplus_serviceDate_tv);
            useTimeView = itemView.findViewById(R.id.talk_vip_surplus_useTime_tv);
        }
    }

    public interface OrderClickListener{
        //点击列表订单
        void onClick(String orderID);
    }
}
