/*
 * Plays a template's video and shows a horizontal strip of image slots, then sends picked images
 * through a crop screen back into those slots. onCreate reads the intent extras and adds one empty
 * slot to the static photo_list for each entry of the "images" array in a system_log file in
 * folder_path. It then starts playback and stores part of background_video.mp4's duration in
 * Utils.time. Images from the gallery (request 123) or from SELECT_IMAGE are decoded into the
 * static galleryImag and sent to the crop screen under CROP_IMAGE, whose result replaces one slot.
 * Back removes the working directory stored in preferences.
 */
package com.syneno.selfiecamera.mbitmusic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syneno.selfiecamera.mbitmusic.utils.AdjustBitmap;
import com.syneno.selfiecamera.mbitmusic.utils.FileUtils;
import com.syneno.selfiecamera.mbitmusic.utils.TemplateConfig;
import com.syneno.selfiecamera.mbitmusic.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicBitVideoPlayActivity extends AppCompatActivity {

    /**
     * Public and static, so it outlives this instance; it holds the decoded, EXIF-rotated image
     * most recently handed to the crop screen.
     */
    public static Bitmap galleryImag;
    String videoUri = "";
    /**
     * Static and shared, so onCreate clears it; each entry is a slot that starts as "" and becomes
     * a cropped image path after CROP_IMAGE returns.
     */
    public static ArrayList<String> photo_list = new ArrayList<>();
    int screenwidth;
    int screenheight;

    /**
     * Drops the final character, so a stored "/a/b/" becomes "/a/b"; an empty string makes
     * substring throw.
     */
    private static String removeLastChar(String str) {
        return str.substring(0, str.length() - 1);
    }

    private static final int CROP_IMAGE = 456;
    private static final int SELECT_IMAGE = 678;


    public static String photo_path;

    public static String videothumbpath;

    VideoView videoview;


    File videoFolder;
    TemplateConfig config;
    public ArrayList<String> placeholders = new ArrayList<>();

    public static String folder_path;
    int position;
    JSONObject json_obj;
    RecyclerView rcv_images;
    DisplayMetrics metrics;
    LinearLayout layout_video;
    LinearLayout layout_recyclerview;
    ImageListAdapter adapter;
    RelativeLayout btn_back;
    LinearLayout btn_export;
    ImageView img_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_music_bit_video_play);
            // Clearing here stops slots from an earlier visit from adding to the new template's
            // count.
            photo_list.clear();
            videothumbpath = null;
            // Keeps the display awake for as long as this window is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            layout_video = findViewById(R.id.layout_video);
            metrics = getResources().getDisplayMetrics();
            screenheight = metrics.heightPixels;
            screenwidth = metrics.widthPixels;

            layout_recyclerview = findViewById(R.id.layout_recyclerview);
            btn_back = findViewById(R.id.btn_back);
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            LinearLayout fbBanner = findViewById(R.id.fbBanner);
            FbGeneral.getInstance().loadFbbannerWithLoader(MusicBitVideoPlayActivity.this,fbBanner);
            rcv_images = findViewById(R.id.rcv_image);
            img_back = findViewById(R.id.img_back);
            btn_export = findViewById(R.id.btn_export);
            videoview = findViewById(R.id.videoview);
            Bundle extras1 = getIntent().getExtras();
            position = extras1.getInt("position1");
            videothumbpath = getIntent().getExtras().getString("videothumbpath");
            config = new TemplateConfig("{pythoncomplex}", "{pythonmerge}", "{pythono}", "{pythonz}", "{pythonf}", "0", "0", "0", "0", "0", "0", "0", "0");

            videoUri = config.getVideoUri();
            Log.e("vvideo", "" + videoUri);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                position = extras.getInt("position1");
                folder_path = extras.getString("folder_path1");
                Log.e("folder_path", "" + folder_path);
                if (folder_path != null) {
                    videoFolder = new File(folder_path);
                }

                // Each file whose name contains "system_log" adds its own slots, so two matching
                // files would sum their counts, and the adapter set last replaces the earlier one.
                if (folder_path != null && videoFolder.exists()) {
                    File[] files = videoFolder.listFiles();
                    for (File file : files) {
                        if (file.getName().contains("system_log")) {
                            try {
                                json_obj = new JSONObject(FileUtils.readFile(file.getAbsolutePath()));
                                JSONArray jsonArr = json_obj.getJSONArray("images");
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    photo_list.add("");
                                }
                                // The adapter and its horizontal layout are attached only here,
                                // after the slots exist.
                                adapter = new ImageListAdapter(MusicBitVideoPlayActivity.this, photo_list);
                                rcv_images.setLayoutManager(new LinearLayoutManager(MusicBitVideoPlayActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                rcv_images.setAdapter(adapter);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Fills placeholders with config.getPlaceholderCount() empty entries.
                    // This runs only when folder_path names an existing folder.
                    for (int i = 0; i < config.getPlaceholderCount(); i++) {
                        placeholders.add("");
                    }
                }
            }
            if (videothumbpath != null) {
                videoview.setVideoPath(videothumbpath);
            }
            videoview.start();

            File file;

            Uri videoUri2;

            // Without the list screen's full_folder_path, the clip is read from the folder that
            // the intent names.
            if (CreateMusicBitVideoActivity.full_folder_path == null) {
                // Here folder_path must be non-null, since File with a null parent resolves the
                // name alone.
                file = new File(folder_path, "background_video.mp4");
            } else {
                // The name is joined by string concatenation, so full_folder_path must end with a
                // path separator.
                file = new File(CreateMusicBitVideoActivity.full_folder_path + "background_video.mp4");
            }
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

            // Check for certain android Build version codes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The authority must match a FileProvider declared for this package, and the file
                // must lie under a path that provider exposes, or getUriForFile throws
                // IllegalArgumentException.
                videoUri2 = FileProvider.getUriForFile
                        (
                                getApplicationContext(),
                                getApplicationContext().getPackageName() + ".provider", file
                        );

            } else {
                videoUri2 = Uri.fromFile(file);
            }

            Log.d("just_check", "" + videoUri2);
            metaRetriever.setDataSource(this.getApplicationContext(), videoUri2);

            // The duration arrives as milliseconds in a string; if it is missing, parseLong
            // throws, and the outer catch rethrows it.
            long mili = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            try {
                // release throws IOException since API 29.
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Field [1] is seconds for short clips and minutes for long ones: 95000 ms gives
            // "01:35" and so "35", but 3725000 ms gives "01:02:05" and so "02".
            String stoptime = convertMillieToHMmSs(mili).split(":")[1];
            Utils.time = stoptime;

            btn_export.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e("fol", "" + folder_path);
                    Intent intent = new Intent(MusicBitVideoPlayActivity.this, MusicBitVideoRenderingActivity.class);
                    // finish() follows, so back from the rendering screen does not return here.
                    intent.putExtra("intentfrom", "skip");
                    startActivity(intent);
                    finish();
                }
            });

            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        } catch (Throwable th) {
            // Rethrows unchanged, so any failure during setup still ends the activity as an
            // uncaught error.
            throw th;
        }
    }


    /**
     * Uses integer division: 3725000 ms gives 5 s, 2 min and 1 h, so "01:02:05"; hours wrap at 24,
     * and under an hour the result is "mm:ss".
     */
    public static String convertMillieToHMmSs(long millis) {
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / 60000) % 60;
        long hours = (millis / 3600000) % 24;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        String file_path;
        // 123: image picked from the gallery via goToGallery
        if (requestCode != 123) {
            if (requestCode != CROP_IMAGE) {
                // SELECT_IMAGE results carry a file path and the slot position, and both are
                // forwarded to the crop screen.
                if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK) {
                    videoview.start();
                    String image_path = intent.getStringExtra("image_path");
                    // This local shadows the field, and it names the slot the crop result must
                    // later replace.
                    int position = intent.getIntExtra("position", 0);

                    int rotation = getCameraPhotoOrientation(MusicBitVideoPlayActivity.this, image_path);
                    System.gc();
                    // The decoded image is kept in the static galleryImag before the crop screen
                    // starts, which implies the crop screen reads it from there.
                    galleryImag = AdjustBitmap.decodeFile(new File(image_path), screenwidth, screenheight);
                    galleryImag = rotate(galleryImag, rotation);
                    Intent intent1 = new Intent(MusicBitVideoPlayActivity.this, MusicBitPhotoCropActivity.class);
                    intent1.putExtra("image_path", image_path);
                    intent1.putExtra("position", position);
                    startActivityForResult(intent1, CROP_IMAGE);
                }
            } else if (resultCode == RESULT_OK) {
                videoview.start();
                String crop_image = intent.getStringExtra("crop_image");
                int position = intent.getIntExtra("position", 0);
                // Remove followed by add at the same index replaces one slot: ["", "", ""] with
                // position 1 becomes ["", crop, ""]. A position outside the list throws
                // IndexOutOfBoundsException.
                photo_list.remove(position);
                photo_list.add(position, crop_image);
                // Builds a new adapter rather than updating the old one, so the strip redraws from
                // the current photo_list.
                adapter = new ImageListAdapter(MusicBitVideoPlayActivity.this, photo_list);
                rcv_images.setLayoutManager(new LinearLayoutManager(MusicBitVideoPlayActivity.this, LinearLayoutManager.HORIZONTAL, false));
                rcv_images.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == RESULT_OK && intent.getData() != null) {
            Uri data = intent.getData();
            if (data != null) {
                // The content Uri is turned into a file path, because the EXIF reader and the
                // decoder below both need a File.
                file_path = Utils.getRealPath(MusicBitVideoPlayActivity.this, data);
                photo_path = file_path;
                int rotation = getCameraPhotoOrientation(MusicBitVideoPlayActivity.this, file_path);
                System.gc();
                galleryImag = AdjustBitmap.decodeFile(new File(photo_path), screenwidth, screenheight);
                galleryImag = rotate(galleryImag, rotation);
                Intent intent1 = new Intent(MusicBitVideoPlayActivity.this, MusicBitPhotoCropActivity.class);
                // No image_path or position extras are sent here; only the static photo_path and
                // galleryImag are set beforehand.
                startActivityForResult(intent1, CROP_IMAGE);
            }
        }
    }


    /**
     * Returns a new bitmap rotated by degrees about the origin. createBitmap moves the result so
     * no pixels are cut off, and 90 or 270 swaps width and height.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees for rotate. A missing tag reads as
     * ORIENTATION_NORMAL, and any other value, including the mirrored ones, gives 0, as does a
     * file that fails to open.
     */
    public int getCameraPhotoOrientation(Context context, String path) {
        int rotation = 0;
        try {

            ExifInterface exif = new ExifInterface(new File(path).getAbsolutePath());
            int attributeInt = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (attributeInt == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (attributeInt == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (attributeInt == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
            Log.i("RotateImage", "Exif orientation: " + attributeInt);
            Log.i("RotateImage", "Rotate value: " + rotation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // If "path" was never stored, the default text is used, and the exists() check below
        // decides whether anything is deleted.
        String path = prefs.getString("path", "defaultStringIfNothingFound");
        if (path != null) {
            File dir = new File(removeLastChar(path));
            if (dir.exists()) {
                deleteRecursive(dir);
            }
        }
        finish();
    }

    /**
     * The argument position is not used, and the result arrives in onActivityResult under request
     * code 123.
     */
    public void goToGallery(int position) {

        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        startActivityForResult(intent, 123);
    }

    /**
     * Deletes depth-first, children before the parent, because File.delete fails on a directory
     * that is not empty; a missing path does nothing.
     */
    public void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }

            fileOrDirectory.delete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, playback that is running is paused, so the video only plays again after
        // a later start().
        if (videoview != null) {
            if (videoview.isPlaying()) {
                videoview.pause();
            }
        }
    }

}
