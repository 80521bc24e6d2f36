/*
 * Builds a square view of solid colour for each entry of the colour array, in array order; the
 * adapter handles no taps itself.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of colour swatches, one a palette colour. The flag is part of the callers' signature; the
 * palettes here use none.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.Holder> {
    private final Context context;
    private final int[] colors;

    public ColorAdapter(Context context, int[] colors, boolean flag) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The swatch side is 40dp rounded to pixels, with a tenth of it as margin on every side:
        // at density 2.75 that is 110 px with 11 px margins.
        int size = Math.round(40 * context.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 10, size / 10, size / 10, size / 10);
        View swatch = new View(context);
        swatch.setLayoutParams(params);
        return new Holder(swatch);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The int is used as an ARGB colour, alpha included.
        holder.itemView.setBackgroundColor(colors[position]);
    }

    @Override
    public int getItemCount() {
        // One swatch per array entry; the array is kept by reference, not copied.
        return colors.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
