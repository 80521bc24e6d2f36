/*
 * Keeps stickers in a list whose order is both draw order and hit order: later stickers paint on
 * top and are found first. A touch tests the selected sticker's icons first, then the stickers.
 * The sticker chosen becomes handling and its matrix is copied to downMatrix, and each move
 * rebuilds handling's matrix from that copy plus the whole gesture so far. On lift, finishGesture
 * acts on the mode and reports to the listener, which is called without a null check and so must
 * be set before stickers are added or touched.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.textsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds stickers and draws them over what lies below. A touch on a sticker selects it and drags
 * it; two fingers or the zoom icon scale and rotate it; the selected sticker shows a border and the
 * control icons (delete, flip, zoom) at its corners unless they are hidden. A touch on no sticker
 * is left unconsumed, for the parent to handle.
 */
public class TextStickerView extends View {

    /**
     * These callbacks run from touch handling on the UI thread; a double tap reports
     * onStickerDoubleTapped first and then onStickerClicked.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    /** Touch modes; icons use their letter. */
    private static final char NONE = 0, DRAG = 'D', PINCH = 'P', DELETE = 'X', FLIP = 'F', ZOOM = 'Z';

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12dp, used both to draw each icon circle and as the touch radius around its corner.
     */
    private final float iconRadius = 12 * getResources().getDisplayMetrics().density;
    /**
     * The sticker's matrix as it stood when the current gesture started.
     */
    private final Matrix downMatrix = new Matrix();
    /** Icon letter at each corner (top-left, top-right, bottom-left, bottom-right), NONE for none. */
    private char[] icons = {NONE, NONE, NONE, NONE};
    private Sticker handling, lastClicked;
    /**
     * showIcons starts false, so no icon can be hit until a touch on a sticker turns it on.
     */
    private boolean locked, constrained, showIcons, moved;
    private char mode;
    private float pivotX, pivotY, startX, startY;
    private long lastClickTime;
    private OnStickerOperationListener listener;

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(iconRadius);
    }

    /** Sets up the delete (top-left), flip (top-right) and zoom/rotate (bottom-right) icons. */
    public void configDefaultIcons() {
        icons = new char[]{DELETE, FLIP, NONE, ZOOM};
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** When set, a moved or scaled sticker is pushed back inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Shows (true) or hides (false) the border and icons of the selected sticker. */
    public void hideControlIcons(boolean show) {
        showIcons = show;
        invalidate();
    }

    /** Adds the sticker centred, scaled so that its longer side is half the view's shorter one. */
    public void addSticker(Sticker sticker) {
        // Needs the view laid out, since a width or height of 0 gives scale 0. Example: a view of
        // 1080 x 1500 and a sticker of 400 x 200 give scale 540 / 400 = 1.35, a 540 x 270 sticker
        // placed at (270, 615).
        float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(sticker.getWidth(), sticker.getHeight());
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        stickers.add(sticker);
        handling = sticker;
        invalidate();
        listener.onStickerAdded(sticker);
    }

    /** Puts the given sticker in the selected one's place, with its placement. */
    public void replace(Sticker sticker) {
        if (handling == null) {
            return;
        }
        // The matrix is copied as it stands, so a sticker of another intrinsic size keeps the same
        // top-left and scale, not the same size on screen.
        sticker.matrix.set(handling.matrix);
        sticker.flipped = handling.flipped;
        stickers.set(stickers.indexOf(handling), sticker);
        handling = sticker;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.matrix);
            if (sticker.flipped) {
                // Mirrors about the sticker's own centre after its matrix is applied, so a flipped
                // sticker stays in the same box and its corners need no change.
                canvas.scale(-1, 1, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
            }
            sticker.draw(canvas);
            canvas.restore();
        }
        if (handling == null || !showIcons) {
            return;
        }
        float[] p = handling.corners();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        // Draws top-left to top-right, top-right to bottom-right, bottom-right to bottom-left and
        // back to top-left, because corners() lists the bottom corners left first, then right.
        canvas.drawLines(new float[]{p[0], p[1], p[2], p[3], p[2], p[3], p[6], p[7],
                p[6], p[7], p[4], p[5], p[4], p[5], p[0], p[1]}, paint);
        for (int i = 0; i < 4; i++) {
            if (icons[i] != NONE) {
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(p[2 * i], p[2 * i + 1], iconRadius, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText(String.valueOf(icons[i]), p[2 * i], p[2 * i + 1] + iconRadius / 3, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Icons are tested before stickers, so an icon lying over another sticker wins,
                // and touching an icon keeps the current sticker selected.
                mode = iconAt(x, y);
                if (mode == NONE) {
                    handling = stickerAt(x, y);
                    if (handling == null) {
                        invalidate();
                        // A touch on empty space deselects, clears the border and returns false,
                        // so the later events of this gesture go elsewhere.
                        return false;
                    }
                    mode = DRAG;
                    listener.onStickerTouchedDown(handling);
                }
                // The pivot is the sticker's centre and the start point is the touch; the zoom
                // icon scales and rotates against these.
                float[] c = handling.center();
                startGesture(c[0], c[1], x, y);
                moved = false;
                showIcons = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a drag becomes a pinch, and only as the second finger lands: the pivot
                // becomes the fingers' midpoint, the start point becomes the second finger, and
                // downMatrix takes the matrix as dragged so far.
                if (mode == DRAG && event.getPointerCount() == 2) {
                    mode = PINCH;
                    float x1 = event.getX(1), y1 = event.getY(1);
                    startGesture((x + x1) / 2, (y + y1) / 2, x1, y1);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the first finger has gone farther than the touch slop from the start point,
                // the gesture stays a drag and not a tap.
                moved |= Math.hypot(x - startX, y - startY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (mode == DRAG) {
                    handling.matrix.set(downMatrix);
                    handling.matrix.postTranslate(x - startX, y - startY);
                } else if (mode == ZOOM) {
                    scaleRotate(x, y);
                } else if (mode == PINCH && event.getPointerCount() > 1) {
                    // In a pinch only the second finger drives scale and rotation, against the
                    // fixed midpoint; the first finger's later motion has no effect.
                    scaleRotate(event.getX(1), event.getY(1));
                } else {
                    return true;
                }
                constrain();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                finishGesture(event.getEventTime());
                mode = NONE;
        }
        return true;
    }

    private void finishGesture(long time) {
        // Delete and flip act on lift wherever the finger is by then, since moving never checks
        // it.
        if (mode == DELETE) {
            stickers.remove(handling);
            listener.onStickerDeleted(handling);
            handling = null;
        } else if (mode == FLIP) {
            handling.flipped = !handling.flipped;
            listener.onStickerFlipped(handling);
        } else if (mode == ZOOM || mode == PINCH) {
            listener.onStickerZoomFinished(handling);
        } else if (mode == DRAG && moved) {
            listener.onStickerDragFinished(handling);
        } else if (mode == DRAG) {
            // A tap on the same sticker within the double-tap timeout of the previous tap is also
            // a double tap; the click is reported either way.
            if (handling == lastClicked && time - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                listener.onStickerDoubleTapped(handling);
            }
            lastClicked = handling;
            lastClickTime = time;
            listener.onStickerClicked(handling);
        }
        invalidate();
    }

    /** Remembers the pivot and the start point that scaling and rotation are measured from. */
    private void startGesture(float px, float py, float x, float y) {
        pivotX = px;
        pivotY = py;
        startX = x;
        startY = y;
        downMatrix.set(handling.matrix);
    }

    /** Scales and rotates about the pivot as the point (x, y) has moved from the start point. */
    private void scaleRotate(float x, float y) {
        // Example: a start point 100 px right of the pivot and a finger now 150 px below it give
        // scale 1.5 and a 90 degree turn, clockwise on screen because y grows downward.
        float scale = (float) (Math.hypot(x - pivotX, y - pivotY) / Math.hypot(startX - pivotX, startY - pivotY));
        double angle = Math.atan2(y - pivotY, x - pivotX) - Math.atan2(startY - pivotY, startX - pivotX);
        handling.matrix.set(downMatrix);
        handling.matrix.postScale(scale, scale, pivotX, pivotY);
        handling.matrix.postRotate((float) Math.toDegrees(angle), pivotX, pivotY);
    }

    private void constrain() {
        if (!constrained) {
            return;
        }
        RectF r = handling.bounds();
        // Shifts the sticker's axis-aligned box back inside. With width 1000, a box from 950 to
        // 1150 gives dx = -150. A box wider than the view is pinned at its left edge, because left
        // < 0 is checked first.
        float dx = r.left < 0 ? -r.left : Math.min(0, getWidth() - r.right);
        float dy = r.top < 0 ? -r.top : Math.min(0, getHeight() - r.bottom);
        handling.matrix.postTranslate(dx, dy);
    }

    private char iconAt(float x, float y) {
        if (handling == null || !showIcons) {
            return NONE;
        }
        float[] p = handling.corners();
        for (int i = 0; i < 4; i++) {
            if (icons[i] != NONE && Math.hypot(x - p[2 * i], y - p[2 * i + 1]) <= iconRadius) {
                return icons[i];
            }
        }
        return NONE;
    }

    private Sticker stickerAt(float x, float y) {
        // Searches from the top of the draw order down, so the topmost sticker under the point
        // wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }
}
