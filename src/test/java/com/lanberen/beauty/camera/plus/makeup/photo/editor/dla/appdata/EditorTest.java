/*
 * Robolectric tests of EditActivity, which takes its photo from Glob.makeup_edit_bmap. Before each
 * test, a 300 x 300 blue bitmap is placed there and the activity is set up over it. Stickers are
 * added through the sticker and text dialogs, and touches are dispatched to the main_frm frame,
 * with the main looper idled after each step. done() presses Done and checks three things:
 * ShareActivity was started, Glob.shareUri names a JPEG in the app's folder on external storage,
 * and the last broadcast asks the media scanner to scan that file. The saved image is then judged
 * by counting pixels near a given colour.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities.EditActivity;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities.ShareActivity;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.Glob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/** Emoji and text stickers on the photo, the sticker view's touch rules, and Done. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * PHOTO fills the test bitmap, EMOJI is the colour expected from the first emoji, and GREEN is
     * the text colour the wheel touch is expected to pick.
     */
    private static final int PHOTO = Color.rgb(0, 0, 200), EMOJI = 0xFFF44336, GREEN = Color.rgb(128, 255, 0);
    private EditActivity activity;
    private ViewGroup frame;

    @Before
    public void setUp() {
        // Assigned before the activity is built, because the activity shows whatever bitmap this
        // static field holds when it starts.
        Glob.makeup_edit_bmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Glob.makeup_edit_bmap.eraseColor(PHOTO);
        activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        frame = activity.findViewById(R.id.main_frm);
    }

    @Test
    public void emojiAndColouredTextAreSavedAndShared() throws IOException {
        addEmoji();
        Dialog text = openTextDialog();
        ((EditText) text.findViewById(R.id.edt_text)).setText("Hello");
        RecyclerView fonts = text.findViewById(R.id.rvFontStyle);
        // Chooses the font at position 1 by clicking its row.
        fonts.findViewHolderForAdapterPosition(1).itemView.performClick();
        text.findViewById(R.id.tvPickColor).performClick();
        idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The first child of the picker's content view is the colour wheel.
        View wheel = ((ViewGroup) shadowOf(picker).getView()).getChildAt(0);
        int r = wheel.getWidth() / 2;
        // The touch lands on the wheel's vertical centre line, halfway from the centre to the
        // bottom edge; on a 200 px wheel that is (100, 150), where the test expects GREEN.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r, r + r / 2f, 0));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        text.findViewById(R.id.btn_done).performClick();
        idle();
        // The text dialog closes only after non-empty text has been accepted.
        assertFalse(text.isShowing());

        Bitmap saved = done();
        // The JPEG is a rendering of the frame, so its width follows the frame's width.
        assertEquals(frame.getWidth(), saved.getWidth());
        // near() accepts a channel-sum distance under 60 to absorb JPEG noise; the thresholds only
        // require each layer to be plainly present.
        assertTrue(count(saved, EMOJI) > 1000);
        assertTrue(count(saved, GREEN) > 100);
        assertTrue(count(saved, PHOTO) > 10000);
    }

    @Test
    public void emptyTextShowsToastAndAddsNothingAndAFailedSaveSharesNothing() throws IOException {
        Dialog text = openTextDialog();
        text.findViewById(R.id.btn_done).performClick();
        assertEquals("Please Insert Text First.", ShadowToast.getTextOfLatestToast());
        assertTrue(text.isShowing());
        // No sticker was added, so a touch at the frame's centre is not handled.
        assertFalse(touch(MotionEvent.ACTION_DOWN, frame.getWidth() / 2f, frame.getHeight() / 2f));

        // a file stands where the pictures' folder should be, so the JPEG cannot be written
        File folder = new File(Environment.getExternalStorageDirectory(), Glob.app_name);
        folder.getParentFile().mkdirs();
        // createNewFile returns false if anything already exists at that path, so the test stops
        // instead of saving into a real folder.
        assertTrue(folder.createNewFile());
        activity.findViewById(R.id.imgDone).performClick();
        // Removed right after the click so the blocking file does not remain for later tests.
        folder.delete();
        // A failed save starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void stickerDragsInsideTheViewAndTheDeleteIconRemovesIt() throws IOException {
        addEmoji();
        // s, half the frame's shorter side, is taken as the sticker's side; after a drag to the
        // corner, its centre is expected at (w - s/2, h - s/2).
        int w = frame.getWidth(), h = frame.getHeight(), s = Math.min(w, h) / 2;
        assertTrue(touch(MotionEvent.ACTION_DOWN, w / 2f, h / 2f));
        // The move overshoots by 1000 px, and the sticker must stay inside the view, pinned at the
        // bottom-right corner.
        touch(MotionEvent.ACTION_MOVE, w / 2f + 1000, h / 2f + 1000);
        touch(MotionEvent.ACTION_UP, w / 2f + 1000, h / 2f + 1000);
        Bitmap saved = done();
        assertTrue(near(saved.getPixel(w - s / 2, h - s / 2), EMOJI));
        assertFalse(near(saved.getPixel(w / 2, h / 2), EMOJI));

        // Done hid the controls: a tap on the sticker shows them, a tap on the delete icon removes it.
        for (int d : new int[]{8, 0}) {
            touch(MotionEvent.ACTION_DOWN, w - s + d, h - s + d);
            touch(MotionEvent.ACTION_UP, w - s + d, h - s + d);
        }
        // A second done() saves a fresh JPEG, which must now hold no emoji pixels.
        assertEquals(0, count(done(), EMOJI));
    }

    private void addEmoji() {
        activity.findViewById(R.id.sticker_btn).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gridStickerList);
        // every cell of the shown rows lies whole inside the grid, none over the next one
        for (int i = 0; i < grid.getChildCount(); i++) {
            // getChildAt(-1) returns null, so the first cell gets only the width check.
            View cell = grid.getChildAt(i), before = grid.getChildAt(i - 1);
            // A cell is compared with its predecessor only when both share a row, that is, when
            // their tops are equal.
            assertTrue(i + ": " + cell.getLeft(), cell.getRight() <= grid.getWidth()
                    && (before == null || before.getTop() != cell.getTop() || before.getRight() <= cell.getLeft()));
        }
        assertTrue(grid.getChildCount() > 0);
        // Clicks the first emoji; choosing it must close the dialog.
        grid.performItemClick(null, 0, 0);
        assertFalse(dialog.isShowing());
    }

    private Dialog openTextDialog() {
        activity.findViewById(R.id.text_btn).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Presses Done and returns the saved JPEG after checking where it went and what started. */
    private Bitmap done() throws IOException {
        activity.findViewById(R.id.imgDone).performClick();
        // getNextStartedActivity removes the intent it returns, so each call to done() sees the
        // start caused by its own click.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        File file = new File(Glob.shareUri);
        assertEquals(new File(Environment.getExternalStorageDirectory(), Glob.app_name), file.getParentFile());
                // The options object receives outMimeType, which shows the file was encoded as
                // JPEG.
                BitmapFactory.Options options = new BitmapFactory.Options();
        try (FileInputStream in = new FileInputStream(file)) {
            Bitmap saved = BitmapFactory.decodeStream(in, null, options);
            assertEquals("image/jpeg", options.outMimeType);
            List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
            // Only the most recent broadcast is checked, since it should be the scan request for
            // this file.
            Intent scan = sent.get(sent.size() - 1);
            assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
            assertEquals(Uri.fromFile(file), scan.getData());
            return saved;
        }
    }

    private boolean touch(int action, float x, float y) {
        // Real uptime is used for down and event time; idling after each event runs any work the
        // view posts in response.
        long now = SystemClock.uptimeMillis();
        boolean handled = frame.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
        return handled;
    }

    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                n += near(b.getPixel(x, y), color) ? 1 : 0;
            }
        }
        return n;
    }

    private static boolean near(int a, int b) {
        // Alpha is ignored; for example, rgb(0,0,200) against rgb(0,20,230) gives 50, which counts
        // as near.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 60;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
