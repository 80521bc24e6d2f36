/*
 * Renderer stand-in for GPUImage's filter base class: the library's filters are OpenGL ES
 * shaders, which this host cannot run, so each filter here renders on the CPU.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public abstract class GPUImageFilter {
    /** Returns a new bitmap: the given one with this filter applied. */
    public abstract Bitmap render(Bitmap bitmap);
}
