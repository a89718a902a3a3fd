/*
 * Renders service orders as item_my_order rows and routes row and button taps to a
 * ServiceActionListener. Each bind first blanks the recycled holder, hides its optional views and
 * disables the row. It then fills name, title, remaining time, service details and photo. The
 * status code picks one of four bind methods, which re-show only the views that state needs and
 * attach listeners that forward the bound ServiceListInfo.
 */
package com.prilavia.academy.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.ServiceListInfo;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AppUtils;

import java.util.ArrayList;

public class MyServiceAdapter extends RecyclerView.Adapter<MyServiceAdapter.MyOrderHolder> {
    public static final String TAG = MyServiceAdapter.class.getSimpleName();

    private Fragment fragment;
    private ArrayList<ServiceListInfo> services;

    /**
     * Read when a tap happens, not at bind time, so a listener set later still receives taps from
     * rows bound earlier; while it is null, taps do nothing.
     */
    private ServiceActionListener actionListener;

    public interface ServiceActionListener {
        public void onItemClick(ServiceListInfo serviceListInfo);
        public void onDelete(ServiceListInfo serviceListInfo);
        public void onConsult(ServiceListInfo serviceListInfo);
        public void onReview(ServiceListInfo serviceListInfo);
    }

    public MyServiceAdapter(Fragment fragment, ArrayList<ServiceListInfo> services) {
        this.fragment = fragment;
        this.services = services;
    }

    @Override
    public MyOrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyOrderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_order, parent, false));
    }

    @Override
    public void onBindViewHolder(MyOrderHolder holder, int position) {
        // This must run first because the status methods below only turn views on; without it a
        // recycled row would keep the labels, buttons and icons of its previous item.
        holder.reset();
        resetHolder(holder);

        // One StringBuffer is filled by bindOverplusTime, then emptied and refilled by
        // bindServiceDetails, so that order matters: payableText is set before the buffer is
        // cleared.
        final ServiceListInfo serviceInfo = services.get(position);

        // 服务者名称
        holder.servantNameText.setText(serviceInfo.getServantName());

        // 标题
        holder.titleText.setText(serviceInfo.getGoodsName());

        // 服务时间记录
        StringBuffer  secondsTextBuffer =  new StringBuffer();

        // 剩余服务时间
        bindOverplusTime(holder,serviceInfo,secondsTextBuffer);

        // 服务时间详情
        bindServiceDetails(holder, serviceInfo, secondsTextBuffer);

        // 图片
        GlideUtils.with(fragment).load(serviceInfo.getPic()).transform(new RoundedCornersTransform(AppUtils.dpToPx(fragment.getContext(), 4), 1)).placeholder(R.drawable.round_placeholder).error(R.drawable.round_placeholder).into(holder.photoImage);

        // 判断状态
        holder.toPayButton.setVisibility(View.GONE);

        // Maps the status string to a local state: "4" to 0, "9" to 1, "15" to 2, "10" to 3. Any
        // other string leaves -1, so no status method runs and the row stays disabled with no
        // status label or action button. A null status makes the string switch throw
        // NullPointerException.
        int state = -1 ;
        switch (serviceInfo.getServiceStatus()){
            //-1,其他 0,未完成 1,待评价 2,已完成 3,已逾期
            case "4":
                state = 0;break;
            case "9":
                state = 1;break;
            case "15":
                state = 2;break;
            case "10":
                state = 3;break;
        }

        switch (state){
            case 0:bindUnfinished(holder, serviceInfo);break;
            case 1:bindPendingReview(holder, serviceInfo);break;
            case 3:bindOverdue(holder, serviceInfo);break;
            case 2:bindCompleted(holder, serviceInfo);break;
        }
    }


    /**
     * Re-enables the row that resetHolder disabled and forwards row taps as onItemClick; only the
     * unfinished, pending-review and completed states call this.
     */
    private void setItemClick(final MyOrderHolder holder, final ServiceListInfo serviceInfo) {
        holder.itemView.setEnabled(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemClick(serviceInfo);
                }
            }
        });
    }

    /**
     * Returns the holder to a neutral state, which the status methods then selectively undo.
     */
    public void resetHolder(MyOrderHolder holder) {
        holder.itemView.setEnabled(false);
        holder.deleteButton.setEnabled(false);
        holder.toPayButton.setVisibility(View.GONE);
        holder.paymentText.setVisibility(View.GONE);
        holder.statusText.setVisibility(View.GONE);
        holder.overplusTimeText.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.GONE);
        holder.downIcon.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.GONE);
    }

    /**
     * 服务时间 原始状态
     */
    private void bindServiceDetails(MyOrderHolder holder, ServiceListInfo serviceInfo, StringBuffer secondsTextBuffer) {
        // Clears what bindOverplusTime left in the shared buffer, so durationText gets only the
        // details while payableText keeps its text.
        secondsTextBuffer.delete(0,secondsTextBuffer.length());

        int length = Math.min(serviceInfo.getServiceType().size() , serviceInfo.getServiceTime().size());
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                secondsTextBuffer.append("　");
            }
            secondsTextBuffer.append(serviceInfo.getServiceType().get(i) + " : " + serviceInfo.getServiceTime().get(i));
        }
        holder.durationText.setText(secondsTextBuffer.toString());

        // 设置每时单位之间为分行
        wrapLines(holder.durationText);
    }

    /**
     * 以时为单位分行 规则 ：多于一行时 时间单位之间 ---> 分行
     */
    private void wrapLines(final TextView textView) {
        // The line count is only known after layout, so the check waits for the next global layout
        // pass. If the text needs more than one line, every full-width space becomes a newline,
        // giving each pair its own line. The listener removes itself after its first run.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(textView.getLineCount() > 1){
                    String content =  textView.getText().toString();
                    textView.setText(content.replaceAll("　","\n"));
                }
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 剩余服务时间
     */
    private void bindOverplusTime(MyOrderHolder holder, ServiceListInfo serviceInfo,StringBuffer secondsTextBuffer) {
        // The buffer arrives empty, so payableText gets the overplus entries joined by newlines,
        // and is empty when that list is empty.
        holder.overplusTimeText.setVisibility(View.VISIBLE);
        holder.overplusTimeText.setText("剩余服务时间：");

        for (int i = 0; i < serviceInfo.getServiceOverplus().size(); i++) {
            if (i != 0){
                secondsTextBuffer.append("\n");
            }
            secondsTextBuffer.append(serviceInfo.getServiceOverplus().get(i));
        }
        holder.payableText.setText(secondsTextBuffer.toString());
    }

    /**
     * status 0,未完成
     */
    public void bindUnfinished(final MyOrderHolder holder, final ServiceListInfo serviceInfo) {
        // Unfinished: shows the status label and a 继续咨询 button that calls onConsult, and makes the
        // row tappable.
        holder.toPayButton.setVisibility(View.VISIBLE);
        holder.statusText.setVisibility(View.VISIBLE);
        holder.statusText.setText("未完成");

        holder.toPayButton.setText("继续咨询");
        holder.toPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onConsult(serviceInfo);
                }
            }
        });
        setItemClick(holder, serviceInfo);
    }

    /**
     * status 1: 待评价
     */
    public void bindPendingReview(final MyOrderHolder holder, final ServiceListInfo serviceInfo) {
        // Pending review: same layout as unfinished, but the button reads 去评价 and calls onReview.
        holder.toPayButton.setVisibility(View.VISIBLE);
        holder.statusText.setVisibility(View.VISIBLE);
        holder.statusText.setText("待评价");

        holder.toPayButton.setText("去评价");
        holder.toPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onReview(serviceInfo);
                }
            }
        });
        setItemClick(holder, serviceInfo);
    }

    /**
     * status 2：已完成
     */
    public void bindCompleted(final MyOrderHolder holder, final ServiceListInfo serviceInfo) {
        // Completed: the button reads 再次咨询 and, like the unfinished state, calls onConsult.
        holder.toPayButton.setVisibility(View.VISIBLE);
        holder.statusText.setVisibility(View.VISIBLE);
        holder.statusText.setText("已完成");

        holder.toPayButton.setText("再次咨询");
        holder.toPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onConsult(serviceInfo);
                }
            }
        });
        setItemClick(holder, serviceInfo);
    }

    /**
     * status 3,已逾期
     */
    private void bindOverdue(final MyOrderHolder holder, final ServiceListInfo serviceInfo) {
        // Overdue: shows no status label or action button. The delete button is enabled and shown
        // and calls onDelete, and the overdue icon is loaded into downIcon. setItemClick is not
        // called, so the row stays disabled by resetHolder.
        holder.deleteButton.setEnabled(true);
        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.downIcon.setVisibility(View.VISIBLE);
        GlideUtils.with(fragment).load(R.drawable.beoverdue_icon).into(holder.downIcon);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDelete(serviceInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    public void setOnItemClickListener(ServiceActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * paymentText and cancelButton are cleared and hidden on each bind but never shown by this
     * adapter.
     */
    public class MyOrderHolder extends RecyclerView.ViewHolder {
        public TextView servantNameText;
        public TextView statusText;
        public TextView titleText;
        public TextView durationText;
        public TextView payableText;
        public TextView toPayButton;
        ImageView photoImage;
        public TextView paymentText;
        ImageView deleteButton;
        ImageView downIcon;
        public TextView cancelButton;
        private TextView overplusTimeText;//剩余服务时间

        public MyOrderHolder(View itemView) {
            super(itemView);

            servantNameText = (TextView) itemView.findViewById(R.id.tv_order_name);
            statusText = (TextView) itemView.findViewById(R.id.tv_my_order_status);
            titleText = (TextView) itemView.findViewById(R.id.tv_order_title);
            durationText = (TextView) itemView.findViewById(R.id.tv_order_duration);
            payableText = (TextView) itemView.findViewById(R.id.tv_order_payable);
            toPayButton = (TextView) itemView.findViewById(R.id.tv_to_pay);
            photoImage = (ImageView) itemView.findViewById(R.id.iv_order_photo);
            paymentText = (TextView) itemView.findViewById(R.id.tv_order_payment);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_order_delete);
            downIcon = (ImageView) itemView.findViewById(R.id.iv_order_down);
            cancelButton = (TextView) itemView.findViewById(R.id.tv_order_cancel);
            overplusTimeText = (TextView) itemView.findViewById(R.id.tv_order_OverplusTime);
        }

        /**
         * Empties every text and loads both images with the round placeholder as placeholder and
         * error drawable. This keeps an earlier row's photo or overdue icon from lingering.
         */
        public void reset() {
            servantNameText.setText("");
            statusText.setText("");
            titleText.setText("");
            durationText.setText("");
            payableText.setText("");
            toPayButton.setText("");
            paymentText.setText("");
            cancelButton.setText("");

            GlideUtils.with(fragment.getContext()).load(0).placeholder(R.drawable.round_placeholder).error(R.drawable.round_placeholder).into(photoImage);
            GlideUtils.with(fragment.getContext()).load(0).placeholder(R.drawable.round_placeholder).error(R.drawable.round_placeholder).into(downIcon);
        }
    }
}
