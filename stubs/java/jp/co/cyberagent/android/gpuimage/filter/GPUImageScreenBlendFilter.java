/*
 * Renderer stand-in for GPUImage's screen blend filter: the library blends in an OpenGL ES
 * shader, which this host cannot run; this one does the same screen blend on the CPU. The blend
 * bitmap is stretched over the picture and each channel becomes 1 - (1 - picture) * (1 - blend),
 * with the blend's colour weighted by its alpha, so the picture only ever gets lighter.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageScreenBlendFilter extends GPUImageFilter {
    private Bitmap blend;

    public void setBitmap(Bitmap bitmap) {
        blend = bitmap;
    }

    @Override
    public Bitmap render(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pic = new int[w * h], top = new int[w * h];
        bitmap.getPixels(pic, 0, w, 0, 0, w, h);
        Bitmap.createScaledBitmap(blend, w, h, true).getPixels(top, 0, w, 0, 0, w, h);
        for (int i = 0; i < pic.length; i++) {
            int a = top[i] >>> 24, out = pic[i] & 0xff000000;
            for (int shift = 0; shift < 24; shift += 8) {
                int c = pic[i] >> shift & 0xff, b = (top[i] >> shift & 0xff) * a / 255;
                out |= (255 - (255 - c) * (255 - b) / 255) << shift;
            }
            pic[i] = out;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pic, 0, w, 0, 0, w, h);
        return result;
    }
}
