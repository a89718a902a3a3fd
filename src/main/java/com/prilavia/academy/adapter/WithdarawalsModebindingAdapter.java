/*
 * Lists the bound withdrawal accounts in a RecyclerView, or a single placeholder row that offers
 * to bind a bank card when there are none. getItemCount reports one row for an empty list.
 * onBindViewHolder branches on the list size rather than on the position, so the placeholder
 * appears only when modeList is empty. Taps go to BindingActionListener: onModeSelected for a
 * bound account row or its button, and onAddRequested for the placeholder's button.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.WithdrawalsModeInfo;

import java.util.List;

public class WithdarawalsModebindingAdapter extends RecyclerView.Adapter<WithdarawalsModebindingAdapter.ViewHolder>{

	private final Context context;
	private final List<WithdrawalsModeInfo> modeList;

	private BindingActionListener listener;

	public WithdarawalsModebindingAdapter(Context context,List<WithdrawalsModeInfo> modeList){
		super();
		this.context=context;
		this.modeList = modeList;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_withdarawals_binding_mode, parent, false));
	}

	
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// Bound state: the button is drawn as selected with the bound label, and both the row and
		// the button report the account at this position.
		if(modeList.size()>=1){
			holder.rootView.setEnabled(true);
			holder.bindButton.setSelected(true);
			holder.bindButton.setText("已绑定");
			holder.bindButton.setTextColor(0xFFBDC3C7);
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onModeSelected(modeList.get(position));
					}
				}
			});
			holder.bindButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onModeSelected(modeList.get(position));
					}
				}
			});
			// Every bound account uses the same default card icon, while the account description
			// and the masked account number fill the two text views.
			GlideUtils.with(context).load(R.drawable.card_default_icon).into(holder.iconView);
			holder.nameView.setText(modeList.get(position).getBAccountDes());
			holder.timeView.setText(maskCardNumber(modeList.get(position).getBAccount()));
		}else{
			// Placeholder state: the row itself is disabled and gets no click listener, so only
			// the button reacts.
			holder.rootView.setEnabled(false);
			holder.bindButton.setTextColor(0xFFFF6D32);
			holder.bindButton.setSelected(false);
			holder.bindButton.setText("绑定");
			holder.bindButton.setEnabled(true);
			holder.nameView.setText("银行卡");
			holder.timeView.setText("每月25日前到账");
			holder.bindButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAddRequested();
					}
				}
			});
		}
	}

	/**
	 * 遮蔽卡号，只显示最后四位
	 * @param cardNumber 原卡号
	 * @return 遮蔽后的卡号
	 */
	private String maskCardNumber(String cardNumber) {
		// Keeps the last four characters: "6222021234567890" becomes "**** **** **** 7890", while
		// a value of four characters or fewer, such as "123", is kept whole after the prefix.
		String lastFour = cardNumber.length() > 4 ? cardNumber.substring(cardNumber.length() - 4) : cardNumber;
		return "**** **** **** " + lastFour;
	}
	
	@Override
	public int getItemCount() {
		// An empty list still yields one row so that the bind placeholder is drawn.
		if(modeList.size()==0){
			return 1;
		}else{
			return modeList.size();
		}
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder{
        public View rootView;
		public ImageView iconView;
		public TextView nameView;
		public TextView timeView;
		public Button bindButton;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView=itemView;
			iconView = (ImageView) itemView.findViewById(R.id.item_withdarawals_binding_mode_bankcard_icon_iv);
			nameView = (TextView) itemView.findViewById(R.id.item_withdarawals_binding_mode_bankcard_name_tv);
			timeView = (TextView) itemView.findViewById(R.id.item_withdarawals_binding_mode_arrivalTime_tv);
			bindButton = (Button) itemView.findViewById(R.id.item_withdarawals_binding_mode_append_btn);
        }
    }

	public interface BindingActionListener {
		void onModeSelected(WithdrawalsModeInfo mode);
		void onAddRequested();
	}

	public void setActionListener(BindingActionListener listener) {
		this.listener = listener;
	}
}
