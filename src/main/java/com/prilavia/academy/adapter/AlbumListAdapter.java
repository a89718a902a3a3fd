/*
 * RecyclerView adapter for local photo albums. Each row shows the album name in bold with its
 * photo count, and uses the first photo as the cover. addAlbums appends albums and refreshes the
 * list, and a tap reports the row position to an optional listener.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.bean.LocalAlbumInfo;
import com.prilavia.academy.bean.LocalPhotoInfo;
import com.prilavia.academy.util.StringUtil2;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.Holder> {


    private Context context;
    private LayoutInflater inflater;
    private List<LocalAlbumInfo> albums;
    private OnItemClickListener itemClickListener;


    public AlbumListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Starts empty, so getItemCount is 0 until addAlbums is called.
        albums=new ArrayList<>();
    }

    /**
     * Appends rather than replaces, so passing the same albums twice shows them twice.
     */
    public void addAlbums(List<LocalAlbumInfo> albums) {
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.activity_album_list_item, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        LocalAlbumInfo albumInfo = albums.get(position);
        // A null photo list counts as zero photos.
        int photoCount = 0;
        if (null != albumInfo.getLocalPhotoInfos()) {
            photoCount = albumInfo.getLocalPhotoInfos().size();
        }
        // Example: an album "Camera" with 3 photos becomes a bold "Camera" followed by a
        // full-width "（3）", rendered through Html.fromHtml.
        String name = "<b>" + albumInfo.getLocalAlbumName() + "</b>" + "（" + photoCount + "）";
        holder.nameText.setText(Html.fromHtml(name));


        if (photoCount > 0) {
            // Prefers the first photo's thumbnail path and falls back to its full path when the
            // thumbnail path is empty.
            String firstPhotoPath = albumInfo.getLocalPhotoInfos().get(0).getPhotoThumbnailPath();
            if (StringUtil2.isEmpty(firstPhotoPath)) {
                firstPhotoPath = albumInfo.getLocalPhotoInfos().get(0).getPhotoPath();
            }
            //显示第一个照片为专辑头像
            GlideUtils.with(context).load(firstPhotoPath).into(holder.coverImage);
        } else {
            // Albums with no photos still get a load call, which replaces any earlier image
            // request on a recycled row.
            GlideUtils.with(context).load("").into(holder.coverImage);
        }

        // Only the last row hides nameView; with 5 albums, position 4 hides it and positions 0–3
        // show it.
        if (position == albums.size() - 1) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    // Reports the position captured when the row was bound.
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        public ImageView coverImage;
        public TextView nameText;
        public View nameView;

        public Holder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.album_list_item_cover_iv);
            nameText = (TextView) itemView.findViewById(R.id.album_list_item_name_tv);
            nameView = itemView.findViewById(R.id.album_list_item_name_view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
