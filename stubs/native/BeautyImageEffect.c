/*
 * Stand-in for the maker's native library "BeautyImageEffect" (com.elnenor.image.PocoNativeFilter),
 * which can't be had. The simple pixel operations do their real work on the Bitmap's pixels,
 * read and written through Bitmap.getPixels/setPixels (ARGB ints): contrast/brightness, fade,
 * highlight and shadow tint, white balance, noise, vignette, saturation, highlight/shadow,
 * sharpen, and the blurs (fake glass, circle blur with a mask or around faces). The complex
 * retouching (skin smoothing, face and body warps, blemish removal, light effects, compositing of
 * filter layers) is plain: it leaves the image as it is and returns 0.
 * It also holds the natives of com.elnenor.blur.GaussBlur2019 (cn.garmevio.imagecore.ProcessorV2.Init
 * loads this library for them): blur, and the radial and linear blurs and masks.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>

typedef struct { jint w, h; jint *px; } Img;

static int img_get(JNIEnv *env, jobject bmp, Img *img) {
    if (bmp == NULL) return 0;
    jclass c = (*env)->GetObjectClass(env, bmp);
    img->w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    img->h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    if (img->w <= 0 || img->h <= 0) return 0;
    jintArray arr = (*env)->NewIntArray(env, img->w * img->h);
    if (arr == NULL) return 0;
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"),
                           arr, 0, img->w, 0, 0, img->w, img->h);
    if ((*env)->ExceptionCheck(env)) { (*env)->DeleteLocalRef(env, arr); return 0; }
    img->px = malloc(sizeof(jint) * img->w * img->h);
    (*env)->GetIntArrayRegion(env, arr, 0, img->w * img->h, img->px);
    (*env)->DeleteLocalRef(env, arr);
    return 1;
}

static void img_put(JNIEnv *env, jobject bmp, Img *img) {
    jclass c = (*env)->GetObjectClass(env, bmp);
    jintArray arr = (*env)->NewIntArray(env, img->w * img->h);
    (*env)->SetIntArrayRegion(env, arr, 0, img->w * img->h, img->px);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"),
                           arr, 0, img->w, 0, 0, img->w, img->h);
    (*env)->DeleteLocalRef(env, arr);
    free(img->px);
    img->px = NULL;
}

static int clamp8(float v) { return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f); }
#define A(p) (((unsigned) (p) >> 24) & 0xff)
#define R(p) (((p) >> 16) & 0xff)
#define G(p) (((p) >> 8) & 0xff)
#define B(p) ((p) & 0xff)
static jint argb(int a, int r, int g, int b) { return (jint) (((unsigned) a << 24) | (r << 16) | (g << 8) | b); }
static float lum(jint p) { return (0.299f * R(p) + 0.587f * G(p) + 0.114f * B(p)); }

/* Box blur of radius r (two passes: horizontal then vertical). */
static void box_blur(Img *img, int r) {
    if (r < 1) return;
    int w = img->w, h = img->h;
    jint *tmp = malloc(sizeof(jint) * w * h);
    for (int pass = 0; pass < 2; pass++) {
        jint *src = pass == 0 ? img->px : tmp, *dst = pass == 0 ? tmp : img->px;
        int outer = pass == 0 ? h : w, inner = pass == 0 ? w : h;
        for (int o = 0; o < outer; o++) {
            for (int i = 0; i < inner; i++) {
                long sa = 0, sr = 0, sg = 0, sb = 0; int n = 0;
                int lo = i - r < 0 ? 0 : i - r, hi = i + r >= inner ? inner - 1 : i + r;
                for (int k = lo; k <= hi; k++) {
                    jint p = pass == 0 ? src[o * w + k] : src[k * w + o];
                    sa += A(p); sr += R(p); sg += G(p); sb += B(p); n++;
                }
                jint q = argb(sa / n, sr / n, sg / n, sb / n);
                if (pass == 0) dst[o * w + i] = q; else dst[i * w + o] = q;
            }
        }
    }
    free(tmp);
}

static jint mix(jint a, jint b, float t) {
    if (t <= 0) return a;
    if (t >= 1) return b;
    return argb(A(a), clamp8(R(a) + (R(b) - R(a)) * t), clamp8(G(a) + (G(b) - G(a)) * t), clamp8(B(a) + (B(b) - B(a)) * t));
}

#define FN(name) Java_com_elnenor_image_PocoNativeFilter_##name

/* Callers pass (contrast, brightness), both -100..100. */
JNIEXPORT jint JNICALL FN(newContrastAndBright)(JNIEnv *env, jclass cls, jobject bmp, jint contrast, jint bright) {
    Img img; if (!img_get(env, bmp, &img)) return -1;
    float k = 1.0f + contrast / 100.0f, add = bright * 1.28f;
    for (int i = 0; i < img.w * img.h; i++) {
        jint p = img.px[i];
        img.px[i] = argb(A(p), clamp8((R(p) - 128) * k + 128 + add), clamp8((G(p) - 128) * k + 128 + add), clamp8((B(p) - 128) * k + 128 + add));
    }
    img_put(env, bmp, &img); return 0;
}

/* Fade 0..100: lifts the blacks and flattens towards grey. */
JNIEXPORT jint JNICALL FN(FadeAdjust)(JNIEnv *env, jclass cls, jobject bmp, jint fade) {
    Img img; if (!img_get(env, bmp, &img)) return -1;
    float t = fade / 250.0f;
    for (int i = 0; i < img.w * img.h; i++) img.px[i] = mix(img.px[i], argb(A(img.px[i]), 160, 160, 160), t);
    img_put(env, bmp, &img); return 0;
}

static jint tint(JNIEnv *env, jobject bmp, jint color, jint value, int highlights) {
    Img img; if (!img_get(env, bmp, &img)) return -1;
    jint c = argb(255, R(color), G(color), B(color));
    for (int i = 0; i < img.w * img.h; i++) {
        float l = lum(img.px[i]) / 255.0f, wgt = highlights ? l : 1 - l;
        jint q = mix(img.px[i], c, wgt * value / 100.0f);
        img.px[i] = (q & 0x00ffffff) | (img.px[i] & 0xff000000);
    }
    img_put(env, bmp, &img); return 0;
}

JNIEXPORT jint JNICALL FN(HighLightTint)(JNIEnv *env, jclass cls, jobject bmp, jint color, jint value) {
    return tint(env, bmp, color, value, 1);
}

JNIEXPORT jint JNICALL FN(ShadowTint)(JNIEnv *env, jclass cls, jobject bmp, jint color, jint value) {
    return tint(env, bmp, color, value, 0);
}

/* Warmth -1..1: more red and less blue when warm. */
JNIEXPORT jint JNICALL FN(whiteBalance)(JNIEnv *env, jclass cls, jobject bmp, jfloat warmth) {
    Img img; if (!img_get(env, bmp, &img)) return -1;
    float d = warmth * 40.0f;
    for (int i = 0; i < img.w * img.h; i++) {
        jint p = img.px[i];
        img.px[i] = argb(A(p), clamp8(R(p) + d), clamp8(G(p) + d * 0.25f), clamp8(B(p) - d));
    }
    img_put(env, bmp, &img); return 0;
}

/* Grain: adds noise of +-level to each pixel (a fixed-seed generator, the same for equal input). */
JNIEXPORT jint JNICALL FN(NoiseAdjust)(JNIEnv *env, jclass cls, jobject bmp, jint level) {
    Img img; if (!img_get(env, bmp, &img)) return -1;
    unsigned seed = 12345u;
    for (int i = 0; i < img.w * img.h; i++) {
        seed = seed * 1103515245u + 12345u;
        int n = (int) ((seed >> 16) % (2 * level + 1)) - level;
        jint p = img.px[i];
        img.px[i] = argb(A(p), clamp8(R(p) + n), clamp8(G(p) + n), clamp8(B(p) + n));
    }
    img_put(env, bmp, &img); return 0;
}

/* Vignette: strength is the second value (the caller passes 100, strength, 12). */
JNIEXPORT jint JNICALL FN(DarkenCornerAdjsut)(JNIEnv *env, jclass cls, jobject bmp, jint x0, jint strength, jint level) {
    Img img; if (!img_get(env, bmp, &img)) return -1;
    float cx = img.w / 2.0f, cy = img.h / 2.0f, maxd = cx * cx + cy * cy;
    for (int y = 0; y < img.h; y++)
        for (int x = 0; x < img.w; x++) {
            float d = ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxd;
            float f = 1.0f - strength / 100.0f * d;
            jint p = img.px[y * img.w + x];
            img.px[y * img.w + x] = argb(A(p), clamp8(R(p) * f), clamp8(G(p) * f), clamp8(B(p) * f));
        }
    img_put(env, bmp, &img); return 0;
}

/* Saturation -100..100. */
JNIEXPORT jint JNICALL FN(changeSaturation)(JNIEnv *env, jclass cls, jobject bmp, jint saturation) {
    Img img; if (!img_get(env, bmp, &img)) return -1;
    float k = 1.0f + saturation / 100.0f;
    for (int i = 0; i < img.w * img.h; i++) {
        jint p = img.px[i]; float l = lum(p);
        img.px[i] = argb(A(p), clamp8(l + (R(p) - l) * k), clamp8(l + (G(p) - l) * k), clamp8(l + (B(p) - l) * k));
    }
    img_put(env, bmp, &img); return 0;
}

JNIEXPORT jint JNICALL FN(oneKeyRetinexAdjust)(JNIEnv *env, jclass cls, jobject bmp, jint level) {
    return 0;
}

/* Shadows and highlights, -200..200 each: brightens/darkens the dark and the light tones. */
JNIEXPORT jint JNICALL FN(HighlightShadowAdjust)(JNIEnv *env, jclass cls, jobject bmp, jint shadow, jint highlight, jint dit) {
    Img img; if (!img_get(env, bmp, &img)) return -1;
    for (int i = 0; i < img.w * img.h; i++) {
        jint p = img.px[i]; float l = lum(p) / 255.0f;
        float d = shadow / 200.0f * 64 * (1 - l) * (1 - l) + highlight / 200.0f * 64 * l * l;
        img.px[i] = argb(A(p), clamp8(R(p) + d), clamp8(G(p) + d), clamp8(B(p) + d));
    }
    img_put(env, bmp, &img); return 0;
}

/* Unsharp mask: the caller passes (result, source, boost 0..80) and keeps the first. */
JNIEXPORT jint JNICALL FN(sharpenImageFast)(JNIEnv *env, jclass cls, jobject dst, jobject src, jint boost) {
    Img s, b;
    if (!img_get(env, src, &s)) return -1;
    if (!img_get(env, src, &b)) { free(s.px); return -1; }
    box_blur(&b, 1);
    float k = boost / 40.0f;
    for (int i = 0; i < s.w * s.h; i++) {
        jint p = s.px[i], q = b.px[i];
        s.px[i] = argb(A(p), clamp8(R(p) + (R(p) - R(q)) * k), clamp8(G(p) + (G(p) - G(q)) * k), clamp8(B(p) + (B(p) - B(q)) * k));
    }
    free(b.px);
    img_put(env, dst, &s); return 0;
}

/* Frosted glass: a blur of the given radius (the caller passes (bitmap, radius, angle)). */
JNIEXPORT jint JNICALL FN(fakeGlass)(JNIEnv *env, jclass cls, jobject bmp, jint radius, jint angle) {
    Img img; if (!img_get(env, bmp, &img)) return -1;
    int r = radius / 4; if (r > 25) r = 25;
    box_blur(&img, r);
    box_blur(&img, r);
    img_put(env, bmp, &img); return 0;
}

/* Background blur with a mask: the mask's light parts keep the image sharp, its dark parts blur. */
JNIEXPORT jint JNICALL FN(circleBlurComposite)(JNIEnv *env, jclass cls, jobject target, jobject mask) {
    Img img, blur, m;
    if (!img_get(env, target, &img)) return -1;
    if (!img_get(env, target, &blur) || !img_get(env, mask, &m)) { free(img.px); return -1; }
    box_blur(&blur, 6);
    box_blur(&blur, 6);
    int portrait = img.h >= img.w;
    for (int y = 0; y < img.h; y++)
        for (int x = 0; x < img.w; x++) {
            /* the mask is laid out portrait: a landscape image reads it turned */
            int mx = portrait ? x * m.w / img.w : y * m.w / img.h;
            int my = portrait ? y * m.h / img.h : x * m.h / img.w;
            float keep = lum(m.px[my * m.w + mx]) / 255.0f;
            img.px[y * img.w + x] = mix(blur.px[y * img.w + x], img.px[y * img.w + x], keep);
        }
    free(blur.px); free(m.px);
    img_put(env, target, &img); return 0;
}

/* Background blur around faces: each face is four x,y points; inside its circle stays sharp. */
JNIEXPORT jint JNICALL FN(circleBlurCompositeV2)(JNIEnv *env, jclass cls, jobject bmp, jintArray data, jint faces) {
    Img img, blur;
    if (!img_get(env, bmp, &img)) return -1;
    if (!img_get(env, bmp, &blur)) { free(img.px); return -1; }
    jsize n = (*env)->GetArrayLength(env, data);
    if (faces * 8 > n) faces = n / 8;
    jint *d = (*env)->GetIntArrayElements(env, data, NULL);
    box_blur(&blur, 6);
    box_blur(&blur, 6);
    for (int y = 0; y < img.h; y++)
        for (int x = 0; x < img.w; x++) {
            float keep = 0;
            for (int f = 0; f < faces; f++) {
                float cx = 0, cy = 0, r = 0;
                for (int k = 0; k < 4; k++) { cx += d[f * 8 + 2 * k] / 4.0f; cy += d[f * 8 + 2 * k + 1] / 4.0f; }
                for (int k = 0; k < 4; k++) {
                    float dx = d[f * 8 + 2 * k] - cx, dy = d[f * 8 + 2 * k + 1] - cy;
                    float dd = sqrtf(dx * dx + dy * dy); if (dd > r) r = dd;
                }
                r *= 1.6f;
                float dist = sqrtf((x - cx) * (x - cx) + (y - cy) * (y - cy));
                float k = r > 0 ? 1.0f - (dist - r) / (r * 0.5f) : 0;
                if (k > 1) k = 1;
                if (k > keep) keep = k;
            }
            img.px[y * img.w + x] = mix(blur.px[y * img.w + x], img.px[y * img.w + x], keep);
        }
    (*env)->ReleaseIntArrayElements(env, data, d, JNI_ABORT);
    free(blur.px);
    img_put(env, bmp, &img); return 0;
}

/* ---- com.elnenor.blur.GaussBlur2019 ---- */
#define GB(name) Java_com_elnenor_blur_GaussBlur2019_##name

/* 0 where the image stays sharp (within inner), 1 where it is fully blurred (from outer on). */
static float ramp(float dist, int inner, int outer) {
    float end = outer > inner ? outer : inner + outer;
    if (dist <= inner) return 0;
    if (dist >= end || end <= inner) return 1;
    return (dist - inner) / (end - inner);
}

static float line_dist(int x, int y, int cx, int cy, float angle) {
    float a = angle * 3.14159265f / 180.0f;
    return fabsf(-(x - cx) * sinf(a) + (y - cy) * cosf(a));
}

/* The callers pass (bitmap, 5.0, radius). */
JNIEXPORT jint JNICALL GB(blur)(JNIEnv *env, jclass cls, jobject bmp, jdouble r, jint radius) {
    Img img; if (!img_get(env, bmp, &img)) return -1;
    int rr = radius > 40 ? 40 : radius;
    box_blur(&img, rr);
    box_blur(&img, rr);
    img_put(env, bmp, &img); return 0;
}

static jint blur_by(JNIEnv *env, jobject bmp, int cx, int cy, int inner, int outer, float angle, int linear, int level) {
    Img img, blur;
    if (!img_get(env, bmp, &img)) return -1;
    if (!img_get(env, bmp, &blur)) { free(img.px); return -1; }
    int rr = level < 1 ? 1 : level > 40 ? 40 : level;
    box_blur(&blur, rr);
    box_blur(&blur, rr);
    for (int y = 0; y < img.h; y++)
        for (int x = 0; x < img.w; x++) {
            float d = linear ? line_dist(x, y, cx, cy, angle) : sqrtf((float) (x - cx) * (x - cx) + (float) (y - cy) * (y - cy));
            img.px[y * img.w + x] = mix(img.px[y * img.w + x], blur.px[y * img.w + x], ramp(d, inner, outer));
        }
    free(blur.px);
    img_put(env, bmp, &img); return 0;
}

/* The callers pass (bitmap, inner, outer, x, y, 5, blur level). */
JNIEXPORT jint JNICALL GB(circleBlur)(JNIEnv *env, jclass cls, jobject bmp, jint inner, jint outer, jint x, jint y, jint shadow, jint level) {
    return blur_by(env, bmp, x, y, inner, outer, 0, 0, level);
}

/* The callers pass (bitmap, outer, inner, angle, x, y, 5, blur level). */
JNIEXPORT jint JNICALL GB(linearBlur)(JNIEnv *env, jclass cls, jobject bmp, jint outer, jint inner, jfloat angle, jint x, jint y, jint shadow, jint level) {
    return blur_by(env, bmp, x, y, inner, outer, angle, 1, level);
}

static jint mask_by(JNIEnv *env, jobject bmp, int cx, int cy, int inner, int outer, float angle, int linear) {
    Img img; if (!img_get(env, bmp, &img)) return -1;
    for (int y = 0; y < img.h; y++)
        for (int x = 0; x < img.w; x++) {
            float d = linear ? line_dist(x, y, cx, cy, angle) : sqrtf((float) (x - cx) * (x - cx) + (float) (y - cy) * (y - cy));
            jint p = img.px[y * img.w + x];
            img.px[y * img.w + x] = (p & 0x00ffffff) | (jint) ((unsigned) clamp8(A(p) * ramp(d, inner, outer)) << 24);
        }
    img_put(env, bmp, &img); return 0;
}

/* The mask (a copy of the blurred image) turns transparent where the image stays sharp.
 * The callers pass (mask, inner, outer, x, y). */
JNIEXPORT jint JNICALL GB(circleMask)(JNIEnv *env, jclass cls, jobject bmp, jint inner, jint outer, jint x, jint y) {
    return mask_by(env, bmp, x, y, inner, outer, 0, 0);
}

/* The callers pass (mask, outer, inner, angle, x, y). */
JNIEXPORT jint JNICALL GB(linearMask)(JNIEnv *env, jclass cls, jobject bmp, jint outer, jint inner, jfloat angle, jint x, jint y) {
    return mask_by(env, bmp, x, y, inner, outer, angle, 1);
}

/* ---- complex retouching: plain, the image is left as it is ---- */
JNIEXPORT jint JNICALL FN(bigeye)(JNIEnv *env, jclass cls, jobject bmp, jint x, jint y, jint radius, jint level, jint side) { return 0; }
JNIEXPORT jint JNICALL FN(liquefyContinuous)(JNIEnv *env, jclass cls, jobject bmp, jintArray a, jintArray b, jintArray c, jintArray d, jint size) { return 0; }
JNIEXPORT jint JNICALL FN(manualThinBodyContinuous)(JNIEnv *env, jclass cls, jobject bmp, jintArray a, jintArray b, jintArray c, jint len) { return 0; }
JNIEXPORT jint JNICALL FN(remove_1blemish_1continuous)(JNIEnv *env, jclass cls, jobject bmp, jintArray x, jintArray y, jint size) { return 0; }
JNIEXPORT jint JNICALL FN(composite)(JNIEnv *env, jclass cls, jobject b1, jobject b2, jint a, jint b, jint c, jint d, jint e, jint f, jint g, jint h, jint i, jint j, jint k) { return 0; }
JNIEXPORT jint JNICALL FN(LoadfilterWithNoMask)(JNIEnv *env, jclass cls, jobject bmp, jobject mask) { return 0; }
JNIEXPORT jint JNICALL FN(CameraSkinBeauty)(JNIEnv *env, jclass cls, jobject bmp, jbyteArray data, jint level) { return 0; }
JNIEXPORT jint JNICALL FN(LightEffectAvoidFace)(JNIEnv *env, jclass cls, jobject bmp, jobject light, jintArray avoid, jint size) { return 0; }
JNIEXPORT jint JNICALL FN(realtimeBeautyV2)(JNIEnv *env, jclass cls, jobject bmp, jstring a, jstring b, jintArray c, jintArray d, jint e, jint f, jint g) { return 0; }
JNIEXPORT jint JNICALL FN(NewManBeauty)(JNIEnv *env, jclass cls, jobject bmp, jintArray a, jintArray b, jint c, jint d) { return 0; }
