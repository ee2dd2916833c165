/*
 * Binds a list of photo paths to slot views. Each bind decodes the path's file at about 200 px per
 * side for its ImageView, and each tap passes the slot's index to the hosting editor's
 * goToGallery. The list is the caller's own object, not a copy, so changes the caller makes appear
 * on the next bind.
 */
package com.syneno.selfiecamera.mbitmusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syneno.selfiecamera.mbitmusic.utils.AdjustBitmap;

import java.io.File;
import java.util.ArrayList;

/**
 * The editor's photo slots: each shows its photo, or a placeholder while its path is empty. A tap
 * asks the editor for a photo.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.MyViewHolder> {
    Context context;
    /**
     * Its size is the item count, and an empty string at an index marks a slot with no photo yet.
     */
    ArrayList<String> photo_list;

    public ImageListAdapter(Context context, ArrayList<String> photo_list) {
        this.context = context;
        this.photo_list = photo_list;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivPhoto;

        public MyViewHolder(View view) {
            super(view);
            ivPhoto = view.findViewById(R.id.iv_photo);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        String path = photo_list.get(position);
        if (path.isEmpty()) {
            holder.ivPhoto.setImageResource(R.drawable.add_photo);
        } else {
            // Decoded during the bind with a power-of-two sample size. For example, a 1600x1200
            // photo is read at 1/8 size, as 200x150.
            holder.ivPhoto.setImageBitmap(AdjustBitmap.decodeFile(new File(path), 200, 200));
        }
        // The click casts context, so the adapter must be built with a MusicBitVideoPlayActivity.
        // position is the photo_list index that goToGallery receives.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MusicBitVideoPlayActivity) context).goToGallery(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photo_list.size();
    }
}
