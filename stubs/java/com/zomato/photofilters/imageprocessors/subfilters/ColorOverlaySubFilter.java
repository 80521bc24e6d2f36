// Replacement for the photofilters library's colour overlay step (not served by any registry here).
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter implements SubFilter {
    private final int depth;
    private final float red, green, blue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Works on an ARGB array in place; the library's version processes a Bitmap.
     */
    @Override
    public void process(int[] argb, int width, int height) {
        NativeImageProcessor.doColorOverlay(argb, depth, red, green, blue, width, height);
    }
}
