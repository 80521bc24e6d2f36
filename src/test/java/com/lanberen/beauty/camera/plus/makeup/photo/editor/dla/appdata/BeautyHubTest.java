package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities.BeautyActivity;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities.BlurActivity;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities.EditActivity;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities.EyesActivity;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities.ShareActivity;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities.WhitenActivity;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils.Landmark;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.Glob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hub (path into J4-J7), its face detection, and J8 share. */
@RunWith(RobolectricTestRunner.class)
public class BeautyHubTest {

    /** A 400x500 photo of the given colour; with a face, a skin-toned oval with dark eyes at (140,200), (260,200). */
    private static File photo(String name, int color, boolean face) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        if (face) {
            Canvas c = new Canvas(bmp);
            Paint p = new Paint();
            p.setColor(Color.rgb(224, 172, 140));
            c.drawOval(60, 40, 340, 460, p);
            p.setColor(Color.rgb(40, 30, 30));
            c.drawOval(110, 185, 170, 215, p);
            c.drawOval(230, 185, 290, 215, p);
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static BeautyActivity hub(File f) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyActivity.class);
        return Robolectric.buildActivity(BeautyActivity.class, intent.putExtra("imagePath", f.getPath())).setup().get();
    }

    private static int shown(Activity a) {
        ImageView img = a.findViewById(R.id.imgBeautyPhoto);
        return ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(5, 5);
    }

    @Test
    public void toolsOpenOnTheCurrentPhotoAndTheirResultReplacesIt() throws Exception {
        File current = photo("start.png", Color.GRAY, true);
        BeautyActivity hub = hub(current);
        int[] buttons = {R.id.btnEyes, R.id.btnWhiten, R.id.btnBlur};
        Class<?>[] tools = {EyesActivity.class, WhitenActivity.class, BlurActivity.class};
        int[] codes = {100, 500, 400};
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            hub.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(hub).getNextStartedActivityForResult().intent;
            assertEquals(tools[i].getName(), started.getComponent().getClassName());
            assertEquals(current.getPath(), started.getStringExtra("imagePath"));
            File answer = photo("answer" + i + ".png", colors[i], false);
            // a cancelled tool keeps the photo, even when it hands back a Uri
            shadowOf(hub).receiveResult(started, Activity.RESULT_CANCELED, new Intent().setData(Uri.fromFile(answer)));
            assertEquals(i == 0 ? Color.GRAY : colors[i - 1], shown(hub));
            shadowOf(hub).receiveResult(started, codes[i], new Intent().setData(Uri.fromFile(answer)));
            assertEquals(colors[i], shown(hub));
            current = answer;
        }
        hub.findViewById(R.id.btnEdit).performClick();
        assertEquals(Color.BLUE, Glob.makeup_edit_bmap.getPixel(5, 5));
        assertEquals(EditActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eyesFindsTheDrawnFaceAndNoFaceInABluePhoto() throws Exception {
        BeautyActivity hub = hub(photo("face.png", Color.rgb(30, 60, 200), true));
        hub.findViewById(R.id.btnEyes).performClick();
        // the detector sees the photo scaled to the screen width, as EyesActivity does
        float s = hub.getResources().getDisplayMetrics().widthPixels / 400f;
        int[] rect = BeautyActivity.mFaceRects;
        assertEquals(4, rect.length);
        assertEquals(60 * s, rect[0], 3);
        assertEquals(40 * s, rect[1], 3);
        assertEquals(340 * s, rect[2], 3);
        assertEquals(460 * s, rect[3], 3);
        assertEquals(12, BeautyActivity.faceLandPoints.size());
        for (int eye = 0; eye < 2; eye++) {
            float sx = 0, sy = 0;
            for (Landmark l : BeautyActivity.faceLandPoints.subList(eye * 6, eye * 6 + 6)) {
                sx += l.x / 6;
                sy += l.y / 6;
                assertTrue(l.x > rect[0] && l.x < rect[2] && l.y > rect[1] && l.y < rect[3]);
            }
            assertEquals((140 + 120 * eye) * s, sx, 3);
            assertEquals(200 * s, sy, 3);
        }

        hub(photo("blue.png", Color.rgb(30, 60, 200), false)).findViewById(R.id.btnEyes).performClick();
        assertNull(BeautyActivity.mFaceRects);
        assertNull(BeautyActivity.faceLandPoints);
    }

    @Test
    public void shareSendsTheSavedFile() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), Glob.app_name);
        dir.mkdirs();
        File saved = photo("shared.png", Color.MAGENTA, false);
        File file = new File(dir, "saved.jpeg");
        Files.copy(saved.toPath(), file.toPath());
        Glob.shareUri = file.getPath();
        Glob.finalBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertSame(Glob.finalBitmap, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.imgShare)).getDrawable()).getBitmap());

        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            assertNotNull(in);
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }
}
