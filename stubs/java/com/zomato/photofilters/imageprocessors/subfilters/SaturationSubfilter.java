// Replacement for the photofilters library's saturation step (not served by any registry here).
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    public void process(int[] argb, int width, int height) {
        NativeImageProcessor.doSaturation(argb, level, width, height);
    }
}
