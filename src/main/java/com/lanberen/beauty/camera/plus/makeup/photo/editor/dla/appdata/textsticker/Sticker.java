package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.textsticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A picture placed on TextStickerView: draw() paints its drawable, at the drawable's intrinsic
 * size, in its own 0..width x 0..height space, and the matrix (plus the horizontal flip) places it
 * in the view.
 */
public abstract class Sticker {
    final Matrix matrix = new Matrix();
    boolean flipped;
    Drawable drawable;

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    /** The corners top-left, top-right, bottom-left, bottom-right in view coordinates. */
    float[] corners() {
        float[] p = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(p);
        return p;
    }

    /** The view-space box around the sticker. */
    RectF bounds() {
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(r);
        return r;
    }

    float[] center() {
        float[] p = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(p);
        return p;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }
}
