/*
 * Renders the final video by building an ffmpeg argument list from a downloaded template's JSON
 * and the user's photos, then running it. onCreate prepares the output folder, copies the chosen
 * photos and starts CommandAsync. On a worker thread, CommandAsync finds the template JSON in the
 * video folder and reads the frame rate, image count and width from it. Its onPostExecute then
 * calls click_next, which builds and runs the command through Create_Cmd. FfmpegResponseHandler
 * turns ffmpeg progress lines into a percentage via durationToProgress. On success it deletes the
 * downloaded template folder and opens the saved-video screen with the output path.
 */
package com.syneno.selfiecamera.mbitmusic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.NativeAdLayout;
import com.google.gson.Gson;
import com.syneno.selfiecamera.mbitmusic.utils.FileUtils;
import com.syneno.selfiecamera.mbitmusic.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicBitVideoRenderingActivity extends AppCompatActivity {
    /**
     * Absolute path of the last file in the video folder whose name contains "background_video",
     * set by CommandAsync.
     */
    String bg_video_path = "";
    FFmpeg ffmpeg;
    /**
     * Set once Create_Cmd appends the seeked "-ss ... -i" input.
     */
    public boolean has_start = false;
    /**
     * Starts at 23. CommandAsync sets it to 30, then replaces it with the integer at index 2 of
     * the template's "d" array when that array parses.
     */
    int frame_rate = 23;
    int img_length = 0;
    /**
     * Photos from MusicBitVideoPlayActivity.photo_list come first. CommandAsync then appends one
     * empty string per template image, so Create_Cmd's get(i) stays in range even with fewer
     * photos, using "" for the missing ones.
     */
    public ArrayList<String> img_path_list = new ArrayList<>();
    DisplayMetrics metrics;
    /**
     * Set by the ffmpeg success callback; once true, click_next does nothing.
     */
    public boolean is_success = false;
    public boolean is_watermark = false;
    /**
     * Most recent percentage, returned for progress lines that carry no time stamp.
     */
    int last = 0;
    /**
     * Template parsed from the video folder's "system_log" file; Create_Cmd needs it loaded first.
     */
    JSONObject json_obj;
    String output_path = "";
    String str_start = "";
    TextView tv_progress;
    /**
     * Matches "time=" followed by hh:mm:ss and two more digits; the unescaped dot accepts any
     * character between seconds and hundredths.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    FrameLayout frameLayout;
    int screenheight;
    int screenwidth;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_music_bit_video_rendering);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        NativeAdLayout fbNativeLarge = findViewById(R.id.fbNativeLarge);
        FbGeneral.getInstance().loadFbAdNativeWithLoader(this, fbNativeLarge);


        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        // Output goes under <external storage>/<app name>/<output>; mkdirs also creates any
        // missing parent.
        root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        if (!root.exists()) {
            root.mkdirs();
        }

        outputFolder = new File(root, getResources().getString(R.string.output));
        if (!outputFolder.exists()) {
            outputFolder.mkdirs();
        }


        img_path_list.addAll(MusicBitVideoPlayActivity.photo_list);

        if (getIntent().getExtras() != null) {
            // The folder path comes from MusicBitVideoPlayActivity's static field, and only when
            // the launching intent has extras. doInBackground dereferences videoFolder, so both
            // must be present.
            folder_path = MusicBitVideoPlayActivity.folder_path;

            if (folder_path != null) {
                videoFolder = new File(folder_path);
            }


        }

        ffmpeg = FFmpeg.getInstance(this);
        ffmpeg.isSupported();
        // tv_progress is assigned after this call but still before any progress arrives.
        // onPostExecute, which starts ffmpeg, is posted to the main thread and cannot run until
        // onCreate returns.
        new CommandAsync().execute();
        tv_progress = findViewById(R.id.tv_progress);
    }

    /**
     * Forces the watermark off, so Create_Cmd takes the "b" filter part rather than "b1".
     */
    public void click_next() {
        if (!is_success) {
            is_watermark = false;
            Create_Cmd();

        }

    }

    // Expands the template's placeholder tokens into ffmpeg filter names and options.
    public String replace_command(String x) {
        // Replacements run in sequence on the previous result. For example, "{syscon}" becomes
        // "concat" and "{system}" becomes "-filter_complex"; unlisted tokens pass through
        // unchanged.
        return x.replace("{pythoncomplex}", "filter_complex").replace("{pythonmerge}", "alphamerge").replace("{pythono}", "overlay").replace("{pythonz}", "zoom").replace("{pythonf}", "fade").replace("{system}", "-filter_complex").replace("{systembeta}", "alphamerge").replace("{sarlog}", "setsar").replace("{alphaversion}", "zoompan").replace("{scancode}", "fade").replace("{syscon}", "concat").replace("{logdash}", "overlay").replace("{dashcode}", "-map");

    }

    /**
     * Arguments are appended in a fixed order: each template image with its prefix and postfix
     * around the photo path, then the initial inputs resolved inside videoFolder, then the
     * optional seeked input and watermark. After those come filter parts a, b or b1, c and d with
     * placeholders expanded, then the preset and output path. ffmpeg numbers inputs by order of
     * appearance, so moving a block shifts every later input's index. Any JSON or I/O error is
     * logged and no command runs.
     */
    public void Create_Cmd() {

        ArrayList<String> arrayList = new ArrayList<>();

        long timeStamp = System.currentTimeMillis();
        // The name comes from the current time in milliseconds; an existing file with that name is
        // deleted so ffmpeg writes a fresh one.
        File file = new File(outputFolder, "Video_" + timeStamp + ".mp4");

        if (file.exists()) {
            file.delete();
        }

        output_path = file.getAbsolutePath();

        try {

            JSONArray images = json_obj.getJSONArray("images");

            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);

                JSONArray prefix = image.getJSONArray("prefix");
                if (prefix.length() > 0) {
                    for (int j = 0; j < prefix.length(); j++) {
                        arrayList.add(prefix.getString(j));
                    }
                }
                // Image i pairs with img_path_list entry i, so the list needs at least
                // images.length() entries, which CommandAsync's padding provides.
                arrayList.add(img_path_list.get(i));
                JSONArray postfix = image.getJSONArray("postfix");
                if (postfix.length() > 0) {
                    for (int j = 0; j < postfix.length(); j++) {
                        arrayList.add(postfix.getString(j));
                    }
                }
            }

            JSONArray initialInputs = json_obj.getJSONArray("initial_inputs");

            for (int i = 0; i < initialInputs.length(); i++) {
                JSONObject input = initialInputs.getJSONObject(i);

                JSONArray prefix = input.getJSONArray("prefix");
                if (prefix.length() > 0) {
                    for (int j = 0; j < prefix.length(); j++) {
                        arrayList.add(prefix.getString(j));
                    }
                }
                // Template input names are relative to the downloaded video folder.
                arrayList.add(videoFolder.getAbsolutePath() + File.separator + input.getString("name"));
                JSONArray postfix = input.getJSONArray("postfix");
                if (postfix.length() > 0) {
                    for (int j = 0; j < postfix.length(); j++) {

                        arrayList.add(postfix.getString(j));
                    }
                }
            }


            // Both input_path and str_start must be non-null. Placing -ss before -i makes ffmpeg
            // seek within that input.
            if (!(input_path == null || str_start == null)) {
                has_start = true;
                arrayList.add("-ss");
                arrayList.add(str_start);
                arrayList.add("-i");
                arrayList.add(input_path);
            }
            if (is_watermark) {
                arrayList.add("-i");

                // The watermark image is read from <root>/<watermark>/watermark.png; its folder is
                // created on demand.
                File root = new File(this.root, getResources().getString(R.string.watermark));
                if (!root.exists()) {
                    root.mkdirs();
                }

                File file1 = new File(root, "watermark.png");
                if (file1.exists()) {
                    arrayList.add(file1.getAbsolutePath());
                }
            }


            JSONArray partA = json_obj.getJSONArray("a");

            if (partA.length() > 0) {
                for (int i = 0; i < partA.length(); i++) {
                    arrayList.add(replace_command(partA.getString(i)));
                }
            }
            // Exactly one of "b1" or "b" is used, chosen by is_watermark.
            if (is_watermark) {
                JSONArray partB1 = json_obj.getJSONArray("b1");
                if (partB1.length() > 0) {
                    for (int i = 0; i < partB1.length(); i++) {
                        arrayList.add(replace_command(partB1.getString(i)));
                    }
                }
            } else {
                JSONArray partB = json_obj.getJSONArray("b");
                if (partB.length() > 0) {
                    for (int i = 0; i < partB.length(); i++) {
                        arrayList.add(replace_command(partB.getString(i)));
                    }
                }
            }
            JSONArray partC = json_obj.getJSONArray("c");
            if (partC.length() > 0) {
                for (int i = 0; i < partC.length(); i++) {
                    arrayList.add(replace_command(partC.getString(i)));
                }
            }

            JSONArray partD = json_obj.getJSONArray("d");
            if (partD.length() > 0) {
                for (int i = 0; i < partD.length(); i++) {
                    arrayList.add(replace_command(partD.getString(i)));
                }
            }


            // The ultrafast preset favors encoding speed over output size.
            arrayList.add("-preset");
            arrayList.add("ultrafast");
            arrayList.add(output_path);

            String[] strArr = new String[arrayList.size()];

            Log.e("#DEBUG", "  FFMPEG  " + new Gson().toJson(arrayList));
            executeCommand(arrayList.toArray(strArr));
            show_Dialog();
        } catch (Throwable th) {
            Log.e("JSONParser>>>", Log.getStackTraceString(th));
        }
    }

    public void show_Dialog() {
    }

    /**
     * Receives the callbacks for the command started by executeCommand.
     */
    class FfmpegResponseHandler extends ExecuteBinaryResponseHandler {
        FfmpegResponseHandler() {
        }

        /**
         * Deletes the template folder stored under the "path" preference, whose trailing slash
         * removeLastChar drops. It then shows an interstitial; the interstitial's callback clears
         * the shared photo list, opens MusicBitSavedVideoActivity with the output path and closes
         * this screen.
         */
        public void onSuccess(String str) {
            is_success = true;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String callbacks = preferences.getString("path", "defaultStringIfNothingFound");

            if (callbacks != null) {
                File VideoNamePath = new File(removeLastChar(callbacks));
                if (VideoNamePath.exists()) {
                    deleteRecursive(VideoNamePath);
                }
            }

            FbGeneral.getInstance().displayFBInterstitial(MusicBitVideoRenderingActivity.this, new FbGeneral.FbCallback() {
                @Override
                public void callbackCall() {
                    MusicBitVideoPlayActivity.photo_list.clear();
                    Intent intent = new Intent(MusicBitVideoRenderingActivity.this, MusicBitSavedVideoActivity.class);
                    intent.putExtra("videopath", output_path);
                    startActivity(intent);
                    finish();
                }
            });


        }

        public void onFailure(String str) {
            super.onFailure(str);
        }

        public void onProgress(String str) {

            // Values above 100 are not shown, so the label keeps its previous text.
            int progress = durationToProgress(str);
            if (progress <= 100) {

                tv_progress.setText(progress + " %");
            }


        }

        public void onStart() {
        }

        public void onFinish() {
        }
    }

    public void executeCommand(String[] strArr) {
        for (String str : strArr) {
            Log.e("execFFmpegBinary: ", "" + str);
        }
        try {
            FfmpegResponseHandler handler = new FfmpegResponseHandler();

            // Results arrive through the handler; an exception thrown while starting is only
            // printed.
            ffmpeg.execute(strArr, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class CommandAsync extends AsyncTask<Void, Void, Void> {
        private CommandAsync() {
        }

        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread and scans videoFolder twice, once for the background video and
         * once for the "system_log" template. If several names match, the last one listed wins. If
         * parsing fails the error is printed and frame_rate stays 30.
         */
        public Void doInBackground(Void... params) {

            if (videoFolder.exists()) {
                for (File file : videoFolder.listFiles()) {
                    if (file.getName().contains("background_video")) {
                        bg_video_path = file.getAbsolutePath();
                    }
                }
            }

            frame_rate = 30;

            VideoName_Path = new File(videoFolder.getAbsolutePath());


            if (VideoName_Path.exists()) {
                for (File file : VideoName_Path.listFiles()) {
                    if (file.getName().contains("system_log")) {
                        try {

                            json_obj = new JSONObject(FileUtils.readFile(file.getAbsolutePath()));

                            if (json_obj != null) {

                                JSONArray images = json_obj.getJSONArray("images");


                                // getInt throws if the entry is not numeric, which lands in the
                                // catch below.
                                frame_rate = json_obj.getJSONArray("d").getInt(2);
                                img_length = images.length();
                                for (int i = 0; i < images.length(); i++) {
                                    img_path_list.add("");
                                    // Each pass overwrites img_width, so the last image's "w"
                                    // decides the branch in onPostExecute.
                                    img_width = images.getJSONObject(i).getInt("w");
                                    Log.e("img_width", img_width + "");
                                }
                            }
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after loading, choosing the hook for width 540 or any other
         * width before rendering starts.
         */
        public void onPostExecute(Void result) {


            if (img_width == 540) {
                onWidth540();
            } else {
                onOtherWidth();
            }


            click_next();


        }
    }

    public void onWidth540() {

    }

    public void onOtherWidth() {

    }

    /**
     * Same directory as videoFolder, rebuilt in doInBackground.
     */
    File VideoName_Path;
    int img_width;


    /**
     * <external storage>/<app name>, set in onCreate; parent of both the output and watermark
     * folders.
     */
    File root;

    File videoFolder;
    String folder_path;
    String input_path;
    File outputFolder;


    // Turns an ffmpeg "time=hh:mm:ss.xx" progress line into a percentage of Utils.time seconds.
    public int durationToProgress(String durationTime) {
        Matcher matcher = Pattern.compile(this.timeRe).matcher(durationTime);
        // Lines without "time=" return the previous percentage, so the display does not fall back
        // to zero.
        if (TextUtils.isEmpty(durationTime) || !durationTime.contains("time=")) {
            Log.e("time", "not contain time " + durationTime);
            return last;
        }

        int percent = 0;
        // When several stamps appear, the last one decides. Example: "time=00:01:05.50" gives
        // 0*3600 + 1*60 + 5.50 = 65.5 seconds; with Utils.time "131" the result is (int)(6550/131)
        // = 50. Utils.time must parse as an integer.
        while (matcher.find()) {
            String group = matcher.group();
            String time = group.substring(group.lastIndexOf('=') + 1);
            String[] strings = time.split(":");

            float totalSecond = ((Float.valueOf(strings[0]) * 3600) + (Float.valueOf(strings[1]) * 60)) + Float.valueOf(strings[2]);
            Log.e("time", "totalSecond:" + totalSecond);

            percent = (int) (totalSecond * 100 / Integer.parseInt(Utils.time));
        }

        last = percent;

        return percent;
    }


    /**
     * Drops the final character, e.g. ".../video_3/" becomes ".../video_3"; an empty string throws
     * StringIndexOutOfBoundsException.
     */
    public static String removeLastChar(String str) {

        return str.substring(0, str.length() - 1);
    }

    /**
     * Deletes children before their directory because File.delete fails on a non-empty directory;
     * delete results are ignored.
     */
    public void deleteRecursive(File f) {
        if (f.exists()) {
            if (f.isDirectory())
                for (File child : f.listFiles())
                    deleteRecursive(child);

            f.delete();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
