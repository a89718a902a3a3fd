/*
 * Lists purchasable packages, each with a name and a yuan price. Tapping the price starts
 * BHBeanOrderActivity for result (request 100), passing the package and the current pay-method
 * list. updateGoods swaps in a whole new list, and setPayMethods must run before a tap for its
 * methods to be forwarded.
 */
package com.prilavia.academy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.activity.BHBeanOrderActivity;
import com.prilavia.academy.bean.CoinChargeInfo;
import com.prilavia.academy.util.StringUtil2;

import java.util.ArrayList;
import java.util.List;

public class BHBeanAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<CoinChargeInfo.GoodsBean> goods;
    private ArrayList<String> payMethods = new ArrayList<>();

    /**
     * Keeps the caller's list by reference, so its later changes appear after a notify.
     */
    public BHBeanAdapter(Context context, ArrayList<CoinChargeInfo.GoodsBean> list) {
        this.context = context;
        this.goods = list;
    }

    public void updateGoods(List<CoinChargeInfo.GoodsBean> mList) {
        goods = mList;
        notifyDataSetChanged();
    }

    public void setPayMethods(ArrayList<String> methods) {
        // Read when a tap happens, so a later call affects later taps without any rebind.
        payMethods = methods;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bean_charge, parent, false);
        return new BeanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only the price text responds to taps. The context must be an Activity, because it is
        // cast to one to start the order screen with request code 100.
        BeanViewHolder beanViewHolder = (BeanViewHolder) holder;
        beanViewHolder.countText.setText(goods.get(position).getGName());
        // The price passes through StringUtil2.formatPercent and is shown after a "¥" prefix.
        beanViewHolder.moneyText.setText("¥" + StringUtil2.formatPercent(goods.get(position).getGPrice()));


        ((BeanViewHolder) holder).moneyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).startActivityForResult(new Intent(context, BHBeanOrderActivity.class).putExtra("bh_bean", (Parcelable) goods.get(position)).
                        putStringArrayListExtra("pay_mothed", payMethods),
                        100);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        // goods must not be null, including after updateGoods.
        return goods.size();
    }

    class BeanViewHolder extends RecyclerView.ViewHolder {
        public TextView countText; //次数
        public TextView moneyText; //钱

        public BeanViewHolder(View itemView) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.tv_bean_count);
            moneyText = (TextView) itemView.findViewById(R.id.tv_bean_money);
        }
    }
}
