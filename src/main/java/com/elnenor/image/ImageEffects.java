/*
 * Applies image adjustments to Android bitmaps, each as a static method with no shared state. Most
 * methods check for an ARGB_8888 bitmap and skip the native call when the adjustment rounds to
 * zero. The rest turn normalised coordinates or user values into pixel sizes or native ranges and
 * pass them to PocoNativeFilter, which changes the bitmap in place before it is returned. Resource
 * helpers decode drawables, stretch them with drawScaled and recycle the intermediates. The face
 * helpers build a default PocoFaceInfo whose 86-value feature array is read by
 * applyCircleBlurToFaces.
 */
package com.elnenor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import cn.garmevio.image.PocoFaceInfo;

public class ImageEffects {

    /* ===================================================================
     *  Helpers
     * =================================================================== */

    /** Scale src into dst with bitmap filtering and anti-aliasing. */
    public static void drawScaled(Bitmap dst, Bitmap src) {
        // A null source leaves dst untouched, but dst must be non-null because its size sets the
        // scale.
        if (src == null) return;
        int w = dst.getWidth(), h = dst.getHeight();
        Canvas c = new Canvas(dst);
        // The draw filter adds anti-aliasing and bitmap filtering to every draw on this canvas, so
        // the stretched result is smoothed.
        c.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Matrix m = new Matrix();
        // Each axis is scaled on its own so src exactly fills dst, and the aspect ratio is not
        // kept: a 100x50 src drawn into a 200x200 dst is scaled 2 across and 4 down.
        m.postScale((float) w / src.getWidth(), (float) h / src.getHeight());
        Paint p = new Paint();
        p.setAntiAlias(true);
        c.drawBitmap(src, m, p);
    }

    /** Fill in the default face rect values. */
    public static void setDefaultFaceRect(float[] r) {
        // r needs at least 10 entries; all 10 are written as fractions of the image size, matching
        // the array createDefaultFaceInfos allocates.
        r[0] = 0.20f; r[1] = 0.25f; r[2] = 0.59f; r[3] = 0.44f;
        r[4] = 0.37f; r[5] = 0.43f; r[6] = 0.61f; r[7] = 0.42f;
        r[8] = 0.50f; r[9] = 0.63f;
    }

    /** Fill in the default 43-point makeup feature coordinates (x, y pairs). */
    public static void setMakeUpFeatureDefaults(float[] p) {
        // Even slots are scaled by width and odd slots by height where these values are used, and
        // p needs at least 86 entries. Slots 38, 39, 42, 43, 60, 61, 68 and 69 are never written,
        // so they keep whatever p held before.
        p[6]  = 0.29f; p[7]  = 0.45f;
        p[8]  = 0.36f; p[9]  = 0.43f;
        p[12] = 0.35f; p[13] = 0.45f;
        p[10] = 0.44f; p[11] = 0.47f;
        p[14] = 0.72f; p[15] = 0.45f;
        p[16] = 0.66f; p[17] = 0.43f;
        p[20] = 0.66f; p[21] = 0.46f;
        p[18] = 0.57f; p[19] = 0.47f;
        p[82] = 0.39f; p[83] = 0.50f;
        p[22] = 0.33f; p[23] = 0.50f;
        p[24] = 0.38f; p[25] = 0.49f;
        p[26] = 0.43f; p[27] = 0.52f;
        p[28] = 0.38f; p[29] = 0.52f;
        p[84] = 0.625f; p[85] = 0.50f;
        p[30] = 0.68f; p[31] = 0.50f;
        p[32] = 0.627f; p[33] = 0.49f;
        p[34] = 0.576f; p[35] = 0.52f;
        p[36] = 0.63f; p[37] = 0.52f;
        p[46] = 0.40f;  p[47] = 0.68f;
        p[52] = 0.50f;  p[53] = 0.69f;
        p[58] = 0.60f;  p[59] = 0.68f;
        p[72] = 0.50f; p[73] = 0.70f;
        p[78] = 0.50f; p[79] = 0.72f;
        p[64] = 0.50f; p[65] = 0.74f;
        p[48] = 0.44f; p[49] = 0.69f;
        p[50] = 0.48f; p[51] = 0.69f;
        p[70] = 0.47f; p[71] = 0.70f;
        p[56] = 0.56f; p[57] = 0.69f;
        p[54] = 0.53f; p[55] = 0.69f;
        p[74] = 0.54f; p[75] = 0.70f;
        p[66] = 0.46f; p[67] = 0.74f;
        p[80] = 0.46f; p[81] = 0.71f;
        p[62] = 0.53f; p[63] = 0.74f;
        p[76] = 0.54f; p[77] = 0.71f;
        p[0]  = 0.28f; p[1]  = 0.63f;
        p[4]  = 0.74f; p[5]  = 0.63f;
        p[2]  = 0.51f; p[3]  = 0.80f;
        p[40] = 0.445f; p[41] = 0.64f;
        p[44] = 0.555f; p[45] = 0.64f;
    }

    /** Create a single-entry PocoFaceInfo array filled with the default values. */
    public static PocoFaceInfo[] createDefaultFaceInfos() {
        // Exactly one face is built, and its point count of 86 matches the feature array length,
        // which is the length ImageComposer.composeLayers checks before it uses a face.
        PocoFaceInfo[] infos = new PocoFaceInfo[1];
        infos[0] = new PocoFaceInfo();
        infos[0].setPointsCount(86);
        float[] rect = new float[10];
        setDefaultFaceRect(rect);
        // A new float array starts zeroed, so the slots the defaults skip read as 0.
        float[] features = new float[86];
        setMakeUpFeatureDefaults(features);
        infos[0].setFaceRect(rect);
        infos[0].setMakeUpFeatures(features);
        return infos;
    }

    /**
     * Scale normalised coordinates to pixel coordinates: even indices by w,
     * odd indices by h.
     * @return 1 on success, 0 if either array is null
     */
    public static int scaleCoordinates(int w, int h,
                                       int[] out, float[] in, int count) {
        // Returns 0 without touching out if either array is null. count bounds both loops, so both
        // arrays need at least count entries. With w=1000, h=500 and in={0.25, 0.5}, out becomes
        // {250, 250}; the cast truncates rather than rounds.
        if (out == null || in == null) return 0;
        for (int i = 0;     i < count; i += 2) out[i] = (int) (w * in[i]);
        for (int i = 1;     i < count; i += 2) out[i] = (int) (h * in[i]);
        return 1;
    }

    /**
     * Resize a bitmap resource to target size.
     * @param w target width
     * @param h target height
     * @return new resized bitmap (caller must recycle)
     */
    public static Bitmap loadResourceScaled(Context ctx, int resId, int w, int h) {
        // The decoded size does not matter because drawScaled stretches it to w x h. The source is
        // recycled once drawn, so only the returned bitmap survives.
        Bitmap src = BitmapFactory.decodeResource(ctx.getResources(), resId);
        Bitmap rs = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawScaled(rs, src);
        src.recycle();
        return rs;
    }

    /**
     * Circle blur around each face, using points of the makeup features.
     * Without face infos, falls back to the mask-based circle blur.
     */
    public static Bitmap applyCircleBlurToFaces(Bitmap bitmap, Context ctx, PocoFaceInfo[] facesInfos) {
        // A bitmap in another config comes back unchanged; unlike the other blur path, recycled
        // bitmaps are not checked here.
        if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888) return bitmap;
        // With no face data the whole image gets the mask-based circle blur instead.
        if (facesInfos == null || facesInfos.length < 1) {
            applyCircleBlur(bitmap, ctx);
            return bitmap;
        }

        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        int faceCount = facesInfos.length;

        // Each face takes 8 ints, and faceCount goes to the native call alongside them.
        int[] blurParams = new int[faceCount * 8];
        for (int i = 0; i < faceCount; i++) {
            float[] features = facesInfos[i].getMakeUpFeatures();
            int base = i * 8;
            // Each even feature slot is scaled by width and each odd slot by height, truncated:
            // features[26]=0.43 on a 1000 px wide bitmap gives 430. Every face needs a non-null
            // feature array with at least 36 entries, since no length is checked here.
            blurParams[base]     = (int)(features[26] * bw);
            blurParams[base + 1] = (int)(features[27] * bh);
            blurParams[base + 2] = (int)(features[34] * bw);
            blurParams[base + 3] = (int)(features[35] * bh);
            blurParams[base + 4] = (int)(features[0]  * bw);
            blurParams[base + 5] = (int)(features[1]  * bh);
            blurParams[base + 6] = (int)(features[4]  * bw);
            blurParams[base + 7] = (int)(features[5]  * bh);
        }

        PocoNativeFilter.circleBlurCompositeV2(bitmap, blurParams, faceCount);
        return bitmap;
    }

    /* ===================================================================
     *  Effects
     * =================================================================== */

    /** Blemish removal at the given normalised points; radii are clamped to 0..0.036111. */
    public static Bitmap applyBlemishRemoval(Bitmap bitmap,
                                             float[] pointXYFloat,
                                             float[] r_arr,
                                             int face_num) {
        if (bitmap == null || Bitmap.Config.ARGB_8888 != bitmap.getConfig()) {
            return bitmap;
        }
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        // face_num sets how many entries are read: pointXYFloat needs 2*face_num values and r_arr
        // needs face_num.
        int[] r_int_arr = new int[face_num];
        int[] center_pos4ndk = new int[face_num * 2];
        for (int k = 0; k < face_num; k++) {
            // The clamp writes back into the caller's r_arr. A radius of 0.05 becomes 0.036111,
            // and on a 1080 px wide bitmap that gives (int)(38.99988 + 0.5) = 39 pixels.
            r_arr[k]      = r_arr[k] <= 0 ? 0 : (r_arr[k] >= 0.036111f ? 0.036111f : r_arr[k]);
            center_pos4ndk[k * 2]     = (int)(pointXYFloat[k * 2] * bw);
            center_pos4ndk[k * 2 + 1] = (int)(pointXYFloat[k * 2 + 1] * bh);
            // The radius is scaled by width alone, so a circle's size does not depend on the image
            // height.
            r_int_arr[k] = (int)(r_arr[k] * bw + 0.5f);
        }
        PocoNativeFilter.remove_blemish_continuous(
                bitmap, center_pos4ndk, r_int_arr, face_num);
        return bitmap;
    }

    /* ----- Geometric effects ----- */

    /** Manual thin-body warp; strengths are clamped to 0.0625..0.109375. */
    public static Bitmap applyThinBody(Bitmap bitmap, float[] strength,
                                       float[] src_x, float[] src_y,
                                       int num) {
        // There is no null check, and a bitmap in another config returns null rather than the
        // input, unlike the tone methods.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            return null;
        }
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        int[] areaSize = new int[num];
        int[] srcIntPoint = new int[num * 2];
        int[] destIntPoint = new int[num * 2];
        for (int j = 0; j < num; j++) {
            // Source points come from src_x and destination points from src_y, both interleaved
            // x,y pairs with at least 2*num values.
            srcIntPoint[j * 2]     = (int)(src_x[j * 2] * bw);
            srcIntPoint[j * 2 + 1] = (int)(src_x[j * 2 + 1] * bh);
            destIntPoint[j * 2]     = (int)(bw * src_y[j * 2]);
            destIntPoint[j * 2 + 1] = (int)(bh * src_y[j * 2 + 1]);
            // Strength is clamped in the caller's array. The area is strength*1.4*width, so on a
            // 1000 px wide bitmap it ranges from 87 at 0.0625 to 153 at 0.109375.
            strength[j] = strength[j] <= 0.0625f ? 0.0625f : (strength[j] >= 0.109375f ? 0.109375f : strength[j]);
            areaSize[j] = (int)(strength[j] * 1.4 * bw);
        }
        PocoNativeFilter.manualThinBodyContinuous(bitmap, areaSize, srcIntPoint, destIntPoint, num);
        return bitmap;
    }

    /** 液化: free-form liquification. */
    public static Bitmap applyLiquify(Bitmap bitmap, int[] vertexff,
                                      float[] PosFocus, float[] WarpPoints,
                                      int[] ff_size, int num) {
        // As with the thin-body warp, another config returns null, and a null bitmap is not
        // checked.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            return null;
        }
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        int[] srcIntPoint = new int[num * 2];
        int[] destIntPoint = new int[num * 2];
        // PosFocus and WarpPoints are interleaved x,y pairs of at least 2*num values; vertexff and
        // ff_size go to the native call unchanged.
        for (int j = 0; j < num; j++) {
            srcIntPoint[j * 2]     = (int)(PosFocus[j * 2] * bw);
            srcIntPoint[j * 2 + 1] = (int)(PosFocus[j * 2 + 1] * bh);
            destIntPoint[j * 2]     = (int)(WarpPoints[j * 2] * bw);
            destIntPoint[j * 2 + 1] = (int)(WarpPoints[j * 2 + 1] * bh);
        }
        PocoNativeFilter.liquefyContinuous(bitmap, vertexff, srcIntPoint, destIntPoint, ff_size, num);
        return bitmap;
    }

    /* ----- Color grading ----- */

    /** Highlight tint. */
    public static Bitmap applyHighlightTint(Bitmap bitmap, int color, int intensity) {
        if (bitmap != null && !bitmap.isRecycled() && intensity != 0) {
            // Intensity is scaled to 30% and truncated, so 50 becomes 15. The zero check is on the
            // raw value, so an intensity of 3 still calls the native filter, with 0.
            int i = (int)(intensity * 0.3);
            PocoNativeFilter.HighLightTint(bitmap, color, i);
        }
        return bitmap;
    }

    /** Shadow tint. */
    public static Bitmap applyShadowTint(Bitmap bitmap, int color, int intensity) {
        if (bitmap != null && !bitmap.isRecycled() && intensity != 0) {
            // Same 30% truncated scaling as the highlight tint: 50 becomes 15.
            int i = (int)(intensity * 0.3);
            PocoNativeFilter.ShadowTint(bitmap, color, i);
        }
        return bitmap;
    }

    /* ----- Tone adjustments ----- */

    /** 噪点: noise adjustment. */
    public static Bitmap applyNoise(Bitmap bitmap, float rand) {
        if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            return bitmap;
        }
        // The value is cut to a fifth and rounded half up for positive input: rand 2 gives 0.9,
        // truncated to 0, and is skipped, while rand 3 gives 1.1, which becomes 1.
        int newRand = (int)(rand * 0.2 + 0.5);
        if (newRand == 0) {
            return bitmap;
        }
        PocoNativeFilter.NoiseAdjust(bitmap, newRand);
        return bitmap;
    }

    /** 亮度: brightness adjustment; the value is clamped to -100..100. */
    public static Bitmap applyContrastBrightF(Bitmap bitmap, float contrast) {
        if (bitmap != null && bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            // The first native argument stays 0, and the clamped value goes in the second slot,
            // truncated. 150 is sent as 100, and 0.4 passes the zero check but is sent as 0.
            int newContrast = 0;
            if (contrast < -100) {
                contrast = -100;
            } else if (contrast > 100) {
                contrast = 100;
            }
            if (0 == contrast) {
                return bitmap;
            }
            PocoNativeFilter.newContrastAndBright(bitmap, newContrast, (int) contrast);
        }
        return bitmap;
    }

    /** 白平衡: white balance correction. */
    public static Bitmap applyWhiteBalance(Bitmap bitmap, float whiteBalance) {
        if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            return bitmap;
        }
        if (0 == whiteBalance) {
            return bitmap;
        }
        // The percentage becomes a fraction before the native call: 50 becomes 0.5.
        whiteBalance *= 0.01f;
        PocoNativeFilter.whiteBalance(bitmap, whiteBalance);
        return bitmap;
    }

    /** Fake glass effect; large images are processed on a 640px wide copy. */
    public static Bitmap applyFakeGlass(Bitmap bitmap, int angle) {
        if (bitmap == null) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Images at most 640 wide and 920 tall are filtered in place with a radius of one fifth of
        // the width. Widths below 15 give a radius under 3, and the filter is skipped.
        if (w <= 640 && h <= 920) {
            int radius = (int)((float) bitmap.getWidth() / 5f);
            if (radius >= 3) {
                PocoNativeFilter.fakeGlass(bitmap, radius, angle);
            }
        } else {
            // A larger image is drawn into a copy 640 wide with its aspect kept, filtered with a
            // fixed radius of 100 and stretched back, so 1280x1920 is worked at 640x960. A
            // 600x1000 image also takes this path and is scaled up to 640 wide.
            float scale = 640f / bitmap.getWidth();
            Bitmap rs = Bitmap.createBitmap(640,
                    (int)(bitmap.getHeight() * scale), Bitmap.Config.ARGB_8888);
            drawScaled(rs, bitmap);
            PocoNativeFilter.fakeGlass(rs, 100, angle);
            drawScaled(bitmap, rs);
            rs.recycle();
        }
        return bitmap;
    }

    /** Retinex adjustment. */
    public static Bitmap applyRetinex(Bitmap bitmap, int alpha) {
        if (bitmap != null && Bitmap.Config.ARGB_8888 == bitmap.getConfig()) {
            if (alpha == 0) return bitmap;
            PocoNativeFilter.oneKeyRetinexAdjust(bitmap, alpha);
        }
        return bitmap;
    }

    /** 锐化: sharpen filter; scale is clamped to 0..100 and mapped to 0..80. */
    public static Bitmap applySharpen(Bitmap bitmap, int scale) {
        if (bitmap == null) {
            return null;
        }
        if (scale < 0) {
            scale = 0;
        } else if (scale > 100) {
            scale = 100;
        }
        // The clamped 0..100 value maps onto 0..80, truncated: 50 becomes 40 and 1 becomes 0.
        scale = (int)((double)scale * 80.0 / 100.0);
        // A new copy is always returned, even at scale 0, and the input is left unchanged, so the
        // caller owns both. The native call receives the copy and the original.
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (scale == 0) {
            return output;
        }
        PocoNativeFilter.sharpenImageFast(output, bitmap, scale);
        return output;
    }

    /* ----- Utility ----- */

    /**
     * Decode a resource without density scaling and return it as a mutable
     * ARGB_8888 copy. The decoded original is recycled.
     */
    public static Bitmap loadResourceArgb(Context ctx, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inScaled=false decodes at the resource's own pixel size. Setting it back afterwards does
        // not affect the decode already done.
        opts.inScaled = false;
        Bitmap decoded = BitmapFactory.decodeResource(ctx.getResources(), resId, opts);
        opts.inScaled = true;
        // The copy gives a mutable ARGB_8888 bitmap whatever config the decoder produced.
        Bitmap rs = decoded.copy(Bitmap.Config.ARGB_8888, true);
        decoded.recycle();
        return rs;
    }

    /**
     * Composite the darkcon resource, resized to the bitmap's dimensions,
     * onto the bitmap.
     */
    public static Bitmap applyDarkconComposite(Bitmap bitmap, Context ctx) {
        // The layer is loaded at exactly the canvas size, so the source and destination rectangles
        // passed to composite both cover the whole image. The mask constant and the values 38 and
        // 255 are passed as they are.
        if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888 || bitmap.isRecycled()) return bitmap;
        int canvasW = bitmap.getWidth(), canvasH = bitmap.getHeight();
        Bitmap layer = loadResourceScaled(ctx,
                DrawableIds.darkcon_v2, canvasW, canvasH);
        PocoNativeFilter.composite(bitmap, layer, 0, 0, canvasW, canvasH,
                0, 0, canvasW, canvasH, BitMasks.NOA, 38, 255);
        // loadResourceScaled hands ownership of the layer to this method, so it is recycled here.
        layer.recycle();
        return bitmap;
    }

    /** 暗角: darken corner vignette. */
    public static Bitmap applyDarkenCorner(Bitmap bitmap, float scale) {
        if (bitmap != null && bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            // Scale is rounded half up: 0.4 gives 0 and is skipped, while 0.5 gives 1.
            int newScale = (int)(scale + 0.5f);
            if (newScale == 0) return bitmap;
            PocoNativeFilter.DarkenCornerAdjsut(bitmap, 100, newScale, 12);
        }
        return bitmap;
    }

    /** Highlight/shadow adjustment. */
    public static Bitmap applyHighlightShadow(Bitmap bitmap, float intensityH, float intensityS) {
        if (bitmap != null && bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            // Both values are doubled and truncated, and the native call takes shadow first, then
            // highlight: intensityH 10.3 becomes 20. The call is skipped only when both round to
            // 0.
            int newH = (int)(intensityH * 2f);
            int newS = (int)(intensityS * 2f);
            if (newH == 0 && newS == 0) return bitmap;
            PocoNativeFilter.HighlightShadowAdjust(bitmap, newS, newH, 50);
        }
        return bitmap;
    }

    /** 对比度: contrast adjustment, clamped to -100..100; negative values are halved. */
    public static Bitmap applyContrast(Bitmap bitmap, int contrast) {
        // There is no null or config check here. The clamped value is halved only when negative,
        // with integer division toward zero, so -7 becomes -3, while 100 passes unchanged. It goes
        // in the first argument of newContrastAndBright, with the second set to 0.
        if (contrast < -100) {
            contrast = -100;
        } else if (contrast > 100) {
            contrast = 100;
        }
        if (contrast == 0) {
            return bitmap;
        }
        int newContrast = contrast;
        if (contrast < 0) {
            newContrast = contrast / 2;
        }
        PocoNativeFilter.newContrastAndBright(bitmap, newContrast, 0);
        return bitmap;
    }

    /** 饱和度: saturation adjustment. */
    public static Bitmap applySaturation(Bitmap bitmap, int adjust) {
        if (bitmap != null && bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            // An adjust of 0 skips the native call; other values pass through unscaled.
            if (adjust == 0) return bitmap;
            PocoNativeFilter.changeSaturation(bitmap, adjust);
        }
        return bitmap;
    }

    /** 褪色: fade effect. */
    public static Bitmap applyFade(Bitmap bitmap, float alpha) {
        if (bitmap != null && bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            // Alpha is truncated: 0.5 passes the zero check and is sent as 0.
            if (alpha == 0.0f) return bitmap;
            PocoNativeFilter.FadeAdjust(bitmap, (int) alpha);
        }
        return bitmap;
    }

    /** 圆形模糊: circle blur using the blur mask resource. */
    public static Bitmap applyCircleBlur(Bitmap bitmap, Context ctx) {
        if (bitmap != null && bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            Bitmap src = BitmapFactory.decodeResource(ctx.getResources(),
                    DrawableIds.blurmask);
            // The mask is always stretched to the shorter side across and the longer side down, so
            // a 1000x800 bitmap gets an 800x1000 mask.
            int maxDim = Math.max(bitmap.getWidth(), bitmap.getHeight());
            int minDim = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap rs = Bitmap.createBitmap(minDim, maxDim, Bitmap.Config.ARGB_8888);
            drawScaled(rs, src);
            PocoNativeFilter.circleBlurComposite(bitmap, rs);
            // The stretched mask and the decoded resource are both recycled once the native
            // composite returns.
            rs.recycle();
            src.recycle();
        }
        return bitmap;
    }

}
