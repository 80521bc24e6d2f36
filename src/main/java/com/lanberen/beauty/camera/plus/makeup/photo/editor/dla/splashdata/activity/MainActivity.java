/*
 * Home screen that picks an image through the system content chooser, copies its bytes into the
 * app's private files and hands that file's path to BeautyActivity under the "imagePath" extra;
 * the back key leads to BackActivity instead of leaving.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities.BeautyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Home screen: choose a photo from the gallery and open it for beautifying; back opens the exit
 * screen.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code that ties the chooser's answer to onActivityResult.
     */
    private static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_gallery).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO));
    }

    /** Copies the chosen photo into the app's files and opens it in BeautyActivity. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request or a result with no Uri starts nothing.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        // One fixed name, so each pick overwrites the previous copy.
        File file = new File(getFilesDir(), "picked_photo");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            // Copies until read reports the end of the stream with -1.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            Toast.makeText(this, "Could not open the photo", Toast.LENGTH_SHORT).show();
            // When the copy fails the hub is not opened.
            return;
        }
        startActivity(new Intent(this, BeautyActivity.class).putExtra("imagePath", file.getAbsolutePath()));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, BackActivity.class));
        // Finishing means this screen is not left beneath BackActivity.
        finish();
    }
}
