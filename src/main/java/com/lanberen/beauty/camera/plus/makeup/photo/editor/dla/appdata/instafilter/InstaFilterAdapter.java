/*
 * Binds each ThumbnailItem's bitmap into an inflated row and, on a tap, passes that item's Filter
 * and its adapter position to the FilterClick given at construction. The list is held by
 * reference, so the caller's changes show once the adapter is notified.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.instafilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.R;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

/** The filter strip: a cell per thumbnail; a tap hands that thumbnail's filter and position on. */
public class InstaFilterAdapter extends RecyclerView.Adapter<InstaFilterAdapter.Holder> {

    public interface FilterClick {
        void onFilterClick(Filter filter, int position);
    }

    private final Context context;
    private final List<ThumbnailItem> items;
    private final FilterClick filterClick;

    public InstaFilterAdapter(Context context, List<ThumbnailItem> items, FilterClick filterClick) {
        this.context = context;
        this.items = items;
        this.filterClick = filterClick;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row takes layout parameters suited
        // to the parent.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_insta_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.thumb.setImageBitmap(items.get(position).image);
        // A new listener on every bind replaces the one left from the holder's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, so it
                // matches the list after rows have moved.
                int pos = holder.getAdapterPosition();
                filterClick.onFilterClick(items.get(pos).filter, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.ivFilterThumb);
        }
    }
}
