package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * The pixel work behind EyesActivity's tools: eye colour, enlarge, brighten and dark circles.
 */
public class BeautyHelper {
    public static int[] colorPaletteEyeColor = {0xFF1E6FD9, 0xFF2E9E5B, 0xFF8E6B3A, 0xFF5A3A22,
            0xFF7F8C99, 0xFF7B4FC9, 0xFF139C9C, 0xFFC8962E};

    /** Tints the lens mask: each pixel takes the colour, keeping its own alpha, so tints never stack. */
    public static void eyeColorBlendMultiply(int[] pixels, int color) {
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xFF000000) | (color & 0xFFFFFF);
        }
    }

    /** A closed path through the points in order. */
    public static Path drawPath(List<Landmark> points) {
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (Landmark p : points.subList(1, points.size())) {
            path.lineTo(p.x, p.y);
        }
        path.close();
        return path;
    }

    /**
     * Magnifies the bitmap inside the largest circle in rect around the eye's centre: a pixel at
     * distance d of radius R samples from d * (1 - s * (1 - d² / R²)), so the centre grows by
     * 1 / (1 - s) and the rim stays put; s = progress / 70.
     */
    public static void enlargeEyes(Canvas canvas, Bitmap bitmap, List<Landmark> eye, Rect rect, int progress, Paint paint) {
        RectF eyeBox = new RectF();
        drawPath(eye).computeBounds(eyeBox, true);
        int w = rect.width(), h = rect.height();
        float cx = eyeBox.centerX() - rect.left, cy = eyeBox.centerY() - rect.top;
        float radius = Math.min(Math.min(cx, w - 1 - cx), Math.min(cy, h - 1 - cy));
        float s = progress / 70f;
        int[] src = new int[w * h], out = new int[w * h];
        bitmap.getPixels(src, 0, w, rect.left, rect.top, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = x - cx, dy = y - cy, d2 = (dx * dx + dy * dy) / (radius * radius);
                float k = d2 < 1 ? 1 - s * (1 - d2) : 1;
                out[y * w + x] = src[Math.round(cy + dy * k) * w + Math.round(cx + dx * k)];
            }
        }
        canvas.drawBitmap(Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888), rect.left, rect.top, paint);
    }

    /**
     * Lightens the bitmap inside the eye: rect's crop moves amount / 200 of the way to white, the
     * path (in crop coordinates, filled outside the eye) clears the rest, and the crop is drawn back.
     */
    public static void brightenEyes(Canvas canvas, Canvas tmpCanvas, Bitmap bitmap, Path eyePath, Rect rect,
                                    Paint pathPaint, Paint rectPaint, Paint paint, int amount) {
        Bitmap crop = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        tmpCanvas.setBitmap(crop);
        lighten(rectPaint, amount / 200f, 1);
        tmpCanvas.drawBitmap(bitmap, rect, new Rect(0, 0, rect.width(), rect.height()), rectPaint);
        tmpCanvas.drawPath(eyePath, pathPaint);
        canvas.drawBitmap(crop, rect.left, rect.top, paint);
    }

    /**
     * The under-eye crop with a smoothed (quarter size, scaled back up) and lightened copy laid over
     * it, both stronger with progress, cleared outside the bag path: the bitmap to draw at the bag.
     */
    public static Bitmap removeDarkCircles(Canvas tmpCanvas, Bitmap eyeBag, Path bagPath, Paint pathPaint,
                                           Paint rectPaint, int progress) {
        int w = eyeBag.getWidth(), h = eyeBag.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        tmpCanvas.setBitmap(out);
        tmpCanvas.drawBitmap(eyeBag, 0, 0, null);
        Bitmap smooth = Bitmap.createScaledBitmap(eyeBag, Math.max(1, w / 4), Math.max(1, h / 4), true);
        lighten(rectPaint, progress / 100f, progress / 40f);
        tmpCanvas.drawBitmap(smooth, null, new Rect(0, 0, w, h), rectPaint);
        tmpCanvas.drawPath(bagPath, pathPaint);
        return out;
    }

    /** Sets a filter on the paint that moves colours a part of the way to white and scales alpha. */
    private static void lighten(Paint paint, float part, float alpha) {
        float s = 1 - part, t = 255 * part;
        paint.setColorFilter(new ColorMatrixColorFilter(new float[]{
                s, 0, 0, 0, t, 0, s, 0, 0, t, 0, 0, s, 0, t, 0, 0, 0, alpha, 0}));
    }
}
