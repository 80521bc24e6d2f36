// Replacement for the photofilters library's brightness step (not served by any registry here).
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public void process(int[] argb, int width, int height) {
        NativeImageProcessor.doBrightness(argb, brightness, width, height);
    }
}
