package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.textsticker;

import android.graphics.drawable.Drawable;

/** A sticker showing a Drawable at its intrinsic size. */
public class DrawableSticker extends Sticker {

    public DrawableSticker(Drawable drawable) {
        setDrawable(drawable);
    }
}
