// Replacement for the photofilters library's native entry points (not served by any registry
// here), implemented in stubs/native/NativeImageProcessor.c. Each changes ARGB pixels in place;
// the caller loads the library NativeImageProcessor first.
package com.zomato.photofilters.imageprocessors;

public class NativeImageProcessor {
    /** Scales each channel's distance from the pixel's grey by level (0 grey, 1 unchanged). */
    public static native void doSaturation(int[] argb, float level, int width, int height);

    /** Adds the colour red, green, blue (0..1 each) times depth (-255..255) to each pixel. */
    public static native void doColorOverlay(int[] argb, int depth, float red, float green, float blue, int width, int height);
}
