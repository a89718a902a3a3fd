/*
 * Shows picked image paths as tiles with delete buttons, plus a trailing add tile while fewer than
 * maxCount images are held. The add tile reports onAddClick. A delete tap removes the image
 * through removeItemAt and then reports onDeleteClick. Click handlers capture the position at bind
 * time, so every add or remove also rebinds the shifted positions to keep those captured positions
 * current.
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

public class UploadQualificationCertificationAdapter extends RecyclerView.Adapter {
    private Context context;
    private int maxCount;
    private List<String> items;
    private LayoutInflater inflater;
    private ImageActionListener listener;

    public UploadQualificationCertificationAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        // A full refresh is used because the new limit may add or drop the add tile.
        notifyDataSetChanged();
    }

    public void removeItemAt(int pos, String object) {
        // Removes the first string equal to the path, so with duplicate paths only the first copy
        // goes.
        items.remove(object);
        notifyItemRemoved(pos);
        // A size of maxCount - 1 means the list was full before this call, so the add tile returns
        // at the end. For example, maxCount 3 and [a,b,c] minus b leaves 2 images, and the add
        // tile is inserted at 2.
        if (items.size() == maxCount - 1) {
            notifyItemInserted(getItemCount() - 1);
        }
        // Rebinds from pos to the end so that every shifted tile captures its new position.
        notifyItemRangeChanged(pos, getItemCount() - pos);
    }

    public void removeItemWithLimit(String object, int limit) {
        // The new limit is set before the removal, so getItemCount in the rebind below already
        // uses it.
        maxCount = limit;
        int pos = items.indexOf(object);
        items.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, getItemCount() - pos);
    }

    public void addItem(String object) {
        // The add tile's index before the add, which is where the new image lands.
        int pos = getItemCount() - 1;
        items.add(object);
        // If this add fills the list, the add tile's cell becomes the image and the count stays
        // the same, so only that cell changes: with maxCount 3 and 2 images, the count stays 3 and
        // cell 2 is changed. Otherwise the image is inserted at the old add-tile index, and it and
        // the add tile after it are rebound: with 1 image, the insert is at 1 and cells 1 and 2
        // are rebound.
        if (items.size() == maxCount) {
            notifyItemChanged(maxCount - 1);
        } else {
            notifyItemInserted(pos);
            notifyItemRangeChanged(pos, 2);
        }
    }

    public int getSize() {
        return items.size();
    }

    public List<String> getItems() {
        // The live list, not a copy.
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindItem((Holder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // With maxCount 3, 2 images give 3 cells, the last being the add tile; 3 images give 3
        // cells and no add tile.
        if (items.size() < maxCount) {
            count = items.size() + 1;
        } else {
            count = items.size();
        }
        return count;
    }

    public Holder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.activity_complaint_item, parent, false);
        return new Holder(view);
    }

    public void bindItem(Holder holder, final int position) {
        if (items.size() < maxCount) {
            // The last cell is the add tile only while the list is below the limit.
            if (position == getItemCount() - 1) {
                holder.deleteView.setVisibility(View.GONE);
                GlideUtils.with(context).load(R.drawable.icon_img_add).into(holder.uploadView);
                holder.uploadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAddClick();
                        }
                    }
                });
            } else {
                holder.deleteView.setVisibility(View.VISIBLE);
                // Clears any handler left from when this holder showed the add tile, so a recycled
                // image tile never reports onAddClick.
                holder.uploadView.setOnClickListener(null);

                final String imagePath = items.get(position);
                GlideUtils.with(context).load(imagePath).transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4.0F),1.0f)).placeholder(R.drawable.round_placeholder).into(holder.uploadView);
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the value captured at bind; the range rebind inside
                        // removeItemAt keeps it current for the tiles that remain.
                        removeItemAt(position, imagePath);
                        if (listener != null) {
                            listener.onDeleteClick();
                        }
                    }
                });
            }
        } else {
            // At the limit every cell is an image, bound the same way as in the branch above.
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.uploadView.setOnClickListener(null);

            final String imagePath = items.get(position);
            GlideUtils.with(context).load(imagePath).transform(new RoundedCornersTransform(AppUtils.dpToPx(context, 4.0F),1.0f)).placeholder(R.drawable.round_placeholder).into(holder.uploadView);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItemAt(position, imagePath);
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                }
            });
        }
    }

    public void setImageActionListener(ImageActionListener listener) {
        this.listener = listener;
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView uploadView;
        private ImageView deleteView;

        public Holder(View itemView) {
            super(itemView);

            uploadView = itemView.findViewById(R.id.complaint_item_upload_iv);
            deleteView = itemView.findViewById(R.id.complaint_item_delete_iv);
        }
    }

    public interface ImageActionListener {
        void onAddClick();

        void onDeleteClick();
    }
}
