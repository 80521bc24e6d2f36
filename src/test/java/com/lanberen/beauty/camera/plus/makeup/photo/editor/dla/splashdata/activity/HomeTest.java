/*
 * Robolectric test of the home screen's photo flow. The gallery button asks for any image with
 * ACTION_GET_CONTENT, and a cancelled choice starts nothing. A chosen image is copied to a file
 * whose path goes to BeautyActivity in the "imagePath" extra, and back opens BackActivity.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.activities.BeautyActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void chosenPhotoOpensInBeautyAndBackOpensExitScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Clearing the started intents means that later checks see only what the results start.
        shadowOf(main).clearNextStartedActivities();

        // A cancelled choice opens nothing.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        // PNG is lossless, so the decoded copy can match pixel for pixel; the odd blue pixel at
        // (7, 5) makes a flipped, shifted or scaled copy fail sameAs.
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(230, 180, 150));
        photo.setPixel(7, 5, Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/17");
        // When the app opens this URI, the content resolver returns the PNG bytes, as the media
        // provider would.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        Intent beauty = shadowOf(main).getNextStartedActivity();
        assertEquals(BeautyActivity.class.getName(), beauty.getComponent().getClassName());
        // The extra holds a plain file path that the app has written; it is read back and decoded
        // to compare with the chosen photo.
        try (FileInputStream copy = new FileInputStream(beauty.getStringExtra("imagePath"))) {
            assertTrue(photo.sameAs(BitmapFactory.decodeStream(copy)));
        }

        // Back on the home screen starts the exit screen.
        main.onBackPressed();
        assertEquals(BackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
