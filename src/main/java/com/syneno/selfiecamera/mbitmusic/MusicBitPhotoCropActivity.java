/*
 * Nothing happens to the image until a 500 ms delayed resize runnable has fitted the bitmap to the
 * crop view's measured size. The bitmap is not passed in the intent; it is read from the static
 * MusicBitVideoPlayActivity.galleryImag, and only the slot index comes in as the "position" extra.
 * crop_bmp is the one working copy: resize replaces it with the fitted copy, and each rotate tap
 * replaces it again. The crop button passes the view's cropped region to storeToStorage. The
 * activity closes only once the PNG has been written.
 */
package com.syneno.selfiecamera.mbitmusic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.syneno.selfiecamera.mbitmusic.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user crop (9:16) or rotate a bitmap handed over through
 * MusicBitVideoPlayActivity.galleryImag, saves it as IMG_<position>.png and returns that path with
 * RESULT_OK; back returns RESULT_CANCELED.
 */
public class MusicBitPhotoCropActivity extends AppCompatActivity {
    DisplayMetrics metrics;
    int screenheight;
    int screenwidth;
    LinearLayout btn_crop;
    ImageView btn_rotate;
    ImageCropView crop_image_view;
    Handler handler;
    ImageView img_back;
    /**
     * Current working bitmap. The resize runnable replaces it with the fitted copy, and each
     * rotate tap replaces it with a rotated one. If it is null the dialog and resize are skipped,
     * and rotate would fail on it.
     */
    Bitmap crop_bmp = null;
    /**
     * Stays 0 when the intent has no extras; it names the output file and is sent back unchanged
     * in the result.
     */
    int img_pos = 0;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_bit_photo_crop);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.metrics = getResources().getDisplayMetrics();
        this.screenheight = this.metrics.heightPixels;
        this.screenwidth = this.metrics.widthPixels;
        this.btn_crop = findViewById(R.id.btn_crop);
        this.btn_rotate = findViewById(R.id.btn_rotate);
        this.crop_image_view = findViewById(R.id.image_cropview);
        this.img_back = findViewById(R.id.img_back);
        // The crop frame is fixed at width 9 to height 16, whatever the image shape.
        this.crop_image_view.setAspectRatio(9, 16);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Please Wait");
        this.progressDialog.setCancelable(false);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            this.img_pos = extra.getInt("position");
        }
        this.crop_bmp = MusicBitVideoPlayActivity.galleryImag;
        if (this.crop_bmp != null) {
            // Shown only while there is an image to fit; the resize runnable, back or destroy
            // dismiss it.
            this.progressDialog.show();
            this.handler = new Handler();
            // resize reads the view's width and height, which are 0 until layout, so fitting is
            // deferred instead of done here in onCreate.
            this.handler.postDelayed(new resize(), 500);
        }
        this.img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicBitPhotoCropActivity.this.progressDialog != null) {
                    MusicBitPhotoCropActivity.this.progressDialog.dismiss();
                }
                MusicBitPhotoCropActivity.this.setResult(RESULT_CANCELED);
                MusicBitPhotoCropActivity.this.finish();
            }
        });
        this.btn_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // A negative angle turns the image counterclockwise; each tap adds a quarter turn,
                // so a 1080x1920 bitmap becomes 1920x1080.
                matrix.postRotate(-90.0f);
                // Scaled to its own width and height, so this copy has the same size as crop_bmp.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(MusicBitPhotoCropActivity.this.crop_bmp, MusicBitPhotoCropActivity.this.crop_bmp.getWidth(), MusicBitPhotoCropActivity.this.crop_bmp.getHeight(), true);
                MusicBitPhotoCropActivity.this.crop_bmp = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                MusicBitPhotoCropActivity.this.crop_image_view.setImageBitmap(MusicBitPhotoCropActivity.this.crop_bmp);
            }
        });
        this.btn_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cropped bitmap is also kept in the static Utils.cropImg, where code outside
                // this activity can reach it.
                Utils.cropImg = MusicBitPhotoCropActivity.this.crop_image_view.getCroppedImage();
                MusicBitPhotoCropActivity.this.storeToStorage(Utils.cropImg);
            }
        });
    }

    public void storeToStorage(Bitmap cropImg) {
        // Builds <external storage>/<app_name>/<temp_images>, creating each level only if it is
        // missing.
        File filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getResources().getString(R.string.app_name));
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        File TmpPath = new File(filePath, getResources().getString(R.string.temp_images));
        if (!TmpPath.exists()) {
            TmpPath.mkdirs();
        }
        // One fixed name per slot, for example IMG_3.png for position 3, so cropping the same slot
        // again deletes and replaces the earlier file.
        File createdFile = new File(TmpPath, "IMG_" + this.img_pos + ".png");
        if (createdFile.exists()) {
            createdFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(createdFile);
            boolean bool = cropImg.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The media scan broadcast is sent whether or not compress succeeded.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(createdFile.getAbsolutePath()))));
            // Only a successful compress sets RESULT_OK and finishes; on failure the activity
            // stays open with no result set.
            if (bool) {
                Intent videoPlay = new Intent(this, MusicBitVideoPlayActivity.class);
                videoPlay.putExtra("crop_image", createdFile.getAbsolutePath());
                videoPlay.putExtra("position", this.img_pos);
                setResult(RESULT_OK, videoPlay);
                finish();
            }
            // finish() does not end this method, so the stream is still flushed and closed after
            // the result is set.
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        }
    }

    // Scales the bitmap to fit inside the crop view while keeping its aspect ratio.
    public Bitmap bitmapResize1(Bitmap loadedImage) {
        // Example with a 1080x1500 view: a 4000x3000 image takes the first branch, i =
        // 3000*1080/4000 = 810 ≤ 1500, giving 1080x810.
        int reqWidth = this.crop_image_view.getWidth();
        int reqHeight = this.crop_image_view.getHeight();
        int actWidth1 = loadedImage.getWidth();
        int actHeight1 = loadedImage.getHeight();
        if (actWidth1 >= actHeight1) {
            int i = (actHeight1 * reqWidth) / actWidth1;
            if (i > reqHeight) {
                reqWidth = (reqWidth * reqHeight) / i;
            } else {
                reqHeight = i;
            }
        } else {
            // A 3000x4000 image in the same view gives i = 3000*1500/4000 = 1125 > 1080, so the
            // height becomes 1500*1080/1125 = 1440, giving 1080x1440. Integer division truncates.
            int i = (actWidth1 * reqHeight) / actHeight1;
            if (i > reqWidth) {
                reqHeight = (reqHeight * reqWidth) / i;
            } else {
                reqWidth = i;
            }
        }
        // A view that is not yet measured yields a width or height of 0 here, and
        // createScaledBitmap throws IllegalArgumentException; resize catches it.
        return Bitmap.createScaledBitmap(loadedImage, reqWidth, reqHeight, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.progressDialog != null) {
            // Closes a dialog that is still showing when the activity is destroyed.
            this.progressDialog.dismiss();
        }
    }

    /**
     * Posted once from onCreate on the main-thread handler, so it may touch the views directly.
     */
    public class resize implements Runnable {
        @Override
        public void run() {
            try {
                if (MusicBitPhotoCropActivity.this.crop_bmp != null) {
                    MusicBitPhotoCropActivity.this.crop_bmp = MusicBitPhotoCropActivity.this.bitmapResize1(MusicBitPhotoCropActivity.this.crop_bmp);
                    // The dialog is dismissed only after resizing succeeds; if bitmapResize1
                    // throws, the catch skips this line.
                    MusicBitPhotoCropActivity.this.progressDialog.dismiss();
                    // The cast needs the crop view's parent to be a LinearLayout; otherwise the
                    // ClassCastException lands in the catch below.
                    LinearLayout.LayoutParams imgNew = (LinearLayout.LayoutParams) MusicBitPhotoCropActivity.this.crop_image_view.getLayoutParams();
                    // Pins the view to its current pixel size, so setting the smaller fitted
                    // bitmap does not shrink the view.
                    imgNew.width = MusicBitPhotoCropActivity.this.crop_image_view.getWidth();
                    imgNew.height = MusicBitPhotoCropActivity.this.crop_image_view.getHeight();
                    MusicBitPhotoCropActivity.this.crop_image_view.setLayoutParams(imgNew);
                    MusicBitPhotoCropActivity.this.crop_image_view.setImageBitmap(MusicBitPhotoCropActivity.this.crop_bmp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
