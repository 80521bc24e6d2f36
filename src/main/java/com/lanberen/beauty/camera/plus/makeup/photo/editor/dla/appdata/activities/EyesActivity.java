/*
 * Lets the user change a photo's eyes in four ways: iris colour, enlargement, brightening and
 * dark-circle removal. It then returns the edited image's file URI as the activity result.
 * onCreate scales the image named by the "imagePath" extra, wraps it in a MakeUpView and starts
 * ClassFaceDetection. That task reads face rectangles and landmarks from BeautyActivity's static
 * fields; on success it prepares the view's per-tool data and unlocks the tool buttons. Each tool
 * press or seek-bar release starts a new AsyncTask that first redraws savedSessionBitmap onto
 * sessionCanvas and then paints the effect, so reruns replace the previous result instead of
 * stacking on it. The tick commits the session as the new savedSessionBitmap, close reverts to it,
 * and imgDone saves and finishes.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.adapter.ColorAdapter;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils.BeautyHelper;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils.Face;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils.Landmark;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils.RecyclerItemClickListener;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.views.MakeUpView;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.views.ResizeImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One click handler serves every button through a switch on the view id; the touch handler is
 * attached only to the compare image.
 */
public class EyesActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Unedited image, scaled in onCreate; the compare button shows it while the main tool list is
     * visible, and its size clamps the detected face bounds.
     */
    public Bitmap mainBitmap;
    public MakeUpView eyeMakeUpView;

    public MakeUpView.BEAUTY_MODE beautyMode1 = MakeUpView.BEAUTY_MODE.NONE;
    public MakeUpView.BEAUTY_MODE beautyMode2 = MakeUpView.BEAUTY_MODE.NONE;

    LinearLayout linBeauty, linEyeColor, linEyeInLarge,
            linEyeDarkCircle, linEyeBrightness;
    LinearLayout linSeekBar, linEyeModes, linBottom, linDone, linClose, linRecycle;
    SeekBar seekBarEye;
    ImageView imgCompare;
    ImageView imgDone;
    private ImageView imgSrcInlarge, imgSrcBrightness;
    private ImageView imgSrcEyeColor, imgSrcEyeDarkCircle;


    private RecyclerView myRecycleView;
    private ColorAdapter myColorAdapter;

    String bitmapPath;

    /**
     * Left, top, right and bottom of the largest detected face, clipped to the bitmap; filled by
     * ClassFaceDetection and passed to Face.
     */
    int[] faceBounds;
    // read before defaultPanel is initialized, so this starts at 0
    int bottomIndex = this.defaultPanel;
    boolean boolAnimation = false;
    boolean boolEyeDetect = false;
    boolean boolEyeLash = false;
    boolean boolFaceDetect1 = true;
    /**
     * Stays true until face detection succeeds; while it is true, each of the four tool buttons
     * breaks out of onClick and does nothing.
     */
    boolean boolFaceDetect2 = true;
    boolean boolSave = false;
    boolean boolSmoothDetect = false;
    /**
     * Index into BeautyHelper.colorPaletteEyeColor used by ClassEyeColor; opening the colour panel
     * sets it to 5, and tapping a swatch sets it to that position.
     */
    int colorIndex = 0;
    List<Landmark> faceLandPoints = new ArrayList<>();
    /**
     * Which tool the seek bar drives on release: 1 colour, 2 enlarge, 3 brightness, 4 dark
     * circles; 0 matches no branch, so the bar then does nothing.
     */
    int panelMode = 0;

    /**
     * Passed to setResult as is, so the caller receives 100 rather than RESULT_OK.
     */
    int resultCode = 100;
    /**
     * Used three ways: eyeRadius / 2 centres the lens on a pupil, progress * 2 sets brightening
     * strength, and face height / 2 is added above the face rect.
     */
    int factor = 2;
    /**
     * Eye colour opacity is progress * 5; at the opening value 15 that is alpha 75, and at the
     * maximum 35 it is 175 of 255.
     */
    int alphaFactor = 5;

    public Context myContext = this;
    private Context contexView;
    /**
     * Static, so every showToast call cancels whichever toast this class showed last before
     * showing its own.
     */
    private static Toast strToast;
    Animation animSlideDown, animSlideUp, animRightInner;

    int defaultPanel = 1;
    int seekCurrentProgress = 23;
    /**
     * The bar runs from 0 to 35; each tool button resets it to 15 when its panel opens.
     */
    int seekMax = 35 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eyes);
        contexView = EyesActivity.this;

        getIntent().getStringExtra("imagePath");

        linBeauty = findViewById(R.id.linEyeBitmap);
        linEyeColor = findViewById(R.id.linEyeColor);
        linEyeColor.setOnClickListener(this);
        linEyeInLarge = findViewById(R.id.linEyeLarge);
        linEyeInLarge.setOnClickListener(this);
        linEyeBrightness = findViewById(R.id.linEyeBright);
        linEyeBrightness.setOnClickListener(this);
        linEyeDarkCircle = findViewById(R.id.linEyeDarkCircle);
        linEyeDarkCircle.setOnClickListener(this);

        imgCompare = findViewById(R.id.imgEyeCompare);
        imgCompare.setOnTouchListener(this);
        linDone = findViewById(R.id.linIbDone);
        imgDone = findViewById(R.id.imgDone);
        linClose = findViewById(R.id.linIbClose);
        linDone.setOnClickListener(this);
        linClose.setOnClickListener(this);
        imgDone.setOnClickListener(this);

        findViewByIds();

        animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_slide_downs);
        animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_upper_anim);
        animRightInner = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.act_from_right);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ResizeImage resizeImage = new ResizeImage();
        mainBitmap = resizeImage.getScaledBitamp(getIntent().getStringExtra("imagePath"), displayMetrics.widthPixels);
        // The container is sized exactly to the scaled bitmap and centred, so view pixels line up
        // with bitmap pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mainBitmap.getWidth(), mainBitmap.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        linBeauty.setLayoutParams(params);

        myRecycleView = findViewById(R.id.eyeRecycleView);
        myRecycleView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        myRecycleView.setLayoutManager(layoutManager);
        // Adapter positions line up with BeautyHelper.colorPaletteEyeColor, which ClassEyeColor
        // indexes with colorIndex.
        myColorAdapter = new ColorAdapter(contexView, BeautyHelper.colorPaletteEyeColor, false);
        myRecycleView.setAdapter(myColorAdapter);
        // Swatch taps arrive through this item-touch listener, which stays attached when onClick
        // later swaps in a new adapter.
        myRecycleView.addOnItemTouchListener(new RecyclerItemClickListener(myContext, new ClassColorClick()));


        // The single view that every task below receives; its session, saved and temporary
        // canvases hold all editing state.
        eyeMakeUpView = new MakeUpView(this, mainBitmap);
        linBeauty.addView(eyeMakeUpView);

        // Detection and the tool tasks run one after another on AsyncTask's serial executor.
        new ClassFaceDetection(eyeMakeUpView, false).execute();
        seekBarEye = findViewById(R.id.eyeSeekBar);
        linSeekBar = findViewById(R.id.linEyeSeekbar);
        linRecycle = findViewById(R.id.linEyeRecycleView);
        linBottom = findViewById(R.id.linEyeBottom);
        linEyeModes = findViewById(R.id.linEyeBottomMain);
        // Max is set before progress, and the listener is attached only afterwards. The starting
        // value 23 therefore triggers no callback, while seekCurrentProgress already holds 23.
        seekBarEye.setMax(seekMax);
        seekBarEye.setProgress(seekCurrentProgress);
        seekBarEye.setOnSeekBarChangeListener(new ClassSeekBarChange());

    }

    private void findViewByIds() {
        findViewById(R.id.imgBack).setOnClickListener(v -> onBackPressed());
        imgSrcEyeColor = findViewById(R.id.imgEyeColor);
        imgSrcInlarge = findViewById(R.id.imgEyeLarge);
        imgSrcBrightness = findViewById(R.id.imgEyeBright);
        imgSrcEyeDarkCircle = findViewById(R.id.imgEyeDarkCircle);
    }

    /**
     * Hold-to-compare. Pressing shows the "before" image and releasing shows the "after" image. In
     * the main list, before is mainBitmap and after is the committed savedSessionBitmap. Inside a
     * tool, before is savedSessionBitmap and after is the live sessionBitmap. Returning true keeps
     * the gesture, so ACTION_UP is delivered.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (linEyeModes.getVisibility() == View.VISIBLE) {
                    eyeMakeUpView.filterCanvas.drawBitmap(mainBitmap, 0, 0, null);
                    eyeMakeUpView.invalidate();
                } else {
                    eyeMakeUpView.filterCanvas.drawBitmap(eyeMakeUpView.savedSessionBitmap, 0, 0, null);
                    eyeMakeUpView.invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (linEyeModes.getVisibility() == View.VISIBLE) {
                    eyeMakeUpView.filterCanvas.drawBitmap(eyeMakeUpView.savedSessionBitmap, 0, 0, null);
                    eyeMakeUpView.invalidate();
                } else {
                    eyeMakeUpView.filterCanvas.drawBitmap(eyeMakeUpView.sessionBitmap, 0, 0, null);
                    eyeMakeUpView.invalidate();
                }
                break;
        }

        return true;
    }

    /**
     * Replaces any toast still showing instead of queueing behind it.
     */
    public void showToast(String message) {
        if (strToast != null)
            strToast.cancel();
        strToast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        strToast.show();
    }

    @Override
    public void onClick(View view) {

        // The compare image slides in on the first click of any button and stays visible after
        // that.
        if (imgCompare.getVisibility() == View.INVISIBLE) {
            imgCompare.setVisibility(View.VISIBLE);
            imgCompare.startAnimation(animRightInner);

        }
        switch (view.getId()) {
            // Close leaves without a result from the main list. Inside a tool it drops the
            // uncommitted edit by showing savedSessionBitmap again and returns to the list;
            // sessionCanvas is reset by the next task anyway.
            case R.id.linIbClose:
                boolEyeLash = false;
                seekBarEye.setMax(seekMax);
                if (linEyeModes.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    eyeMakeUpView.filterCanvas.drawBitmap(eyeMakeUpView.savedSessionBitmap, 0, 0, null);
                    linBottom.setVisibility(View.INVISIBLE);
                    linEyeModes.setVisibility(View.VISIBLE);
                    linEyeModes.startAnimation(animSlideUp);

                }
                break;
            case R.id.linIbDone:
                boolEyeLash = false;
                // Commits the tool's result: the file at the path saveBitmap returns is decoded,
                // and that bitmap becomes the base every later task redraws from.
                eyeMakeUpView.savedSessionBitmap = BitmapFactory.decodeFile(eyeMakeUpView.saveBitmap());
                linBottom.setVisibility(View.INVISIBLE);
                linEyeModes.setVisibility(View.VISIBLE);
                linEyeModes.startAnimation(animSlideUp);
                seekBarEye.setMax(seekMax);

                break;

            case R.id.imgDone:
                boolEyeLash = false;
                seekBarEye.setMax(seekMax);
                // Final save; the returned path becomes the result intent's data as a file URI,
                // then the activity closes.
                bitmapPath = eyeMakeUpView.saveBitmap();
                Intent intent = new Intent();
                Uri fileUri = Uri.fromFile(new File(bitmapPath));
                intent.setData(fileUri);
                setResult(resultCode, intent);
                finish();
                break;
            case R.id.linEyeLarge:
                // Until face detection has finished, what the tools read is not set up yet.
                if (boolFaceDetect2) break;
                // setProgress fires onProgressChanged when the value changes, and
                // seekCurrentProgress mirrors the bar either way, so the task started below reads
                // strength 15.
                seekBarEye.setProgress(15);
                if (myRecycleView.getVisibility() == View.VISIBLE) {
                    myRecycleView.setVisibility(View.GONE);
                }
                linBottom.setVisibility(View.VISIBLE);
                if (seekBarEye.getVisibility() == View.INVISIBLE) {
                    seekBarEye.setVisibility(View.VISIBLE);
                }
                linEyeModes.setVisibility(View.INVISIBLE);
                linBottom.startAnimation(animSlideUp);

                // Remembered so that releasing the seek bar reruns this same tool.
                panelMode = 2;
                // These tasks share the view's session canvas, so they run one at a time.
                new ClassEyeInLarge(eyeMakeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                break;

            case R.id.linEyeBright:
                if (boolFaceDetect2) break;
                seekBarEye.setProgress(15);
                if (myRecycleView.getVisibility() == View.VISIBLE) {
                    myRecycleView.setVisibility(View.GONE);
                }
                if (seekBarEye.getVisibility() == View.INVISIBLE) {
                    seekBarEye.setVisibility(View.VISIBLE);
                }
                linBottom.setVisibility(View.VISIBLE);
                linEyeModes.setVisibility(View.INVISIBLE);
                linBottom.startAnimation(animSlideUp);

                panelMode = 3;
                new ClassEyeBrightness(eyeMakeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);


                break;
            case R.id.linEyeColor:
                if (boolFaceDetect2) break;
                seekBarEye.setProgress(15);
                if (myRecycleView.getVisibility() == View.GONE || myRecycleView.getVisibility() == View.INVISIBLE) {
                    myRecycleView.setVisibility(View.VISIBLE);
                }
                // A new adapter over the same palette is set each time the colour panel opens.
                myColorAdapter = new ColorAdapter(contexView, BeautyHelper.colorPaletteEyeColor, false);
                myRecycleView.setAdapter(myColorAdapter);

                linEyeModes.setVisibility(View.INVISIBLE);
                linBottom.setVisibility(View.VISIBLE);
                if (seekBarEye.getVisibility() == View.INVISIBLE) {
                    seekBarEye.setVisibility(View.VISIBLE);
                }
                linBottom.startAnimation(animSlideUp);
                beautyMode1 = MakeUpView.BEAUTY_MODE.APPLY;

                panelMode = 1;
                // Each opening of the colour panel starts from palette entry 5, not from the last
                // swatch tapped.
                colorIndex = 5;
                new ClassEyeColor(eyeMakeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                break;

            case R.id.linEyeDarkCircle:
                if (boolFaceDetect2) break;
                seekBarEye.setProgress(15);
                panelMode = 4;
                if (myRecycleView.getVisibility() == View.VISIBLE) {
                    myRecycleView.setVisibility(View.GONE);
                }
                linBottom.setVisibility(View.VISIBLE);
                if (seekBarEye.getVisibility() == View.INVISIBLE) {
                    seekBarEye.setVisibility(View.VISIBLE);
                }
                linEyeModes.setVisibility(View.INVISIBLE);
                linBottom.startAnimation(animSlideUp);
                new ClassEyeDarkCircle(eyeMakeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                break;

        }
    }

    /**
     * Progress is tracked on every move, but the effect reruns only once per drag, on release,
     * using the last value.
     */
    class ClassSeekBarChange implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            seekCurrentProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Each release starts a new task on the serial executor, so a quick second drag queues
            // behind the first instead of overlapping it.
            if (panelMode == 1) {
                new ClassEyeColor(eyeMakeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);


            } else if (panelMode == 2) {
                new ClassEyeInLarge(eyeMakeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            } else if (panelMode == 3) {
                new ClassEyeBrightness(eyeMakeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            } else if (panelMode == 4) {
                new ClassEyeDarkCircle(eyeMakeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            }
        }
    }

    /**
     * Enlarges each eye inside its enlarge rect with the current bar value as strength, on a
     * background thread.
     */
    public class ClassEyeInLarge extends AsyncTask<Void, Void, Void> {
        MakeUpView makeUpView;

        public ClassEyeInLarge(MakeUpView makeUpView) {
            this.makeUpView = makeUpView;
        }

        @Override
        public Void doInBackground(Void... voids) {
            makeUpView.progress = seekCurrentProgress;
            // Restarting from the committed image keeps the enlargement from compounding across
            // reruns; a higher or lower value simply replaces the old one.
            makeUpView.sessionCanvas.drawBitmap(makeUpView.savedSessionBitmap, 0, 0, null);

            // An eye whose enlarge rect is empty is left unchanged.
            if (!makeUpView.enlargeLeftRect.isEmpty()) {
                BeautyHelper.enlargeEyes(
                        makeUpView.sessionCanvas,
                        makeUpView.sessionBitmap,
                        makeUpView.eyeLeftLandmarks,
                        makeUpView.enlargeLeftRect,
                        makeUpView.progress,
                        makeUpView.paintBtm
                );
            }

            if (!makeUpView.enlargeRightRect.isEmpty()) {
                BeautyHelper.enlargeEyes(
                        makeUpView.sessionCanvas,
                        makeUpView.sessionBitmap,
                        makeUpView.eyeRightLandmarks,
                        makeUpView.enlargeRightRect,
                        makeUpView.progress,
                        makeUpView.paintBtm
                );
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the UI thread after the background drawing finishes; it applies the session
            // result to the view and then redraws.
            makeUpView.applyFilter();
            makeUpView.invalidate();
        }
    }

    /**
     * Removes dark circles under both eyes, with the bar value as strength.
     */
    public class ClassEyeDarkCircle extends AsyncTask<Void, Void, Void> {
        MakeUpView myView;


        public ClassEyeDarkCircle(MakeUpView myView) {
            this.myView = myView;
        }

        @Override
        public Void doInBackground(Void... voids) {
            myView.sessionCanvas.drawBitmap(myView.savedSessionBitmap, 0, 0, null);
            // Left Eye Dark Circle
            Bitmap tmpLeft = BeautyHelper.removeDarkCircles(
                    myView.tmpCanvas,
                    myView.leftEyeBag,
                    myView.leftEyeBagPath,
                    myView.BpaintPath,
                    myView.BrectPaint,
                    seekCurrentProgress
            );

            // The right eye is processed only when the left result is usable. If the left pass
            // fails, both eyes keep the restored base image.
            if (tmpLeft != null && !tmpLeft.isRecycled()) {
                // The returned bitmap is placed at the bag rect's top-left, so removeDarkCircles
                // works in coordinates local to that rect.
                myView.sessionCanvas.drawBitmap(tmpLeft, myView.leftRectBag.left, myView.leftRectBag.top, null);

                // Right Eye Dark Circle
                Bitmap tmpRight = BeautyHelper.removeDarkCircles(
                        myView.tmpCanvas,
                        myView.rightEyeBag,
                        myView.rightEyeBagPath,
                        myView.BpaintPath,
                        myView.BrectPaint,
                        seekCurrentProgress
                );

                if (tmpRight != null && !tmpRight.isRecycled()) {
                    myView.sessionCanvas.drawBitmap(tmpRight, myView.rightRectBag.left, myView.rightRectBag.top, null);
                    tmpRight.recycle();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            myView.applyFilter();
            myView.invalidate();
        }
    }

    /**
     * Recolours both irises. First it tints the lens mask with the chosen colour and draws it onto
     * eyeLens. Then, for each eye, it crops the eye area from the committed image and clears
     * everything outside the eye outline. The lens is drawn into the remaining pixels, centred on
     * the pupil, and the result is blended onto the session at the bar's opacity. Each early
     * return leaves the session at the restored base, or with only the left eye coloured.
     */
    public class ClassEyeColor extends AsyncTask<Void, Void, Void> {
        MakeUpView makeUpView;

        public ClassEyeColor(MakeUpView makeUpView) {
            this.makeUpView = makeUpView;
        }

        @Override
        public Void doInBackground(Void... voids) {
            makeUpView.sessionCanvas.drawBitmap(makeUpView.savedSessionBitmap, 0, 0, null);
            // With no lens pixel array the task stops right after restoring the base, so no colour
            // is shown.
            if (makeUpView.eyeLensMaskPix == null) return null;

            BeautyHelper.eyeColorBlendMultiply(makeUpView.eyeLensMaskPix,
                    BeautyHelper.colorPaletteEyeColor[colorIndex]);
            // Rows are written packed, with the stride equal to the width, covering the whole
            // eyeLensMask.
            makeUpView.eyeLensMask.setPixels(
                    makeUpView.eyeLensMaskPix,
                    0,
                    makeUpView.eyeLensMask.getWidth(),
                    0,
                    0,
                    makeUpView.eyeLensMask.getWidth(),
                    makeUpView.eyeLensMask.getHeight()
            );

            if (makeUpView.eyeLens == null || makeUpView.eyeLens.isRecycled()) return null;

            // A new canvas on eyeLens each run; the tinted mask is then drawn over it with the
            // default paint.
            makeUpView.eyeLensCanvas = new Canvas(makeUpView.eyeLens);
            // BLEND.
            new Paint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
            if (makeUpView.eyeLensMask == null || makeUpView.eyeLensMask.isRecycled()) return null;

            makeUpView.eyeLensCanvas.drawBitmap(makeUpView.eyeLensMask, 0, 0, null);

            // FILL WITH COLOR. MASK LEFT EYE
            if (makeUpView.eyeColorLeftBp == null || makeUpView.eyeColorLeftBp.isRecycled()) return null;

            // Copies the leftMaskRect area of the committed image into the top-left of
            // eyeColorLeftBp at the same size, so crop pixel (0,0) is image pixel (left, top).
            Canvas tmpCanvas = new Canvas(makeUpView.eyeColorLeftBp);
            tmpCanvas.drawBitmap(
                    makeUpView.savedSessionBitmap,
                    makeUpView.leftMaskRect,
                    new Rect(0, 0, makeUpView.leftMaskRect.width(), makeUpView.leftMaskRect.height()),
                    null
            );

            if (makeUpView.eyeLeftLandmarks == null || makeUpView.eyeLeftLandmarks.size() == 0) return null;

            makeUpView.eyeLeftPath = BeautyHelper.drawPath(makeUpView.eyeLeftLandmarks);
            // The landmark outline is shifted into crop coordinates. INVERSE_EVEN_ODD turns it
            // into "everything outside the eye", which CLEAR then makes transparent.
            makeUpView.eyeLeftPath.offset(-makeUpView.leftMaskRect.left, -makeUpView.leftMaskRect.top);
            makeUpView.eyeLeftPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

            Paint rmvPaint = new Paint();
            rmvPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            tmpCanvas.drawPath(makeUpView.eyeLeftPath, rmvPaint);

            // OUTPUT
            Paint inPaint = new Paint();
            // SRC_IN keeps lens pixels only where the crop still has alpha, which limits the new
            // colour to the eye opening.
            inPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            if (makeUpView.eyeLens == null || makeUpView.eyeLens.isRecycled() || makeUpView.pupilLeft == null) {
                return null;
            }

            // Lens top-left = pupil minus half the radius, minus the crop offset. With pupil x
            // 300, eyeRadius 40 and crop left 260, the lens lands at x 300 - 20 - 260 = 20. The
            // radius is read from the activity's eyeMakeUpView, which is the view every caller
            // passes in.
            tmpCanvas.drawBitmap(
                    makeUpView.eyeLens,
                    makeUpView.pupilLeft.x - eyeMakeUpView.eyeRadius / factor - makeUpView.leftMaskRect.left,
                    makeUpView.pupilLeft.y - eyeMakeUpView.eyeRadius / factor - makeUpView.leftMaskRect.top,
                    inPaint
            );

            makeUpView.sessionCanvas.drawBitmap(makeUpView.savedSessionBitmap, 0, 0, null);

            Paint pbmp = new Paint();
            makeUpView.progress = seekCurrentProgress;
            // Opacity follows the bar: progress 15 gives alpha 75, and 35 gives 175.
            pbmp.setAlpha(makeUpView.progress * alphaFactor);
            // A small normal blur softens the edge of the coloured eye against the skin.
            pbmp.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));

            if (makeUpView.eyeColorLeftBp == null || makeUpView.eyeColorLeftBp.isRecycled()) {
                return null;
            }

            makeUpView.sessionCanvas.drawBitmap(
                    makeUpView.eyeColorLeftBp,
                    makeUpView.leftMaskRect.left,
                    makeUpView.leftMaskRect.top,
                    pbmp
            );


            // FILL WITH COLOR. MASK RIGHT EYE
            if (makeUpView.eyeColorRightBp == null || makeUpView.eyeColorRightBp.isRecycled()) return null;

            // Repeats the left-eye steps for the right eye, reusing the same clear, SRC_IN and
            // opacity paints.
            tmpCanvas = new Canvas(makeUpView.eyeColorRightBp);
            tmpCanvas.drawBitmap(
                    makeUpView.savedSessionBitmap,
                    makeUpView.rightMaskRect,
                    new Rect(0, 0, makeUpView.rightMaskRect.width(), makeUpView.rightMaskRect.height()),
                    null
            );

            if (
                    makeUpView.eyeRightLandmarks == null || makeUpView.eyeRightLandmarks.size() == 0
            ) return null;

            makeUpView.eyeRightPath = BeautyHelper.drawPath(makeUpView.eyeRightLandmarks);
            makeUpView.eyeRightPath.offset(-makeUpView.rightMaskRect.left, -makeUpView.rightMaskRect.top);
            makeUpView.eyeRightPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

            tmpCanvas.drawPath(makeUpView.eyeRightPath, rmvPaint);

            if (makeUpView.eyeLens == null || makeUpView.eyeLens.isRecycled() || makeUpView.pupilRight == null) {
                return null;
            }
            tmpCanvas.drawBitmap(
                    makeUpView.eyeLens,
                    makeUpView.pupilRight.x - eyeMakeUpView.eyeRadius / factor - makeUpView.rightMaskRect.left,
                    makeUpView.pupilRight.y - eyeMakeUpView.eyeRadius / factor - makeUpView.rightMaskRect.top,
                    inPaint
            );
            if (makeUpView.eyeColorRightBp == null || makeUpView.eyeColorRightBp.isRecycled()) {
                return null;
            }

            makeUpView.sessionCanvas.drawBitmap(
                    makeUpView.eyeColorRightBp,
                    makeUpView.rightMaskRect.left,
                    makeUpView.rightMaskRect.top,
                    pbmp
            );
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            makeUpView.applyFilter();
            makeUpView.invalidate();
        }
    }

    /**
     * Stores the tapped position as the colour index and reruns the colour task only while the
     * colour panel is active.
     */
    class ClassColorClick implements RecyclerItemClickListener.OnItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            colorIndex = position;
            if (panelMode == 1) {
                new ClassEyeColor(eyeMakeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            }

        }
    }

    /**
     * Brightens each eye inside its outline path; strength is progress * 2, for example 15 gives
     * 30 and the maximum 35 gives 70.
     */
    public class ClassEyeBrightness extends AsyncTask<Void, Void, Void> {
        MakeUpView makeupView;

        public ClassEyeBrightness(MakeUpView makeupView) {
            this.makeupView = makeupView;
        }

        @Override
        public Void doInBackground(Void... voids) {

            makeupView.progress = seekCurrentProgress;
            makeupView.sessionCanvas.drawBitmap(makeupView.savedSessionBitmap, 0, 0, null);

            // Left Eye Brighten
            if (makeupView.eyeLeftPath != null) {
                BeautyHelper.brightenEyes(
                        makeupView.sessionCanvas,
                        makeupView.tmpCanvas,
                        makeupView.savedSessionBitmap,
                        makeupView.eyeLeftPath,
                        makeupView.brightLeftRect,
                        makeupView.BpaintPath ,
                        makeupView.BrectPaint,
                        makeupView.paintBtm,
                        makeupView.progress * factor
                );
            }

            // Right Eye Brighten
            if (makeupView.eyeRightPath != null) {
                BeautyHelper.brightenEyes(
                        makeupView.sessionCanvas,
                        makeupView.tmpCanvas,
                        makeupView.savedSessionBitmap,
                        makeupView.eyeRightPath,
                        makeupView.brightRightRect,
                        makeupView.BpaintPath ,
                        makeupView.BrectPaint,
                        makeupView.paintBtm,
                        makeupView.progress * factor
                );
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            makeupView.applyFilter();
            makeupView.invalidate();
        }
    }

    /**
     * Picks the largest detected face, builds the Face model and copies its eye landmarks into the
     * view. It also sets an enlarged face rect; onPostExecute then prepares the eye tools.
     */
    public class ClassFaceDetection extends AsyncTask<Void, Void, Boolean> {
        MakeUpView makeUpView;
        boolean boolStates;

        public ClassFaceDetection(MakeUpView makeUpView, boolean boolStates) {
            this.makeUpView = makeUpView;
            this.boolStates = boolStates;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // Any exception here, for example when the static arrays from BeautyActivity are null,
            // ends in the toast-and-finish runnable on the UI thread instead of crashing the
            // background thread, and no eye tool is set up.
            try {
                int[] mFaceRects;
                // Reads BeautyActivity's static detection results on the background thread.
                faceLandPoints = BeautyActivity.faceLandPoints;
                mFaceRects = BeautyActivity.mFaceRects;

                faceBounds = new int[4];
                int currentArea = 0;
                // Rectangles are packed four ints each: left, top, right, bottom. The strictly
                // larger area wins, so on a tie the first stays. For example, (10,20,110,170) with
                // area 15000 beats (0,0,50,50) with area 2500. If no rectangle has a positive
                // area, faceBounds stays all zeros.
                for (int i = 0; i < mFaceRects.length / 4; ++i) {
                    final int area = (mFaceRects[i * 4 + 2] - mFaceRects[i * 4 + 0]) * (mFaceRects[i * 4 + 3] - mFaceRects[i * 4 + 1]);
                    if (area > currentArea) {
                        currentArea = area;
                        faceBounds[0] = Math.max(0, mFaceRects[i * 4 + 0]);
                        faceBounds[1] = Math.max(0, mFaceRects[i * 4 + 1]);
                        faceBounds[2] = Math.min(mFaceRects[i * 4 + 2], mainBitmap.getWidth());
                        faceBounds[3] = Math.min(mFaceRects[i * 4 + 3], mainBitmap.getHeight());
                    }
                }
                makeUpView.face = new Face(faceLandPoints, faceBounds);
                // addAll appends to the view's landmark lists without clearing them; this file
                // starts detection only once, from onCreate.
                makeUpView.eyeLeftLandmarks.addAll(makeUpView.face.getLeftEyeLandmarks());
                makeUpView.eyeRightLandmarks.addAll(makeUpView.face.getRightEyeLandmarks());


                makeUpView.faceRect = makeUpView.face.getFaceRect();
                // Each edge reads width() or height() after earlier edges have changed, so the
                // widening compounds. For a face at x 100..300 and y 200..400: left becomes 75,
                // and top becomes 100 (half the height). Right uses width 225 and becomes 328.
                // Bottom uses height 300 and becomes 437, before clamping to the bitmap.
                makeUpView.faceRect.left = Math.max(0, makeUpView.faceRect.left - makeUpView.faceRect.width() / 8);
                makeUpView.faceRect.top = Math.max(0, makeUpView.faceRect.top - makeUpView.faceRect.height() / factor);
                makeUpView.faceRect.right = Math.max(0, Math.min(mainBitmap.getWidth(), makeUpView.faceRect.right + makeUpView.faceRect.width() / 8));
                makeUpView.faceRect.bottom = Math.max(0, Math.min(mainBitmap.getHeight(), makeUpView.faceRect.bottom + makeUpView.faceRect.height() / 8));


            } catch (Exception exception) {
                // Failure shows the message and closes the activity on the UI thread, so no tool
                // is ever enabled.
                runOnUiThread(new ClassNotFindFace());
                return false;
            }

            return true;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before detection and keeps the tool buttons locked until it
            // finishes.
            boolFaceDetect2 = true;
        }

        @Override
        public void onPostExecute(Boolean found) {
            // On success the buttons are unlocked, and each tool's data is prepared once, guarded
            // by its isInit flag.
            if (found) {
                boolFaceDetect1 = true;
                boolFaceDetect2 = false;
                boolFaceDetect1 = false;
                if (!eyeMakeUpView.isInitEyeColor) {
                    eyeMakeUpView.EyeColorInit();
                }
                if (!eyeMakeUpView.isInitEnlarge) {
                    eyeMakeUpView.EnlargeEyesInit();
                }
                if (!eyeMakeUpView.isInitBrighten) {
                    eyeMakeUpView.BrightenEyesInit();
                }
                if (!eyeMakeUpView.isInitDarkCircle) {
                    eyeMakeUpView.DarkCirclesInit();
                }
            }
        }

        /**
         * Posted to the UI thread from doInBackground, because toasts and finish must run there.
         */
        class ClassNotFindFace implements Runnable {
            public void run() {
                showToast("Could not find eyes...");
                finish();
            }
        }
    }
}
