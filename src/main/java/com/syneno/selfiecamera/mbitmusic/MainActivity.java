/*
 * Sets up the start screen. It asks once per creation for write access to external storage and
 * wires two buttons, each of which starts a screen. Back press skips super, so this activity stays
 * in the stack under ExitActivity.
 */
package com.syneno.selfiecamera.mbitmusic;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Start screen: opens the online template list and My Creation; back opens the exit screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Asked on every creation, including a recreation after a configuration change.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CreateMusicBitVideoActivity.class));
            }
        });
        findViewById(R.id.btn_mycreation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyCreationActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without super, back never finishes this screen itself, and leaving goes through
        // ExitActivity.
        startActivity(new Intent(this, ExitActivity.class));
    }
}
