/* Stand-in for the photofilters library's native library NativeImageProcessor (not served by any
 * registry here): the pixel operations behind com.zomato.photofilters.imageprocessors.
 * NativeImageProcessor, each changing an int[] of ARGB pixels in place; alpha is kept. */
#include <jni.h>

#define FN(name) JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_##name

static int clamp(float v) { return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f); }

/* Maps each pixel's r,g,b through op(channel value, grey of the pixel, channel index, params). */
static void each(JNIEnv *env, jintArray arr, jint n, int (*op)(int, float, int, const float *), const float *p) {
    jint *px = (*env)->GetIntArrayElements(env, arr, NULL);
    for (jint i = 0; i < n; i++) {
        unsigned int c = (unsigned int) px[i];
        int r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
        float grey = 0.299f * r + 0.587f * g + 0.114f * b;
        px[i] = (jint) ((c & 0xff000000u) | (op(r, grey, 0, p) << 16) | (op(g, grey, 1, p) << 8) | op(b, grey, 2, p));
    }
    (*env)->ReleaseIntArrayElements(env, arr, px, 0);
}

static int saturation(int v, float grey, int ch, const float *p) { return clamp(grey + (v - grey) * p[0]); }
static int overlay(int v, float grey, int ch, const float *p) { return clamp(v + p[0] * p[1 + ch]); }

JNIEXPORT void FN(doSaturation)(JNIEnv *env, jclass cls, jintArray px, jfloat value, jint w, jint h) {
    float p[] = {value};
    each(env, px, w * h, saturation, p);
}

JNIEXPORT void FN(doColorOverlay)(JNIEnv *env, jclass cls, jintArray px, jint depth, jfloat r, jfloat g, jfloat b, jint w, jint h) {
    float p[] = {depth, r, g, b};
    each(env, px, w * h, overlay, p);
}
