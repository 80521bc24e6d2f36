/*
 * Lets the user paint a filtered version of a photo onto the photo by erasing a top copy of it
 * with a finger. onCreate scales the image named by the "imagePath" extra and makes a
 * GPUImage-filtered copy. It then stacks two zoomable views: imgTouch1 shows the lower layer, and
 * imgTouch2 shows finalBitmap, which touch strokes cut holes into through canvas2. The two mode
 * buttons flatten what is visible into a new finalBitmap and put either the filtered or the
 * original image underneath, so later strokes either add the filter or bring the original back. If
 * anything was touched, Done composites both layers, saves them as a PNG and returns its file Uri
 * to the caller.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils.GPUImageFilterTools;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.views.ResizeImage;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.Glob;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchAndDraw;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class WhitenActivity extends AppCompatActivity implements
        View.OnTouchListener {

    /**
     * Static, so every instance shares it; onDestroy recycles it.
     */
    public static Bitmap myBitmapWhite;

    /**
     * Path of the image to return: it starts as the caller's "imagePath" extra and becomes the
     * saved temp.png path once Done saves an edit.
     */
    public String strPath;

    private ImageViewTouch imgTouch1, imgTouch2;

    private LinearLayout linearZoom, linMainWhite, linWhiteErase;

    private ImageView imgDone;

    /**
     * Size of the scaled source; every layer bitmap is created at this size so the layers line up
     * pixel for pixel when drawn at 0,0.
     */
    private int bitmapHeight = 0, bitmapWidth = 0;

    /**
     * Set by any touch on the top view, even a zoom gesture, and by both mode buttons. Done saves
     * only when it is true, and SendURL uses it to choose resultCode over RESULT_CANCELED.
     */
    public Boolean boolClick = false;

    /**
     * True only from initEraseLayer until the first drawMode call, which uses it to take the
     * reset-and-show branch once.
     */
    private boolean boolFirstColor = false;

    /**
     * Once the zoom button sets this, touches pan and zoom both views instead of erasing, until a
     * mode button clears it.
     */
    public boolean boolZoom = false;

    /**
     * Filtered copy of upperImage, shown as the lower layer in mode 1.
     */
    private Bitmap colorBitmap = null;
    /**
     * Top layer that strokes erase through canvas2; imgTouch2 shows it.
     */
    public Bitmap finalBitmap = null;
    /**
     * Scratch bitmap that combinedTopImage flattens the two visible layers into before copying
     * them into a fresh finalBitmap.
     */
    private Bitmap finalBitmaps = null;

    private Paint myPaint;
    protected Path imagePath;
    /**
     * Last touch point in view coordinates; touch_move uses it as the curve's control point and to
     * find the next midpoint.
     */
    protected float floatingX;
    protected float floatingY;
    /**
     * Draws into finalBitmap; onTouch replaces its matrix on every touch so that view coordinates
     * land on bitmap pixels.
     */
    private Canvas canvas2;
    /**
     * Result code sent with the saved image's Uri when the user changed something.
     */
    private final int resultCode = 500;
    private Canvas myCanvas = null;
    private Bitmap upperImage = null;
    private File myFile;
    Context myContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whiten);

        myContext = WhitenActivity.this;

        strPath = getIntent().getStringExtra("imagePath");

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        ResizeImage resizeImage1 = new ResizeImage();
        upperImage = resizeImage1.getScaledBitamp(getIntent().getStringExtra("imagePath"), displaymetrics.widthPixels);

        bitmapWidth = upperImage.getWidth();
        bitmapHeight = upperImage.getHeight();

        findViewById(R.id.imgBack).setOnClickListener(view -> onBackPressed());

        /*--------------------- Id's --------------------*/
        linearZoom = findViewById(R.id.linWhiteZoom);

        linMainWhite = findViewById(R.id.linWhiten);
        linWhiteErase = findViewById(R.id.linWhiteDone);

        imgTouch1 = findViewById(R.id.mViewWhite1);
        imgTouch2 = findViewById(R.id.mViewWhite2);

        imgDone = findViewById(R.id.imgDone);

        // Only the top view gets touches; onTouch passes zoom gestures to imgTouch1 itself so both
        // layers stay aligned.
        imgTouch2.setOnTouchListener(this);

        // This must run before initEraseLayer, because that method's first drawMode call shows
        // colorBitmap.
        colorBitmap = toColor(upperImage);

        initEraseLayer();

        // Mode 1 flattens the current edit and puts the filtered image underneath, so new strokes
        // reveal the filter.
        linMainWhite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                boolClick = true;

                boolZoom = false;

                drawMode(1, 1);
            }
        });

        // Mode 2 flattens the current edit and puts the untouched upperImage underneath, so new
        // strokes restore the original in those spots.
        linWhiteErase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                boolClick = true;

                boolZoom = false;

                drawMode(1, 2);

            }
        });

        // With no touch or mode change, strPath still holds the caller's own path and the result
        // is RESULT_CANCELED.
        imgDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (boolClick) {
                    finalBitmap = createFinalImage();

                    strPath = saveBitmap(finalBitmap);
                }

                SendURL(strPath);
            }
        });

        // Switches later touches to zoom; it does not change the layers.
        linearZoom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (!boolZoom) {

                    boolZoom = true;

                }
            }
        });
    }

    /**
     * Builds the eraser paint and a fresh finalBitmap holding a copy of upperImage, then shows it
     * over colorBitmap. It needs bitmapWidth, bitmapHeight, upperImage and colorBitmap set first.
     */
    public void initEraseLayer() {
        // Transparent DST_IN stroke erases the overlay where the user draws
        myPaint = new Paint();
        myPaint.setAlpha(0x0);
        myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        myPaint.setAntiAlias(true);
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setStrokeJoin(Paint.Join.ROUND);
        myPaint.setStrokeCap(Paint.Cap.ROUND);
        myPaint.setStrokeWidth(30);
        // The blur softens stroke edges, so pixels near the edge keep part of their alpha and the
        // two layers blend instead of meeting at a hard cut.
        myPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        myPaint.setFilterBitmap(false);

        imagePath = new Path();
        finalBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        canvas2 = new Canvas();
        canvas2.setBitmap(finalBitmap);
        // The copy makes the screen look unchanged until a stroke erases part of the top layer.
        canvas2.drawBitmap(upperImage, 0, 0, null);

        boolFirstColor = true;

        drawMode(0, 1);
    }

    /**
     * Returns the file at getURL to the caller as a file Uri and finishes. If no file exists
     * there, nothing happens and the screen stays open.
     */
    public void SendURL(String getURL) {
        File imgFile = new File(getURL);
        if (imgFile.exists()) {
            Uri imageUri = Uri.fromFile(imgFile);
            Intent returnIntent = new Intent();
            returnIntent.setData(imageUri);

            if (boolClick) {
                setResult(resultCode, returnIntent);
            } else {
                setResult(RESULT_CANCELED, returnIntent);
            }

            boolClick = false;

            finish();
        }
    }


    /**
     * Draws bottomImage, then topImage, into a new finalBitmaps, so the holes erased in the top
     * show the bottom. It then copies that into a new finalBitmap, which canvas2 now targets. The
     * old finalBitmap is recycled, so the caller must show the new one afterwards, as drawMode
     * does.
     */
    public void combinedTopImage(Bitmap bottomImage, Bitmap topImage) {
        if (finalBitmaps != null) {
            finalBitmaps.recycle();
            finalBitmaps = null;
            finalBitmaps = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        } else {
            finalBitmaps = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }
        myCanvas = new Canvas();
        myCanvas.setBitmap(finalBitmaps);
        myCanvas.drawBitmap(bottomImage, 0, 0, null);
        myCanvas.drawBitmap(topImage, 0, 0, null);

        if (finalBitmap != null) {
            finalBitmap.recycle();
            finalBitmap = null;
            finalBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }
        canvas2 = new Canvas();
        canvas2.setBitmap(finalBitmap);
        canvas2.drawBitmap(finalBitmaps, 0, 0, null);
    }

    /**
     * Returns the 3x3 matrix row by row: indices 0 and 4 hold the x and y scale, 2 and 5 the x and
     * y translation.
     */
    public static float[] getMatrixValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolClick = true;

        ImageViewTouchAndDraw imgview = (ImageViewTouchAndDraw) view;

        imgview.setScaleType(ImageView.ScaleType.MATRIX);

        // Both views get the same event, so their matrices change together and the layers stay
        // aligned.
        if (boolZoom) {
            imgTouch1.setScaleType(ImageView.ScaleType.MATRIX);

            try {
                ((ImageViewTouchAndDraw) imgTouch1).setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                ((ImageViewTouchAndDraw) imgTouch2).setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                imgTouch1.onTouchEvent(event);
                return imgview.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            }
        } else {
            // Map touch coordinates from view space into bitmap space
            Matrix mat = new Matrix();
            Matrix matrix = new Matrix(imgview.getImageMatrix());
            mat.reset();
            float[] values = getMatrixValues(matrix);
            matrix.invert(matrix);
            float[] invertedValues = getMatrixValues(matrix);
            // The net map is bitmap = (view minus translation) times the inverse scale. For
            // example, with translation 20 and scale 2, a touch at x 120 lands on bitmap x 50.
            // Because the canvas is scaled too, the stroke width of 55 stays 55 screen pixels at
            // any zoom.
            mat.postTranslate(-values[2], -values[5]);
            mat.postScale(invertedValues[0], invertedValues[4]);

            canvas2.setMatrix(mat);
            // Other action values, such as those for extra pointers, draw nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(event.getX(), event.getY());
                    break;
            }
            // Setting the bitmap again makes the view show the pixels just erased.
            imgview.setImageBitmap(finalBitmap);
            return true;
        }
    }

    public void drawMode(int flatten, int mode) {
        // Only the first call, from initEraseLayer, takes this branch. It shows the colored layer
        // under finalBitmap and resets the zoom. A later call with flatten 0 does nothing.
        if (boolFirstColor) {
            boolFirstColor = false;

            switch (mode) {
                case 1:
                    imgTouch1.setImageBitmapReset(colorBitmap, true, null);
                    imgTouch2.setImageBitmapReset(finalBitmap, true, null);
                    break;
                case 2:
                    imgTouch1.setImageBitmapReset(upperImage, true, null);
                    imgTouch2.setImageBitmapReset(finalBitmap, true, null);
                    break;
            }
        } else {
            if (flatten != 0) {
                // Flattening reads whatever the views show now, so strokes made in the previous
                // mode are kept.
                Bitmap lowerImages = ((BitmapDrawable) imgTouch1.getDrawable()).getBitmap();
                Bitmap upperImages = ((BitmapDrawable) imgTouch2.getDrawable()).getBitmap();
                combinedTopImage(lowerImages, upperImages);
                switch (mode) {
                    case 1:
                        imgTouch1.setImageBitmap(colorBitmap);
                        imgTouch2.setImageBitmap(finalBitmap);
                        imgTouch2.setOnTouchListener(this);
                        break;
                    case 2:
                        imgTouch1.setImageBitmap(upperImage);
                        imgTouch2.setImageBitmap(finalBitmap);
                        imgTouch2.setOnTouchListener(this);
                        break;
                }
            }
        }
    }

    /**
     * Runs bmp through the filter from GPUImageFilterTools off screen and returns the filtered
     * copy. It returns null if anything fails, including running out of memory.
     */
    public Bitmap toColor(Bitmap bmp) {

        try {
            GPUImageFilterTools myCustomFilter = new GPUImageFilterTools();

            GPUImage gpuImage = new GPUImage(this);

            gpuImage.setFilter(myCustomFilter.ApplyColorBlending(myContext));

            gpuImage.setImage(bmp);

            return gpuImage.getBitmapWithFilterApplied(bmp);

        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Starts a new stroke at the touch point; nothing is drawn until the finger moves, so a tap
     * alone erases nothing.
     */
    private void touch_start(float x, float y) {
        imagePath.reset();
        imagePath.moveTo(x, y);
        floatingX = x;
        floatingY = y;
        // This overrides the width of 30 set in initEraseLayer, so every stroke is 55 pixels wide.
        myPaint.setStrokeWidth(55);
    }

    /**
     * Moves of under one pixel on both axes are skipped. Each segment is a curve from the previous
     * midpoint, bent toward the last point, to the new midpoint; from a last point of (10,10) to
     * (14,10), it ends at (12,10).
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - floatingX);
        float dy = Math.abs(y - floatingY);

        if (dx >= 1 || dy >= 1) {
            imagePath.quadTo(floatingX, floatingY, (x + floatingX) / 2,
                    (y + floatingY) / 2);
            canvas2.drawPath(imagePath, myPaint);
            // Resetting after each draw means only the new segment is stroked, instead of the
            // whole path being drawn again on every move.
            imagePath.reset();
            imagePath.moveTo((x + floatingX) / 2, (y + floatingY) / 2);
            floatingX = x;
            floatingY = y;
        }
    }

    /**
     * Lifting the finger ends the stroke; the next ACTION_DOWN starts a separate path.
     */
    private void touch_up() {
        imagePath.reset();
    }

    /**
     * Flattens for saving: the lower view's current bitmap, colorBitmap or upperImage, with
     * finalBitmap drawn over it, so erased spots show the lower layer.
     */
    public Bitmap createFinalImage() {
        Bitmap resultBitmap = Bitmap.createBitmap(upperImage.getWidth(),
                upperImage.getHeight(), Bitmap.Config.ARGB_8888);

        Bitmap bm1 = ((BitmapDrawable) imgTouch1.getDrawable()).getBitmap();

        Canvas tCanvas = new Canvas();
        tCanvas.setBitmap(resultBitmap);
        tCanvas.drawBitmap(bm1, 0, 0, null);
        tCanvas.drawBitmap(finalBitmap, 0, 0, null);

        return resultBitmap;
    }

    /**
     * Writes the bitmap as temp.png in Glob.TEMP_FOLDER_NAME, replacing any earlier file there. It
     * asks the media scanner to index the file and returns the path, which is also stored in
     * strPath.
     */
    public String saveBitmap(Bitmap bitmap) {
        File folder = new File(Glob.TEMP_FOLDER_NAME);
        folder.mkdirs();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 5;

        strPath = Glob.TEMP_FOLDER_NAME + File.separator + "temp.png";

        myFile = new File(strPath);

        if (myFile.exists()) {
            myFile.delete();

            try {
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(myFile));
            try {
                // PNG is a lossless format, the compression factor (100) is ignored
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("PNG not written");
                out.flush();
            } catch (NullPointerException e) {
            } finally {
                out.close();
            }
            // The scan runs asynchronously, and MyScanView ignores its result.
            MediaScannerConnection.scanFile(this,
                    new String[]{myFile.toString()}, null,
                    new MyScanView());

        } catch (Exception e) {
            e.printStackTrace();
            myFile.delete();
        }

        // A failed write leaves no file, so SendURL keeps this screen open.
        return strPath;
    }

    /**
     * Recycles each layer bitmap that is still live and clears its field after each recycle.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();


        if (finalBitmap != null && !finalBitmap.isRecycled()) {
            finalBitmap.recycle();
            finalBitmap = null;

            System.gc();
        }

        if (myBitmapWhite != null && !myBitmapWhite.isRecycled()) {
            myBitmapWhite.recycle();
            myBitmapWhite = null;

            System.gc();
        }

        if (finalBitmaps != null && !finalBitmaps.isRecycled()) {
            finalBitmaps.recycle();
            finalBitmaps = null;

            System.gc();
        }

        if (colorBitmap != null && !colorBitmap.isRecycled()) {
            colorBitmap.recycle();
            colorBitmap = null;

            System.gc();
        }

        if (upperImage != null && !upperImage.isRecycled()) {
            upperImage.recycle();
            upperImage = null;

            System.gc();
        }
    }

    /**
     * Empty callback; scanFile is used here only for its side effect.
     */
    class MyScanView implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {

        }
    }

    /**
     * Back saves nothing: it sets RESULT_CANCELED with an empty intent and clears boolClick.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        Intent returnIntent = new Intent();

        setResult(RESULT_CANCELED, returnIntent);

        boolClick = false;
        finish();
    }
}
