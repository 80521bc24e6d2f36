// Replacement for the photofilters library's ThumbnailItem (not served by any registry here): a
// preview image and the filter it shows (null for the unfiltered one).
package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {
    public Bitmap image;
    public Filter filter;
}
