/*
 * Declares static JNI entry points into the native library loaded by the static block. The
 * existing comments group them into basic colour and tone adjustments, reshaping, blemish removal,
 * compositing, real-time filtering and beauty, background blur, light effects and other effects.
 * Every method takes at least one Bitmap, often with int settings or int arrays, and returns an
 * int. None has a Java body, so its behaviour and the meaning of its result live entirely in the
 * native code.
 */
package com.elnenor.image;

import android.graphics.Bitmap;

public class PocoNativeFilter {
    static {
        // Runs once when the class is initialised; if the library can't be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("BeautyImageEffect");
    }
    /* 基础滤镜算法 */
    //曝光
    public static native int newContrastAndBright(Bitmap bitmap,int brightAdd,int contrastAdd);
    //褪色
    public static native int FadeAdjust(Bitmap bitmap,int frade);
    //高光色调
    public static native int HighLightTint(Bitmap bitmap,int tintColor,int highLightTintValue);
    //阴影色调
    public static native int ShadowTint(Bitmap bitmap,int tintColor,int shadowTintValue);
    //色温
    public static native int whiteBalance(Bitmap bitmap,float color_warmth);
    //加噪声
    public static native int NoiseAdjust(Bitmap bitmap,int level);
    //暗角
    public static native int DarkenCornerAdjsut(Bitmap bitmap, int x0, int y0, int drakLevel);
    //饱和度
    public static native int changeSaturation(Bitmap bitmap, int saturation);
    //Retinex算法实现
    public static native int oneKeyRetinexAdjust(Bitmap img, int level);
    //阴影亮度高光亮度
    public static native int HighlightShadowAdjust(Bitmap img,int ShadowValue,int HighLightValue,int dit);
    //锐化
    public static native int sharpenImageFast(Bitmap input, Bitmap output, int boost);

    /* 瘦身美型算法 */
    //单点液化
    public static native int bigeye(Bitmap img, int Pos_x, int Pos_y, int radius, int level, int right_or_left);
    //连续大眼 - 拉伸大眼
    public static native int liquefyContinuous(Bitmap bitmap, int []Pos_x, int []Pos_y, int []Pox_x1, int[]Pox_y1,int size);
    //手动连续瘦身 - 拉伸瘦身
    public static native int manualThinBodyContinuous(Bitmap img, int []body_left_x, int[] body_left_y, int [] body_ratio, int body_length);

    /* 去斑去痘算法 */
    public static native int remove_blemish_continuous(Bitmap bitmap, int []x, int[]y, int size);

    /* 合成 */
    // 合成算法
    public static native int composite(Bitmap bitmap_1, Bitmap bitmap_2, int Width, int Height, int main_rotate, int blend_mode, int opacity, int x, int y, int rotate, int flip, int scale, int flag);

    /* 实时滤镜接口  */
    public static native int LoadfilterWithNoMask(Bitmap bitmap, Bitmap mask);

    /* 实时美颜算法 */
    public static native int CameraSkinBeauty(Bitmap bitmap, byte[] pixelData, int level);

    /* 背景虚化 */
    public static native int circleBlurCompositeV2(Bitmap cutout,int []circleData,int offset);
    /**
     * Takes a target and a cutout Bitmap, whereas circleBlurCompositeV2 above takes a cutout with
     * circle data and an offset.
     */
    public static native int circleBlurComposite(Bitmap target, Bitmap cutout);

    /* 光斑 */
    public static native int LightEffectAvoidFace(Bitmap img, Bitmap light, int[] avoidData, int face_size);

    /* 假升阶 */
    public static native int fakeGlass(Bitmap img, int flag, int radius);

    /* RealTime 新美颜 */
    public static native int realtimeBeautyV2(Bitmap origin,String neural_path,String meta_path,int [] radArray,int []fartensityArray,int face_array_length,int mStrength,int flags);

    /* Oneclick 新美颜 */
    public static native int NewManBeauty(Bitmap img, int [] radArray,int [] fartensityArray, int face_offset_length, int beauty_level);

}
