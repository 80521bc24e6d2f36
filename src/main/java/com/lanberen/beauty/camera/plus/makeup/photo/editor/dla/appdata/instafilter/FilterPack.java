/*
 * Builds a fresh list of seven photofilters Filter objects on each call, each made of one or two
 * sub-filters; the index in the list is the position in the strip.
 */
package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.instafilter;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.util.ArrayList;
import java.util.List;

/** The editor's photo filters, each a different look, in the order the strip shows them. */
public class FilterPack {

    public static List<Filter> getFilterPack(Context context) {
        // New filters on every call, so one caller applying or changing them does not touch
        // another's.
        List<Filter> filters = new ArrayList<>();
        filters.add(filter(new ColorOverlaySubFilter(40, 1f, 1f, 1f))); // bright
        filters.add(filter(new SaturationSubfilter(0f))); // mono
        filters.add(filter(new SaturationSubfilter(0f), new ColorOverlaySubFilter(-40, 1f, 1f, 1f))); // noir
        filters.add(filter(new SaturationSubfilter(1.8f))); // vivid
        filters.add(filter(new ColorOverlaySubFilter(50, 1f, 0.6f, 0f))); // warm
        filters.add(filter(new ColorOverlaySubFilter(50, 0f, 0.4f, 1f))); // cool
        filters.add(filter(new SaturationSubfilter(0.4f), new ColorOverlaySubFilter(30, 1f, 1f, 1f))); // faded
        return filters;
    }

    /**
     * Wraps the given sub-filters into one Filter in argument order, so in noir and faded the
     * saturation step comes before the overlay.
     */
    private static Filter filter(SubFilter... steps) {
        Filter filter = new Filter();
        for (SubFilter step : steps) filter.addSubFilter(step);
        return filter;
    }
}
