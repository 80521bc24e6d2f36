/*
 * Robolectric tests of EyesActivity, started the way BeautyActivity starts it. open() draws a
 * synthetic face, opens BeautyActivity on it, clicks the Eyes button, and builds EyesActivity from
 * the intent started for result. Detection and the tools run off the main thread, so waitFor()
 * idles the main looper repeatedly until eyeMakeUpView reports the awaited state or time runs out.
 * Results are judged with diff(), which sums channel differences inside or outside the EYES
 * rectangle. Each tool must therefore change the eye region while leaving every other pixel
 * exactly as it was.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities.BeautyActivity;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities.EyesActivity;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils.BeautyHelper;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils.Face;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.views.MakeUpView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The eye tools, opened through BeautyActivity's Eyes button. */
@RunWith(RobolectricTestRunner.class)
public class EyesTest {
    /** Both eyes and the skin under them in the test photo; the rest must stay as it was. */
    private static final Rect EYES = new Rect(60, 120, 260, 210);

    /**
     * Passing DARK as the iris draws dark eye ovals with no whites, iris or dark circle; BLUE_GREY
     * is an iris colour drawn over whites.
     */
    private static final int DARK = 0xFF302020, BLUE_GREY = Color.rgb(70, 110, 150);
    /** A dark circle under the eye, and the darker spots in it. */
    private static final int CRESCENT = Color.rgb(170, 120, 100), SPOT = Color.rgb(140, 95, 80);

    /**
     * Draws a 320 x 400 photo (the screen width), plain blue when iris is 0, else a face whose eyes
     * are dark ovals, or whites with an iris of that colour over a spotted dark circle, and opens Eyes on it.
     */
    private static EyesActivity open(int iris) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3050C0);
        // With iris 0 nothing but the background is drawn, which is the case where no eyes should
        // be found.
        if (iris != 0) {
            Canvas c = new Canvas(bmp);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(0xFFE0B090);
            c.drawOval(new RectF(60, 60, 260, 340), p);
            // The eye centres are x = 120 and x = 200, both on row 160 and inside EYES.
            for (int x : new int[]{120, 200}) {
                if (iris != DARK) {
                    p.setColor(CRESCENT);
                    // The crescent spans rows 150 to 186. The eye oval drawn over it covers rows
                    // 150 to 170, leaving the crescent's lower part and the spots near rows 179 to
                    // 181 in view.
                    c.drawOval(new RectF(x - 22, 150, x + 22, 186), p);
                    p.setColor(SPOT);
                    c.drawCircle(x - 8, 179, 2.5f, p);
                    c.drawCircle(x + 7, 181, 2.5f, p);
                }
                p.setColor(iris == DARK ? DARK : Color.WHITE);
                c.drawOval(new RectF(x - 20, 150, x + 20, 170), p);
                if (iris != DARK) {
                    p.setColor(iris);
                    // An iris radius of 8.5 gives the 17 px width the outline test relies on; the
                    // pupil radius is 3.
                    c.drawCircle(x, 160, 8.5f, p);
                    p.setColor(Color.BLACK);
                    c.drawCircle(x, 160, 3, p);
                }
            }
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BeautyActivity.class).putExtra("imagePath", f.getPath());
        BeautyActivity hub = Robolectric.buildActivity(BeautyActivity.class, start).setup().get();
        hub.findViewById(R.id.btnEyes).performClick();
        // The hub only records the intent it starts for result, so the test builds EyesActivity
        // from that intent itself.
        Intent intent = shadowOf(hub).getNextStartedActivityForResult().intent;
        EyesActivity eyes = Robolectric.buildActivity(EyesActivity.class, intent).setup().get();
        // Returns once dark-circle setup has finished, or once the activity has given up and is
        // finishing.
        waitFor(() -> eyes.eyeMakeUpView.isInitDarkCircle || eyes.isFinishing());
        return eyes;
    }

    /** Runs the main looper until the condition holds, for at most 5 s (the tools run on AsyncTask's pool). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 250 rounds with a 20 ms sleep make the 5 s cap. On timeout it returns without failing,
        // so callers make their assertions afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Sum of channel differences between a and b inside EYES, or outside it. */
    private static long diff(Bitmap a, Bitmap b, boolean inside) {
        int w = a.getWidth(), h = a.getHeight();
        int[] p = new int[w * h], q = new int[w * h];
        a.getPixels(p, 0, w, 0, 0, w, h);
        b.getPixels(q, 0, w, 0, 0, w, h);
        long sum = 0;
        for (int i = 0; i < p.length; i++) {
            // Pixel i lies at (i % w, i / w). The inner loop covers the four 8-bit channels, alpha
            // included, but only when the pixel's side of EYES matches inside. Otherwise the loop
            // condition fails at once and the pixel adds nothing.
            for (int s = 0; s < 32 && EYES.contains(i % w, i / w) == inside; s += 8) {
                // For example, rgb(70,110,150) against rgb(70,110,160) adds 10.
                sum += Math.abs((p[i] >> s & 255) - (q[i] >> s & 255));
            }
        }
        return sum;
    }

    private static void tap(View v, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP 50 ms after the DOWN, at the same point, makes a quick tap rather than a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void eachToolChangesTheEyesGrowingWithTheSliderAndDoneReturnsTheFile() throws Exception {
        EyesActivity eyes = open(DARK);
        MakeUpView view = eyes.eyeMakeUpView;
        // A copy of the session bitmap taken before any tool runs, used as the reference in every
        // diff.
        Bitmap photo = view.savedSessionBitmap.copy(Bitmap.Config.ARGB_8888, false);
        View bar = eyes.findViewById(R.id.eyeSeekBar);
        for (int tool : new int[]{R.id.linEyeColor, R.id.linEyeLarge, R.id.linEyeBright, R.id.linEyeDarkCircle}) {
            eyes.findViewById(tool).performClick();
            // Waits until the tool's first result reaches view.filter.
            waitFor(() -> diff(view.filter, photo, true) > 0);
            if (tool == R.id.linEyeColor) {
                // a tap on the first swatch tints the eyes in that colour instead
                Bitmap before = view.filter.copy(Bitmap.Config.ARGB_8888, false);
                tap(eyes.findViewById(R.id.eyeRecycleView), 10, 10);
                waitFor(() -> !view.filter.sameAs(before));
                assertFalse(view.filter.sameAs(before));
            }
            // low is the change produced at the slider's starting strength.
            long low = diff(view.filter, photo, true);
            // the slider to its end, then the tool at that strength
            tap(bar, bar.getWidth() - 1, bar.getHeight() / 2f);
            waitFor(() -> diff(view.filter, photo, true) > low);
            assertTrue(tool + ": " + low, low > 0 && diff(view.filter, photo, true) > low);
            // Outside EYES the filter must match the reference exactly.
            assertEquals(0, diff(view.filter, photo, false));
            eyes.findViewById(R.id.linIbClose).performClick();
            // Close discards the tool's result and returns filter to the reference.
            assertTrue(view.filter.sameAs(photo));
        }
        eyes.findViewById(R.id.linEyeBright).performClick();
        waitFor(() -> diff(view.filter, photo, true) > 0);
        // linIbDone commits the filter into savedSessionBitmap; imgDone then writes the file and
        // finishes with result code 100.
        eyes.findViewById(R.id.linIbDone).performClick();
        assertTrue(diff(view.savedSessionBitmap, photo, true) > 0);
        eyes.findViewById(R.id.imgDone).performClick();
        assertEquals(100, shadowOf(eyes).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(eyes).getResultIntent().getData().getPath());
        assertTrue(diff(saved, photo, true) > 0 && diff(saved, photo, false) == 0);
        assertTrue(eyes.isFinishing());
    }

    @Test
    public void aLightIrisOverADarkCircleIsFoundTakesThePickedColourAndGrows() throws Exception {
        EyesActivity eyes = open(BLUE_GREY);
        MakeUpView view = eyes.eyeMakeUpView;
        Bitmap photo = view.savedSessionBitmap.copy(Bitmap.Config.ARGB_8888, false);
        eyes.findViewById(R.id.linEyeColor).performClick();
        waitFor(() -> diff(view.filter, photo, true) > 0);
        // the eye outlines lie round the iris (17 px across), not round the spots under it
        Rect[] outlines = {view.leftMaskRect, view.rightMaskRect};
        for (int i = 0; i < 2; i++) {
            Rect r = outlines[i];
            // The left outline's centre must be within 3 px of (120,160) and the right one's
            // within 3 px of (200,160). Each outline must also be under 34 px, twice the iris
            // width, on both sides.
            assertTrue(r.toShortString(), Math.abs(r.exactCenterX() - 120 - 80 * i) <= 3
                    && Math.abs(r.exactCenterY() - 160) <= 3 && r.width() < 34 && r.height() < 34);
        }
        Bitmap before = view.filter.copy(Bitmap.Config.ARGB_8888, false);
        tap(eyes.findViewById(R.id.eyeRecycleView), 10, 10);
        waitFor(() -> !view.filter.sameAs(before));
        int swatch = BeautyHelper.colorPaletteEyeColor[0];
        for (int x : new int[]{114, 126, 194, 206}) {
            // the iris ring, left and right of each pupil, at least a quarter of the way to the swatch
            int was = far(photo.getPixel(x, 160), swatch), now = far(view.filter.getPixel(x, 160), swatch);
            // The distance must shrink by over a quarter; for example, 200 must fall below 150.
            assertTrue(x + ": " + was + " -> " + now, now < was * 3 / 4);
        }
        // Rows 174 to 186 across both eyes hold the crescent's visible part and its spots, which
        // the colour tool must leave exactly as they were.
        for (int y = 174; y < 187; y++) {
            for (int x = 98; x < 222; x++) {
                assertEquals(x + "," + y, photo.getPixel(x, y), view.filter.getPixel(x, y));
            }
        }
        assertEquals(0, diff(view.filter, photo, false));
        eyes.findViewById(R.id.linIbClose).performClick();
        eyes.findViewById(R.id.linEyeLarge).performClick();
        waitFor(() -> diff(view.filter, photo, true) > 0);
        int iris = irisPixels(photo), grown = irisPixels(view.filter);
        // Enlarging must grow the iris area by more than a fifth; for example, 200 iris pixels
        // must become more than 240.
        assertTrue(iris + " -> " + grown, grown > iris * 6 / 5);
    }

    /** Pixels in EYES within reach of BLUE_GREY. */
    private static int irisPixels(Bitmap b) {
        int n = 0;
        for (int y = EYES.top; y < EYES.bottom; y++) {
            for (int x = EYES.left; x < EYES.right; x++) {
                // A pixel counts when its channel-sum distance to BLUE_GREY is under 60.
                n += far(b.getPixel(x, y), BLUE_GREY) < 60 ? 1 : 0;
            }
        }
        return n;
    }

    private static int far(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void withoutBothEyesFoundItToastsAndFinishesAndNoToolRunsBeforeDetection() throws Exception {
        EyesActivity eyes = open(0);
        assertEquals("Could not find eyes...", ShadowToast.getTextOfLatestToast());
        assertTrue(eyes.isFinishing());

        // a tool tapped before detection has set the eyes up does not crash on its worker thread
        Intent face = open(DARK).getIntent();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on worker threads reach the default handler; collecting them here lets
        // the test assert that none occurred.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // create() alone, without start or resume, so the tool click lands before the
            // remaining lifecycle steps.
            EyesActivity early = Robolectric.buildActivity(EyesActivity.class, face).create().get();
            early.findViewById(R.id.linEyeDarkCircle).performClick();
            // Gives the worker thread time to run before the wait for detection begins.
            Thread.sleep(500);
            waitFor(() -> early.eyeMakeUpView.isInitDarkCircle);
        } finally {
            // Restored in finally so later tests keep the handler that was in place before.
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        assertEquals(List.of(), crashes);

        // a face whose landmarks hold one eye only
        BeautyActivity.faceLandPoints = BeautyActivity.faceLandPoints.subList(0, Face.EYE_POINTS);
        EyesActivity oneEye = Robolectric.buildActivity(EyesActivity.class, face).setup().get();
        // Waits until the activity has given up on the one-eyed face and is finishing.
        waitFor(oneEye::isFinishing);
        assertTrue(oneEye.isFinishing());
        assertEquals("Could not find eyes...", ShadowToast.getTextOfLatestToast());
    }
}
