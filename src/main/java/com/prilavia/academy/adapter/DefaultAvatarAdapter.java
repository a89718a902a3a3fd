/*
 * Shows default avatar images loaded by Glide from each DefaultHeadPicInfo URL and reports taps by
 * position. onCreateViewHolder and onBindViewHolder delegate to createHolder and bindHolder, and a
 * tap calls the OnAvatarClickListener set through setOnDefaultAvatarClickListener, if one is set.
 */
package com.prilavia.academy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.DefaultHeadPicInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class DefaultAvatarAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<DefaultHeadPicInfo> avatars;
    private OnAvatarClickListener listener;

    public DefaultAvatarAdapter(Context context, ArrayList<DefaultHeadPicInfo> avatars){
        this.context = context;
        this.avatars = avatars;
    }

    public AvatarHolder createHolder(ViewGroup parent, int viewType){
        // Inflates with the parent's context and attachToRoot false, leaving RecyclerView to
        // attach the row.
        return new AvatarHolder (LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_avatar,parent,false));
    }

    /**
     * The click listener captures the bind-time position, which the listener receives as an index
     * into avatars; with no listener set, taps do nothing.
     */
    public void bindHolder(AvatarHolder holder, final int position){
        Glide.with(context).load(avatars.get(position).getUrl()).into(holder.avatarView);
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onAvatarClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The avatars list is used as given and must not be null.
        return avatars.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only builds AvatarHolder instances.
        bindHolder((AvatarHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    class AvatarHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        public AvatarHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_default_avatar);
        }
    }

    public void setOnDefaultAvatarClickListener(OnAvatarClickListener listener){
        this.listener = listener;
    }

    public interface OnAvatarClickListener{
        void onAvatarClick(int position);
    }
}
