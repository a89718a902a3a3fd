/*
 * Binds each ClientListInfo to a recycled item_my_order row: names, bought items, remaining time
 * and a rounded image, then a status label, action button and delete icon picked from the service
 * status string. onBindViewHolder calls holder.reset first, so a row never keeps views left on by
 * an earlier row, and then turns on only what the status needs. Every click goes to the one
 * ClientActionListener given through setOnItemClickListener. The listener is read at click time,
 * so it may be set after binding. The constructor keeps the caller's list itself, so callers that
 * change it must notify the adapter.
 */
package com.prilavia.academy.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.ClientListInfo;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AppUtils;

import java.util.List;

/**
 * The counsellor's side of MyServiceAdapter: one row per service a client bought (the same
 * item_my_order row). The service status decides the label, the chat button and the delete
 * button; a tap on the row opens the service.
 */
public class MyClientAdapter extends RecyclerView.Adapter<MyClientAdapter.ClientHolder> {
    public static final String TAG = MyClientAdapter.class.getSimpleName();

    private Activity activity;
    private List<ClientListInfo> clients;

    /**
     * Null until setOnItemClickListener runs; each click handler checks it, so clicks made before
     * then are dropped.
     */
    private ClientActionListener actionListener;

    /**
     * position is the row's adapter position.
     */
    public interface ClientActionListener {
        void onItemClick(ClientListInfo client, int position);

        void onGoClick(ClientListInfo client, int position);

        void onDeleteClick(ClientListInfo client, int position);
    }

    /**
     * The activity is the Glide context and the source of display density for the dp-to-px
     * conversion.
     */
    public MyClientAdapter(Activity activity, List<ClientListInfo> clients) {
        this.activity = activity;
        this.clients = clients;
    }

    @Override
    public ClientHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        return new ClientHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_order, parent, false));
    }

    @Override
    public void onBindViewHolder(final ClientHolder holder, int position) {
        final ClientListInfo client = clients.get(position);
        // Must run before the status branches, which only turn views on. Without it, a row first
        // bound with status 15 and rebound with status 4 would still show its delete icon.
        holder.reset();

        holder.nameText.setText(client.getBuyName());
        holder.titleText.setText(client.getGoodsName());
        holder.durationText.setText(joinServiceTimes(client));
        holder.overplusTimeText.setText("剩余服务时间：");
        // The remaining-time lines go into payableText, one per line. For example, ["a", "b"]
        // becomes "a\nb", and a null list gives an empty text.
        holder.payableText.setText(join(client.getOverplusTime(), "\n"));
        // A 4 dp corner radius is converted to pixels for the transform; the placeholder shows
        // while loading and again on error.
        GlideUtils.with(activity).load(client.getGoodsPic()).transform(new RoundedCornersTransform(AppUtils.dpToPx(activity, 4), 1)).placeholder(R.drawable.round_placeholder).error(R.drawable.round_placeholder).into(holder.photoImage);

        // Server status: 4 unfinished, 9 waiting for the client's review, 15 completed, 10 overdue.
        // Finished services (15, 10) can be deleted; every status but overdue offers the chat.
        String status = client.getServiceStatus();
        // The literal is on the left, so a null status is fine. A status outside 4, 9, 15 and 10
        // matches no branch and leaves the row as reset left it: no label, no action button, no
        // delete icon.
        if ("4".equals(status)) {
            holder.showStatus("未完成");
            holder.showGoButton("继续服务");
        } else if ("9".equals(status)) {
            holder.showStatus("待评价");
            holder.showGoButton("联系TA");
        } else if ("15".equals(status)) {
            holder.showStatus("已完成");
            holder.showGoButton("联系TA");
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else if ("10".equals(status)) {
            holder.showStatus("已逾期");
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        // Handlers are replaced on every bind. The client comes from this bind, while the position
        // is read when the click happens, so it can be RecyclerView.NO_POSITION (-1) if the row is
        // being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemClick(client, holder.getAdapterPosition());
                }
            }
        });
        // The button is visible only for statuses 4, 9 and 15, so only those rows can send
        // onGoClick.
        holder.goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onGoClick(client, holder.getAdapterPosition());
                }
            }
        });
        // The icon is visible only for statuses 15 and 10.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDeleteClick(client, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * "type : time" per bought item, e.g. "文字 : 30分钟　语音 : 10分钟".
     */
    private String joinServiceTimes(ClientListInfo client) {
        StringBuilder builder = new StringBuilder();
        List<String> types = client.getGoodsType();
        List<String> times = client.getGoodsTime();
        if (types != null && times != null) {
            int length = Math.min(types.size(), times.size());
            for (int i = 0; i < length; i++) {
                if (i != 0) {
                    builder.append("　");
                }
                builder.append(types.get(i)).append(" : ").append(times.get(i));
            }
        }
        return builder.toString();
    }

    /**
     * A null or empty list gives an empty string; the separator goes only between items, never at
     * the ends.
     */
    private String join(List<String> items, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; items != null && i < items.size(); i++) {
            if (i != 0) {
                builder.append(separator);
            }
            builder.append(items.get(i));
        }
        return builder.toString();
    }

    @Override
    public int getItemCount() {
        // Reads the list on each call, so clients must not be null.
        return clients.size();
    }

    public void setOnItemClickListener(ClientActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Looks up every view once per inflated row. This adapter only ever hides paymentText,
     * downIcon and cancelButton.
     */
    public class ClientHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView statusText;
        TextView titleText;
        TextView durationText;
        TextView payableText;
        TextView goButton;
        ImageView photoImage;
        TextView paymentText;
        ImageView deleteButton;
        ImageView downIcon;
        TextView cancelButton;
        TextView overplusTimeText;

        /**
         * The casts assume item_my_order declares these ids with these view types; a missing id
         * would leave a field null and fail at bind time.
         */
        public ClientHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_order_name);
            statusText = (TextView) itemView.findViewById(R.id.tv_my_order_status);
            titleText = (TextView) itemView.findViewById(R.id.tv_order_title);
            durationText = (TextView) itemView.findViewById(R.id.tv_order_duration);
            payableText = (TextView) itemView.findViewById(R.id.tv_order_payable);
            goButton = (TextView) itemView.findViewById(R.id.tv_to_pay);
            photoImage = (ImageView) itemView.findViewById(R.id.iv_order_photo);
            paymentText = (TextView) itemView.findViewById(R.id.tv_order_payment);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_order_delete);
            downIcon = (ImageView) itemView.findViewById(R.id.iv_order_down);
            cancelButton = (TextView) itemView.findViewById(R.id.tv_order_cancel);
            overplusTimeText = (TextView) itemView.findViewById(R.id.tv_order_OverplusTime);
        }

        /**
         * A recycled row starts blank, with only the common views shown.
         */
        void reset() {
            statusText.setText("");
            statusText.setVisibility(View.GONE);
            goButton.setText("");
            goButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            paymentText.setVisibility(View.GONE);
            downIcon.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            overplusTimeText.setVisibility(View.VISIBLE);
        }

        /**
         * Showing the view and setting its text together is the only way this adapter brings the
         * label back after reset.
         */
        void showStatus(String status) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(status);
        }

        /**
         * The button's visibility and its text are set together, as with showStatus, so a visible
         * button never has stale text.
         */
        void showGoButton(String text) {
            goButton.setVisibility(View.VISIBLE);
            goButton.setText(text);
        }
    }
}
