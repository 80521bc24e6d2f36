// Small replacement for the color picker library's wheel view (not served by any registry here):
// a disc whose angle is the hue and whose radius runs from white at the centre through the pure
// hue to black at the rim, in `density` steps; a touch picks the colour under it.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private int color, density = 10;
    private OnColorSelectedListener listener;
    private Bitmap wheel;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    private int colorAt(float x, float y) {
        float r = getWidth() / 2f;
        float d = Math.round(Math.min(1, Math.hypot(x - r, y - r) / r) * density) / (float) density;
        float hue = (float) (Math.toDegrees(Math.atan2(y - r, x - r)) + 360) % 360;
        return Color.HSVToColor(new float[]{hue, Math.min(1, 2 * d), Math.min(1, 2 - 2 * d)});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = getWidth();
        if (wheel == null || wheel.getWidth() != size) {
            wheel = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (Math.hypot(x - size / 2f, y - size / 2f) <= size / 2f) {
                        wheel.setPixel(x, y, colorAt(x, y));
                    }
                }
            }
        }
        canvas.drawBitmap(wheel, 0, 0, null);
        paint.setColor(color);
        canvas.drawCircle(size / 12f, size / 12f, size / 12f, paint);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = MeasureSpec.getSize(widthSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        setColor(colorAt(event.getX(), event.getY()));
        listener.onColorSelected(color);
        return true;
    }
}
