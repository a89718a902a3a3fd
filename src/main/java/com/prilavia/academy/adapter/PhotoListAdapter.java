/*
 * Shows local photos in a four-column grid of square cells and lets the user pick up to nine in
 * order. Tapping a cell's badge adds or removes a pick, renumbers the rest, redraws all cells and
 * reports whether any pick remains. Tapping the photo itself only reports its position. Photos
 * arrive through addPhotos or replacePhotos, and picks can be read or restored with getSelectedMap
 * and setSelectedMap.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.LocalPhotoInfo;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StringUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.Holder> {
    private Context context;
    private LayoutInflater inflater;
    private List<LocalPhotoInfo> photos;
    /**
     * Maps adapter position to pick number from 1 to 9; the badge handler keeps the numbers
     * consecutive by renumbering after each removal.
     */
    private Map<Integer, Integer> selectedMap;
    private PhotoSelectListener itemClickListener;

    private int itemSize;

    public interface PhotoSelectListener {
        public void onSelectionChanged(boolean selected);

        void onPhotoClick(int position);
    }

    public PhotoListAdapter(Context context) {
        this.context = context;

        inflater = LayoutInflater.from(context);

        photos = new ArrayList<>();

        selectedMap = new HashMap<>();

        // Fits four cells and five 4dp gaps across the screen width. For a 1080 px width, with
        // dpToPx giving 12 px for 4dp, each cell is (1080 - 60) / 4 = 255 px.
        itemSize = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 4) * 5) / 4;
    }

    public void addPhotos(List<LocalPhotoInfo> photos) {
        this.photos.addAll(photos);

        notifyDataSetChanged();
    }

    public void replacePhotos(List<LocalPhotoInfo> photos) {
        this.photos.clear();
        this.photos.addAll(photos);

        notifyDataSetChanged();
    }

    public ArrayList<LocalPhotoInfo> getPhotos() {
        // The cast holds because the constructor creates an ArrayList and the field is never
        // reassigned; the caller gets the live list.
        return (ArrayList<LocalPhotoInfo>) photos;
    }

    public int getPhotoCount() {
        return photos.size();
    }

    public void setOnItemClickListener(PhotoSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.activity_photo_list_item, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final LocalPhotoInfo photoInfo = photos.get(position);

        holder.photoImage.getLayoutParams().width = itemSize;
        holder.photoImage.getLayoutParams().height = itemSize;

        holder.maskView.getLayoutParams().width = itemSize;
        holder.maskView.getLayoutParams().height = itemSize;

        String thumbnailPath = photoInfo.getPhotoThumbnailPath();
        // Prefers the thumbnail and falls back to the full photo when StringUtil2 reports the
        // thumbnail path empty.
        String path = StringUtil2.isEmpty(thumbnailPath)?photoInfo.getPhotoPath():thumbnailPath;
        GlideUtils.with(context).load(path).into(holder.photoImage);

        holder.selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectCount = selectedMap.size();

                // Deselecting renumbers later picks: with {3→1, 7→2, 12→3}, tapping 7 removes pick
                // 2 and moves 12 to 2, giving {3→1, 12→2}. The loop only replaces values of
                // existing keys, which is not a structural change for a HashMap, so iterating
                // while doing it does not throw.
                if (selectedMap.containsKey(position)) {
                    int currentIndex = selectedMap.get(position);

                    selectedMap.remove(position);

                    for (Map.Entry<Integer, Integer> entry : selectedMap.entrySet()) {
                        int key = entry.getKey();
                        int value = entry.getValue();

                        if (value > currentIndex) {
                            selectedMap.put(key, value - 1);
                        }
                    }

                    notifyDataSetChanged();
                } else {
                    // A new pick gets number count + 1. At nine picks the tap changes nothing, but
                    // the listener below is still told the current selection state.
                    if (selectCount < 9) {
                        selectedMap.put(position, selectCount + 1);

                        notifyDataSetChanged();
                    }
                }

                if (itemClickListener != null) {
                    itemClickListener.onSelectionChanged(hasSelection());
                }
            }
        });

        if (selectedMap.containsKey(position)) {
            holder.selectText.setBackgroundResource(R.drawable.photo_list_item_select_s);
            holder.selectText.setText("" + String.valueOf(selectedMap.get(position)));
        } else {
            holder.selectText.setBackgroundResource(R.drawable.photo_list_item_select_n);
            holder.selectText.setText("");
        }

        // Once nine photos are picked, unpicked cells show the mask and picked ones stay clear;
        // below nine, no cell is masked.
        if (selectedMap.size() < 9) {
            holder.maskView.setVisibility(View.GONE);
        } else {
            if (selectedMap.containsKey(position)) {
                holder.maskView.setVisibility(View.GONE);
            } else {
                holder.maskView.setVisibility(View.VISIBLE);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onPhotoClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public boolean hasSelection() {
        return selectedMap.size() > 0;
    }

    public Map<Integer, Integer> getSelectedMap() {
        return selectedMap;
    }

    /**
     * Keeps the given map by reference, so later badge taps edit the caller's map; every cell is
     * redrawn.
     */
    public void setSelectedMap(Map<Integer, Integer> selectedMap) {
        this.selectedMap = selectedMap;

        notifyDataSetChanged();
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView photoImage;
        public TextView selectText;
        public View maskView;

        public Holder(View itemView) {
            super(itemView);

            photoImage = (ImageView)itemView.findViewById(R.id.photo_list_item_photo_iv);
            selectText = (TextView)itemView.findViewById(R.id.photo_list_item_select_tv);
            maskView = itemView.findViewById(R.id.photo_list_item_mask_view);
        }
    }
}
