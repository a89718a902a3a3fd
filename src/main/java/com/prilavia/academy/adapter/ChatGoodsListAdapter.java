/*
 * Two-level goods list. The outer adapter shows one row per category key, in the LinkedHashMap's
 * insertion order, with a heading taken from that key. Each row nests a GoodsListAdapter in a flow
 * layout for that category's goods. Every inner adapter shares the outer selectedPositions map,
 * which holds at most one category-to-position entry. A tap on a good replaces that entry, informs
 * the listener and refreshes the whole outer list, so every inner list redraws its highlight.
 * select() sets the entry from outside without refreshing.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.ChatChildGoodsInfo;
import com.prilavia.academy.bean.ChatGoodsInfo;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.view.AdaptiveRecyclerView;
import com.library.flowlayout.FlowLayoutManager;
import com.library.flowlayout.SpaceItemDecoration;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @describe: 沟通页商品列表
 */
public class ChatGoodsListAdapter extends RecyclerView.Adapter<ChatGoodsListAdapter.Holder> {

    /**
     * Holds at most one entry, because select() and the item click both clear it before putting.
     */
    private Map<String, Integer> selectedPositions = new HashMap<>();
    private OnGoodsClickListener goodsClickListener;
    private LinkedHashMap<String, List<ChatGoodsInfo>> categories;
    private Context context;
    private LayoutInflater inflater;

    public ChatGoodsListAdapter(Context context, LinkedHashMap<String, List<ChatGoodsInfo>> categories) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.categories = categories;
    }

    /**
     * 记录选中的商品
     */
    public void select(String key, int position) {
        // Does not notify, so the highlight appears only at the next rebind.
        selectedPositions.clear();
        selectedPositions.put(key, position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_chat_goods_list_title_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {

        // Keys come in insertion order, so position 0 is the first category added; a new array is
        // built on every bind.
        final String category = (String) categories.keySet().toArray()[position];
        // Keys other than these four leave the title text unchanged.
        if ("free".equals(category)) {
            holder.titleText.setText("会员特权");
        } else if ("yw".equals(category)) {
            holder.titleText.setText("文字语音");
        } else if ("th".equals(category)) {
            holder.titleText.setText("实时通话");
        } else if ("yw_th".equals(category)) {
            holder.titleText.setText("套餐 ");
        }
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        holder.goodsList.setLayoutManager(flowLayoutManager);
        // The decoration from an earlier bind is removed before a new one is added, so recycled
        // rows do not pile up spacing.
        AdaptiveRecyclerView.ItemDecoration decorationAt = holder.goodsList.getItemDecorationCount() > 0 ? holder.goodsList.getItemDecorationAt(0) : null;
        if (decorationAt != null) {
            holder.goodsList.removeItemDecoration(decorationAt);
        }

        // The spacing is 0 dp converted to pixels, which gives no gap.
        holder.goodsList.addItemDecoration(new SpaceItemDecoration(AppUtils.dpToPx(context, 0.0F)));
        // A new inner adapter is made on every bind. It uses the outer selection map and inflater,
        // because it is an inner class.
        holder.goodsList.setAdapter(new GoodsListAdapter(categories.get(category), category, goodsClickListener));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void setOnGoodsClickListener(OnGoodsClickListener listener) {
        this.goodsClickListener = listener;
    }

    public interface OnGoodsClickListener {
        void onGoodsClick(String category, ChatGoodsInfo item);
    }

    class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.GoodsViewHolder> {

        private List<ChatGoodsInfo> goods;
        private String category;
        private OnGoodsClickListener goodsClickListener;

        public GoodsListAdapter(List<ChatGoodsInfo> goods, String category, OnGoodsClickListener listener) {
            this.goods = goods;
            this.category = category;
            goodsClickListener = listener;
        }

        @Override
        public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.layout_chat_goods_list_content_item, null);
            return new GoodsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GoodsViewHolder holder, final int position) {
            final ChatGoodsInfo info = goods.get(position);
            holder.nameText.setText(info.getgName());
            // The price string is parsed as an integer; zero or less hides both the coin icon and
            // the price, and a non-numeric value throws NumberFormatException.
            if (Integer.valueOf(info.getgPrice()) > 0) {
                holder.coinIcon.setVisibility(View.VISIBLE);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.priceText.setText(StringUtil2.formatPercent(info.getgPrice()));
            } else {
                holder.coinIcon.setVisibility(View.GONE);
                holder.priceText.setVisibility(View.GONE);
            }
            List<ChatChildGoodsInfo> goodsInfos = info.getgInfo();
            if (goodsInfos != null && goodsInfos.size() > 0) {
                holder.productNameText.setVisibility(View.VISIBLE);
                StringBuffer product = new StringBuffer("");
                for (ChatChildGoodsInfo goodsInfo : goodsInfos) {
                    int seconds = Integer.valueOf(goodsInfo.getuSeconds());
                    String type = goodsInfo.getuType();
                    // In the combo category "yw_th", "yw" seconds become whole days: 172800 gives
                    // "+2天文字语音". Elsewhere both types become whole minutes, so 90 gives "+1分钟…".
                    // Types other than "yw" and "th" add nothing.
                    if ("yw_th".equals(category)) {
                        if ("yw".equals(type)) {
                            product.append("+" + (seconds / (60 * 60 * 24)) + "天文字语音");
                        } else if ("th".equals(type)) {
                            product.append("+" + (seconds / 60) + "分钟通话");
                        }
                    } else {
                        if ("yw".equals(type)) {
                            product.append("+" + (seconds / 60) + "分钟文字语音");
                        } else if ("th".equals(type)) {
                            product.append("+" + (seconds / 60) + "分钟通话");
                        }
                    }
                }
                String productStr = product.toString();
                // Drops only the leading plus. Example: "+2天文字语音+10分钟通话" is shown as
                // "2天文字语音+10分钟通话".
                if (productStr.startsWith("+")) {
                    productStr = productStr.substring(1);
                }
                holder.productNameText.setText(productStr);
            } else {
                holder.productNameText.setVisibility(View.GONE);
            }
            // The highlight needs both the same category and the same position. Since the map
            // holds one entry, at most one good across all categories is pink.
            if (null != selectedPositions &&
                    null != selectedPositions.get(category) &&
                    position == selectedPositions.get(category)) {
                holder.container.setBackgroundResource(R.drawable.round_placeholder_pink);
            } else {
                holder.container.setBackgroundResource(R.drawable.round_placeholder_gray);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != goodsClickListener) {
                        goodsClickListener.onGoodsClick(category, info);
                    }
                    // Replacing the entry and refreshing the outer adapter turns the previously
                    // highlighted good, even one in another category, back to gray.
                    selectedPositions.clear();
                    selectedPositions.put(category, position);
                    ChatGoodsListAdapter.this.notifyDataSetChanged();
                }
            });
            // Only the "free" category shows the icon; getVipJHC() equal to "1" picks one
            // drawable, and any other value picks the other.
            if (category.equals("free")) {
                holder.iconImage.setVisibility(View.VISIBLE);
                //设置会员特权的图标
                if ("1".equals(EmotionApp.getInstance().getUserDetailInfo().getVipJHC())) {
                    holder.iconImage.setBackgroundResource(R.drawable.chat_vip_goods_free);
                } else {
                    holder.iconImage.setBackgroundResource(R.drawable.chat_vip_goods_vip);
                }
            } else {
                holder.iconImage.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return goods.size();
        }

        class GoodsViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout container;
            public TextView nameText;
            public TextView productNameText;
            public ImageView coinIcon;
            public TextView priceText;
            public ImageView iconImage;

            public GoodsViewHolder(View itemView) {
                super(itemView);
                container = (LinearLayout) itemView.findViewById(R.id.chat_goodslist_content_item_ll);
                nameText = (TextView) itemView.findViewById(R.id.chat_goodslist_content_item_name_tv);
                productNameText = (TextView) itemView.findViewById(R.id.chat_goodslist_content_item_product_name_tv);
                coinIcon = (ImageView) itemView.findViewById(R.id.chat_goodslist_content_item_prilavia_coin_iv);
                priceText = (TextView) itemView.findViewById(R.id.chat_goodslist_content_item_product_price_tv);
                iconImage = (ImageView) itemView.findViewById(R.id.chat_goodslist_content_icon_iv);
            }
        }
    }

    public class Holder extends RecyclerView.ViewHolder {

        public AdaptiveRecyclerView goodsList;
        public TextView titleText;

        public Holder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.chat_goodslist_title_item_name_tv);
            goodsList = (AdaptiveRecyclerView) itemView.findViewById(R.id.chat_goodslist_title_item_rv);
        }
    }
}
