/*
 * Shows a two-column grid of music videos listed by a remote server. onCreate resets the static
 * paths and the four static result lists, then initData, if a network is available, shows a
 * blocking progress dialog and starts LoadVideoTask with the device token. The task posts the
 * package name, password and token, then on the UI thread parses the same JSON four ways: video
 * URLs, plus thumbnail, preview-video and blend-layer URLs derived from each video path. The four
 * lists use the same filter and are reversed together, so one index names the same post in each;
 * three of them go to the adapter.
 */
package com.syneno.selfiecamera.mbitmusic;

import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syneno.selfiecamera.mbitmusic.utils.Utils;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateMusicBitVideoActivity extends AppCompatActivity implements InternetConnectivityListener {
    public static String TARGET_BASE_PATH = null;
    public static String full_folder_path = null;
    public static String mainpath = null;
    /**
     * Being static and public, these lists outlive this activity and are reachable from other
     * classes; they are cleared in onCreate and filled only in onPostExecute.
     */
    public static ArrayList<Music_Model_online> selectedItemjson = new ArrayList<>();
    public static ArrayList<Music_Model_online> selectedItemmvideo = new ArrayList<>();
    public static ArrayList<Music_Model_online> selectedItemsThumb = new ArrayList<>();
    public static ArrayList<Music_Model_online> selectedItemsThumbVideo = new ArrayList<>();
    public static String timespectrum;
    MusicBit_Adapter adapter1;
    public ArrayList<Object> bgPath3;
    RelativeLayout btn_back;
    public ProgressDialog dialog;
    SharedPreferences sp;
    RecyclerView list;
    PowerManager powerManager;
    public ProgressDialog progressDialog;
    RelativeLayout mainlayout;
    /**
     * Sent as the "password" form field of the list request.
     */
    public String pass = "YOUR_SERVER_PASSWORD";
    /**
     * Null until initData starts a fetch; onDestroy checks it before cancelling.
     */
    LoadVideoTask loadVideoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Statics keep their values from an earlier instance of this screen, so each creation
        // resets them.
        timespectrum = null;

        setContentView(R.layout.activity_create_music_bit_video);
        sp = getSharedPreferences("your_prefs", MODE_PRIVATE);
        dialog = new ProgressDialog(getApplicationContext());
        this.dialog.setMessage("please wait...");
        this.dialog.setCancelable(false);
        // Without these clears the lists would still hold the previous visit's entries and the new
        // fetch would append after them, doubling the grid.
        selectedItemmvideo.clear();
        selectedItemsThumb.clear();
        selectedItemsThumbVideo.clear();
        selectedItemjson.clear();

        LinearLayout banner = findViewById(R.id.fbBanner);
        FbGeneral.getInstance().loadFbbannerWithLoader(this, banner);

        list = findViewById(R.id.list1);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        mainlayout = findViewById(R.id.mainlayout);
        btn_back = findViewById(R.id.btn_back);
        // Routed through onBackPressed so the on-screen button also returns to MainActivity.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateMusicBitVideoActivity.this.onBackPressed();
            }
        });

        GridLayoutManager manager = new GridLayoutManager(CreateMusicBitVideoActivity.this, 2);
        list.setHasFixedSize(true);
        list.setLayoutManager(manager);
        // getDir returns the app-private "myvideo" directory.
        File mydir = new ContextWrapper(getApplicationContext()).getDir("myvideo", MODE_PRIVATE);
        if (!mydir.exists()) {
            mydir.mkdir();
        }

        // Both paths name the same folder, called after the app, under external storage; the
        // trailing slash lets file names be appended directly.
        TARGET_BASE_PATH = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name)  + "/";
        mainpath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name)  + "/";
        full_folder_path = null;
        initData();
    }

    private void initData() {
        // Without a connection no dialog is shown, no task starts and loadVideoTask stays null, so
        // the grid stays empty with no message.
        if (Utils.isNetworkAvailable(CreateMusicBitVideoActivity.this)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            loadVideoTask = new LoadVideoTask();
            // The token string becomes params[0] and is sent as the "token" form field.
            loadVideoTask.execute("YOUR_DEVICE_TOKEN");
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not return through the back stack: it opens MainActivity and finishes this
        // screen.
        startActivity(new Intent(this.getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // A fetch still running would fill the shared lists and this screen's views after the
        // screen has gone; cancelled, it no longer dismisses the dialog.
        if (loadVideoTask != null) {
            loadVideoTask.cancel(true);
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Connectivity changes are ignored; the list is fetched only once per creation.
     */
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {

    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread; a
     * null result tells onPostExecute that the request failed.
     */
    private class LoadVideoTask extends AsyncTask<Object, Void, String> {

        String on_name;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread before the request starts; it is sent as the "package" form
            // field.
            on_name = getString(R.string.onlinefolder);
        }

        @Override
        public String doInBackground(Object... params) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url("https://media-api.example/getvideostatusfortest.php")
                        .post(new FormBody.Builder()
                                .add("package", on_name)
                                .add("password", pass)
                                .add("token", params[0].toString())
                                .build())
                        .build();
                Response response = client.newCall(request).execute();
                // A non-2xx status is turned into an IOException so it takes the same catch path
                // as a network failure; the response is closed first because its body is never
                // read.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                // Reads the whole body as one string; parsing happens later on the UI thread.
                return response.body().string();
            } catch (final IOException el) {
                el.printStackTrace();
            }
            // Reached only after an IOException.
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result shows the network toast instead; the progress dialog is dismissed in
            // both branches.
            if(s!=null) {
                // Each helper parses the same response on its own and applies the same .mp4/.MP4
                // filter, so the four lists come out the same length and in the same post order.
                selectedItemmvideo.addAll(getVideoList(s));
                selectedItemsThumb.addAll(getThumbsList(s));
                selectedItemsThumbVideo.addAll(getThumbvideoList(s));
                selectedItemjson.addAll(getLayerList(s));
                if (selectedItemmvideo != null) {
                    // All four are reversed together so index i still refers to the same post in
                    // every list; the blend-layer list is not passed to the adapter.
                    Collections.reverse(selectedItemmvideo);
                    Collections.reverse(selectedItemsThumb);
                    Collections.reverse(selectedItemsThumbVideo);
                    Collections.reverse(selectedItemjson);
                    adapter1 = new MusicBit_Adapter(getApplicationContext(), selectedItemmvideo, selectedItemsThumbVideo, selectedItemsThumb, bgPath3);
                    list.setAdapter(adapter1);
                }
                progressDialog.dismiss();
            }
            else {
                Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }

        /**
         * Expects {"data":{"posts":[{"file_name":...}]}} and keeps names ending exactly in ".mp4"
         * or ".MP4", so "clip.Mp4" is dropped. A JSONException stops the loop, shows a toast and
         * returns the entries collected so far.
         */
        private ArrayList<Music_Model_online> getVideoList(String jsondata) {

            ArrayList<Music_Model_online> model_pojoArrayList = new ArrayList<Music_Model_online>();

            try {
                JSONObject jsonObject = new JSONObject(jsondata).getJSONObject("data");
                if (jsonObject != null) {
                    model_pojoArrayList.clear();
                    final JSONArray array = jsonObject.getJSONArray("posts");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String img_url = object.getString("file_name");
                        if (img_url.endsWith(".mp4") || img_url.endsWith(".MP4")) {
                            model_pojoArrayList.add(new Music_Model_online(img_url, true));
                        }
                        Log.d("helloq",img_url);
                    }
                }
                else {
                    Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException el) {
                Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
            }
            return model_pojoArrayList;
        }

        // Thumbnail is a .png of the same name in a "thumbs" folder beside the video
        private ArrayList<Music_Model_online> getThumbsList(String jsondata) {

            ArrayList<Music_Model_online> model_pojoArrayList = new ArrayList<Music_Model_online>();

            try {
                JSONObject jsonObject = new JSONObject(jsondata).getJSONObject("data");
                if (jsonObject != null) {
                    model_pojoArrayList.clear();
                    final JSONArray array = jsonObject.getJSONArray("posts");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String img_url = object.getString("file_name");
                        if (img_url.endsWith(".mp4") || img_url.endsWith(".MP4")) {
                            // Example: "a/b/clip.mp4" gives check "clip.mp4", final_str "a/b/",
                            // final_str2 "clip.png" and final_path "a/b/thumbs/clip.png".
                            String check=img_url.substring(img_url.lastIndexOf("/") + 1);
                            String final_str=img_url.replace(check,"");
                            String final_str2 = null;
                            // Only the case of the extension decides which literal is swapped;
                            // both branches end in a lowercase ".png".
                            if (img_url.endsWith(".mp4")) {
                                final_str2 = check.replace(".mp4",".png");
                            }
                            else if (img_url.endsWith(".MP4")) {
                                final_str2 = check.replace(".MP4",".png");
                            }
                            String final_path = final_str+"thumbs/"+final_str2;
                            Log.d("final_str",final_str+"thumbs/"+final_str2);
                            Log.d("check",check);
                            model_pojoArrayList.add(new Music_Model_online(final_path, true));
                        }
                    }
                }
                else {
                    Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException el) {
                Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
            }
            return model_pojoArrayList;
        }

        // Blend layer is a .png of the same name in a "blend" folder beside the video
        private ArrayList<Music_Model_online> getLayerList(String jsondata) {

            ArrayList<Music_Model_online> model_pojoArrayList = new ArrayList<Music_Model_online>();

            try {
                JSONObject jsonObject = new JSONObject(jsondata).getJSONObject("data");
                if (jsonObject != null) {
                    model_pojoArrayList.clear();
                    final JSONArray array = jsonObject.getJSONArray("posts");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String img_url = object.getString("file_name");
                        if (img_url.endsWith(".mp4") || img_url.endsWith(".MP4"))  {
                            // lastIndexOf gives -1 when there is no slash, and -1 + 1 is 0, so
                            // check is then the whole string.
                            String check=img_url.substring(img_url.lastIndexOf("/") + 1);
                            String final_str=img_url.replace(check,"");
                            String final_str2 = null;
                            if (img_url.endsWith(".mp4")) {
                                final_str2 = check.replace(".mp4",".png");
                            }
                            else if (img_url.endsWith(".MP4")) {
                                final_str2 = check.replace(".MP4",".png");
                            }
                            // Same derivation as the thumbnails with "blend/": "a/b/clip.MP4"
                            // becomes "a/b/blend/clip.png".
                            String final_path = final_str+"blend/"+final_str2;
                            Log.d("final_str",final_str+"blend/"+final_str2);
                            Log.d("check",check);
                            model_pojoArrayList.add(new Music_Model_online(final_path, true));
                        }
                    }
                }
                else {
                    Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException el) {
                Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
            }
            return model_pojoArrayList;
        }

        // Preview video has the same name in a "thumbvideo" folder beside the video
        private ArrayList<Music_Model_online> getThumbvideoList(String jsondata) {

            ArrayList<Music_Model_online> model_pojoArrayList = new ArrayList<Music_Model_online>();

            try {
                JSONObject jsonObject = new JSONObject(jsondata).getJSONObject("data");
                if (jsonObject != null) {
                    model_pojoArrayList.clear();
                    final JSONArray array = jsonObject.getJSONArray("posts");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String img_url = object.getString("file_name");
                        if (img_url.endsWith(".mp4") || img_url.endsWith(".MP4"))  {
                            String check=img_url.substring(img_url.lastIndexOf("/") + 1);
                            String final_str=img_url.replace(check,"");
                            String final_str2 = null;
                            if (img_url.endsWith(".mp4")) {
                                // The extension is replaced by itself, so the name is kept:
                                // "a/b/clip.MP4" becomes "a/b/thumbvideo/clip.MP4".
                                final_str2 = check.replace(".mp4",".mp4");
                            }
                            else if (img_url.endsWith(".MP4")) {
                                final_str2 = check.replace(".MP4",".MP4");
                            }
                            String final_path = final_str+"thumbvideo/"+final_str2;
                            Log.d("final_str",final_str+"thumbvideo/"+final_str2);
                            Log.d("check",check);
                            model_pojoArrayList.add(new Music_Model_online(final_path, true));
                        }
                    }
                }
                else {
                    Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException el) {
                Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
            }
            return model_pojoArrayList;
        }
    }

}
