// Replacement for the photofilters library's Filter (not served by any registry here): a chain of
// sub-filters run in add order on the bitmap's ARGB pixels.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Runs every sub-filter on the pixels of the given mutable bitmap and returns it. */
    public Bitmap processFilter(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        for (SubFilter f : subFilters) f.process(argb, w, h);
        bitmap.setPixels(argb, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
