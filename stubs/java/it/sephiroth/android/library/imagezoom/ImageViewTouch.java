/*
 * Replacement for the imagezoom library's ImageViewTouch (no served release has
 * setImageBitmapReset): an ImageView that shows its bitmap fitted and centred through its image
 * matrix; one finger pans it, a pinch zooms it.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {
    private float lastX, lastY, lastSpan;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** Shows the bitmap; with reset it is fitted to the view again, then matrix (if any) is applied. */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset, Matrix matrix) {
        setScaleType(ScaleType.MATRIX);
        setImageBitmap(bitmap);
        if (reset) {
            fit();
        }
        if (matrix != null) {
            Matrix m = new Matrix(getImageMatrix());
            m.postConcat(matrix);
            setImageMatrix(m);
        }
    }

    /** Scales the drawable to fit the view and centres it; waits for a size if there is none yet. */
    private void fit() {
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        if (d == null || w == 0 || h == 0) {
            return;
        }
        int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        float s = Math.min((float) w / dw, (float) h / dh);
        Matrix m = new Matrix();
        m.setScale(s, s);
        m.postTranslate((w - dw * s) / 2, (h - dh * s) / 2);
        setImageMatrix(m);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Moves the picture with the centre of the fingers and scales it with their spread. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0, span = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != up) {
                x += event.getX(i);
                y += event.getY(i);
                n++;
            }
        }
        x /= n;
        y /= n;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != up) {
                span += (float) Math.hypot(event.getX(i) - x, event.getY(i) - y) / n;
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            Matrix m = new Matrix(getImageMatrix());
            m.postTranslate(x - lastX, y - lastY);
            if (span > 0 && lastSpan > 0) {
                m.postScale(span / lastSpan, span / lastSpan, x, y);
            }
            setImageMatrix(m);
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }
}
