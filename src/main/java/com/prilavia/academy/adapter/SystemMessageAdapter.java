/*
 * Shows NetEase IM messages as system-notice rows in a RecyclerView, parsing each message's
 * content from JSON into a SystemMessageInfo when the row is bound. Callers fill the list through
 * the three add methods, and each one pairs its list change with a matching RecyclerView
 * notification. The Holder keeps the row's views. A row click hands the parsed info to the
 * listener set by setItemOnClickListener. The link text and its divider are always shown or hidden
 * together.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.SystemMessageInfo;
import com.prilavia.academy.util.DateUtil;
import com.prilavia.academy.util.StringUtil2;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageAdapter extends RecyclerView.Adapter<SystemMessageAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(SystemMessageInfo messageInfo);
    }

    private LayoutInflater inflater;
    private List<IMMessage> messages;
    private OnItemClickListener itemClickListener;

    public SystemMessageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.messages = new ArrayList<>();
    }

    /**
     * Inserts the batch ahead of the existing items and reports exactly that range, so the rows
     * already there move down instead of all rebinding. For example, 3 older messages added to 20
     * put the new ones at 0 to 2 and shift the old ones to 3 to 22.
     */
    public void addMessagesToFront(List<IMMessage> message) {
        messages.addAll(0, message);
        notifyItemRangeInserted(0, message.size());
    }

    /**
     * Appends at the end but refreshes the whole list rather than reporting the inserted range.
     */
    public void addMessages(List<IMMessage> message) {
        messages.addAll(message);
        notifyDataSetChanged();
    }

    public void addMessage(IMMessage message) {
        // Read before the add, so the old size is the index the new message lands at.
        int position = getItemCount();
        messages.add(message);
        notifyItemInserted(position);
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it reach the screen only
     * after a notify call.
     */
    public List<IMMessage> getMessages() {
        return messages;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.activity_system_message_item, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final IMMessage message = messages.get(position);
        // The content is parsed again on every bind, and the click handler below captures this
        // object, so the listener gets the info of the message the row shows now.
        final SystemMessageInfo info = JSON.parseObject(message.getContent(), SystemMessageInfo.class);
        holder.timeText.setText(DateUtil.formatDate(message.getTime(), "yyyy/MM/dd"));
        holder.titleText.setText(info.getTitle());
        holder.contentText.setText(info.getMsg());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(info);
                }
            }
        });

        // type "13" messages never show a link
        if (!info.getType().equals("13") && !StringUtil2.isEmpty(info.getLinkText())) {
            holder.linkText.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.linkText.setText(info.getLinkText());
        }else{
            // Both branches set visibility because holders are recycled. Without this branch, a
            // row with no link could keep showing the link of an earlier message.
            holder.linkText.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        public TextView timeText;
        public TextView titleText;
        public TextView contentText;
        public TextView linkText;
        public View dividerView;

        public Holder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.sysmtem_message_item_time_tv);
            titleText = (TextView) itemView.findViewById(R.id.sysmtem_message_item_title_tv);
            contentText = (TextView) itemView.findViewById(R.id.sysmtem_message_item_content_tv);
            linkText = (TextView) itemView.findViewById(R.id.sysmtem_message_item_link_tv);
            dividerView = itemView.findViewById(R.id.sysmtem_message_item_line_view);
        }
    }

    public void setItemOnClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
