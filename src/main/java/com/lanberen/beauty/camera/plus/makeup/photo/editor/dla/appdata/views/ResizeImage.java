package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a photo file scaled to a given width, keeping its aspect ratio.
 */
public class ResizeImage {

    public Bitmap getScaledBitamp(String path, int width) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
