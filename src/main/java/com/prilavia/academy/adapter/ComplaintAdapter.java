/*
 * Manages a RecyclerView of picked image paths, capped at nine, with a trailing add tile shown
 * while fewer than nine are present. addImage and removeImage change imagePaths, then send
 * targeted notifications that must match the count rule in getItemCount. bindItemHolder uses the
 * same rule to decide whether a position shows the add tile or an image with a delete button.
 * Tapping add is passed to the ActionListener, while tapping delete first removes the image here
 * and then tells the listener.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ComplaintAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> imagePaths;
    private ActionListener actionListener;

    public ComplaintAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imagePaths = new ArrayList<>();
    }

    public void addImage(String data) {
        // Taken before adding, this is the add tile's current index: with 3 images the count is 4,
        // so position is 3, where the new image appears while the tile moves to 4.
        int position = getItemCount() - 1;
        imagePaths.add(data);

        // Reaching nine drops the add tile, so the count stays 9 and the tile at index 8 turns
        // into the ninth image instead of a row being inserted.
        if (imagePaths.size() == 9) {
            notifyItemChanged(8);
        } else {
            this.notifyItemInserted(position);
            // Rebinds both the new image row and the shifted add tile, so each gets listeners for
            // its new position.
            this.notifyItemRangeChanged(position, 2);
        }
    }

    public void removeImage(int position, String data){
        // Read before removal, because after removing one of nine the size is 8 and the full case
        // can no longer be detected.
        boolean wasFull = imagePaths.size() == 9;
        // Removes by value, so with duplicate paths the first matching entry is taken out.
        imagePaths.remove(data);

        this.notifyItemRemoved(position);
        // Leaving 9 brings the add tile back, so the item count stays at 9.
        if (wasFull) {
            this.notifyItemInserted(8);
        }
        // Rebinds every row from position to the end, because delete listeners hold their
        // bind-time position; with 9 images and position 2 this rebinds 7 rows, 2 through 8.
        this.notifyItemRangeChanged(position,getItemCount() - position);
    }

    public int getImageCount(){
        return imagePaths.size();
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public Holder createItemHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.activity_complaint_item, parent, false));
    }

    public void bindItemHolder(Holder holder, int position) {

        // Below nine images the last position is the add tile; at nine every position is an image,
        // handled by the else branch.
        if (imagePaths.size() < 9) {
            if (position == getItemCount() - 1) {
                holder.deleteView.setVisibility(View.GONE);
                GlideUtils.with(context)
                        .load(R.drawable.icon_img_add)
                        .into(holder.uploadView);
                holder.uploadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null){
                            actionListener.onAddClick();
                        }
                    }
                });
            } else {
                holder.deleteView.setVisibility(View.VISIBLE);
                // Holders are recycled, so a row that was the add tile must lose its add click
                // listener when it shows an image.
                holder.uploadView.setOnClickListener(null);
                final String data = imagePaths.get(position);
                GlideUtils.with(context)
                        .load(data)
                        .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4f), 1f))
                        .placeholder(R.drawable.round_placeholder)
                        .into(holder.uploadView);
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time, which stays correct only
                        // because removeImage rebinds all later rows.
                        removeImage(position,data);
                        if (actionListener != null){
                            actionListener.onImageDeleted();
                        }
                    }
                });
            }
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.uploadView.setOnClickListener(null);
            final String data = imagePaths.get(position);
            GlideUtils.with(context)
                    .load(data)
                    .transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4f), 1f))
                    .placeholder(R.drawable.round_placeholder)
                    .into(holder.uploadView);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeImage(position,data);
                    if (actionListener != null){
                        actionListener.onImageDeleted();
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // one extra slot for the add button until 9 images are picked
        return (imagePaths.size() == 9 ? imagePaths.size() : imagePaths.size() + 1);
    }

    public class Holder extends RecyclerView.ViewHolder {

        private ImageView uploadView;
        private ImageView deleteView;

        public Holder(View itemView) {
            super(itemView);
            uploadView = (ImageView) itemView.findViewById(R.id.complaint_item_upload_iv);
            deleteView = (ImageView) itemView.findViewById(R.id.complaint_item_delete_iv);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns a Holder, whatever the view type.
        bindItemHolder((Holder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void setOnActionListener(ActionListener actionListener){
        this.actionListener = actionListener;
    }

    public interface ActionListener {
        void onAddClick();
        void onImageDeleted();
    }
}
