// Replacement for the photofilters library's SubFilter (not served by any registry here): one
// step of a Filter.
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {
    /** Changes the ARGB pixels of a width x height picture in place. */
    void process(int[] argb, int width, int height);
}
