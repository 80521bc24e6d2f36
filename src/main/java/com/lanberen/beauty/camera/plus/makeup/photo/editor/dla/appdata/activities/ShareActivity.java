/*
 * Shows the last saved picture and, on the share button, sends its file to another app through a
 * chooser, as a content Uri built by FileProvider.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.Glob;

import java.io.File;

/**
 * Shows the picture EditActivity saved (Glob.finalBitmap) and shares its file (Glob.shareUri).
 */
public class ShareActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.imgShare)).setImageBitmap(Glob.finalBitmap);
        findViewById(R.id.btnShare).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // Glob.shareUri is read as a file path, and FileProvider turns it into a content Uri
            // only if that path lies under a location its provider with this authority declares.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider", new File(Glob.shareUri)));
            // Lets the receiving app read that Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share"));
        });
    }
}
