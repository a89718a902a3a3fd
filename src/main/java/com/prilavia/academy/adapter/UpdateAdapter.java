/*
 * Renders each string of the given list as one text row.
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

public class UpdateAdapter extends RecyclerView.Adapter {

    private List<String> items;
    private Context context;

    public UpdateAdapter(Context context, List<String> items) {
        this.context = context;
        // Held by reference, not copied, so later changes to the caller's list are what gets shown
        // once the adapter is notified.
        this.items = items;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UpdateViewHolder(LayoutInflater.from(this.context).
                inflate(R.layout.item_update_dialog, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((UpdateViewHolder) holder).textView.setText(items.get(position));
    }

    @Override
    public long getItemId(int position) {
        // IDs equal positions, so an item's ID changes whenever rows shift.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class UpdateViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public UpdateViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_update_item);
        }
    }
}
