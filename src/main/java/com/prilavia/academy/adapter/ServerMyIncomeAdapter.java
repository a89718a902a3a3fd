/*
 * Shows income records in a RecyclerView, one row per IncomeInfo, with its time and amount. The
 * list is kept by reference from the constructor and nothing here calls a notify method, so
 * whoever edits that list must notify the adapter.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.IncomeInfo;
import com.prilavia.academy.util.StringUtil2;

import java.util.ArrayList;

public class ServerMyIncomeAdapter extends RecyclerView.Adapter<ServerMyIncomeAdapter.IncomeHolder> {

    private ArrayList<IncomeInfo> incomes;
    private Context context;

    public ServerMyIncomeAdapter(Context context, ArrayList<IncomeInfo> incomes) {
        this.context = context;
        this.incomes = incomes;
    }

    @Override
    public IncomeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent but not attached to it, so the row layout's own
        // layout parameters are kept and the RecyclerView adds the view itself.
        return new IncomeHolder(LayoutInflater.from(context).inflate(R.layout.item_server_my_income,parent,false));
    }

    @Override
    public void onBindViewHolder(IncomeHolder holder, int position) {
        holder.dateView.setText(incomes.get(position).getTime());
        // The amount is formatted by StringUtil2.formatRatio and followed by the unit "元".
        holder.moneyView.setText(StringUtil2.formatRatio(incomes.get(position).getIncomeMoney())+"元");
    }

    @Override
    public int getItemCount() {
        return incomes.size();
    }

    class IncomeHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView moneyView;

        public IncomeHolder(View itemView) {
            super(itemView);
            dateView=(TextView) itemView.findViewById(R.id.tv_income_date);
            moneyView=(TextView) itemView.findViewById(R.id.tv_income_money);
        }
    }
}
