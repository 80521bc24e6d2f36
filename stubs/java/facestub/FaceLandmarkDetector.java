package facestub;

import android.graphics.Bitmap;

/**
 * Stand-in for a face-landmark detector: no served package finds facial landmarks on this host.
 * It reads the face and eyes off the pixels themselves: the face is the extent of the skin-toned
 * pixels (a YCbCr skin rule), each eye the iris inside the face in the upper left and upper right of
 * that box: the dark pixels, and those between the white of the eye in their row that are not white
 * themselves, given as 6 points on the ellipse around their bounding box.
 */
public class FaceLandmarkDetector {
    /** Box of the face found: x0, y0, x1, y1. */
    public int[] face;
    /** x, y pairs: 6 points around the left eye (smaller x), then 6 around the right one. */
    public float[] eyePoints;

    /** Looks for one face in the bitmap; false (and null fields) when none is found. */
    public boolean detect(Bitmap bitmap) {
        face = null;
        eyePoints = null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] rowMin = new int[h], rowMax = new int[h];
        int x0 = w, y0 = h, x1 = -1, y1 = -1, count = 0;
        for (int y = 0; y < h; y++) {
            rowMin[y] = w;
            rowMax[y] = -1;
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                if (isSkin(c)) {
                    count++;
                    rowMin[y] = Math.min(rowMin[y], x);
                    rowMax[y] = Math.max(rowMax[y], x);
                    x0 = Math.min(x0, x);
                    x1 = Math.max(x1, x);
                    y0 = Math.min(y0, y);
                    y1 = y;
                }
            }
        }
        if (count < w * h / 20) {
            return false;
        }
        // eye boxes, left then right: x0, y0, x1, y1, count
        int[][] eyes = {{w, h, -1, -1, 0}, {w, h, -1, -1, 0}};
        int mid = (x0 + x1) / 2;
        for (int y = y0 + (y1 - y0) / 8; y < y0 + (y1 - y0) / 2; y++) {
            // the first and last white of each eye in this row: left from, left to, right from, right to
            int[] white = {w, -1, w, -1};
            for (int x = rowMin[y] + 1; x < rowMax[y]; x++) {
                if (isWhite(px[y * w + x])) {
                    int s = x < mid ? 0 : 2;
                    white[s] = Math.min(white[s], x);
                    white[s + 1] = x;
                }
            }
            for (int x = rowMin[y] + 1; x < rowMax[y]; x++) {
                int c = px[y * w + x], s = x < mid ? 0 : 2;
                if (luma(c) < 60 || x > white[s] && x < white[s + 1] && !isWhite(c)) {
                    int[] e = eyes[s / 2];
                    e[0] = Math.min(e[0], x);
                    e[1] = Math.min(e[1], y);
                    e[2] = Math.max(e[2], x);
                    e[3] = Math.max(e[3], y);
                    e[4]++;
                }
            }
        }
        float[] points = new float[24];
        for (int i = 0; i < 2; i++) {
            int[] e = eyes[i];
            if (e[4] < (x1 - x0) * (y1 - y0) / 1000 + 1) {
                return false;
            }
            float cx = (e[0] + e[2]) / 2f, cy = (e[1] + e[3]) / 2f;
            float rx = (e[2] - e[0] + 1) * 0.7f, ry = (e[3] - e[1] + 1) * 0.7f;
            // from the outer-left corner over the top to the right corner and back along the bottom
            for (int k = 0; k < 6; k++) {
                double a = Math.PI * (1 + k / 3.0);
                points[i * 12 + k * 2] = cx + rx * (float) Math.cos(a);
                points[i * 12 + k * 2 + 1] = cy + ry * (float) Math.sin(a);
            }
        }
        face = new int[]{x0, y0, x1 + 1, y1 + 1};
        eyePoints = points;
        return true;
    }

    private static boolean isSkin(int c) {
        int cb = cb(c), cr = cr(c);
        return luma(c) > 60 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /** Bright and nearly grey, as the white of the eye. */
    private static boolean isWhite(int c) {
        return luma(c) > 160 && Math.abs(cb(c) - 128) + Math.abs(cr(c) - 128) < 24;
    }

    private static int cb(int c) {
        return 128 + (-169 * ((c >> 16) & 255) - 331 * ((c >> 8) & 255) + 500 * (c & 255)) / 1000;
    }

    private static int cr(int c) {
        return 128 + (500 * ((c >> 16) & 255) - 419 * ((c >> 8) & 255) - 81 * (c & 255)) / 1000;
    }

    private static int luma(int c) {
        return (299 * ((c >> 16) & 255) + 587 * ((c >> 8) & 255) + 114 * (c & 255)) / 1000;
    }
}
