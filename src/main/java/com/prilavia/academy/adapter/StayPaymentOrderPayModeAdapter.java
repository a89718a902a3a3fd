/*
 * Shows payment methods as a single-choice list in which each row has an icon, a name and a check
 * box. Tapping the row or its box marks that method paid and every other method unpaid. Items are
 * copied from the TreeSet, in its iteration order, into a list used for positions. The set is kept
 * so that reloadItems can copy it again after the caller changes it. The selection is stored on
 * the PayItem objects that the list and the set share, so the caller can read it from the set.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.util.PayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class StayPaymentOrderPayModeAdapter extends RecyclerView.Adapter<StayPaymentOrderPayModeAdapter.PayModeHolder> {

    private final List<PayItem> payModes = new ArrayList<>();
    private final Context context;
    private final TreeSet<PayItem> sourceModes;

    public StayPaymentOrderPayModeAdapter(Context context, TreeSet<PayItem> paymentModes) {
        this.context = context;
        this.sourceModes = paymentModes;

        for (PayItem p : paymentModes) {
            payModes.add(p);
        }
    }

    @Override
    public PayModeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row layout's root layout parameters are not applied.
        return new PayModeHolder(LayoutInflater.from(context).inflate(R.layout.item_order_pay_mode, null));
    }

    @Override
    public void onBindViewHolder(PayModeHolder holder, int position) {
        // The icon is a resource id, passed to Glide boxed as an Integer.
        GlideUtils.with(context).load(Integer.valueOf(payModes.get(position).getIconRes())).into(holder.iconView);
        holder.nameView.setText(payModes.get(position).getPayName());
        holder.selectorBox.setChecked(payModes.get(position).isPaid());
    }

    @Override
    public int getItemCount() {
        return payModes.size();
    }


    class PayModeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View rootView;
        public ImageView iconView;
        public TextView nameView;
        public CheckBox selectorBox;


        public PayModeHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.order_pay_icon_iv);
            nameView = (TextView) itemView.findViewById(R.id.order_pay_name_tv);
            selectorBox = (CheckBox) itemView.findViewById(R.id.order_pay_selector_cb);

            rootView.setOnClickListener(this);
            selectorBox.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            // Clearing every flag before setting the tapped one keeps at most one method selected.
            // The full refresh then redraws every check box to match.
            for (int i = 0; i < payModes.size(); i++) {
                payModes.get(i).setPaid(false);
            }
            payModes.get(getLayoutPosition()).setPaid(true);
            notifyDataSetChanged();
        }
    }


    /**
     * Reload all data items to sync with source data.
     */
    public void reloadItems() {
        // Rebuilds the list from the set so positions follow the set's current contents and order.
        payModes.clear();
        for (PayItem p : sourceModes) {
            payModes.add(p);
        }
        super.notifyDataSetChanged();
    }

}
