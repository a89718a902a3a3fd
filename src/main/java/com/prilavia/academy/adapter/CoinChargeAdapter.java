/*
 * Shows coin top-up options in a list whose last entry is a slot for a custom amount. It tracks
 * one selected position and reports selections through OnGoodsSelectedListener. Tapping a preset
 * row sets selectedIndex, redraws all rows and notifies the listener. Tapping the last row opens
 * an InputDialog, and a confirmed amount is written into that last GoodsBean before it becomes the
 * selection. Both getView and the dialog read and change the same goods list and selectedIndex, so
 * the list must hold at least one item, with the custom slot last.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.CoinChargeInfo.GoodsBean;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.view.InputDialog;
import com.bratador.analysis.AopInterceptor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CoinChargeAdapter extends BaseAdapter{
	
	private List<GoodsBean> goods;
	private Context context;
	private InputDialog inputDialog;

	/**
	 * Position of the highlighted row; -1 means nothing is selected yet.
	 */
	private int selectedIndex = -1;
	private OnGoodsSelectedListener listener;

	public CoinChargeAdapter(Context context, ArrayList<GoodsBean> goods){
		super();
		this.context=context;
		this.goods = goods;
	}

	public void setGoods(List<GoodsBean> goods) {
		this.goods = goods;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( final int position,final View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		View view;
	//初始化第一Item布局
		if(convertView==null){
			itemHolder=new ItemHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_coin_charge, parent, false);
			itemHolder.label=(TextView) view.findViewById(R.id.tv_coin_money);
			view.setTag(itemHolder);
		}else{
			view=convertView;
			itemHolder=(ItemHolder) view.getTag();
		}
		itemHolder.label.setText(goods.get(position).getGName());
		// Background and text color are set again on every bind because a recycled view may still
		// show the other state.
		if (position == selectedIndex) {
			itemHolder.label.setBackgroundResource(R.drawable.shape_item_charge_sel);
			itemHolder.label.setTextColor(Color.parseColor("#ff6d32"));
		} else {
			itemHolder.label.setBackgroundResource(R.drawable.shape_item_charge_nor);
			itemHolder.label.setTextColor(Color.parseColor("#5E6671"));
		}
		
		itemHolder.label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the last row never selects it; it becomes selected only after a valid
				// custom amount is confirmed in the dialog.
				if (-1 != position && position != (goods.size()-1)) {
					selectedIndex = position;
				}
				notifyDataSetChanged();
				if (listener != null) {
					// This checks selectedIndex rather than position, so tapping the custom row
					// while a preset is chosen reports that preset again before the dialog opens.
					if (-1 != selectedIndex && selectedIndex != (goods.size()-1)) {
						listener.onGoodsSelected(goods.get(selectedIndex));
					}
					if (-1 != position && position == (goods.size()-1)) {
						showCustomAmountDialog();
					}
				}
			}
		});
	
		return view;
	}

	private void showCustomAmountDialog() {
		// The dialog is built once and kept in inputDialog, so later taps only show it again.
		if (inputDialog == null) {
			InputDialog.InputDialogBuilder builder = new InputDialog.InputDialogBuilder(context);
			builder.setMessage("其它金额").setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AopInterceptor.agentOnClickEvent(dialog, which);
					if (!AopInterceptor.getStartMarkStatus()) {
						inputDialog.dismiss();
					}
				}
			}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AopInterceptor.agentOnClickEvent(dialog, which);
					if (!AopInterceptor.getStartMarkStatus()) {
						String price = null;
						if (!StringUtil2.isEmpty(((InputDialog)dialog).getContent().toString())) {
							try {
								// Converts the typed amount to hundredths as a string: input 12.5
								// gives 12.5 × 100.0 = "1250.00". Text that is not a number throws
								// NumberFormatException, which leaves price null.
								price = BigDecimal.valueOf(Double.valueOf(((InputDialog)dialog).getContent())).multiply(BigDecimal.valueOf(100.0)).toString();
							} catch (NumberFormatException e) {
								// Input that is not a number selects nothing.
							}
						}
						// Only a parsed amount renames the custom slot, sets its price and selects
						// it; the dialog is dismissed either way.
						if (price != null) {
							// 自定义金额
							goods.get(goods.size() - 1).setGName(((InputDialog)dialog).getContent() + "百合币");
							goods.get(goods.size() - 1).setGPrice(price);
							selectedIndex = goods.size() - 1;
							notifyDataSetChanged();
							if (listener != null) {
								listener.onGoodsSelected(goods.get(goods.size() - 1));
							}
						}
						inputDialog.dismiss();
					}
				}
			});
			inputDialog = builder.show();
		} else {
			inputDialog.show();
		}
	}

	/**
	 * index must be a valid position when a listener is set, because goods.get(index) is called
	 * before the rows are redrawn.
	 */
	public void selectItem(int index) {
		selectedIndex = index;
		if (listener != null) {
			listener.onGoodsSelected(goods.get(index));
		}
		notifyDataSetChanged();
	}

	public void setOnItemSelectedListener(OnGoodsSelectedListener listener) {
		this.listener = listener;
	}

	class ItemHolder{
		TextView label;
	}

	public interface OnGoodsSelectedListener {
		void onGoodsSelected(GoodsBean item);
	}

}
