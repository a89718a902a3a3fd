/*
 * Displays service goods as RecyclerView rows showing the title, included durations, price and
 * review or release status, with an optional checkbox for single selection. onBindViewHolder goes
 * through bindGoods, which fills the row with fillGoodsView and then decides whether the checkbox
 * shows. The goods list is shared state: setGoods, addGoods, updateGoods and removeGoods edit it
 * and redraw everything, while each item's isSelector flag drives its checkbox. Tapping a row
 * opens an editor activity, chosen by the goods type, for a result. Tapping the checkbox area has
 * the hosting activity clear the other selections and then marks this row.
 */
package com.prilavia.academy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.activity.ServerAddCombinationActivity;
import com.prilavia.academy.activity.ServerAddGoodsActivity;
import com.prilavia.academy.activity.ServerGoodSettingActivtity;
import com.prilavia.academy.bean.FWGoodsListInfo;
import com.prilavia.academy.util.StringUtil2;

import java.util.ArrayList;
import java.util.List;

public class YWGoodsAdapter extends RecyclerView.Adapter<YWGoodsAdapter.GoodsHolder> {

    private Context context;
    /**
     * Starts empty; setGoods assigns the caller's list itself, so later addGoods calls change that
     * same list.
     */
    private List<FWGoodsListInfo.YwBean> goods = new ArrayList<>();
    /**
     * When true, voice-text durations are shown in days instead of minutes; call durations are
     * always shown in minutes.
     */
    private boolean useDayUnit;

    /**
     * Read on each bind, so changing it affects only rows bound afterwards unless the data set is
     * redrawn.
     */
    public boolean showBadge = false;

    public YWGoodsAdapter(Context context) {
        this.context = context;
    }

    public YWGoodsAdapter(Context context, boolean useDayUnit) {
        this.context = context;
        this.useDayUnit = useDayUnit;
    }

    @Override
    public GoodsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateGoodsHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GoodsHolder holder, int position) {
        bindGoods(holder, position);
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    public GoodsHolder inflateGoodsHolder(ViewGroup parent, int viewType) {
        return new GoodsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_good, parent, false));
    }

    public void setGoods(List<FWGoodsListInfo.YwBean> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }

    public void addGoods(FWGoodsListInfo.YwBean goods) {
        this.goods.add(goods);
        notifyDataSetChanged();
    }

    /**
     * Replaces each item whose id matches and keeps it at the same position in the list.
     */
    public void updateGoods(FWGoodsListInfo.YwBean goods) {
        String id = goods.getId();
        for (int i = 0; i < this.goods.size(); i++) {
            if (id.equals(this.goods.get(i).getId())) {
                this.goods.remove(i);
                this.goods.add(i, goods);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes items by matching id, then redraws the whole list.
     */
    public void removeGoods(FWGoodsListInfo.YwBean goods) {
        String id = goods.getId();
        for (int i = 0; i < this.goods.size(); i++) {
            if (id.equals(this.goods.get(i).getId())) {
                this.goods.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears each set selection flag and redraws only the rows that changed.
     */
    public void clearSelection() {
        for (int i = 0; i < goods.size(); i++) {
            if (goods.get(i).isSelector()) {
                goods.get(i).setSelector(false);
                notifyItemChanged(i);
            }
        }
    }

    public void bindGoods(GoodsHolder holder, int position) {
        fillGoodsView(holder, position);
        // The checkbox appears only when showBadge is on and the item's status is "2"; every other
        // row hides it.
        if (!showBadge || !"2".equals(goods.get(position).getStatus())) {
            holder.selectBox.setVisibility(View.GONE);
        } else {
            holder.selectBox.setVisibility(View.VISIBLE);
        }
    }

    private void fillGoodsView(GoodsHolder holder, int position) {
        final FWGoodsListInfo.YwBean good = goods.get(position);
        // A null entry leaves the holder's views as they were.
        if (good != null) {
            holder.titleView.setText(good.getGName());

            // Builds the duration summary from gInfo using integer division: 5400 seconds of "th"
            // gives 90 minutes, and 176400 seconds of "yw" in day mode gives 2 days, dropping the
            // remainder.
            StringBuffer typeSb = new StringBuffer();
            if (good.getGInfo() != null && good.getGInfo().size() > 0) {
                for (int j = 0; j < good.getGInfo().size(); j++) {
                    // The separator is added only before the entry at index 1, so two entries read
                    // as first+second.
                    if (j == 1) {
                        typeSb.append("+");
                    }
                    if (useDayUnit) {
                        if ("yw".equals(good.getGInfo().get(j).getUType())) {
                            typeSb.append(StringUtil2.formatDecimal(Double.valueOf("" + (Integer.parseInt(good.getGInfo().get(j).getUSeconds()) / 86400))));
                            typeSb.append("天语音文字");
                        }
                    } else {
                        if ("yw".equals(good.getGInfo().get(j).getUType())) {
                            typeSb.append(StringUtil2.formatDecimal(Double.valueOf("" + (Integer.parseInt(good.getGInfo().get(j).getUSeconds()) / 60))));
                            typeSb.append("分钟语音文字");
                        }
                    }
                    if ("th".equals(good.getGInfo().get(j).getUType())) {
                        typeSb.append(StringUtil2.formatDecimal(Double.valueOf("" + (Integer.parseInt(good.getGInfo().get(j).getUSeconds()) / 60))));
                        typeSb.append("分钟通话");
                    }
                }
            }
            holder.typeView.setText(typeSb);
            // gPrice is stored in hundredths, so "1250" is shown as the formatted value of 12.5
            // followed by the coin suffix.
            holder.priceView.setText(StringUtil2.formatDecimal(Double.parseDouble(good.getGPrice()) / 100) + "百合币");

            // Status "1" means under review. Status "2" means approved, and gRelease then picks
            // online ("1"), offline ("0") or waiting ("2"). Any other status is shown as rejected.
            if ("1".equals(good.getStatus())) {
                holder.checkTypeIcon.setImageResource(R.drawable.icon_checking);
                holder.checkStatusView.setText("审核中");
                holder.checkStatusView.setTextColor(Color.parseColor("#4d9de3"));
            } else if ("2".equals(good.getStatus())){
                if ("1".equals(good.getGRelease())) {
                    holder.checkTypeIcon.setImageResource(R.drawable.icon_online);
                    holder.checkStatusView.setText("已上线");
                    holder.checkStatusView.setTextColor(Color.parseColor("#40c24e"));
                } else if ("0".equals(good.getGRelease())) {
                    holder.checkTypeIcon.setImageResource(R.drawable.icon_offline);
                    holder.checkStatusView.setText("已下线");
                    holder.checkStatusView.setTextColor(Color.parseColor("#919ca9"));
                } else if ("2".equals(good.getGRelease())) {
                    holder.checkTypeIcon.setImageResource(R.drawable.icon_waiting);
                    holder.checkStatusView.setText("待上线");
                    holder.checkStatusView.setTextColor(Color.parseColor("#FF9B39"));
                }
            } else {
                holder.checkTypeIcon.setImageResource(R.drawable.icon_check_refused);
                holder.checkStatusView.setText("审核未通过");
                holder.checkStatusView.setTextColor(Color.parseColor("#ff6969"));
            }

            // The context is cast to Activity, so the adapter must be created with an Activity.
            // The opened editor receives the item as goods_info, and the request code identifies
            // which kind of goods was edited.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or unrecognized gType makes the tap do nothing.
                    if (null != good.getGType()) {
                        if ("yw_th".equals(good.getGType())) {
                            ((Activity) context)
                                    .startActivityForResult(new Intent(context, ServerAddCombinationActivity.class).putExtra("goods_info", good),
                                            ServerGoodSettingActivtity.requestCodeAddCombination);
                        } else if ("yw".equals(good.getGType())) {
                            ((Activity) context)
                                    .startActivityForResult(new Intent(context, ServerAddGoodsActivity.class).putExtra("type", "yw").putExtra("goods_info", good),
                                            ServerGoodSettingActivtity.requestCodeAddYw);
                        } else if ("th".equals(good.getGType())) {
                            ((Activity) context)
                                    .startActivityForResult(new Intent(context, ServerAddGoodsActivity.class).putExtra("type", "th").putExtra("goods_info", good),
                                            ServerGoodSettingActivtity.requestCodeAddTh);
                        }
                    }
                }
            });

            // The checked state is set on every bind, so a recycled row does not keep another
            // item's checkbox state.
            holder.selectBox.setChecked(good.isSelector());
        }
    }

    /**
     * Holds the row's views and handles taps on the checkbox and the layout around it.
     */
    public class GoodsHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private CheckBox selectBox;
        private ImageView checkTypeIcon;
        private ImageView goodTypeIcon;
        private ImageView priceIcon;
        private TextView titleView;
        private TextView checkStatusView;
        private TextView typeView;
        private TextView priceView;
        private RelativeLayout selectLayout;

        public GoodsHolder(View view) {
            super(view);
            selectBox = (CheckBox) view.findViewById(R.id.iv_selectable);
            checkTypeIcon = (ImageView) view.findViewById(R.id.iv_check_type);
            goodTypeIcon = (ImageView) view.findViewById(R.id.iv_good_type);
            priceIcon = (ImageView) view.findViewById(R.id.iv_good_price);
            titleView = (TextView) view.findViewById(R.id.tv_good_title);
            checkStatusView = (TextView) view.findViewById(R.id.tv_check_type);
            typeView = (TextView) view.findViewById(R.id.tv_good_type);
            priceView = (TextView) view.findViewById(R.id.tv_good_price);
            selectLayout = (RelativeLayout) view.findViewById(R.id.rl_selectable);

            bindListeners();
        }

        private void bindListeners() {
            selectLayout.setOnClickListener(this);
            selectBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The checkbox and its container share one branch. It acts only when the host is
            // ServerGoodSettingActivtity, which is asked to clear other selections before this
            // row's flag is set and the row is redrawn.
            switch (v.getId()) {
                case R.id.iv_selectable:
                case R.id.rl_selectable:
                    if (context instanceof ServerGoodSettingActivtity) {
                        ((ServerGoodSettingActivtity) context).clearSelections();
                        // getLayoutPosition finds the item this holder currently shows, because
                        // the holder is reused across positions.
                        goods.get(getLayoutPosition()).setSelector(true);
                        notifyItemChanged(getLayoutPosition());
                    }
                    break;
            }
        }
    }
}
