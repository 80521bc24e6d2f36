package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.appdata.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;

/**
 * Builds the GPUImage filters the tools use.
 */
public class GPUImageFilterTools {

    /** The whitening filter: a near-white colour screened over the photo at partial strength. */
    public GPUImageFilter ApplyColorBlending(Context context) {
        Bitmap white = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.argb(110, 255, 250, 245));
        GPUImageScreenBlendFilter filter = new GPUImageScreenBlendFilter();
        filter.setBitmap(white);
        return filter;
    }
}
