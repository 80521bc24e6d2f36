/*
 * Shows one "Abc" sample per entry of the fonts array, each drawn in its font, and reports taps by
 * position to the FontClick; the caller maps the position back to a font name.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.textsticker;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A cell a font, showing a sample drawn in it from assets/fonts/; "" is the default typeface. */
public class FontsAdapter extends RecyclerView.Adapter<FontsAdapter.Holder> {
    private final Context context;
    private final String[] fonts;
    private final FontClick fontClick;

    public FontsAdapter(Context context, String[] fonts, FontClick fontClick) {
        this.context = context;
        this.fonts = fonts;
        this.fontClick = fontClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setText("Abc");
        // 20sp, the default unit of setTextSize.
        view.setTextSize(20);
        view.setGravity(Gravity.CENTER);
        // This padding is in raw pixels, not dp.
        view.setPadding(0, 16, 0, 16);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        String font = fonts[position];
        ((TextView) holder.itemView).setTypeface(font.isEmpty() ? Typeface.DEFAULT : Typeface.createFromAsset(context.getAssets(), "fonts/" + font));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it stays right after the list moves.
                fontClick.onFontClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // One cell per name, empty names included.
        return fonts.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
