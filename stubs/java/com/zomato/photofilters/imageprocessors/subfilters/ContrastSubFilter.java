// Replacement for the photofilters library's contrast step (not served by any registry here).
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public void process(int[] argb, int width, int height) {
        NativeImageProcessor.doContrast(argb, contrast, width, height);
    }
}
