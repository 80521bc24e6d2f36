/*
 * Replacement for the imagezoom library's ImageViewTouchAndDraw (no served release has it): an
 * ImageViewTouch that pans and zooms only in IMAGE mode; in DRAW mode touches are left to the
 * drawing code that listens to it.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageViewTouchAndDraw extends ImageViewTouch {
    public enum TouchMode { IMAGE, DRAW }

    private TouchMode mode = TouchMode.DRAW;

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(TouchMode mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mode == TouchMode.DRAW || super.onTouchEvent(event);
    }
}
