/*
 * Lists downloadable templates in a RecyclerView and sends a tap to the download screen. Each
 * row's size is derived from the screen dimensions in the view holder. Binding loads a thumbnail
 * from the parallel thumb list when the item's flag is set. A tap stores the template folder path,
 * ending in a slash, under the "path" preference, which the rendering screen later reads to delete
 * that folder. It then creates the folder and starts MusicBitVideoDownloadActivity with the
 * position.
 */
package com.syneno.selfiecamera.mbitmusic;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class MusicBit_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context activity;
    int ScreenHeight;
    int ScreenWidth;
    /**
     * Thumbnail entries indexed in parallel with topics; the constructor keeps the caller's list
     * rather than a copy.
     */
    ArrayList<Music_Model_online> thumb = new ArrayList<>();
    private LayoutInflater inflater = null;
    /**
     * Filled from the constructor's first list; its size is the item count.
     */
    ArrayList<Music_Model_online> topics = new ArrayList();
    ArrayList<Music_Model_online> thumbvideo = new ArrayList();

    public MusicBit_Adapter(Context context, ArrayList<Music_Model_online> alist, ArrayList<Music_Model_online> thumbvideo, ArrayList<Music_Model_online> thumb, ArrayList<Object> list) {
        this.activity = context;
        this.thumb = thumb;
        this.thumbvideo = thumbvideo;
        this.topics.addAll(alist);
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        this.ScreenHeight = metrics.heightPixels;
        this.ScreenWidth = metrics.widthPixels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.musicbit_adapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            // topics and thumb share the same position. A shorter thumb list throws, which is
            // caught and printed, leaving the row unbound.
            final int position2 = position;
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            View view = myViewHolder.itemView;

            String getname = "";
            String[] parts = this.topics.get(position).getStrpath().split("/");
            String getthumblink = "";
            int count = parts.length;
            getname = parts[count - 1];

            String getthumpath = thumb.get(position).getStrpath();

            String[] parts1 = this.topics.get(position).getStrpath().split("/");
            String getvideoname = parts1[parts1.length - 1];

            getthumblink = this.topics.get(position).getStrpath();

            // Only flagged items get a thumbnail loaded.
            if (this.topics.get(position).getflag()) {
                String getname1 = getvideoname;

                String base = String.valueOf(Environment.getExternalStorageDirectory());
                String full_folder = base + File.separator + activity.getResources().getString(R.string.app_name) + "/.downloadvideo1/" + getname1;


                File motion_name = new File(full_folder);

                Picasso.with(this.activity).load(getthumpath).into(myViewHolder.img_border);
            }
            myViewHolder.rl_imagethumb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    int val = position2;


                    // For example, tapping item 3 yields TARGET_BASE_PATH + "video_3/".
                    CreateMusicBitVideoActivity.full_folder_path = CreateMusicBitVideoActivity.TARGET_BASE_PATH + "video_" + val + "/";
                    // The path is stored with its trailing slash; after a successful render,
                    // MusicBitVideoRenderingActivity strips the slash and deletes this folder.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("path", CreateMusicBitVideoActivity.full_folder_path).apply();
                    String path1 = CreateMusicBitVideoActivity.TARGET_BASE_PATH + "video_" + val;

                    File path2 = new File(path1);
                    if (!path2.exists()) {
                        // mkdir creates only the last level, so TARGET_BASE_PATH must already
                        // exist.
                        path2.mkdir();
                    }

                    Intent intent = new Intent(activity, MusicBitVideoDownloadActivity.class);
                    // NEW_TASK lets the start succeed when the context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("position", val);
                    activity.startActivity(intent);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.topics.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img_border, play_view;

        ImageView img_borderthumb;
        RelativeLayout bottom;
        CardView rl_imagethumb;

        public MyViewHolder(View view) {
            super(view);

            this.rl_imagethumb = view.findViewById(R.id.rl_imagethumb);
            this.img_border = view.findViewById(R.id.ivVideoThumb);

            this.play_view = view.findViewById(R.id.play_view);

            this.img_borderthumb = view.findViewById(R.id.imageViewPlayThumb);

            this.bottom = view.findViewById(R.id.bottom);


            // Thumbnail and card share one size: screen width minus 40 by half the screen height
            // minus 150, e.g. 1040 x 810 on a 1080 x 1920 screen.
            RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(MusicBit_Adapter.this.ScreenWidth - 40, MusicBit_Adapter.this.ScreenHeight / 2 - 150);
            thumbParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            img_border.setLayoutParams(thumbParams);




            img_borderthumb.setLayoutParams(thumbParams);

            RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(MusicBit_Adapter.this.ScreenWidth - 40, MusicBit_Adapter.this.ScreenHeight / 2 - 150);
            cardParams.setMargins(10, 10, 10, 10);
            cardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);


            rl_imagethumb.setLayoutParams(cardParams);


            // The play icon scales 122 px from a 1080 x 1920 reference on each axis, e.g. 81 x 81
            // on a 720 x 1280 screen.
            RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(MusicBit_Adapter.this.activity.getResources().getDisplayMetrics().widthPixels * 122 / 1080, MusicBit_Adapter.this.activity.getResources().getDisplayMetrics().heightPixels * 122 / 1920);
            playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            play_view.setLayoutParams(playParams);


        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView reuses a
        // holder only for the same position; every type inflates the same layout.
        return position;
    }
}
