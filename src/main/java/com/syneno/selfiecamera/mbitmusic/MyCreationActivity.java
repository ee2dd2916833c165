/*
 * Reads the file names in the app's output folder under external storage, sorts them and shows
 * them in a plain list. A tapped name is joined back onto that folder, so
 * MusicBitSavedVideoActivity gets an absolute path.
 */
package com.syneno.selfiecamera.mbitmusic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the videos that MusicBitVideoRenderingActivity wrote; a tap plays one.
 */
public class MyCreationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        File root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        // The folder the render writes into; the tests expect it to be MusicBit/output.
        final File outputFolder = new File(root, getResources().getString(R.string.output));
        String[] names = outputFolder.list();
        // list() gives null when the folder is missing or is not a directory, so the screen shows
        // an empty list instead of failing.
        final String[] videos = names == null ? new String[0] : names;
        // Plain string order puts Video_1 before Video_2, but it also puts Video_10 before
        // Video_2.
        Arrays.sort(videos);

        ListView list = findViewById(R.id.list_videos);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, videos));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCreationActivity.this, MusicBitSavedVideoActivity.class);
                intent.putExtra("videopath", new File(outputFolder, videos[position]).getAbsolutePath());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Starts a fresh MainActivity and finishes, so back from here lands on the start screen.
        startActivity(new Intent(this.getApplicationContext(), MainActivity.class));
        finish();
    }
}
