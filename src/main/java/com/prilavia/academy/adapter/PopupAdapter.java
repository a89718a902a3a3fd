/*
 * Lists plain strings as pop_top_item rows and reports taps by row position through
 * OnItemClickListener.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.academy.R;

import java.util.List;

public class PopupAdapter extends RecyclerView.Adapter {
    private Context context;

    private List<String> items;

    private OnItemClickListener itemClickListener;

    /**
     * items is held by reference and must be non-null, since getItemCount reads its size.
     */
    public PopupAdapter(Context context, List<String> items){
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(LayoutInflater.from(context).inflate(R.layout.pop_top_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((TitleHolder)holder).titleText.setText(items.get(position));

        // A click listener is attached only if one is set when the row is bound.
        // setOnItemClickListener does not refresh the list, so a listener set later reaches only
        // rows bound after that.
        if (itemClickListener != null) {
            ((TitleHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onClick(position);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so an id follows its position rather than the string
        // shown there.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        public void onClick(int  position);
    }

    class TitleHolder extends RecyclerView.ViewHolder {

        public TextView titleText;

        public TitleHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.tv_pop_title);
        }
    }
}
