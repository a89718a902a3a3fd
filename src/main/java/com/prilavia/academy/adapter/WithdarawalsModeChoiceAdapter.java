/*
 * Lists withdrawal accounts. Each row shows a default card icon, the account description and a
 * masked account number, and tapping a row hands its WithdrawalsModeInfo to the listener. The list
 * is held by reference, and the row count follows its size.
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
import com.prilavia.academy.bean.WithdrawalsModeInfo;

import java.util.List;

public class WithdarawalsModeChoiceAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<WithdrawalsModeInfo> modes;

    private ModeSelectedListener listener;

    public WithdarawalsModeChoiceAdapter(Context ctx, List<WithdrawalsModeInfo> modes) {
        context = ctx;
        this.modes = modes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindItem((ViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return modes.size();
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_withdarawals_choice_mode, parent, false));
    }

    public void bindItem(ViewHolder holder, final int position) {
        // The handler captures the position at bind time; a tap with no listener set is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onModeSelected(modes.get(position));
                }
            }
        });

        // Every row gets the same built-in icon, whatever the account.
        GlideUtils.with(context).load(R.drawable.card_default_icon).into(holder.iconView);
        holder.nameView.setText(modes.get(position).getBAccountDes());
        // The masked account number is shown in timeView.
        holder.timeView.setText(maskAccount(modes.get(position).getBAccount()));
    }

    public void setModeSelectedListener(ModeSelectedListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View itemView;

        public ImageView iconView;
        public TextView nameView;
        public TextView timeView;
        public ImageView checkView;//选中

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.item_withdarawals_choice_mode_bankcard_icon_iv);
            nameView = itemView.findViewById(R.id.item_withdarawals_choice_mode_bankcard_name_tv);
            timeView = itemView.findViewById(R.id.item_withdarawals_choice_mode_arrivalTime_tv);
            checkView = itemView.findViewById(R.id.item_withdarawals_choice_mode_check_iv);
        }
    }

    public interface ModeSelectedListener {
        void onModeSelected(WithdrawalsModeInfo mode);
    }


    /**
     * Builds three groups of four stars, a space, then the last four characters, so "12345678"
     * gives "**** **** **** 5678". An account of four characters or fewer is appended whole, so
     * "12" gives "**** **** **** 12".
     */
    private String maskAccount(String account){
        StringBuilder des = new StringBuilder();
        des.append("**** **** ****");
        des.append(" ");
        String end = account.length() > 4 ? account.substring(account.length() - 4) : account;
        des.append(end);
        return des.toString();
    }
}
