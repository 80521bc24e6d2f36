package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils.Landmark;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.views.ResizeImage;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.Glob;

import java.util.ArrayList;
import java.util.List;

import facestub.FaceLandmarkDetector;

/**
 * The hub for one photo ("imagePath"): shows it and opens the tools on it. Eyes, Whiten and Blur
 * answer with a file Uri and their result code (100, 500, 400), which then becomes the photo.
 */
public class BeautyActivity extends AppCompatActivity implements View.OnClickListener {
    /** Eye landmarks of the photo EyesActivity opens, null when no face was found. */
    public static List<Landmark> faceLandPoints;
    /** Face boxes of that photo, x0, y0, x1, y1 per face, null when no face was found. */
    public static int[] mFaceRects;

    private String imagePath;
    private ImageView imgPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty);
        imagePath = getIntent().getStringExtra("imagePath");
        imgPhoto = findViewById(R.id.imgBeautyPhoto);
        imgPhoto.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        findViewById(R.id.btnEyes).setOnClickListener(this);
        findViewById(R.id.btnWhiten).setOnClickListener(this);
        findViewById(R.id.btnBlur).setOnClickListener(this);
        findViewById(R.id.btnEdit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnEyes) {
            detectFace();
            openTool(EyesActivity.class, 100);
        } else if (id == R.id.btnWhiten) {
            openTool(WhitenActivity.class, 500);
        } else if (id == R.id.btnBlur) {
            openTool(BlurActivity.class, 400);
        } else if (id == R.id.btnEdit) {
            Glob.makeup_edit_bmap = BitmapFactory.decodeFile(imagePath);
            startActivity(new Intent(this, EditActivity.class));
        }
    }

    /** The tool's result code is also the request code, so only its own code takes the result. */
    private void openTool(Class<?> tool, int resultCode) {
        startActivityForResult(new Intent(this, tool).putExtra("imagePath", imagePath), resultCode);
    }

    /** Finds the face of the photo scaled to the screen width, as EyesActivity scales it. */
    private void detectFace() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        FaceLandmarkDetector detector = new FaceLandmarkDetector();
        faceLandPoints = null;
        mFaceRects = null;
        if (detector.detect(new ResizeImage().getScaledBitamp(imagePath, displayMetrics.widthPixels))) {
            faceLandPoints = new ArrayList<>();
            for (int i = 0; i < detector.eyePoints.length; i += 2) {
                faceLandPoints.add(new Landmark(detector.eyePoints[i], detector.eyePoints[i + 1]));
            }
            mFaceRects = detector.face;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == requestCode && data != null && data.getData() != null) {
            imagePath = data.getData().getPath();
            imgPhoto.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
    }
}
