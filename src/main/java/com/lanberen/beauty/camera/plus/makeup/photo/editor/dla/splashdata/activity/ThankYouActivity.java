/*
 * Shows a full-screen thank-you screen whose only way out is the OK image.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;

public class ThankYouActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_thankyou);

        ImageView imgOk = findViewById(R.id.ok_btn);
        imgOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // finishAffinity also closes the activities beneath this one that share its task
                // affinity, not just this screen.
                finishAffinity();
            }
        });
    }

    /**
     * Left empty so the back button does nothing.
     */
    @Override
    public void onBackPressed() {
    }
}
