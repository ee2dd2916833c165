/*
 * Exit confirmation screen. After ButterKnife fills the four annotated views, onCreate loads a
 * native ad into its container and wires the controls: No closes only this screen, Yes finishes
 * every activity below it in the task that shares its affinity, and the rate animation opens this
 * app's store listing. A horizontal RecyclerView shows three fixed promoted apps, which
 * prepareMovieData adds to the list it shares with MoviesAdapter; tapping one opens its store URL.
 */
package com.syneno.selfiecamera.mbitmusic;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.NativeAdLayout;

import java.util.ArrayList;

public class ExitActivity extends AppCompatActivity {

    /**
     * The adapter holds this same list object, so entries added in prepareMovieData appear once
     * notifyDataSetChanged is called.
     */
    ArrayList<AppModel> appList = new ArrayList<>();
    MoviesAdapter mAdapter;

    @BindView(R.id.tvYes)
    TextView tvYes;
    @BindView(R.id.tvNo)
    TextView tvNo;
    @BindView(R.id.llRate)
    LottieAnimationView llRate;
    @BindView(R.id.rvAppList)
    RecyclerView rvAppList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        // Must follow setContentView, since the binding looks the annotated views up in the
        // inflated layout; the listeners below need those fields set.
        ButterKnife.bind(this);

        NativeAdLayout fbNativeLarge = findViewById(R.id.fbNativeLarge);
        FbGeneral.getInstance().loadFbAdNativeWithLoader(this,fbNativeLarge);

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitActivity.this.finishAffinity();
            }
        });

        llRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName();
                try {
                    // A market: URI needs an installed store app; if none can handle it, the
                    // ActivityNotFoundException falls back to the same listing over http.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        // The adapter is attached while appList is still empty; prepareMovieData fills it
        // afterwards.
        mAdapter = new MoviesAdapter(appList);
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(ExitActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rvAppList.setLayoutManager(horizontalLayoutManagaer);
        rvAppList.setItemAnimator(new DefaultItemAnimator());
        rvAppList.setAdapter(mAdapter);
        prepareMovieData();

    }

    private void prepareMovieData() {
        // Each entry pairs a drawable, a display name and a store URL built from a package id.
        AppModel m = new AppModel(R.drawable.adslogo1, "Cat Face 360",
                "https://play.google.com/store/apps/details?id="+ "com.syneno.selfiecamera.filterfortiktik");
        appList.add(m);


        m = new AppModel(R.drawable.adslogo2, "Camera for iPhone 11",
                "https://play.google.com/store/apps/details?id="+ "com.hdcamera.selfiecamera." + "cameraforiphone11pro");
        appList.add(m);

        m = new AppModel(R.drawable.adslogo3, "Whats Clone App",
                "https://play.google.com/store/apps/details?id="+ "com.wpwebclone.statussaver.mochat.directchat.wacloneapp");
        appList.add(m);

        // One refresh after all three adds is enough, because the adapter reads the shared list
        // directly.
        mAdapter.notifyDataSetChanged();
    }

    public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MyViewHolder> {

        ArrayList<AppModel> appList = new ArrayList<>();

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView ivImage;
            public TextView tvAppName;

            public MyViewHolder(View view) {
                super(view);
                ivImage = view.findViewById(R.id.ivImage);
                tvAppName = view.findViewById(R.id.tvAppName);
            }
        }


        public MoviesAdapter(ArrayList<AppModel> appList) {
            // Replaces the field's initial empty list with the caller's list, so both hold one
            // instance.
            this.appList = appList;
        }

        @Override
        public MoviesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_list_row, parent, false);

            return new MoviesAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The listener is set anew on every bind, so a recycled holder opens the link for the
            // row it now shows.
            final AppModel movie = appList.get(position);
            holder.tvAppName.setText(movie.getName());

            holder.ivImage.setImageResource(movie.getImage());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(movie.getPath())));
                    }  catch(ActivityNotFoundException e)
                    {
                        // Shown when no installed app can open the store URL.
                        Toast.makeText(ExitActivity.this,"You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }

                }
            });
        }

        @Override
        public int getItemCount()
        {

            return appList.size();
        }
    }
}
