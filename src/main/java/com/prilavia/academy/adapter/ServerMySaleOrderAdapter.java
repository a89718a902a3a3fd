/*
 * Lists sale orders in a RecyclerView, one row per OrderInfo, with the amount, goods, buyer,
 * picture and status. onBindViewHolder fills the text and picture, and then bindStatus resets the
 * row and chooses the visible actions and status label from the order's status string.
 * bindItemClick enables the row and sets its tap action for some statuses, and bindActionClicks
 * wires the pay button and the delete icon. Every user action goes to one OnOrderActionListener,
 * set through setOnItemClickListener, and each action is dropped while that listener is null.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.OrderInfo;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StringUtil2;

import java.util.ArrayList;

public class ServerMySaleOrderAdapter extends RecyclerView.Adapter<ServerMySaleOrderAdapter.MyOrderHolder> {

    /**
     * Indexed by bindStatus: statuses "1" and "3" use entry 0, "5" uses entry 1, "4" uses entry 2,
     * "10" uses entry 4 and "15" uses entry 5.
     */
    public static final String[] statusLabels = {"未付款", "已付款", "已取消", "商品下架", "退款中", "退款完成"};
    private Context context;
    private ArrayList<OrderInfo> orders;

    private OnOrderActionListener listener;


    public ServerMySaleOrderAdapter(Context context, ArrayList<OrderInfo> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public MyOrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server_my_sale_order, parent, false);
        return new MyOrderHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyOrderHolder holder, int position) {
        StringBuffer sb = new StringBuffer();
        holder.payableView.setText("订单金额："+StringUtil2.formatPercent(orders.get(position).getPayable())+"学院币");
        holder.titleView.setText(orders.get(position).getGoodsName());
        // Pairs goods types with goods times by index. Using the shorter list's size leaves out
        // the extra entries of the longer list. For types [A, B] and times [t1], only "A : t1" is
        // shown.
        int len = Math.min(orders.get(position).getGoodsType().size(),orders.get(position).getGoodsTime().size());
        for(int i=0;i<len;i++){
            if(i!=0){
                // Entries are joined with an ideographic space (U+3000), so breakLinesOnLayout can
                // later find the joins and replace them with line breaks.
                sb.append("\u3000");
            }
            sb.append(orders.get(position).getGoodsType().get(i)+" : "+orders.get(position).getGoodsTime().get(i));
        }
        holder.durationView.setText(sb.toString());
        // The line count is known only after layout, so the check is deferred to the next global
        // layout pass.
        breakLinesOnLayout(holder.durationView);
        holder.nameView.setText("下单用户："+ orders.get(position).getBuyName());
        GlideUtils.with(context)
                .load(orders.get(position).getPic())
                .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4.0F), 1.0F))
                .placeholder(R.drawable.round_placeholder)
                .error(R.drawable.round_placeholder)
                .into(holder.photoView);
        bindStatus(holder, orders.get(position));
    }

    public void bindStatus(final MyOrderHolder holder, final OrderInfo item){
        resetHolder(holder);//Hide the action views and disable the item.
        // Status strings not listed here leave the row as resetHolder left it: disabled, with no
        // pay button, arrow or delete icon.
        switch (item.getStatus()){
            case "1":
            case "3":
                holder.payButton.setVisibility(View.VISIBLE);
                holder.statusView.setText(statusLabels[0]);
                bindItemClick(holder, item);
                break;
            case "5":
                holder.payButton.setVisibility(View.VISIBLE);
                holder.statusView.setText(statusLabels[1]);
                bindItemClick(holder,item);
                break;
            // Status "4" shows the contact button and the delete icon but leaves the row itself
            // disabled.
            case "4":
                holder.payButton.setVisibility(View.VISIBLE);
                holder.deleteIconAlt.setVisibility(View.VISIBLE);
                holder.statusView.setText(statusLabels[2]);
                break;
            // Status "9" shows only the down arrow and clears the status text. The row stays
            // disabled.
            case "9":
                holder.arrowIconAlt.setVisibility(View.VISIBLE);
                holder.arrowIconAlt.setBackgroundResource(R.drawable.iv_order_down);
                holder.statusView.setText("");
                break;
            case "10":
                holder.statusView.setText(statusLabels[4]);
                break;
            case "15":
                holder.statusView.setText(statusLabels[5]);
                break;
        }
        // The pay and delete listeners are set for every status, even when those views are hidden,
        // so each listener always refers to the item currently bound to the row.
        bindActionClicks(holder,item);
    }

    //Once the text wraps, put each goods entry on its own line.
    private void breakLinesOnLayout(final TextView view){
        ViewTreeObserver ob = view.getViewTreeObserver();
        ob.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // With more than one line, the joins become newlines, so each goods entry gets its
                // own line. With a single line, the text is left as it is.
                if(view.getLineCount() > 1) {
                    String string = view.getText().toString();
                    view.setText(string.replaceAll("\u3000", "\n"));
                }
                // Removed after its first call, so the text is checked once per bind rather than
                // on every later layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    private void bindItemClick(final MyOrderHolder holder, final OrderInfo item) {
        // Turns the row back on after resetHolder disabled it. Only statuses "1", "3" and "5"
        // reach this method, so only those rows are enabled.
        holder.itemView.setEnabled(true);
        // Goods type codes 1 to 3 report a tap as onItemClick and code 4 reports it as
        // onRefundClick. Any other code sets no listener here.
        switch (item.getGoodsTypeCode()){
            case 1:
            case 2:
            case 3:
                holder.itemView.setOnClickListener(new View.OnClickListener() {//点击查看
                    @Override
                    public void onClick(View v) {
                        if(listener != null)
                            listener.onItemClick(item);
                    }
                });
                break;
            case 4:
                holder.itemView.setOnClickListener(new View.OnClickListener() {//点击查看
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onRefundClick(item);
                    }
                });

                break;
        }
    }

    private void bindActionClicks(final MyOrderHolder holder, final OrderInfo item){
        holder.payButton.setOnClickListener(new View.OnClickListener() {//付款
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPayClick(item);

            }
        });
        holder.deleteIconAlt.setOnClickListener(new View.OnClickListener() {//删除按钮
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onOrderDelete(item);
            }
        });

    }


    /**
     * Called first in bindStatus, so a recycled row does not keep views that were shown for its
     * previous order.
     */
    private void resetHolder(MyOrderHolder holder){//Hide the action views and disable the item.
        holder.itemView.setEnabled(false);
        holder.arrowIconAlt.setVisibility(View.GONE);
        holder.payButton.setVisibility(View.GONE);
        holder.deleteIconAlt.setVisibility(View.GONE);

    }


    /**
     * deleteIcon and deleteIconAlt are looked up with the same id, as are arrowIcon and
     * arrowIconAlt, so each pair refers to one view. The adapter reads only the Alt fields.
     */
    public class MyOrderHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView statusView;
        private TextView titleView;
        private TextView durationView;
        private TextView payableView;
        private TextView payButton;
        private ImageView photoView;
        private ImageView deleteIcon;
        private ImageView arrowIcon;

        private TextView paymentView;
        private TextView cancelView;


        private ImageView deleteIconAlt;
        private ImageView arrowIconAlt;


        public MyOrderHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_order_name);
            statusView = (TextView) itemView.findViewById(R.id.tv_my_order_status);
            titleView = (TextView) itemView.findViewById(R.id.tv_order_title);
            durationView = (TextView) itemView.findViewById(R.id.tv_order_duration);
            payableView = (TextView) itemView.findViewById(R.id.tv_order_payable);
            payButton = (TextView) itemView.findViewById(R.id.tv_to_pay);
            photoView = (ImageView) itemView.findViewById(R.id.iv_order_photo);


            paymentView = (TextView) itemView.findViewById(R.id.tv_order_payment);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_order_delete);
            arrowIcon = (ImageView) itemView.findViewById(R.id.iv_order_down);
            cancelView = (TextView) itemView.findViewById(R.id.tv_order_cancel);

            deleteIconAlt = (ImageView) itemView.findViewById(R.id.iv_order_delete);
            arrowIconAlt = (ImageView) itemView.findViewById(R.id.iv_order_down);

        }
    }

    public void setOnItemClickListener(OnOrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * onOrderDelete comes from the delete icon and onPayClick from the pay button. onItemClick or
     * onRefundClick comes from a tap on an enabled row, depending on the goods type code.
     */
    public interface OnOrderActionListener {
        void onOrderDelete(OrderInfo item);

        void onPayClick(OrderInfo item);

        void onItemClick(OrderInfo item);

        void onRefundClick(OrderInfo item);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
