/*
 * Feeds a GridView one square ImageView per drawable resource id in the list, reusing recycled
 * cells.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/** A GridView cell per emoji drawable id. */
public class StickerAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Integer> stickers;

    public StickerAdapter(Context context, ArrayList<Integer> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed resource id.
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is cast back to ImageView because every cell this adapter builds is one;
        // only new cells get their size and scale type.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            // 64dp truncated to whole pixels.
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            view = new ImageView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        view.setImageResource(stickers.get(position));
        return view;
    }
}
