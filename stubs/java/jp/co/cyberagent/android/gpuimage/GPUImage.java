/*
 * Renderer stand-in for GPUImage's GPUImage: the library renders its filters with OpenGL ES,
 * which this host lacks, so this one has the filter render on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Sets the picture a GPUImageView would show; there is no such view here, so nothing keeps it. */
    public void setImage(Bitmap bitmap) {
    }

    /** Returns a new bitmap: the given one with the filter applied. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.render(bitmap);
    }
}
