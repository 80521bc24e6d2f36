/*
 * Robolectric tests of BeautyActivity and ShareActivity. The first presses the eyes, whiten and
 * blur buttons in turn, feeds each started tool a cancelled result and then an accepted one, and
 * checks which photo the hub shows and passes on; the second checks that sharing sends the saved
 * file through a content Uri.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

/** The beauty hub, which opens the eye, brush and editor tools, and the share screen. */
@RunWith(RobolectricTestRunner.class)
public class BeautyHubTest {

    /** A 400x500 photo of the given colour. */
    private static File photo(String name, int color) throws Exception {
        // One colour fills the whole photo, so any single pixel tells which file is on screen.
        Bitmap bmp = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static BeautyActivity hub(File f) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyActivity.class);
        // Starts the hub the way MainActivity does, with the photo's path in the "imagePath"
        // extra.
        return Robolectric.buildActivity(BeautyActivity.class, intent.putExtra("imagePath", f.getPath())).setup().get();
    }

    private static int shown(Activity a) {
        ImageView img = a.findViewById(R.id.imgBeautyPhoto);
        // Pixel (5,5) of the displayed bitmap speaks for the whole uniform photo.
        return ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(5, 5);
    }

    @Test
    public void toolsOpenOnTheCurrentPhotoAndTheirResultReplacesIt() throws Exception {
        File current = photo("start.png", Color.GRAY);
        BeautyActivity hub = hub(current);
        int[] buttons = {R.id.btnEyes, R.id.btnWhiten, R.id.btnBlur};
        Class<?>[] tools = {EyesActivity.class, WhitenActivity.class, BlurActivity.class};
        // The result codes sent for eyes, whiten and blur; the test expects each of them to make
        // the hub take the returned photo.
        int[] codes = {100, 500, 400};
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            hub.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(hub).getNextStartedActivityForResult().intent;
            assertEquals(tools[i].getName(), started.getComponent().getClassName());
            // Each tool gets the path of the photo shown now: the start file in the first round,
            // the previous round's answer after that.
            assertEquals(current.getPath(), started.getStringExtra("imagePath"));
            File answer = photo("answer" + i + ".png", colors[i]);
            // a cancelled tool keeps the photo, even when it hands back a Uri
            shadowOf(hub).receiveResult(started, Activity.RESULT_CANCELED, new Intent().setData(Uri.fromFile(answer)));
            // A cancel leaves the previous colour: gray in round 0, else the last accepted answer,
            // e.g. red when whitening (i=1) is cancelled.
            assertEquals(i == 0 ? Color.GRAY : colors[i - 1], shown(hub));
            shadowOf(hub).receiveResult(started, codes[i], new Intent().setData(Uri.fromFile(answer)));
            assertEquals(colors[i], shown(hub));
            // The accepted answer becomes the path the next tool must receive.
            current = answer;
        }
        hub.findViewById(R.id.btnEdit).performClick();
        // Edit hands over the photo shown now through Glob.makeup_edit_bmap; after the blur round
        // that is blue.
        assertEquals(Color.BLUE, Glob.makeup_edit_bmap.getPixel(5, 5));
        assertEquals(EditActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsTheSavedFile() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), Glob.app_name);
        dir.mkdirs();
        File saved = photo("shared.png", Color.MAGENTA);
        File file = new File(dir, "saved.jpeg");
        Files.copy(saved.toPath(), file.toPath());
        // ShareActivity reads the file to share from Glob.shareUri and the picture to show from
        // Glob.finalBitmap, so both are set before it is built.
        Glob.shareUri = file.getPath();
        Glob.finalBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // assertSame requires the very bitmap object to be shown, not a copy of it.
        assertSame(Glob.finalBitmap, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.imgShare)).getDrawable()).getBitmap());

        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Without the read grant the receiving app could not open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content Uri, not a file path, is what goes to the other app.
        assertEquals("content", uri.getScheme());
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            assertNotNull(in);
            // Reading through the content resolver yields the saved file's exact bytes, so the Uri
            // resolves to that file.
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }
}
