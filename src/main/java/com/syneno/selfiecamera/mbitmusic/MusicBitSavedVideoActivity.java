/*
 * Plays the video at the "videopath" extra full-screen and restarts it on completion, so it loops.
 * seekrunnable moves the seek bar every 50 ms on the main-thread handler, but only while the video
 * plays. Pause, the play button, error and lifecycle calls stop or restart that polling. onCreate
 * also cancels notification 1001 and deletes the folder stored under the "path" preference. Each
 * share button waits for the FbGeneral interstitial callback, then sends the file through a
 * FileProvider URI. The screen-bright wake lock is held from onResume to onPause. Back opens
 * MyCreationActivity.
 */
package com.syneno.selfiecamera.mbitmusic;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;

public class MusicBitSavedVideoActivity extends Activity {
    File videoFile;
    /**
     * The four share buttons are set by ButterKnife.bind in onCreate through the generated
     * _ViewBinding class, not by findViewById.
     */
    @BindView(R.id.facebookshare)
    ImageView facebookshare;
    int height;
    @BindView(R.id.instashare)
    ImageView instashare;
    RelativeLayout mainrel;
    DisplayMetrics metrics;
    @BindView(R.id.othershare)
    ImageView othershare;
    ImageView play_pause;
    PowerManager powerManager;
    SeekBar seekVideo;
    String videoPath;
    VideoView videoView;
    @BindView(R.id.whatsappshare)
    ImageView whatsappshare;
    int width;
    PowerManager.WakeLock wl;
    /**
     * Media duration in milliseconds, used as the seek bar maximum. Seek bar progress and seekTo
     * therefore both count milliseconds.
     */
    int duration = 0;
    Handler handler = new Handler();
    /**
     * Set false by the error listener and true on prepare and on completion.
     */
    boolean isVgood = true;
    /**
     * True from onPause until the next onResume.
     */
    boolean isPause = false;
    /**
     * Reschedules itself only while the video is playing. Once playback pauses or ends, the chain
     * stops until the play button, prepare or completion posts it again.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            if (MusicBitSavedVideoActivity.this.videoView != null) {
                if (MusicBitSavedVideoActivity.this.videoView.isPlaying()) {
                    int seekPos = MusicBitSavedVideoActivity.this.videoView.getCurrentPosition();
                    MusicBitSavedVideoActivity.this.seekVideo.setProgress(seekPos);
                    // 50 ms gives roughly 20 progress updates per second.
                    MusicBitSavedVideoActivity.this.handler.postDelayed(MusicBitSavedVideoActivity.this.seekrunnable, 50);
                    return;
                }
                return;
            }
            return;
        }
    };

    @Override
    public void onPause() {
        this.isPause = true;
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
            this.play_pause.setImageResource(R.drawable.play);
            this.handler.removeCallbacks(this.seekrunnable);
        }
        // Balances the acquire in onResume, so the lock is held only while the activity is in
        // front.
        this.wl.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isPause = false;
        // The wake lock is held from each resume to the next pause.
        this.wl.acquire();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_music_bit_saved_video);
        ButterKnife.bind(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.videoView = findViewById(R.id.videoView);
        this.seekVideo = findViewById(R.id.seekVideo);
        this.mainrel = findViewById(R.id.videorel);
        this.play_pause = findViewById(R.id.play_pause);
        this.metrics = getResources().getDisplayMetrics();
        this.height = this.metrics.heightPixels;
        this.width = this.metrics.widthPixels;
        this.powerManager = (PowerManager) getSystemService("power");
        // While held, this lock keeps the screen on at full brightness.
        this.wl = this.powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "DoNjfdhotDimScreen");
        this.videoPath = null;
        // Required: a null extra makes new File(null) below throw NullPointerException.
        this.videoPath = getIntent().getStringExtra("videopath");
        cancelNotification();
        this.videoFile = new File(this.videoPath);
        initVideoView();
        // When the key is missing, the default string is used; the folder is deleted only if the
        // resulting path exists.
        String folderPath = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("path", "defaultStringIfNothingFound");
        if (folderPath != null) {
            // The last character is dropped first; for example "/x/y/" becomes "/x/y".
            File FRAMES_PATH = new File(removeLastChar(folderPath));
            if (FRAMES_PATH.exists()) {
                deleteRecursive(FRAMES_PATH);
            }
        }
        LinearLayout mrec = findViewById(R.id.fbBanner);
        FbGeneral.getInstance().loadFbbannerWithLoader(this, mrec);
        this.mainrel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch toggles the play button.
                if (MusicBitSavedVideoActivity.this.play_pause.getVisibility() == View.VISIBLE) {
                    MusicBitSavedVideoActivity.this.play_pause.setVisibility(View.GONE);
                } else {
                    MusicBitSavedVideoActivity.this.play_pause.setVisibility(View.VISIBLE);
                }
                // Returning true consumes the touch, so tapping the video only shows or hides the
                // button; it does not pause.
                return true;
            }
        });
        this.seekVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. Progress set by seekrunnable does not call seekTo,
                // which would otherwise seek on every tick.
                if (fromUser) {
                    MusicBitSavedVideoActivity.this.videoView.seekTo(progress);
                }
            }
        });
        this.play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicBitSavedVideoActivity.this.videoView == null) {
                    return;
                }
                if (MusicBitSavedVideoActivity.this.videoView.isPlaying()) {
                    MusicBitSavedVideoActivity.this.videoView.pause();
                    MusicBitSavedVideoActivity.this.play_pause.setImageResource(R.drawable.play);
                    MusicBitSavedVideoActivity.this.handler.removeCallbacks(MusicBitSavedVideoActivity.this.seekrunnable);
                    return;
                }
                MusicBitSavedVideoActivity.this.videoView.start();
                MusicBitSavedVideoActivity.this.play_pause.setImageResource(R.drawable.pause);
                // Restarts the polling chain that stopped when playback paused.
                MusicBitSavedVideoActivity.this.handler.postDelayed(MusicBitSavedVideoActivity.this.seekrunnable, 50);
            }
        });
        this.facebookshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share happens only inside callbackCall, after the interstitial step has
                // reported back.
                FbGeneral.getInstance().displayFBInterstitial(MusicBitSavedVideoActivity.this, new FbGeneral.FbCallback() {
                    @Override
                    public void callbackCall() {
                        try {
                            // The authority is packageName + ".provider" and must match a declared
                            // FileProvider; otherwise getUriForFile throws
                            // IllegalArgumentException, which the catch prints.
                            Uri photoURI = FileProvider.getUriForFile(MusicBitSavedVideoActivity.this, MusicBitSavedVideoActivity.this.getPackageName() + ".provider", new File(MusicBitSavedVideoActivity.this.videoPath));
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType("*/*");
                            intent.setPackage("com.facebook.katana");
                            intent.putExtra("android.intent.extra.TEXT", "Mbit Music ! Download Now : https://play.google.com/store/apps/details?id=" + MusicBitSavedVideoActivity.this.getPackageName());
                            intent.putExtra("android.intent.extra.STREAM", photoURI);
                            MusicBitSavedVideoActivity.this.startActivity(Intent.createChooser(intent, "Share Photo With"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        this.whatsappshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FbGeneral.getInstance().displayFBInterstitial(MusicBitSavedVideoActivity.this, new FbGeneral.FbCallback() {
                    @Override
                    public void callbackCall() {
                        try {
                            Uri photoURI = FileProvider.getUriForFile(MusicBitSavedVideoActivity.this, MusicBitSavedVideoActivity.this.getPackageName() + ".provider", new File(MusicBitSavedVideoActivity.this.videoPath));
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType("*/*");
                            intent.setPackage("com.whatsapp");
                            intent.putExtra("android.intent.extra.TEXT", "Mbit Music ! Download Now : https://play.google.com/store/apps/details?id=" + MusicBitSavedVideoActivity.this.getPackageName());
                            intent.putExtra("android.intent.extra.STREAM", photoURI);
                            MusicBitSavedVideoActivity.this.startActivity(Intent.createChooser(intent, "Share Photo With"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        this.instashare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FbGeneral.getInstance().displayFBInterstitial(MusicBitSavedVideoActivity.this, new FbGeneral.FbCallback() {
                    @Override
                    public void callbackCall() {
                        try {
                            Uri photoURI = FileProvider.getUriForFile(MusicBitSavedVideoActivity.this, MusicBitSavedVideoActivity.this.getPackageName() + ".provider", new File(MusicBitSavedVideoActivity.this.videoPath));
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType("*/*");
                            intent.setPackage("com.instagram.android");
                            intent.putExtra("android.intent.extra.TEXT", "Mbit Music ! Download Now : https://play.google.com/store/apps/details?id=" + MusicBitSavedVideoActivity.this.getPackageName());
                            intent.putExtra("android.intent.extra.STREAM", photoURI);
                            MusicBitSavedVideoActivity.this.startActivity(Intent.createChooser(intent, "Share Photo With"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        this.othershare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FbGeneral.getInstance().displayFBInterstitial(MusicBitSavedVideoActivity.this, new FbGeneral.FbCallback() {
                    @Override
                    public void callbackCall() {
                        try {
                            Uri photoURI = FileProvider.getUriForFile(MusicBitSavedVideoActivity.this, MusicBitSavedVideoActivity.this.getPackageName() + ".provider", new File(MusicBitSavedVideoActivity.this.videoPath));
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType("video/*");
                            intent.putExtra("android.intent.extra.TEXT", "Mbit Music ! Download Now : https://play.google.com/store/apps/details?id=" + MusicBitSavedVideoActivity.this.getPackageName());
                            intent.putExtra("android.intent.extra.STREAM", photoURI);
                            MusicBitSavedVideoActivity.this.startActivity(Intent.createChooser(intent, "Share Photo With"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void cancelNotification() {
        ((NotificationManager) getApplicationContext().getSystemService("notification")).cancel(1001);
    }

    public void initVideoView() {
        this.videoView.setVideoPath(this.videoPath);
        this.videoView.setLayoutParams(new RelativeLayout.LayoutParams(this.width, this.height));
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Seeking to the current position keeps the playback point when the player
                // prepares again.
                MusicBitSavedVideoActivity.this.videoView.seekTo(MusicBitSavedVideoActivity.this.videoView.getCurrentPosition());
                MusicBitSavedVideoActivity.this.play_pause.setImageResource(R.drawable.pause);
                MusicBitSavedVideoActivity.this.videoView.start();
                MusicBitSavedVideoActivity.this.seekVideo.setProgress(0);
                // getDuration is in milliseconds; it matches the positions seekrunnable writes to
                // the seek bar.
                MusicBitSavedVideoActivity.this.duration = mp.getDuration();
                MusicBitSavedVideoActivity.this.seekVideo.setMax(MusicBitSavedVideoActivity.this.duration);
                MusicBitSavedVideoActivity.this.isVgood = true;
                MusicBitSavedVideoActivity.this.handler.postDelayed(MusicBitSavedVideoActivity.this.seekrunnable, 50);
            }
        });
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                MusicBitSavedVideoActivity.this.isVgood = false;
                Toast.makeText(MusicBitSavedVideoActivity.this.getApplicationContext(), "Video Player Supporting issue.", Toast.LENGTH_LONG).show();
                try {
                    MusicBitSavedVideoActivity.this.handler.removeCallbacks(MusicBitSavedVideoActivity.this.seekrunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and restart playback.
                return true;
            }
        });
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Each completion starts playback again from the beginning and resets the seek
                // bar, which makes the video loop.
                MusicBitSavedVideoActivity.this.play_pause.setImageResource(R.drawable.pause);
                MusicBitSavedVideoActivity.this.videoView.start();
                MusicBitSavedVideoActivity.this.seekVideo.setProgress(0);
                MusicBitSavedVideoActivity.this.duration = mp.getDuration();
                MusicBitSavedVideoActivity.this.seekVideo.setMax(MusicBitSavedVideoActivity.this.duration);
                MusicBitSavedVideoActivity.this.isVgood = true;
                MusicBitSavedVideoActivity.this.handler.postDelayed(MusicBitSavedVideoActivity.this.seekrunnable, 50);
            }
        });
    }

    private static String removeLastChar(String s) {
        // An empty string gives an end index of -1 and throws StringIndexOutOfBoundsException.
        return s.substring(0, s.length() - 1);
    }

    @Override
    public void onBackPressed() {
        // MyCreationActivity is started first. finishAffinity then closes this activity and those
        // below it in the task with the same affinity; finish() is the fallback if that throws.
        startActivity(new Intent(getApplicationContext(), MyCreationActivity.class));
        try {
            finishAffinity();
        } catch (Exception e) {
            finish();
        }
    }

    public void deleteRecursive(File fileOrDirectory) {
        // Children are deleted before their directory, since File.delete does not remove a
        // non-empty directory.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }
}
