/*
 * Applies face-beautification effects to ARGB_8888 bitmaps by preparing inputs in Java and handing
 * the pixel work to PocoNativeFilter. The two multi-face paths pick the face whose rect[2] *
 * rect[3] product is largest. They scale that face's rect and key points to pixel ints through
 * ImageEffects.scaleCoordinates and pass them along with the shared static beautyLevel. Skin tone
 * blends a natively filtered copy back over the source at a strength-based alpha, eye enlargement
 * reads eye points from a single face rect, and camera skin beauty halves its strength. Each
 * method hands the given bitmap to native code or draws onto it, then returns that same reference,
 * unchanged when its guard fails.
 */
package com.elnenor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;

import cn.garmevio.image.PocoFaceInfo;

import java.io.File;
import java.util.Arrays;

public class BeautyFilters {
    //beautyLevel 为美颜等级
    public static int beautyLevel = 1;

    /**
     * 美颜-男
     * @param bmp       needBuautifyBmpArgb
     * @param faceInfos poco人脸信息，取面积最大的人脸
     * @param skinClarity  美颜数值
     */
    public static Bitmap applyManBeauty(Bitmap bmp, PocoFaceInfo[] faceInfos, int skinClarity) {

        // A null, non-ARGB_8888 or recycled bitmap skips all work and is returned as is, so the
        // result may be null.
        if (bmp != null && bmp.getConfig() == Bitmap.Config.ARGB_8888 && !bmp.isRecycled()) {
            // The sizes 10 and 86 must match the counts passed to scaleCoordinates below; new int
            // arrays start as zeros.
            int[] faceRect = new int[10];
            int[] facekeyPts = new int[86];
            // A null array and an empty array both leave the buffers at zero, and the native
            // filter still runs with them.
            if (faceInfos == null) {
                Arrays.fill(faceRect, 0);
                Arrays.fill(facekeyPts, 0);
            } else if (faceInfos.length > 0) {
                int faceIndex = 0;
                // Float.MIN_VALUE is the smallest positive float, so a zero or negative area never
                // wins; if no entry qualifies, faceIndex stays 0. Example: areas 0.04 and 0.09
                // select index 1.
                float maxValue = Float.MIN_VALUE;
                for (int i = 0; i < faceInfos.length; i++) {
                    float[] rect = faceInfos[i] != null ? faceInfos[i].getFaceRect() : null;
                    // Null entries and rects whose length is not exactly 10 are skipped rather
                    // than counted.
                    if (rect != null && rect.length == 10) {
                        float perArea = rect[2] * rect[3];
                        if (perArea > maxValue) {
                            maxValue = perArea;
                            faceIndex = i;
                        }
                    }
                }

                // The chosen face is read again here, so the index is the largest-area entry or 0
                // when none qualified.
                float[] rect = faceInfos[faceIndex].getFaceRect();
                float[] facekpt = faceInfos[faceIndex].getMakeUpFeatures();
                // Converts the face's float values into pixel ints in the buffers, using the
                // bitmap size as the scale.
                ImageEffects.scaleCoordinates(bmp.getWidth(), bmp.getHeight(), faceRect, rect, 10);
                ImageEffects.scaleCoordinates(bmp.getWidth(), bmp.getHeight(), facekeyPts, facekpt, 86);
            }
            PocoNativeFilter.NewManBeauty(bmp, faceRect, facekeyPts, beautyLevel, skinClarity);
        }
        return bmp;
    }

    /**
     * 调节肤色
     * @param bmp
     * @param context
     * @param skinTone  肤色，有黑色肤色与白色肤色 -100至0 调节黑色肤色 0至100调节白色肤色
     */
    public static Bitmap adjustSkinTone(Bitmap bmp, Context context, int skinTone){
        // The same guard as the other methods, including the recycled check, protects the copy and
        // canvas below.
        if(bmp != null && bmp.getConfig() == Bitmap.Config.ARGB_8888 && !bmp.isRecycled()){
            // A zero tone returns before any mask is loaded, so no resource decode or copy is paid
            // for.
            if(skinTone == 0){
                return bmp;
            }
            // Clamps the tone to -100..100, so 150 acts as 100 and -250 acts as -100.
            if(skinTone > 100){
                skinTone = 100;
            }else if(skinTone < -100){
                skinTone = -100;
            }
            Bitmap bmpMask = null;
            // The sign picks the mask: above 0 loads skin_white, below 0 loads skin_black.
            if(skinTone > 0){
                bmpMask = ImageEffects.loadResourceArgb(context, DrawableIds.skin_white);
            }else {
                bmpMask = ImageEffects.loadResourceArgb(context, DrawableIds.skin_black);
            }
            // If the mask fails to load, the bitmap is returned untouched.
            if(bmpMask != null){
                // The filter runs on a mutable copy so that the original pixels remain to blend
                // over.
                Bitmap tmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                PocoNativeFilter.LoadfilterWithNoMask(tmp, bmpMask);
                Canvas canvas = new Canvas(bmp);
                Paint paint = new Paint();
                // Strength becomes paint alpha truncated to an int: -40 gives 0.4 * 255 = 102, and
                // ±100 gives 255, drawing the filtered copy at full opacity.
                int alpha = (int) (((float) Math.abs(skinTone) / 100) * 255);
                paint.setAlpha(alpha);
                // An identity matrix draws the copy at the origin, pixel for pixel over the
                // source.
                canvas.drawBitmap(tmp, new Matrix(), paint);
                // Recycling happens only after drawBitmap has consumed the copy; freeing either
                // bitmap earlier would break the draw.
                if(tmp != null && !tmp.isRecycled()){
                    tmp.recycle();
                }
                bmpMask.recycle();
            }
        }
        return bmp;
    }

    /**
     * 大眼
     * @param bmpArgb    需要大眼的图
     * @param faceInfo   人脸信息
     * @param dianYan    效果强度 0：关闭
     */
    public static Bitmap enlargeEyes(Bitmap bmpArgb, PocoFaceInfo faceInfo, int dianYan){
        // No recycled check here, unlike applyManBeauty; a strength of 0 returns immediately.
        if(bmpArgb == null
                || Bitmap.Config.ARGB_8888 != bmpArgb.getConfig()
                || faceInfo == null
                || dianYan == 0){
            return bmpArgb;
        }
        // Only a null rect is rejected; its length is not checked before indices 4 to 7 are read.
        float[] rect = faceInfo.getFaceRect();
        if(rect == null){
            return bmpArgb;
        }
        int imageWidth = bmpArgb.getWidth();
        int imageHeight = bmpArgb.getHeight();

        // rect[4..7] are treated as fractions of the image size and truncated to pixels, for
        // example 0.4 × 1000 px = 400.
        int rx = (int) (rect[4] * imageWidth);
        int ry = (int) (rect[5] * imageHeight);
        int lx = (int) (rect[6] * imageWidth);
        int ly = (int) (rect[7] * imageHeight);

        // Uses the single face given, with no largest-face selection as in the other face paths.
        PocoNativeFilter.bigeye(bmpArgb,rx,ry,lx,ly, dianYan);

        return bmpArgb;
    }


    /**
     * 实时美颜（微调算法v2）
     * @param bmp       needBuautifyBmpArgb
     * @param faceInfos poco人脸信息，取面积最大的人脸
     * @param skinClarity  美颜数值
     */
    public static Bitmap applyRealtimeBeauty(Bitmap bmp, PocoFaceInfo[] faceInfos, int skinClarity, boolean DRAWMODE) {

        // Only null and config are checked; a recycled bitmap is not rejected here.
        if (bmp != null && bmp.getConfig() == Bitmap.Config.ARGB_8888) {
            int[] faceRect = new int[10];
            int[] facekeyPts = new int[86];
            // The same largest-area selection as applyManBeauty, except that an empty array is
            // explicitly zero-filled in the else branch.
            if (faceInfos == null) {
                Arrays.fill(faceRect, 0);
                Arrays.fill(facekeyPts, 0);
            } else if (faceInfos.length > 0) {
                int faceIndex = 0;
                float maxValue = Float.MIN_VALUE;
                for (int i = 0; i < faceInfos.length; i++) {
                    float[] rect = faceInfos[i] != null ? faceInfos[i].getFaceRect() : null;
                    if (rect != null && rect.length == 10) {
                        float perArea = rect[2] * rect[3];
                        if (perArea > maxValue) {
                            maxValue = perArea;
                            faceIndex = i;
                        }
                    }
                }

                float[] rect = faceInfos[faceIndex].getFaceRect();
                float[] facekpt = faceInfos[faceIndex].getMakeUpFeatures();
                ImageEffects.scaleCoordinates(bmp.getWidth(), bmp.getHeight(), faceRect, rect, 10);
                ImageEffects.scaleCoordinates(bmp.getWidth(), bmp.getHeight(), facekeyPts, facekpt, 86);
            } else {
                Arrays.fill(faceRect, 0);
                Arrays.fill(facekeyPts, 0);
            }
            // Both paths sit under the external storage root in the same beautify directory.
            String path1_new = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "Camera21" +
                    File.separator + "appdata" +
                    File.separator + "beautify" +
                    File.separator + "CameraSmooth_all.img";

            //将上述路径所对应的文件的目录新建
            File file_new = new File(path1_new);
            // Creates the parent directories ahead of the native call; the mkdirs result is not
            // checked.
            File dir_new = file_new.getParentFile();
            if (dir_new != null) {
                dir_new.mkdirs();
            }

            String path2_new = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "Camera21" +
                    File.separator + "appdata" +
                    File.separator + "beautify" +
                    File.separator + "CameraSmooth_firstSP.img";

            //将上述路径所对应的文件的目录新建
            File file2_new = new File(path2_new);
            // Shares the parent of the first file, so this mkdirs normally finds the directory
            // already present.
            File dir2_new = file2_new.getParentFile();
            if (dir2_new != null) {
                dir2_new.mkdirs();
            }

            // Passes the firstSP path before the _all path; the order must match the native
            // signature. DRAWMODE is sent as 1 or 0.
            PocoNativeFilter.realtimeBeautyV2(bmp,path2_new,path1_new, faceRect, facekeyPts, beautyLevel, skinClarity, DRAWMODE?1:0);
        }
        return bmp;
    }

    /**
     * 原片美肤
     * @param bmp
     * @param maskRaw
     * @param facemask  强度，按一半传入
     */
    public static Bitmap applyCameraSkinBeauty(Bitmap bmp, byte[] maskRaw, int facemask){
        // Runs only when the strength is positive and mask bytes are present; otherwise the bitmap
        // comes back unchanged.
        if(bmp != null && bmp.getConfig() == Bitmap.Config.ARGB_8888 && facemask > 0 && maskRaw != null){
            // Halves the strength, rounding halves up: 7 gives 3.5 + 0.5 = 4, and 2 gives 1.5,
            // which is truncated to 1.
            PocoNativeFilter.CameraSkinBeauty(bmp, maskRaw, (int) ((double)facemask * 0.5 + 0.5));
        }
        return bmp;
    }
}
