// Replacement for the photofilters library's ThumbnailsManager (not served by any registry here):
// queues thumbnails and renders each with its filter.
package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailsManager {
    private static final List<ThumbnailItem> thumbs = new ArrayList<>();

    public static void clearThumbs() {
        thumbs.clear();
    }

    public static void addThumb(ThumbnailItem item) {
        thumbs.add(item);
    }

    /**
     * Returns the queued items in add order, each item's image replaced by a filtered copy; an
     * item without a filter keeps its image. The shared source images stay unchanged.
     */
    public static List<ThumbnailItem> processThumbs(Context context) {
        for (ThumbnailItem t : thumbs) {
            if (t.filter != null) t.image = t.filter.processFilter(t.image.copy(Bitmap.Config.ARGB_8888, true));
        }
        return new ArrayList<>(thumbs);
    }
}
