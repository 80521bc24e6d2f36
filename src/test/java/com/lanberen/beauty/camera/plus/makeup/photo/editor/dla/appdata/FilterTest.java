/*
 * Robolectric test of EditActivity's filter strip. A gradient bitmap is placed in
 * Glob.makeup_edit_bmap, the activity is set up, and the effect button shows the strip. Each
 * RecyclerView cell is scrolled into view and laid out before it is read. The test requires every
 * thumbnail to differ from all the others. It also requires each filter from position 1 on to
 * display a bitmap unlike the original and every earlier look, and the source bitmap to stay
 * unchanged. Finally, position 0 must display the very same bitmap object again.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities.EditActivity;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.instafilter.FilterPack;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata.Glob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The editor's filter strip: every filter gives its own look on the photo, position 0 the original. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Test
    public void eachFilterChangesThePhotoAndPositionZeroRestoresIt() {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            // A gradient in all three channels, so nearly every pixel differs; (0,0) is
            // rgb(40,30,220) and (59,39) is rgb(217,225,102).
            for (int y = 0; y < 40; y++) photo.setPixel(x, y, Color.rgb(40 + x * 3, 30 + y * 5, 220 - x * 2));
        }
        int[] original = pixels(photo);
        Glob.makeup_edit_bmap = photo;
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        View strip = activity.findViewById(R.id.layoutInstaFilter);
        activity.findViewById(R.id.effect).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        RecyclerView cells = activity.findViewById(R.id.rvInstaFilter);
        ImageView shown = activity.findViewById(R.id.display_image);
        int count = cells.getAdapter().getItemCount();
        // The adapter has one more cell than the filter pack, because position 0 stands for the
        // original.
        assertEquals(1 + FilterPack.getFilterPack(activity).size(), count);

        // Each cell previews its own filter on the same sample, and gives the photo its own look.
        List<int[]> looks = new ArrayList<>(), thumbs = new ArrayList<>();
        looks.add(original);
        for (int i = 0; i < count; i++) {
            ImageView cell = (ImageView) cell(cells, i);
            int[] thumb = pixels(((BitmapDrawable) cell.getDrawable()).getBitmap());
            for (int[] other : thumbs) assertFalse("thumb " + i, Arrays.equals(other, thumb));
            thumbs.add(thumb);
            // Position 0 is compared only as a thumbnail here; the effect of clicking it is
            // checked at the end.
            if (i == 0) continue;
            cell.performClick();
            int[] look = pixels(((BitmapDrawable) shown.getDrawable()).getBitmap());
            for (int[] other : looks) assertFalse("filter " + i, Arrays.equals(other, look));
            looks.add(look);
        }
        // Applying the filters must leave the source bitmap's pixels untouched.
        assertArrayEquals(original, pixels(photo));
        cell(cells, 0).performClick();
        // assertSame demands the original object itself, not an equal copy.
        assertSame(photo, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    private static View cell(RecyclerView cells, int position) {
        // Scrolling and idling lay the cell out, so that a view holder exists for the position;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        cells.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return cells.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int[] pixels(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        // The stride equals the width, so row y starts at index y * width.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }
}
