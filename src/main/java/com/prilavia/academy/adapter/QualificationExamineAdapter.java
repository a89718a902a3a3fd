/*
 * Lists qualification certificates in a RecyclerView using two row layouts chosen by status:
 * status "1" gets the audited layout (view type 2) and every other status gets the unaudited
 * layout (view type 1). getItemViewType picks the type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills that layout's views. In each row the more icon opens a delete
 * panel and a tap on the panel closes it. The delete button and image taps are passed to an
 * OnActionListener set by the caller. The adapter owns its list, which changes only through
 * replaceItems, addItem and removeItem.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.QualificationCertificationInfo;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class QualificationExamineAdapter extends RecyclerView.Adapter<QualificationExamineAdapter.Holder> {

    private LayoutInflater inflater;
    /**
     * Owned by the adapter. replaceItems copies the given elements into it, so later changes to
     * the caller's list are not seen here.
     */
    private List<QualificationCertificationInfo> items;
    /**
     * May stay null. Every click handler checks it before calling it, so taps do nothing until
     * setOnActionListener is called.
     */
    private OnActionListener listener;
    private Context context;

    public QualificationExamineAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Clears and then adds everything, then redraws all rows. An empty newItems leaves the list
     * empty.
     */
    public void replaceItems(List<QualificationCertificationInfo> newItems){
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void addItem(QualificationCertificationInfo item){
        items.add(item);
        // The new item is at the end, so its position is the new count minus one. For example,
        // with 3 items after adding, the insert is reported at position 2.
        notifyItemInserted(getItemCount()-1);
    }

    public void removeItem(QualificationCertificationInfo item){
        // indexOf compares with equals, so the first entry equal to the given item is the one
        // removed.
        int index = items.indexOf(item);
        items.remove(index);
        //参数position:数据集中移除元素的位置
        notifyItemRemoved(index);
        // After removal, every later row moves up by one, so the rows from index to the end are
        // rebound to refresh their positions. With 5 items left and index 2, that is 3 rows
        // starting at position 2.
        notifyItemRangeChanged(index, getItemCount()-index);
    }

    @Override
    public QualificationExamineAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 2 means an approved item and gets the audited layout. Any other type gets the
        // unaudited layout, which matches getItemViewType returning only 1 or 2.
        return viewType == 2
                ? new QualificationExamineAdapter.Holder(inflater.inflate(R.layout.item_qualification_examine_audited, parent, false), viewType)
                : new QualificationExamineAdapter.Holder(inflater.inflate(R.layout.item_qualification_examine_unaudited, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(final QualificationExamineAdapter.Holder holder, int position) {
        int viewType = getItemViewType(position);
        final QualificationCertificationInfo info = items.get(position);
        if(viewType == 1){
            holder.unauditedTime.setText(info.getCreate_time());
            GlideUtils.with(context)
                    .load(info.getImg())
                    .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4.0F), 1.0F))
                    .placeholder(R.drawable.round_placeholder)
                    .into(holder.unauditedIcon);
            // The delete panel is closed on every bind, so a recycled row never shows a panel that
            // was opened for an earlier item.
            holder.unauditedDeleteLayout.setVisibility(View.GONE);
            // Statuses "0" and "2" each set their own icon, label text and text colour. Other
            // values change none of these three views.
            switch (info.getStatus()) {
                case "0":
                    holder.unauditedStatusIcon.setImageResource(R.drawable.icon_checking);
                    holder.unauditedStatusText.setText("审核中");
                    holder.unauditedStatusText.setTextColor(0xFF4D9DE3);
                    break;
                case "2":
                    holder.unauditedStatusIcon.setImageResource(R.drawable.icon_check_refused);
                    holder.unauditedStatusText.setText("审核未通过");
                    holder.unauditedStatusText.setTextColor(0xFFFF6969);
                    break;
            }

            // Tapping the open panel closes it again. Only the delete button inside the panel
            // reports the item.
            holder.unauditedDeleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.unauditedDeleteLayout.setVisibility(View.GONE);
                }
            });
            holder.unauditedDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onDelete(info);
                }
            });
            // The more icon only opens the delete panel. Deletion itself waits for a tap on the
            // delete button.
            holder.unauditedMoreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.unauditedDeleteLayout.setVisibility(View.VISIBLE);
                }
            });
            holder.unauditedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onClick5(info);
                }
            });

        }else {
            holder.auditedDeleteLayout.setVisibility(View.GONE);
            GlideUtils.with(context)
                    .load(info.getImg())
                    .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4.0F), 1.0F))
                    .placeholder(R.drawable.round_placeholder)
                    .into(holder.auditedIcon);
            // Concatenating with an empty string turns a null name or time into the text "null".
            holder.auditedTitle.setText(""+info.getName());
            holder.auditedTime.setText(""+info.getCreate_time());

            holder.auditedDeleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.auditedDeleteLayout.setVisibility(View.GONE);
                }
            });
            holder.auditedDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onDelete(info);
                }
            });
            holder.auditedMoreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.auditedDeleteLayout.setVisibility(View.VISIBLE);
                }
            });
            holder.auditedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onClick5(info);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
       // Defaults to 1, so any status other than "0", "2" or "1" also gets the unaudited layout.
       int type = 1;
        QualificationCertificationInfo item = items.get(position);
        switch (item.getStatus()){
            case "0":
            case "2":
                type = 1;
                break;
            case "1":
                type = 2;
                break;
        }
        return type;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * One class serves both layouts. The constructor fills only the fields for its view type, and
     * the fields of the other type stay null, so onBindViewHolder must read only the set that
     * matches the view type.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public ImageView auditedIcon;
        public TextView auditedTitle;
        public TextView auditedTime;
        public ImageView auditedMoreIcon;
        public Button auditedDeleteButton;
        public RelativeLayout auditedDeleteLayout;

        public ImageView unauditedIcon;
        public ImageView unauditedStatusIcon;
        public TextView unauditedStatusText;
        public TextView unauditedTime;
        public ImageView unauditedMoreIcon;
        public Button unauditedDeleteButton;
        public RelativeLayout unauditedDeleteLayout;

        public Holder(View itemView, int type) {
            super(itemView);

            if(type == 2){
                auditedIcon = (ImageView) itemView.findViewById(R.id.item_qualification_examine_audited_icon_iv);
                auditedTitle = (TextView) itemView.findViewById(R.id.item_qualification_examine_audited_title_tv);
                auditedTime = (TextView) itemView.findViewById(R.id.item_qualification_examine_audited_time_tv);
                auditedMoreIcon = (ImageView) itemView.findViewById(R.id.item_qualification_examine_audited_more_ivs);
                auditedDeleteButton = (Button) itemView.findViewById(R.id.item_qualification_examine_audited_delete_btn);
                auditedDeleteLayout = (RelativeLayout) itemView.findViewById(R.id.item_qualification_examine_audited_delete_rl);
            }else {
                unauditedIcon = (ImageView) itemView.findViewById(R.id.item_qualification_examine_unaudited_icon_iv);
                unauditedStatusIcon = (ImageView) itemView.findViewById(R.id.item_qualification_examine_unaudited_status_icon_iv);
                unauditedStatusText = (TextView) itemView.findViewById(R.id.item_qualification_examine_unaudited_status_text_tv);
                unauditedTime = (TextView) itemView.findViewById(R.id.item_qualification_examine_unaudited_time_tv);
                unauditedMoreIcon = (ImageView) itemView.findViewById(R.id.item_qualification_examine_unaudited_more_ivs);
                unauditedDeleteButton = (Button) itemView.findViewById(R.id.item_qualification_examine_unaudited_delete_btn);
                unauditedDeleteLayout = (RelativeLayout) itemView.findViewById(R.id.item_qualification_examine_unaudited_delete_rl);
            }
        }
    }

    /**
     * Row action callbacks. In both layouts, onDelete comes from the delete button and onClick5
     * comes from a tap on the image.
     */
    public interface OnActionListener {
        void onDelete(QualificationCertificationInfo item);

        void onClick5(QualificationCertificationInfo item);
    }
}
