/*
 * Robolectric tests for the whiten and blur brush activities. A striped photo is written to the
 * cache, and the activity is started with its path as the "imagePath" extra. A finger stroke is
 * then dispatched along bitmap row 100, and Done is pressed. Each test compares pixels under the
 * stroke with those of row 250, which no stroke reaches. done() deletes temp.png before clicking,
 * so the decoded result can only come from that press. stroke() maps bitmap coordinates through
 * the view's image matrix, so every assertion is stated in bitmap pixels whatever scale the view
 * applies.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities.BlurActivity;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities.WhitenActivity;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.Glob;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The whiten and blur brushes, driven as BeautyActivity starts them. */
@RunWith(RobolectricTestRunner.class)
public class BrushTest {
    /**
     * The two stripe colours: A fills the background and B the stripes that start at x = 20. With
     * 20 px stripes, column x shows B when x / 20 is odd and A when it is even.
     */
    private static final int A = Color.rgb(200, 60, 40), B = Color.rgb(40, 90, 160);
    /**
     * The file done() expects the activity to write; it is deleted before each Done, so a file
     * left by an earlier run cannot satisfy the check.
     */
    private static final File TEMP = new File(Glob.TEMP_FOLDER_NAME, "temp.png");

    /** Writes a photo as wide as the screen (so it is not rescaled): vertical stripes 20 px wide. */
    private static String photo() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The width equals the display width so the photo keeps its size in the activity; a height
        // of 300 puts row 250 well clear of the row-100 stroke.
        Bitmap bmp = Bitmap.createBitmap(c.getResources().getDisplayMetrics().widthPixels, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(A);
        Paint p = new Paint();
        p.setColor(B);
        // Stripes start at 20 and repeat every 40, so B covers [20,40), [60,80) and so on, and A
        // covers the rest.
        for (int x = 20; x < bmp.getWidth(); x += 40) {
            new Canvas(bmp).drawRect(x, 0, x + 20, 300, p);
        }
        File f = new File(c.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the decoded input holds exactly the colours drawn, and exact
            // equality on untouched rows is possible.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    private static <T extends Activity> T start(Class<T> cls, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("imagePath", path);
        // setup() runs create, start and resume; idling the main looper afterwards runs any work
        // the activity posted before the test touches its views.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0 with no meta state; the event comes from a pool via
        // obtain and is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** One finger along bitmap row y from x0 to x1, mapped to the view through its image matrix. */
    private static void stroke(View v, float y, float x0, float x1) {
        // Copied so the loop maps points through a snapshot of the view's current matrix.
        Matrix m = new Matrix(((ImageView) v).getImageMatrix());
        // One point every 10 px: 60 to 260 gives 21 events, the first a DOWN and the other 20
        // MOVEs. x steps by whole numbers, so x == x0 holds on the first pass only.
        for (float x = x0; x <= x1; x += 10) {
            float[] p = {x, y};
            m.mapPoints(p);
            touch(v, x == x0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, p[0], p[1]);
        }
        // Ends the gesture; the UP position is not mapped through the matrix.
        touch(v, MotionEvent.ACTION_UP, 0, 0);
    }

    /** Presses Done; checks the result code and that temp.png was written, and returns it. */
    private static Bitmap done(Activity a, int code) {
        TEMP.delete();
        a.findViewById(R.id.imgDone).performClick();
        // The caller passes the result code the brush is expected to set: 500 for whiten, 400 for
        // blur.
        assertEquals(code, shadowOf(a).getResultCode());
        assertEquals(TEMP.getPath(), shadowOf(a).getResultIntent().getData().getPath());
        return BitmapFactory.decodeFile(TEMP.getPath());
    }

    /**
     * Brightness as a plain channel sum from 0 to 765; for example, A gives 200 + 60 + 40 = 300.
     */
    private static int light(int c) {
        return Color.red(c) + Color.green(c) + Color.blue(c);
    }

    @Test
    public void whitenStrokeLightensOnlyThePixelsUnderIt() throws Exception {
        String path = photo();
        WhitenActivity a = start(WhitenActivity.class, path);
        // Chooses the whiten tool before the stroke is made on the image view.
        a.findViewById(R.id.linWhiten).performClick();
        stroke(a.findViewById(R.id.mViewWhite2), 100, 60, 260);
        Bitmap out = done(a, 500), in = BitmapFactory.decodeFile(path);
        // Only x from 80 to 240 is checked, keeping 20 px from each end of the 60–260 stroke.
        for (int x = 80; x <= 240; x += 5) {
            // Each point under the stroke must gain more than 100 in channel sum, so an A pixel at
            // 300 must exceed 400, while row 250 must stay identical.
            assertTrue(light(out.getPixel(x, 100)) > light(in.getPixel(x, 100)) + 100);
            assertEquals(in.getPixel(x, 250), out.getPixel(x, 250));
        }
    }

    @Test
    public void whitenDoneUntouchedReturnsTheGivenPath() throws Exception {
        String path = photo();
        WhitenActivity a = start(WhitenActivity.class, path);
        a.findViewById(R.id.imgDone).performClick();
        // With no stroke, Done still sets a result: RESULT_CANCELED, carrying the caller's own
        // path instead of temp.png.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(path, shadowOf(a).getResultIntent().getData().getPath());
        assertTrue(a.isFinishing());
    }

    /** Blurs along row 100, after dragging the radius slider to its left end if asked. */
    private static Bitmap blurStroke(boolean sliderToStart) throws Exception {
        BlurActivity a = start(BlurActivity.class, photo());
        if (sliderToStart) {
            View bar = a.findViewById(R.id.seekbarBlur);
            // Drags the thumb from near the left edge to x = -50, past the bar's start, so the
            // progress lands on its minimum.
            touch(bar, MotionEvent.ACTION_DOWN, 5, 5);
            touch(bar, MotionEvent.ACTION_MOVE, -50, 5);
            touch(bar, MotionEvent.ACTION_UP, -50, 5);
        }
        a.findViewById(R.id.linMainBlur).performClick();
        stroke(a.findViewById(R.id.blurView2), 100, 60, 260);
        return done(a, 400);
    }

    @Test
    public void blurStrokeBlursOnlyThePixelsUnderIt() throws Exception {
        Bitmap out = blurStroke(false);
        // Stripe centres in the stroke take on their neighbours' colour; the far row is untouched.
        for (int x = 90; x <= 230; x += 20) {
            // x = 90 gives 90 / 20 = 4, which is even, so A; x = 110 gives 5, so B. Each checked x
            // is a stripe centre, 10 px from both of its edges.
            int in = x / 20 % 2 == 0 ? A : B;
            // Red is 200 in A and 40 in B, so a red shift above 40 means colour from the
            // neighbouring stripes has mixed in.
            assertTrue(Math.abs(Color.red(out.getPixel(x, 100)) - Color.red(in)) > 40);
            assertEquals(in, out.getPixel(x, 250));
        }
    }

    @Test
    public void sliderAtZeroBlursWithRadiusOne() throws Exception {
        Bitmap out = blurStroke(true);
        // Radius 1 leaves stripe centres as they were and only mixes the pixels at stripe edges.
        assertEquals(B, out.getPixel(110, 100));
        assertNotEquals(B, out.getPixel(100, 100));
    }

    @Test
    public void fastblurKeepsEdgesAndRefusesRadiusBelowOne() throws Exception {
        BlurActivity a = start(BlurActivity.class, photo());
        Bitmap flat = Bitmap.createBitmap(9, 5, Bitmap.Config.ARGB_8888);
        flat.eraseColor(A);
        // A radius past every edge: the clamped window repeats the edge pixels, nothing darkens.
        Bitmap blurred = a.fastblur(flat, 20);
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 5; y++) {
                assertEquals(A, blurred.getPixel(x, y));
            }
        }
        // A radius of 0 gives null instead of a bitmap.
        assertNull(a.fastblur(flat, 0));
    }
}
