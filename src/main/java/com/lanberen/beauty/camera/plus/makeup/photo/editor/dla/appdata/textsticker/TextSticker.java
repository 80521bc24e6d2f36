package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.textsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A sticker drawing its text over its drawable, in its colour, typeface and alignment; resizeText()
 * must run after the text and typeface are set and before it is drawn.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;

    public TextSticker(Context context) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    /** Picks the largest text size at which the text, wrapped at word breaks, fits the drawable. */
    public void resizeText() {
        float size = getHeight();
        do {
            paint.setTextSize(size);
            layout = new StaticLayout(text, paint, getWidth(), alignment, 1f, 0f, false);
            size *= 0.9f;
        } while (size > 2 && (layout.getHeight() > getHeight() || widestWord() > getWidth()));
    }

    private float widestWord() {
        float max = 0;
        for (String word : text.split("\\s+")) {
            max = Math.max(max, paint.measureText(word));
        }
        return max;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
