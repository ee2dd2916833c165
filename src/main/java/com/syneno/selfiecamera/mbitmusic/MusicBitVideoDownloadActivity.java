/*
 * Downloads the three media files picked at one position in CreateMusicBitVideoActivity's static
 * lists into a working folder, then opens MusicBitVideoPlayActivity. onCreate builds the folder
 * and the target paths, copies a bundled asset into the folder and starts the main video download.
 * When a task posts, the next one starts: video, then preview, then image. The last task launches
 * the play screen and finishes this one. The three AsyncTask inner classes share the activity's
 * path fields, the progress text and the process value, while back cancels all three and deletes
 * the folder named by the "path" preference.
 */
package com.syneno.selfiecamera.mbitmusic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAdLayout;
import com.syneno.selfiecamera.mbitmusic.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MusicBitVideoDownloadActivity extends Activity {
    /**
     * bits, bitsthumb and bitstimghumb hold the video, preview and image URLs split on "/"; only
     * the last segment of each, the file name, is used to build local paths.
     */
    String[] bits;
    String[] bitsthumb;

    String[] bitstimghumb;
    /**
     * False from the moment the main video download starts; set true again when any of the three
     * tasks posts its result.
     */
    boolean down = true;
    private VideoDownloader videoDownloader;
    public VideoDownloaderPic videoDownloaderpic;
    public VideoDownloaderPreview videoDownloaderpreview;
    /**
     * full_folder_path with its last character dropped; it is created in onCreate and is where
     * copyFile writes.
     */
    String folder_path = null;
    /**
     * Static so that VideoDownloader.onPostExecute can pass this preview URL on to the preview
     * task.
     */
    public static String songpreviewpathdown;

    public static File file;
    String path;
    String path_img_preview;
    String pathpreview;
    int position;
    int process;
    TextView txt_pro;
    /**
     * File name of the selected video, taken from the last URL segment in onCreate.
     */
    public static String vid_name;
    String image_path = null;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_music_bit_video_download);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        NativeAdLayout nativeAdLayout = findViewById(R.id.fbNativeLarge);
        FbGeneral.getInstance().loadFbAdNativeWithLoader(this, nativeAdLayout);
        if (extras != null) {
            // Without extras, position keeps the int default 0, so the first selected item is
            // used.
            this.position = extras.getInt("position");
        }
        AssetManager assets = getAssets();
        this.txt_pro = findViewById(R.id.txt_pro);
        // The whole setup, download chain included, runs only when the selected video entry at
        // this position is not null; otherwise the screen stays on its layout with no task
        // started.
        if (CreateMusicBitVideoActivity.selectedItemmvideo.get(this.position) != null) {
            this.bits = CreateMusicBitVideoActivity.selectedItemmvideo.get(this.position).getStrpath().split("/");
            this.bitsthumb = CreateMusicBitVideoActivity.selectedItemsThumbVideo.get(this.position).getStrpath().split("/");
            this.bitstimghumb = CreateMusicBitVideoActivity.selectedItemjson.get(this.position).getStrpath().split("/");
            // For example, "/storage/app/work/" becomes "/storage/app/work", so the joins below
            // add exactly one separator.
            this.folder_path = removeLastChar(CreateMusicBitVideoActivity.full_folder_path);
            new File(this.folder_path).mkdirs();
            this.image_path = CreateMusicBitVideoActivity.selectedItemjson.get(this.position).getStrpath();
            songpreviewpathdown = CreateMusicBitVideoActivity.selectedItemsThumbVideo.get(this.position).getStrpath();
            // This local file shadows the static field of the same name, so the paths below are
            // built from this folder and the static stays as it was.
            File file = new File(folder_path);
            file.mkdirs();
            new File(folder_path).mkdir();
            try {
                // Opening and closing the first entry of the "json" asset folder expects at least
                // one entry there; if it throws IOException, copyFile is skipped.
                assets.open("json/" + assets.list("json")[0]).close();
                // The asset is read from the assets root and lands as folder_path/system_log.json.
                copyFile("system_log.json");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Each target is the folder plus a URL's last segment, e.g. "/storage/app/work" + "/"
            // + "clip.mp4".
            this.path = file.getAbsolutePath() + File.separator + this.bits[this.bits.length - 1];
            vid_name = this.bits[this.bits.length - 1];
            this.pathpreview = file.getAbsolutePath() + File.separator + this.bitsthumb[this.bitsthumb.length - 1];
            this.path_img_preview = file.getAbsolutePath() + File.separator + this.bitstimghumb[this.bitstimghumb.length - 1];
            this.videoDownloader = new VideoDownloader();
            this.videoDownloaderpreview = new VideoDownloaderPreview();
            this.videoDownloaderpic = new VideoDownloaderPic();
            if (this.videoDownloader.getStatus() != AsyncTask.Status.RUNNING) {
                // Argument 0 is the URL and argument 1 the destination; the video goes to
                // full_folder_path plus "background_video.mp4", not to the path built above.
                this.videoDownloader.execute(CreateMusicBitVideoActivity.selectedItemmvideo.get(this.position).getStrpath(), CreateMusicBitVideoActivity.full_folder_path + "background_video.mp4");
            }
        }
    }

    /**
     * Needs a non-empty string: for "" the call substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    private static String removeLastChar(String str) {
        return str.substring(0, str.length() - 1);
    }

    public void onBackPressed() {
        // The chain stops here: nothing more is written into the folder or opens the play screen.
        this.videoDownloader.cancel(true);
        this.videoDownloaderpreview.cancel(true);
        this.videoDownloaderpic.cancel(true);
        // The folder path is read from shared preferences under "path"; the last character is
        // dropped just as in onCreate.
        String string = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("path", "defaultStringIfNothingFound");
        if (string != null) {
            File file = new File(removeLastChar(string));
            if (file.exists()) {
                deleteRecursive(file);
            }
        }
        this.finish();
        super.onBackPressed();
    }

    /**
     * Depth-first: children go before their directory, since File.delete removes a directory only
     * when it is empty.
     */
    public void deleteRecursive(File file) {
        if (file.isDirectory()) {
            // listFiles can return null on an I/O error, and the loop needs a non-null array.
            for (File recursive : file.listFiles()) {
                deleteRecursive(recursive);
            }
        }
        file.delete();
    }

    class VideoDownloader extends AsyncTask<String, Long, Boolean> {
        /**
         * Set only after a 200 or 201 response; onPostExecute uses its existence, not the Boolean
         * result, to decide whether to go on.
         */
        private File mediaFile;

        VideoDownloader() {
        }

        public void onPreExecute() {
            super.onPreExecute();
            down = false;
        }

        protected Boolean doInBackground(String... strArr) {
            Response response;
            Boolean bool = false;
            // A new OkHttpClient per call; execute() blocks, which is allowed here because
            // doInBackground runs on a worker thread.
            Call newCall = new OkHttpClient().newCall(new Request.Builder().url(strArr[0]).get().build());
            try {
                response = newCall.execute();
                // Only 200 and 201 go on to the body; any other code returns false and writes no
                // file.
                if (response.code() != 200 && response.code() != 201) {
                    response.close();
                    return bool;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return bool;
            }
            InputStream byteStream;
            byteStream = null;
            FileOutputStream fileOutputStream = null;

            try {
                byteStream = response.body().byteStream();
                byte[] bArr = new byte[4096];
                long j = 0;
                // OkHttp gives -1 when the length is unknown; then j never equals it and the
                // result is false even after a full read.
                long contentLength = response.body().contentLength();
                // Creating the FileOutputStream creates the file, so even a short or empty body
                // leaves an existing mediaFile behind.
                this.mediaFile = new File(strArr[1]);
                fileOutputStream = new FileOutputStream(this.mediaFile);
                while (true) {
                    int read = byteStream.read(bArr);
                    if (read != -1) {
                        fileOutputStream.write(bArr, 0, read);
                        j += read;
                        // Each published value covers the chunks written so far, this one included.
                        publishProgress(j, contentLength);
                        if (isCancelled()) {
                            // After cancel(true) the loop stops after writing the current chunk;
                            // the task then reports through onCancelled, not onPostExecute, so the
                            // chain does not go on.
                            break;
                        }
                    } else {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        // Success means the byte count matches the declared length exactly, e.g.
                        // 8192 read of 8192 declared.
                        if (j == contentLength) {
                            bool = true;
                        }
                        if (byteStream != null) {
                            try {
                                byteStream.close();
                            } catch (IOException e3) {
                                e3.printStackTrace();
                                return bool;
                            }
                        }
                        return bool;
                    }
                }
                // Reached only by the cancel break, so the result is false.
                if (byteStream != null) {
                    try {
                        byteStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                        return bool;
                    }
                }
                return bool;
            } catch (IOException e5) {
                e5.printStackTrace();
                return bool;
            } finally {
                // Closes both streams on every exit path; closing twice after the normal path is
                // harmless for these stream types.
                try {
                    if (byteStream != null) {
                        byteStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
        }

        public void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            down = true;
            // A file that exists goes on to the preview download even when the Boolean result was
            // false.
            if (this.mediaFile != null && this.mediaFile.exists()) {
                // Execution must stay single: an AsyncTask instance can only be executed once, and
                // this is the only execute call for the preview task.
                videoDownloaderpreview.execute(songpreviewpathdown, pathpreview);
            } else {
                // Nothing came: the error is shown and the screen closes as back does.
                Toast.makeText(MusicBitVideoDownloadActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        }

        public void onProgressUpdate(Long... lArr) {
            super.onProgressUpdate(lArr);
            // For example, an 8192-byte body read in 4096-byte chunks shows 50 %, then 100 %.
            MusicBitVideoDownloadActivity.this.process = (int) ((lArr[0] * 100) / lArr[1]);
            txt_pro.setText(MusicBitVideoDownloadActivity.this.process + " %");
            Log.d("myprogress", "" + MusicBitVideoDownloadActivity.this.process);
        }
    }

    class VideoDownloaderPic extends AsyncTask<String, Long, Boolean> {
        VideoDownloaderPic() {
        }

        public void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean doInBackground(String... strArr) {
            Response response;
            Boolean valueOf = Boolean.valueOf(false);
            Call newCall = new OkHttpClient().newCall(new Request.Builder().url(strArr[0]).get().build());
            try {
                response = newCall.execute();
                if (response.code() != 200 && response.code() != 201) {
                    response.close();
                    return valueOf;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return valueOf;
            }
            InputStream byteStream;
            byteStream = null;
            FileOutputStream fileOutputStream = null;

            try {
                byteStream = response.body().byteStream();
                byte[] bArr = new byte[4096];
                long j = 0;
                long contentLength = response.body().contentLength();
                fileOutputStream = new FileOutputStream(strArr[1]);
                // Progress is published once, before the loop, with 0 bytes; no per-chunk updates
                // follow.
                publishProgress(0L, contentLength);
                while (true) {
                    int read = byteStream.read(bArr);
                    if (read != -1) {
                        fileOutputStream.write(bArr, 0, read);
                        j += read;
                        // A cancelled task breaks out and returns false, and onPostExecute is not
                        // called, so the play screen does not open.
                        if (isCancelled()) {
                            break;
                        }
                    } else {
                        Boolean bool;
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        // With contentLength -1 (unknown) the result is false even when the whole
                        // body was read.
                        if (j == contentLength) {
                            bool = true;
                        } else {
                            bool = valueOf;
                        }
                        if (byteStream != null) {
                            try {
                                byteStream.close();
                                return bool;
                            } catch (IOException e3) {
                                e3.printStackTrace();
                                return bool;
                            }
                        }
                        return bool;
                    }
                }
                if (byteStream != null) {
                    try {
                        byteStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                        return valueOf;
                    }
                }
                return valueOf;
            } catch (IOException e5) {
                e5.printStackTrace();
                return valueOf;
            } finally {
                try {
                    if (byteStream != null) {
                        byteStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
        }

        public void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            down = true;
            // The play screen opens whatever the Boolean result was; only the shared path fields
            // and position are passed.
            Intent intent = new Intent(MusicBitVideoDownloadActivity.this, MusicBitVideoPlayActivity.class);
            // Extras are keyed "position1", "folder_path1" and "videothumbpath"; the play screen
            // must read these names.
            intent.putExtra("position1", position);
            intent.putExtra("folder_path1", folder_path);
            intent.putExtra("videothumbpath", pathpreview);
            startActivity(intent);
            finish();
        }

        public void onProgressUpdate(Long... lArr) {
            super.onProgressUpdate(lArr);
            // The guard skips the division when the length is 0 or unknown (-1); process then
            // keeps its previous value.
            if (lArr[1] > 0) {
                MusicBitVideoDownloadActivity.this.process = (int) ((lArr[0] * 100) / lArr[1]);
            }
            // The label is a fixed "100%" here, not the computed process value.
            txt_pro.setText("100%");
            Log.d("myprogress", "" + process);
        }
    }

    class VideoDownloaderPreview extends AsyncTask<String, Long, Boolean> {
        VideoDownloaderPreview() {
        }

        public void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean doInBackground(String... strArr) {
            Response response;
            Boolean valueOf = Boolean.valueOf(false);
            Call newCall = new OkHttpClient().newCall(new Request.Builder().url(strArr[0]).get().build());
            try {
                response = newCall.execute();
                if (response.code() != 200 && response.code() != 201) {
                    response.close();
                    return valueOf;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return valueOf;
            }
            InputStream byteStream;
            byteStream = null;
            FileOutputStream fileOutputStream = null;

            try {
                byteStream = response.body().byteStream();
                byte[] bArr = new byte[4096];
                long j = 0;
                long contentLength = response.body().contentLength();
                fileOutputStream = new FileOutputStream(strArr[1]);
                publishProgress(0L, contentLength);
                while (true) {
                    int read = byteStream.read(bArr);
                    if (read != -1) {
                        fileOutputStream.write(bArr, 0, read);
                        j += read;
                        if (isCancelled()) {
                            break;
                        }
                    } else {
                        Boolean bool;
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        if (j == contentLength) {
                            bool = true;
                        } else {
                            bool = valueOf;
                        }
                        if (byteStream != null) {
                            try {
                                byteStream.close();
                                return bool;
                            } catch (IOException e3) {
                                e3.printStackTrace();
                                return bool;
                            }
                        }
                        return bool;
                    }
                }
                if (byteStream != null) {
                    try {
                        byteStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                        return valueOf;
                    }
                }
                return valueOf;
            } catch (IOException e5) {
                e5.printStackTrace();
                return valueOf;
            } finally {
                try {
                    if (byteStream != null) {
                        byteStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
        }

        public void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            down = true;
            // Utils.blend_path is set before the image download starts, so it points at
            // path_img_preview while that file is still being written.
            Utils.blend_path = path_img_preview;
            // image_path is the URL and path_img_preview the destination; this is the last link of
            // the chain.
            videoDownloaderpic.execute(image_path, path_img_preview);
        }

        public void onProgressUpdate(Long... lArr) {
            super.onProgressUpdate(lArr);
            if (lArr[1] > 0) {
                MusicBitVideoDownloadActivity.this.process = (int) ((lArr[0] * 100) / lArr[1]);
            }
            txt_pro.setText("100%");
        }
    }

    /**
     * Copies an asset by name into folder_path in 1024-byte chunks, and a name ending in ".jpg"
     * loses that suffix, e.g. "frame.jpg" is written as "frame".
     */
    private void copyFile(String str) {
        AssetManager assets = getAssets();
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            Log.i("tag", "copyFile() " + str);
            inputStream = assets.open(str);
            if (str.endsWith(".jpg")) {
                String substring = str.substring(0, str.length() - 4);
                fileOutputStream = new FileOutputStream(this.folder_path + "/" + substring);
            } else {
                fileOutputStream = new FileOutputStream(this.folder_path + "/" + str);
            }
            byte[] bArr = new byte[1024];
            while (true) {
                int read = inputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(bArr, 0, read);
            }
            inputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e2) {
            Log.e("tag", "Exception in copyFile() of " + str);
            Log.e("tag", "Exception in copyFile() " + e2.toString());
        }
    }
}
