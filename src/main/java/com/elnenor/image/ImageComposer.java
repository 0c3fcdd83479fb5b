package com.elnenor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import cn.garmevio.image.PocoFaceInfo;

import com.elnenor.rslibs.FilterUtil;

/**
 * Crops and scales overlay layers to the image's aspect ratio and composites them with
 * RenderScript and native filters.
 */
public class ImageComposer {

    /* ===================================================================
     *  Helpers
     * =================================================================== */

    /**
     * Crop src to the target aspect ratio and scale it.  Mode selects which part is kept:
     *   1 = right,  2 = left,  3 = bottom,  4 = top,  5 = horizontal center,
     *   6 = vertical center,  12 = whole image (scale only).
     * The crop size is derived from the source width, except in mode 5, which uses the height.
     * Other modes return null.
     */
    public static Bitmap cropToRatio(Bitmap src, int outputWidth, int outputHeight,
                               int filterType) {
        // Invalid input is returned as-is. Unknown modes return null.
        if (src == null || src.getConfig() != Bitmap.Config.ARGB_8888 || src.isRecycled()) {
            return src;
        }
        int w = src.getWidth(), h = src.getHeight();
        int maxDim = Math.max(outputWidth, outputHeight);
        // Ratio of short to long output side: 1080x1920 gives 0.5625. s maps the source's long
        // side onto the output's long side.
        final float ratio = (float) Math.min(outputWidth, outputHeight) / maxDim;
        Bitmap result = null;

        switch (filterType) {
            case 1: {
                Matrix m = new Matrix();
                float s = (float) maxDim / Math.max(w, h);
                m.setScale(s, s);
                // Rounded crop width over full height: w=1000 and ratio 0.5625 give 563.
                int cropW = (int)(w * ratio + 0.5f);
                result = Bitmap.createBitmap(src, w - cropW, 0, cropW, h, m, true);
                break;
            }
            case 2: {
                Matrix m = new Matrix();
                float s = (float) maxDim / Math.max(w, h);
                m.setScale(s, s);
                int cropW = (int)(w * ratio + 0.5f);
                result = Bitmap.createBitmap(src, 0, 0, cropW, h, m, true);
                break;
            }
            case 3: {
                Matrix m = new Matrix();
                float s = (float) maxDim / Math.max(w, h);
                m.setScale(s, s);
                // cropH must not exceed h, or createBitmap throws IllegalArgumentException.
                int cropH = (int)(w * ratio + 0.5f);
                result = Bitmap.createBitmap(src, 0, h - cropH, w, cropH, m, true);
                break;
            }
            case 4: {
                Matrix m = new Matrix();
                float s = (float) maxDim / Math.max(w, h);
                m.setScale(s, s);
                int cropH = (int)(w * ratio + 0.5f);
                result = Bitmap.createBitmap(src, 0, 0, w, cropH, m, true);
                break;
            }
            case 5: {
                Matrix m = new Matrix();
                float s = (float) maxDim / Math.max(w, h);
                m.setScale(s, s);
                int cropW = (int)(h * ratio + 0.5f);
                // Rounded centre offset: (1000 - 563) / 2 = 218.5 gives 219.
                int xOff = (int)((double)(w - cropW) / 2.0 + 0.5);
                result = Bitmap.createBitmap(src, xOff, 0, cropW, h, m, true);
                break;
            }
            case 6: {
                Matrix m = new Matrix();
                float s = (float) maxDim / Math.max(w, h);
                m.setScale(s, s);
                int cropH = (int)(w * ratio + 0.5f);
                // Rounded centre offset, as in mode 5 but vertical.
                int yOff = (int)((double)(h - cropH) / 2.0 + 0.5);
                result = Bitmap.createBitmap(src, 0, yOff, w, cropH, m, true);
                break;
            }
            case 12: {
                Matrix m = new Matrix();
                float s = (float) maxDim / Math.max(w, h);
                m.setScale(s, s);
                result = Bitmap.createBitmap(src, 0, 0, w, h, m, true);
                break;
            }
        }
        return result;
    }

    /* ===================================================================
     *  Public API
     * =================================================================== */

    /**
     * Compositing pipeline: look table, layer composites and, optionally,
     * a light effect that avoids the detected faces.
     *
     * @param srcBmp     source image (modified in place and returned)
     * @param ctx        Android context
     * @param lookBitmap look table bitmap, or null
     * @param layers     array of layer bitmaps, or null
     * @param layerModes     blend mode for each layer (parallel array)
     * @param layerOpacities opacity percentage for each layer (parallel array)
     * @param facesInfos face detection results, or null
     * @param useNdk     whether to apply the face-avoiding light effect
     * @return the composited bitmap (same ref as srcBmp)
     */
    public static Bitmap composeLayers(Bitmap srcBmp, Context ctx,
                                Bitmap lookBitmap, Bitmap[] layers,
                                int[] layerModes, int[] layerOpacities,
                                PocoFaceInfo[] facesInfos,
                                boolean useNdk) {
        if(srcBmp == null || srcBmp.getConfig() != Bitmap.Config.ARGB_8888 || srcBmp.isRecycled()) {
            return srcBmp;
        }

        int bw = srcBmp.getWidth(), bh = srcBmp.getHeight();
        Bitmap srcDown = null;

        // 1. LookTable
        if(lookBitmap != null && !lookBitmap.isRecycled()) {
            FilterUtil.LookTable_RS(srcBmp, lookBitmap, ctx);
        }
        if(useNdk) {
            // The copy is taken after the look table and before the layers, so the light effect
            // gets the graded image without overlays.
            srcDown = srcBmp.copy(Bitmap.Config.ARGB_8888, true);
        }

        // 2. Composite layers with their blend modes and opacities
        if(layers != null) {
            int layerCount = layers.length;
            for(int i = 0; i < layerCount; i++) {
                int type;
                if(bw > bh) type = 6;       // wide: vertical center crop
                else if(bh > bw) type = 5;  // tall: horizontal center crop
                else type = 12;             // square: scale only

                // If a layer is not ARGB_8888, cropToRatio hands back that same layer, and it is
                // then recycled below. layerModes and layerOpacities need at least layers.length entries.
                Bitmap cropped = cropToRatio( layers[i], bw, bh, type);
                FilterUtil.Composite_RS(srcBmp, cropped, layerModes[i], layerOpacities[i], ctx);
                if(cropped != null && !cropped.isRecycled()) {
                    cropped.recycle();
                }
            }
        }

        // 3. Light effect that avoids the faces
        if(useNdk && facesInfos != null && facesInfos.length > 0) {
            int faceCount = facesInfos.length;
            // Ten ints per face. Faces with null features, or features not exactly 86 long, keep
            // zeros but still count in faceCount. faceRect must be non-null for faces that pass.
            int[] blurParams = new int[faceCount * 10];
            for(int i = 0; i < faceCount; i++) {
                float[] features = facesInfos[i].getMakeUpFeatures();
                float[] faceRect = facesInfos[i].getFaceRect();
                if(features != null && features.length == 86) {
                    int base = i * 10;
                    blurParams[base]     = (int)(features[82] * bw);
                    blurParams[base + 1] = (int)(features[83] * bh);
                    blurParams[base + 2] = (int)(features[84] * bw);
                    blurParams[base + 3] = (int)(features[85] * bh);
                    blurParams[base + 4] = (int)(features[0]  * bw);
                    blurParams[base + 5] = (int)(features[1]  * bh);
                    blurParams[base + 6] = (int)(features[4]  * bw);
                    blurParams[base + 7] = (int)(features[5]  * bh);
                    // face rect center
                    blurParams[base + 8] = (int)((faceRect[0] + faceRect[2]/2f) * bw);
                    blurParams[base + 9] = (int)((faceRect[1] + faceRect[3]/2f) * bh);
                }
            }
            if(srcDown != null && !srcDown.isRecycled()) {
                PocoNativeFilter.LightEffectAvoidFace(srcBmp, srcDown, blurParams, faceCount);
            }
        }
        // The copy is released whether or not the light effect ran.
        if(srcDown != null && !srcDown.isRecycled()) {
            srcDown.recycle();
        }
        return srcBmp;
    }

}
