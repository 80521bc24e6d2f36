/*
 * Lets the user blur parts of a photo by wiping away a sharp top layer so that a blurred copy
 * shows through, then saves the composite as a PNG and returns its file URI. onCreate loads a
 * scaled bitmap into upperImage, builds the blurred colorBitmap with fastblur, and copies the
 * image into mBitmap1, the top layer that pictureCanvas draws into. Two stacked zoom views show a
 * bottom layer (blurred or original) and mBitmap1 above it. Touch strokes on the top view paint
 * with a zero-alpha DST_IN paint, which clears pixels of mBitmap1. drawMode and combinedTopImage
 * flatten both layers into mBitmap1 whenever the mode or blur strength changes, and the done
 * button composites, saves and returns the result through saveBitmap and SendURL.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities;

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
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.views.ResizeImage;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.Glob;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchAndDraw;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BlurActivity extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    public String bitmapPath;
    public SeekBar blurSeekBar;
    private float floatingX;
    private float floatingY;
    private ImageView imgDone;
    private ImageViewTouch imgViewTouch1;
    private ImageViewTouch imgViewTouch2;
    private LinearLayout linBlurErase;
    private LinearLayout linBlurSubmit;
    private LinearLayout linBlurZoom;
    private Path mPath;
    private Paint myPaint;
    private Canvas pictureCanvas;
    /**
     * Every layer is created at this size and drawn at (0,0), so all bitmaps stay pixel-aligned.
     */
    private int bitmapHeight = 0;
    private int bitmapWidth = 0;
    private int blurValue = 0;
    /**
     * Set by any touch on the top view and by the blur and erase buttons; it decides whether done
     * renders a new file and which result code is sent.
     */
    public Boolean boolClick = false;
    private boolean boolFirstClick = false;
    boolean boolZoom = false;
    /**
     * Blurred copy of upperImage, shown as the bottom layer in mode 1.
     */
    private Bitmap colorBitmap = null;
    /**
     * Passed to the first drawMode call, so the screen starts with the blurred image underneath.
     */
    private int editOrAnotherMode = 1;
    private Bitmap finalBitmap = null;
    private int resultCode = 400;
    /**
     * Top layer. It starts as a copy of upperImage and loses alpha wherever the user draws.
     */
    public Bitmap mBitmap1 = null;
    private Canvas myCanvas = null;
    /**
     * Scaled original. Its size fixes bitmapWidth and bitmapHeight.
     */
    private Bitmap upperImage = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_blur);
        bitmapPath = getIntent().getStringExtra("imagePath");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The bitmap is loaded from the intent path and the display width; every later bitmap
        // takes its size.
        upperImage = new ResizeImage().getScaledBitamp(getIntent().getStringExtra("imagePath"), displayMetrics.widthPixels);
        bitmapWidth = upperImage.getWidth();
        bitmapHeight = upperImage.getHeight();
        findViewById(R.id.imgBack).setOnClickListener(view -> onBackPressed());
        linBlurZoom = findViewById(R.id.linBlurZoom);
        linBlurSubmit = findViewById(R.id.linMainBlur);
        linBlurErase = findViewById(R.id.linEraseBlur);
        imgViewTouch1 = findViewById(R.id.blurView1);
        imgViewTouch2 = findViewById(R.id.blurView2);
        imgDone = findViewById(R.id.imgDone);
        imgViewTouch2.setOnTouchListener(this);
        blurSeekBar = findViewById(R.id.seekbarBlur);
        blurSeekBar.setOnSeekBarChangeListener(this);
        // The progress is set before the maximum, so it is checked against the bar's default
        // maximum. A value of 1 fits either way.
        blurSeekBar.setProgress(1);
        blurSeekBar.setMax(70);
        blurSeekBar.setVisibility(View.GONE);
        // The first blur uses radius 70, which is the bar's maximum.
        colorBitmap = fastblur(upperImage, 70);
        // This must run after colorBitmap is assigned, because its drawMode(0, 1) call puts
        // colorBitmap into the bottom view.
        initEraseLayer();
        blurSeekBar.setVisibility(View.VISIBLE);
        linBlurSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolClick = true;
                boolZoom = false;
                blurSeekBar.setVisibility(View.VISIBLE);
                // This flattens the current layers into mBitmap1 and then puts the blurred image
                // underneath, so new strokes reveal blur.
                drawMode(1, 1);
            }
        });
        linBlurErase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolZoom = false;
                boolClick = true;
                // Mode 2 puts the sharp original underneath, so strokes now restore detail over
                // areas that were already flattened as blurred.
                drawMode(1, 2);
                blurSeekBar.setVisibility(View.GONE);
            }
        });
        imgDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                blurSeekBar.setVisibility(View.GONE);
                // If nothing was touched, bitmapPath is still the input path, so SendURL returns
                // the original file with RESULT_CANCELED.
                if (boolClick) {
                    mBitmap1 = createFinalImage();
                    bitmapPath = saveBitmap(mBitmap1);
                }
                SendURL(bitmapPath);
            }
        });
        linBlurZoom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                blurSeekBar.setVisibility(View.GONE);
                // Only the blur and erase buttons clear this flag again. While it is set, onTouch
                // forwards gestures to both views for pan and zoom.
                if (!boolZoom) {
                    boolZoom = true;
                }
            }
        });
    }

    public void initEraseLayer() {
        myPaint = new Paint();
        // With DST_IN, the destination alpha is multiplied by the source alpha. A zero-alpha
        // stroke therefore makes the covered pixels of mBitmap1 transparent, and the bottom layer
        // shows through.
        myPaint.setAlpha(0);
        myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        myPaint.setAntiAlias(true);
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setStrokeWidth(55.0f);
        myPaint.setStrokeJoin(Paint.Join.ROUND);
        myPaint.setStrokeCap(Paint.Cap.ROUND);
        // The 15-pixel normal blur mask feathers the stroke edge, so revealed areas fade in
        // softly.
        myPaint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL));
        myPaint.setFilterBitmap(false);
        mPath = new Path();
        mBitmap1 = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        pictureCanvas = new Canvas();
        pictureCanvas.setBitmap(mBitmap1);
        pictureCanvas.drawBitmap(upperImage, 0.0f, 0.0f, null);
        // This makes the next drawMode call take its first-call branch, which loads both views
        // with a reset.
        boolFirstClick = true;
        drawMode(0, editOrAnotherMode);
    }

    /**
     * The activity finishes only if the file exists; otherwise it stays open. Result code 400
     * marks an edited image and RESULT_CANCELED (0) marks an untouched one.
     */
    public void SendURL(String path) {
        File file = new File(path);
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setData(Uri.fromFile(file));
            if (boolClick) {
                setResult(resultCode, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            // The flag is cleared before finishing, so a repeated tap cannot send the edited
            // result code again.
            boolClick = false;
            finish();
        }
    }

    // Stack blur over the RGB channels of a copy of the bitmap; alpha is kept.
    public Bitmap fastblur(Bitmap bitmap, int radius) {
        // The copy is taken before the radius check, so the input bitmap is never modified.
        Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
        if (radius < 1) {
            return null;
        }
        int width = copy.getWidth();
        int height = copy.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMax = width - 1;
        int heightMax = height - 1;
        // div is the window width 2r+1. For r = 70 it is 141.
        int div = radius + radius + 1;
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        // vMin caches the clamped index of the sample that enters the window. It is filled on the
        // first row (or column) and reused for the rest of the pass.
        int[] vMin = new int[Math.max(width, height)];
        // The weights form a triangle peaking at r+1, so they sum to (r+1)². For r = 2 the weights
        // are 1,2,3,2,1 and the sum is 9 = 3². halfDiv equals r+1.
        int halfDiv = (div + 1) >> 1;
        int divSum = halfDiv * halfDiv;
        int dvLength = divSum * 256;
        // dv turns a weighted sum into an average by table lookup. The largest sum is 255*divSum,
        // which is below dvLength, so every lookup stays in range.
        int[] dv = new int[dvLength];
        for (int k = 0; k < dvLength; k++) {
            dv[k] = k / divSum;
        }
        // This is a div x 3 ring of RGB entries. It is reused by both passes.
        int[][] stack = new int[div][3];
        int radiusPlusOne = radius + 1;
        int index = 0;
        int rowOffset = 0;
        for (int y = 0; y < height; y++) {
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            // This primes the window for the row. Offsets left of column 0 are clamped to the
            // first pixel, and offsets past the last column to the final pixel.
            for (int offset = -radius; offset <= radius; offset++) {
                int pixel = pixels[Math.min(widthMax, Math.max(offset, 0)) + index];
                int[] entry = stack[offset + radius];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int weight = radiusPlusOne - Math.abs(offset);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += entry[2] * weight;
                // inSum holds the right half of the window (offset > 0). outSum holds the centre
                // and the left half. Sliding moves one entry between them at each step.
                if (offset > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                reds[index] = dv[redSum];
                greens[index] = dv[greenSum];
                blues[index] = dv[blueSum];
                // Sliding one step: subtract the outgoing half, drop the leftmost ring entry,
                // overwrite its slot with the pixel at x+r+1, add the incoming half, then advance
                // the centre entry from in to out.
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;
                int[] entry = stack[(stackPointer - radius + div) % div];
                redOutSum -= entry[0];
                greenOutSum -= entry[1];
                blueOutSum -= entry[2];
                if (y == 0) {
                    // The entering column is x+r+1, clamped to the last column. It is the same for
                    // every row, so it is computed only while y is 0.
                    vMin[x] = Math.min(x + radius + 1, widthMax);
                }
                // rowOffset is fixed at the row start while index walks across the row, so vMin[x]
                // stays a column offset.
                int pixel = pixels[vMin[x] + rowOffset];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                redInSum += entry[0];
                greenInSum += entry[1];
                blueInSum += entry[2];
                redSum += redInSum;
                greenSum += greenInSum;
                blueSum += blueInSum;
                stackPointer = (stackPointer + 1) % div;
                entry = stack[stackPointer % div];
                redOutSum += entry[0];
                greenOutSum += entry[1];
                blueOutSum += entry[2];
                redInSum -= entry[0];
                greenInSum -= entry[1];
                blueInSum -= entry[2];
                index++;
            }
            rowOffset += width;
        }
        // The vertical pass reads the horizontally blurred channels and writes into pixels, giving
        // a separable 2D blur.
        for (int x = 0; x < width; x++) {
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            // The start is r rows above the top. Math.max(0, ...) clamps those rows to row 0.
            int rowPosition = -radius * width;
            for (int offset = -radius; offset <= radius; offset++) {
                int position = Math.max(0, rowPosition) + x;
                int[] entry = stack[offset + radius];
                entry[0] = reds[position];
                entry[1] = greens[position];
                entry[2] = blues[position];
                int weight = radiusPlusOne - Math.abs(offset);
                redSum += reds[position] * weight;
                greenSum += greens[position] * weight;
                blueSum += blues[position] * weight;
                if (offset > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
                // rowPosition stops advancing once the offset reaches the last row index, so
                // samples below the image repeat the bottom row. With height 3 and r = 5, it
                // advances for offsets -5..1 and then stays on row 2.
                if (offset < heightMax) {
                    rowPosition += width;
                }
            }
            int stackPointer = radius;
            int position = x;
            for (int y = 0; y < height; y++) {
                // Only the RGB bits are replaced; the original alpha byte of each pixel is kept.
                pixels[position] = pixels[position] & ~0xffffff | dv[redSum] << 16 | dv[greenSum] << 8 | dv[blueSum];
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;
                int[] entry = stack[(stackPointer - radius + div) % div];
                redOutSum -= entry[0];
                greenOutSum -= entry[1];
                blueOutSum -= entry[2];
                if (x == 0) {
                    // vMin is reused here to hold row offsets, (y+r+1 clamped)*width. Its length
                    // of max(width, height) fits both passes.
                    vMin[y] = Math.min(y + radiusPlusOne, heightMax) * width;
                }
                int source = vMin[y] + x;
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                redInSum += entry[0];
                greenInSum += entry[1];
                blueInSum += entry[2];
                redSum += redInSum;
                greenSum += greenInSum;
                blueSum += blueInSum;
                stackPointer = (stackPointer + 1) % div;
                entry = stack[stackPointer];
                redOutSum += entry[0];
                greenOutSum += entry[1];
                blueOutSum += entry[2];
                redInSum -= entry[0];
                greenInSum -= entry[1];
                blueInSum -= entry[2];
                position += width;
            }
        }
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }

    public void combinedTopImage(Bitmap bottomImage, Bitmap topImage) {
        // The previous flattened bitmap is recycled before a new one is allocated, so only one is
        // held at a time.
        if (finalBitmap != null) {
            finalBitmap.recycle();
            finalBitmap = null;
        }
        finalBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        myCanvas = new Canvas();
        myCanvas.setBitmap(finalBitmap);
        myCanvas.drawBitmap(bottomImage, 0.0f, 0.0f, null);
        // topImage is normally mBitmap1 itself, so it has to be drawn here before it is recycled
        // below.
        myCanvas.drawBitmap(topImage, 0.0f, 0.0f, null);
        // mBitmap1 is replaced by a blank bitmap, which is then filled with the flattened image.
        // Afterwards the top layer holds both layers merged and is opaque wherever they were.
        if (mBitmap1 != null) {
            mBitmap1.recycle();
            mBitmap1 = null;
            mBitmap1 = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }
        // A new canvas is needed because the old one targeted the recycled bitmap.
        pictureCanvas = new Canvas();
        pictureCanvas.setBitmap(mBitmap1);
        pictureCanvas.drawBitmap(finalBitmap, 0.0f, 0.0f, null);
    }

    /**
     * The values are in row-major order: index 0 is scale X, 2 is translate X, 4 is scale Y and 5
     * is translate Y.
     */
    public static float[] getMatrixValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Any touch, including a zoom gesture, marks the image as edited.
        boolClick = true;
        // The cast requires the view the listener is attached to, imgViewTouch2, to be an
        // ImageViewTouchAndDraw.
        ImageViewTouchAndDraw imageViewTouchAndDraw = (ImageViewTouchAndDraw) view;
        if (boolZoom) {
            imageViewTouchAndDraw.setScaleType(ImageView.ScaleType.MATRIX);
            imgViewTouch1.setScaleType(ImageView.ScaleType.MATRIX);
            try {
                ((ImageViewTouchAndDraw) imgViewTouch1).setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                ((ImageViewTouchAndDraw) imgViewTouch2).setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                // The same event is sent to the bottom view, so both layers pan and zoom together.
                imgViewTouch1.onTouchEvent(motionEvent);
                return imageViewTouchAndDraw.onTouchEvent(motionEvent);
            } catch (IllegalArgumentException unused) {
                return false;
            }
        } else {
            // This builds a view-to-bitmap mapping from the view's translation and inverse scale;
            // rotation and skew are ignored. At scale 2 and offset (100,50), a touch at (300,250)
            // becomes (200,200) and then (100,100).
            Matrix matrix = new Matrix();
            Matrix imageMatrix = new Matrix(imageViewTouchAndDraw.getImageMatrix());
            matrix.reset();
            float[] values = getMatrixValues(imageMatrix);
            imageMatrix.invert(imageMatrix);
            float[] invertedValues = getMatrixValues(imageMatrix);
            matrix.postTranslate(-values[2], -values[5]);
            matrix.postScale(invertedValues[0], invertedValues[4]);
            // Strokes are given in view coordinates, and this matrix lands them on the matching
            // bitmap pixels. At zoom 2 the 55-pixel stroke covers 27.5 bitmap pixels.
            pictureCanvas.setMatrix(matrix);
            int action = motionEvent.getAction();
            // Other actions only refresh the view.
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        touch_move(motionEvent.getX(), motionEvent.getY());
                    }
                } else {
                    touch_up();
                }
            } else {
                touch_start(motionEvent.getX(), motionEvent.getY());
            }
            // The drawable is set again after each event so the view shows the updated mBitmap1.
            imageViewTouchAndDraw.setImageBitmap(mBitmap1);
            return true;
        }
    }

    /**
     * flatten == 0 only has an effect on the first call. Later calls with flatten != 0 flatten the
     * current layers first. mode == 1 puts the blurred image underneath, and mode == 2 puts the
     * original underneath, so erasing then restores sharp detail.
     */
    public void drawMode(int flatten, int mode) {
        if (boolFirstClick) {
            boolFirstClick = false;
            if (mode == 1) {
                imgViewTouch1.setImageBitmapReset(colorBitmap, true, null);
                imgViewTouch2.setImageBitmapReset(mBitmap1, true, null);
            } else if (mode == 2) {
                imgViewTouch1.setImageBitmapReset(upperImage, true, null);
                imgViewTouch2.setImageBitmapReset(mBitmap1, true, null);
            }
        } else if (flatten != 0) {
            // Flattening reads whatever bitmaps the two views show now, so both drawables must be
            // BitmapDrawables.
            combinedTopImage(((BitmapDrawable) imgViewTouch1.getDrawable()).getBitmap(), ((BitmapDrawable) imgViewTouch2.getDrawable()).getBitmap());
            if (mode == 1) {
                imgViewTouch1.setImageBitmap(colorBitmap);
                imgViewTouch2.setImageBitmap(mBitmap1);
                // The touch listener is attached again after the bitmap swap.
                imgViewTouch2.setOnTouchListener(this);
            } else if (mode == 2) {
                imgViewTouch1.setImageBitmap(upperImage);
                imgViewTouch2.setImageBitmap(mBitmap1);
                imgViewTouch2.setOnTouchListener(this);
            }
        }
    }

    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        floatingX = x;
        floatingY = y;
        // The width is reset at the start of each stroke.
        myPaint.setStrokeWidth(55.0f);
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - floatingX);
        float dy = Math.abs(y - floatingY);
        // Moves of under 1 pixel on both axes are ignored, which avoids drawing degenerate
        // segments.
        if (dx >= 1.0f || dy >= 1.0f) {
            // The curve runs to the midpoint with the previous point as control, which smooths the
            // stroke. It is drawn at once and the path restarts at the midpoint, so each draw
            // applies only the new segment.
            mPath.quadTo(floatingX, floatingY, (floatingX + x) / 2.0f, (floatingY + y) / 2.0f);
            pictureCanvas.drawPath(mPath, myPaint);
            mPath.reset();
            mPath.moveTo((floatingX + x) / 2.0f, (floatingY + y) / 2.0f);
            floatingX = x;
            floatingY = y;
        }
    }

    private void touch_up() {
        mPath.reset();
    }

    public Bitmap createFinalImage() {
        Bitmap resultBitmap = Bitmap.createBitmap(upperImage.getWidth(), upperImage.getHeight(), Bitmap.Config.ARGB_8888);
        // The base is whichever layer the bottom view shows now, blurred or original, with the
        // erased top layer drawn over it.
        Bitmap bottomImage = ((BitmapDrawable) imgViewTouch1.getDrawable()).getBitmap();
        Canvas canvas = new Canvas();
        canvas.setBitmap(resultBitmap);
        canvas.drawBitmap(bottomImage, 0.0f, 0.0f, null);
        canvas.drawBitmap(mBitmap1, 0.0f, 0.0f, null);
        return resultBitmap;
    }

    public String saveBitmap(Bitmap bitmap) {
        new File(Glob.TEMP_FOLDER_NAME).mkdirs();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 5;
        // The file name is fixed, so each save overwrites the previous temp.png.
        bitmapPath = Glob.TEMP_FOLDER_NAME + File.separator + "temp.png";
        File file = new File(bitmapPath);
        // Deleting and recreating the file leaves it empty before it is written.
        if (file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            try {
                // PNG is lossless, so the quality argument of 100 has no effect. A failed compress
                // throws, which reaches the outer catch, where the file is deleted.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream)) throw new IOException("PNG not written");
                bufferedOutputStream.flush();
            } catch (NullPointerException unused) {
            } finally {
                bufferedOutputStream.close();
            }
            // The saved file is registered with the media scanner. ClassScan ignores the callback.
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new ClassScan());
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
        // The path is returned even if writing failed. The file is then deleted, so SendURL finds
        // none and does not finish.
        return bitmapPath;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        blurValue = progress;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // A progress of 0 would make fastblur return null and the copy call below would throw, so
        // it is raised to 1.
        if (blurValue == 0) {
            blurValue = 1;
        }
        // The copy gives a mutable ARGB_8888 bitmap whatever config the blur kept.
        colorBitmap = fastblur(upperImage, blurValue).copy(Bitmap.Config.ARGB_8888, true);
        // The current strokes are flattened first, so earlier work keeps its old blur, and the new
        // blur shows under later strokes.
        drawMode(1, 1);
    }

    class ClassScan implements MediaScannerConnection.OnScanCompletedListener {
        public void onScanCompleted(String path, Uri uri) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each bitmap is checked for null and recycled state before recycle, because
        // combinedTopImage may already have recycled or replaced some of them.
        if (mBitmap1 != null && !mBitmap1.isRecycled()) {
            mBitmap1.recycle();
            mBitmap1 = null;
            System.gc();
        }
        if (finalBitmap != null && !finalBitmap.isRecycled()) {
            finalBitmap.recycle();
            finalBitmap = null;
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

    public void onBackPressed() {
        super.onBackPressed();
        // Going back always reports RESULT_CANCELED with an intent that carries no data.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
