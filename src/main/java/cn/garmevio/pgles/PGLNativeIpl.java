/*
 * Declares the Java side of a JNI bridge into a native GLES rendering library, which the static
 * initializer loads before any native method can be bound. Most methods are one of two kinds. The
 * first is an argument-free load call that returns an int. The second is an effect group: an init
 * call returns a long, and the group's update, render and release calls take a long as their first
 * argument. Render calls hand CRenderHelper framebuffer and texture objects to native code, and
 * update calls hand over face-point arrays and float settings. The class has no fields, so every
 * handle, array and GL object stays with the caller between calls.
 */
package cn.garmevio.pgles;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * All members are static and there are no instance fields, so nothing here records which handles
 * are live or which init produced them. Every group uses the same plain long type, so a handle
 * passed to another group's method is not caught on the Java side.
 */
public class PGLNativeIpl
{
    /**
     * A static final int set to a literal is a compile-time constant, so these fields can be used
     * without an outer instance even though the class is a non-static inner class. The compiler
     * inlines the values into calling code, so a change here reaches callers only once they are
     * recompiled.
     */
    public class GLESInitResultCode
    {
        /**
         * PGLNativeInit returns a plain int that callers compare with these constants: zero is
         * success and each negative value names one failing check. A returned value outside this
         * set has no matching constant here.
         */
        public static final int GLES_INIT_OK = 0; // 初始化成功
        public static final int GLES_INVALID_PACKNAME = -1; // packName参数非法
        public static final int GLES_INVALID_SIGNNAME = -2; // signName参数非法
        public static final int GLES_INVALID_DATE = -3; // 日期非法
    }

    /**
     * Runs once, when the class is first initialized, which happens on the first call to any
     * static method here, native ones included. If the library cannot be found or linked,
     * UnsatisfiedLinkError is thrown and class initialization fails. Later uses of the class then
     * throw NoClassDefFoundError rather than retrying the load.
     */
    static
    {
        // loadLibrary takes the bare name and maps it to a platform file name, which on Android is
        // lib plus the name plus .so, searched in the app's native library paths. Native methods
        // are linked to their C symbols only after this succeeds.
        System.loadLibrary("PocoGLES_21Lite");
    }
    /**
     * The body is empty, but calling it still triggers class initialization. Calling it early
     * therefore moves the library load, and any load failure, to a chosen point instead of the
     * first native call.
     */
    public static void Init()
    {


    }

    /*
     ************************************************************************************************************
     ******************************************** PocoGLES基础接口 ***********************************************
     ************************************************************************************************************
     */
    // 初始化，返回 GLESInitResultCode
    public static native int PGLNativeInit(Context ctx);








    /*
     ************************************************************************************************************
     ******************************************** PocoGLES渲染器 公共接口 ******************************************
     ************************************************************************************************************
     */
    //更新背景图
    public static native void updateStaticRenderBackgroundTexture(long process,
                                                                 CRenderHelper.PORSCGLTexture backgroundTexture);
    //更新动态渲染背景纹理ID
    public static native void updateDynamicRenderBackgroundTextureID(long process, int texId);

    //相机YUV滤镜渲染
    public static native void RenderCameraYUVCFilter(long process,
                                                     CRenderHelper.PORSCGLFramebuffer fbo,
                                                     float[] matrix );


    /**
     * Starts the camera YUV group. The returned long is what updateCameraYUVData,
     * RenderCameraYUVCFilter and releaseCameraYUVCFilter take first. The float[] matrix passed to
     * the render call is not length-checked in Java.
     */
    public static native long CameraYUVCFilterInit();
    /**
     * The long is passed by value, so this call cannot clear the caller's copy. Dropping or
     * zeroing it after release is left to the caller, so that later update or render calls do not
     * receive it.
     */
    public static native void releaseCameraYUVCFilter(long process);
    //更新相机YUV数据
    public static native void updateCameraYUVData(long process,
                                                  byte[] byteData,
                                                  int w,
                                                  int h );

    // 由Bitmap生成并绑定纹理
    public static native int genNbindTexture(Bitmap newBitmap);

    /*
     ************************************************************************************************************
     ******************************************** PocoGLES渲染器 Shader基础接口 ***********************************
     ************************************************************************************************************
     */

    public static native int loadBasicProgram();
    /**
     * Nothing on the Java side checks vertexName or fragmentName for null or emptiness before the
     * native call.
     */
    public static native int loadProgrambyname(String vertexName, String fragmentName);

    /**
     * The V2 suffix marks a separate native entry point. Switching a call site between the plain
     * and the V2 loader changes which native routine runs.
     */
    public static native int loadFilterDownloadProgram();
    public static native int loadFilterDownloadProgramV2();

    /**
     * This loader and the ones below take no arguments and return an int, so any configuration
     * they use is fixed on the native side. The Java code sets no order among them.
     */
    public static native int loadBeautyGrayId();
    public static native int loadBeautyProgram();
    public static native int loadBeautyProgramByTexture();
    public static native int loadBeautyProgramV1();
    public static native int loadBeautyProgramV1OppoT1();
    public static native int loadBeautyProgramV1OppoT2();
    /**
     * Unlike the other beauty loaders, this one takes a byte array, which is passed to native code
     * unchanged. Its expected length and layout are neither stated nor checked here.
     */
    public static native int loadBeautyColorByteId(byte[] byteBuffer);
    /**
     * Returns void, so the Java caller gets no result value from it. Both int parameters reach
     * native code with no range check.
     */
    public static native void nativeBindBeautyTexture(int id, int index);

    /**
     * The man-prefixed smooth and blur loaders come as plain and Test pairs, and each member of a
     * pair is a distinct native entry.
     */
    public static native int loadManBeautyProgram();
    public static native int loadManSmoothProgram();
    public static native int loadManSmoothProgramTest();
    public static native int loadManBlurProgram();
    public static native int loadManBlurProgramTest();

    /**
     * The same plain/Test pairing as the man-prefixed loaders above.
     */
    public static native int loadFaceMaskProgram();
    public static native int loadFaceMaskProgramTest();

    public static native int loadSkinAdjustProgram();

    public static native int loadSmallFaceProgram();
    public static native int loadSmallFaceBigEyeProgram();
    public static native int loadShrinkNoseProgram();

    /**
     * These loaders share the no-argument, int-returning shape of the ones above. None of them
     * takes a handle from an init method.
     */
    public static native int loadArmaniProgram();
    public static native int loadBlurProgram();
    public static native int loadCircleBlurProgram();
    public static native int loadScaleBlurFilterProgram();
    /**
     * The scale blur filter has three distinct native entries: the base loader, then 1 and 2.
     */
    public static native int loadScaleBlurFilterProgram1();
    public static native int loadScaleBlurFilterProgram2();
    public static native int loadSmoothProgram();
    public static native int loadVarianceProgram();
    public static native int loadColorProgram();
    public static native int loadCompositeProgram();




    /*
     ************************************************************************************************************
     ******************************************** PocoGLES 滤镜 *************************************************
     ************************************************************************************************************
     */
    public static native int loadLookUp64Program();  //滤镜查找表





    /*
     ************************************************************************************************************
     ******************************************** PocoGLES 混合模式 **********************************************
     ************************************************************************************************************
     */

    public static native int loadNormalProgram(); //正常
    /**
     * Each blend mode here pairs a plain loader with a V2 loader. The Chinese comment on the plain
     * line names the mode, and the V2 line beneath it belongs to the same mode.
     */
    public static native int loadNormalProgramV2();
    public static native int loadDarkenProgram(); //变暗
    public static native int loadDarkenProgramV2();
    public static native int loadMultiplyProgram(); //正片叠底
    public static native int loadMultiplyProgramV2();
    public static native int loadColorBurnProgram(); //颜色加深
    public static native int loadColorBurnProgramV2();
    public static native int loadLinearLightProgram(); //线性光
    public static native int loadLinearLightProgramV2();
    public static native int loadLightenProgram(); //变亮
    public static native int loadLightenProgramV2();
    public static native int loadScreenProgram(); //滤色
    public static native int loadScreenProgramV2();
    public static native int loadColorDodgeProgram(); //颜色减淡
    public static native int loadColorDodgeProgramV2();
    public static native int loadLinearDodgeProgram(); //线性减淡
    public static native int loadLinearDodgeProgramV2();
    public static native int loadOverlayProgram(); //叠加
    public static native int loadOverlayProgramV2();
    public static native int loadSoftLightProgram(); //柔光
    public static native int loadSoftLightProgramV2();
    public static native int loadHardlightProgram(); //强光
    public static native int loadHardlightProgramV2();
    public static native int loadVividLightProgram(); //亮光
    public static native int loadVividLightProgramV2();
    public static native int loadDifferenceProgram(); //差值
    public static native int loadDifferenceProgramV2();
    public static native int loadExclusionProgram(); //排除
    public static native int loadExclusionProgramV2();



    /*
     ************************************************************************************************************
     ******************************************** PocoGLES 贴纸 *************************************************
     ************************************************************************************************************
     */

    public static native int loadStiker3dProgram();
    /**
     * The beauty and composite sticker loaders have V2 or V3 variants. The loaders from
     * loadStikerCamelliaProgram through loadStikerTulipProgram have a single entry each.
     */
    public static native int loadStikerBeautyProgram();
    public static native int loadStikerBeautyProgramV2();
    public static native int loadStikerBeautyProgramV3();
    public static native int loadStikerCompositeProgram();
    public static native int loadStikerCompositeProgramV2();
    public static native int loadStikerCamelliaProgram();
    public static native int loadStikerCloverProgram();
    public static native int loadStikerDandelionProgram();
    public static native int loadStikerJasmineProgram();
    public static native int loadStikerLavenderProgram();
    public static native int loadStikerLilacProgram();
    public static native int loadStikerPeachProgram();
    public static native int loadStikerRoseProgram();
    public static native int loadStikerSunflowerProgram();
    public static native int loadStikerTulipProgram();



    /*
     ************************************************************************************************************
     ******************************************** PocoGLES 美妆效果 **********************************************
     ************************************************************************************************************
     */



    /********************* 美妆贴图工具函数 ***********************/
    public static native long blusherFilterInit();

    /**
     * The first parameter is named context here but has the same long type as the process handle
     * that the render calls below take. faceVidArray length and the makeupId range are not checked
     * in Java.
     */
    public static native void updateMakeupBlusherParams(long context,
                                            float[] faceVidArray,
                                            float targetFbOWidth,
                                            int makeupId);


    //接口3
    public static native void RenderMakeupBlusher(long process,
                                                  CRenderHelper.PORSCGLFramebuffer fullFbO,
                                                  CRenderHelper.PORSCGLTexture faceMaskTex,
                                                  CRenderHelper.PORSCGLTexture rawFrameTex);

    //接口6
    public static native void RenderMakeUpBlushEffectMask(long process,
                                                          CRenderHelper.PORSCGLFramebuffer fullFbO,
                                                          CRenderHelper.PORSCGLTexture faceMaskTex);
    //接口4：多腮红渲染接口
    public static native void RenderMakeUpBlusherMulti(long process,
                                                         CRenderHelper.PORSCGLFramebuffer fullFbO,
                                                         CRenderHelper.PORSCGLTexture maskedTex,
                                                         CRenderHelper.PORSCGLTexture backTex);

    /**
     * Ends the blusher group that blusherFilterInit starts. The long is passed by value, so the
     * caller still holds the old value afterwards.
     */
    public static native void releaseBlusherFilter(long process);

    /**
     * The one int-returning loader in the blusher section. It takes no handle.
     */
    public static native int loadMakeUpBlushProgram();





    /*
     ************************************************************************************************************
     ******************************************** PocoGLES 瓷肌 美颜 ********************************************
     ************************************************************************************************************
     */

    public static native long InitDoughtyBeautyFilter();

    /**
     * Pairs by name with InitDoughtyBeautyFilter above. Nothing on the Java side stops the handle
     * being used again after this call.
     */
    public static native void ReleaseDoughtyBeautyFilter(long process);

    /**
     * Unlike most update calls, which take arrays or single floats, this one also takes two
     * framebuffers. Framebuffer objects therefore reach native code through an update call as well
     * as through the render calls below.
     */
    public static native void updateDoughtyBeauytFilterParams(long process, CRenderHelper.PORSCGLFramebuffer cameraFrameFbo,
                                                              CRenderHelper.PORSCGLFramebuffer ownFbO,
                                                              float faceImageWidth , float faceImageHeight, float blurSize, float  sharpenSize );



    /**
     * stiker_ratio is a float here, but the mouth update calls take an int of the same name. A
     * value moved between them is truncated, for example 1.5f becomes 1.
     */
    public static native void renderDoughtyBeautyEffect(long process,
                                                        CRenderHelper.PORSCGLTexture light,
                                                        float stiker_ratio,
                                                        CRenderHelper.PORSCGLFramebuffer process_fbo1,
                                                        CRenderHelper.PORSCGLFramebuffer process_fbo2,
                                                        CRenderHelper.PORSCGLFramebuffer ScreenOutFbo);


    /**
     * Takes facepoints0 and resourcetype besides its textures, so face data reaches this render
     * call directly rather than only through an update call.
     */
    public static native void renderHumanDoughtyBeautyEffect(long process,
                                                             CRenderHelper.PORSCGLFramebuffer blurandsharpenfbo,
                                                             CRenderHelper.PORSCGLFramebuffer fbo1,
                                                             CRenderHelper.PORSCGLFramebuffer OutScreenFbo,
                                                             CRenderHelper.PORSCGLTexture light,
                                                             CRenderHelper.PORSCGLTexture front_face_mask,
                                                             float[] facepoints0,
                                                             int resourcetype,
                                                             float stiker_ratio);




    /**
     * This area has four long-returning inits: shapeFeatureInit, shapeFeatureInit2,
     * shapeInitFaceRound and shapeInitFaceAll. They are all plain longs, so keeping each handle
     * with the release that matches its init is the caller's job.
     */
    public static native long shapeFeatureInit(); //美型

    /**
     * Both face-point updates take the handle and a float[] whose length Java does not check.
     */
    public static native void updateShapeFaceRoundFaceData(long saveobj, float[] facepoint);

    public static native void updateFaceLandmarkData(long saveobj, float[] facepoint);

    public static native void releaseShapeFeature2(long saveobj);

    public static native long shapeFeatureInit2(); //美型

    public static native long shapeInitFaceRound(); //瘦脸
    public static native long shapeInitFaceAll(); //瘦脸

    /**
     * By name these three releases pair with shapeFeatureInit, shapeInitFaceRound and
     * shapeInitFaceAll, but the shared long type means Java does not enforce that pairing.
     */
    public static native void releaseShapeFilter(long handle);
    public static native void releaseFaceRoundShapeFilter(long handle);
    public static native void releaseFaceAllShapeFilter(long handle);



    //美型
    public static native void updateFaceAllWholeFaceParam(long nativeobj, float value, float maleValue);
    /**
     * value and maleValue are bare floats with no range check here.
     */
    public static native void updateFaceAllLittleFaceParam(long nativeobj, float value, float maleValue);


    //瘦脸
    public static native void RenderFaceRoundShape(long nativeobj,
                                                   CRenderHelper.PORSCGLFramebuffer fbo,
                                                   CRenderHelper.PORSCGLTexture srcTexture,
                                                   CRenderHelper.PORSCGLTexture maskTexture);

    /**
     * Same parameter order as RenderFaceRoundShape: output framebuffer, source texture, then mask
     * texture. Both textures are the same type, so swapping them still compiles.
     */
    public static native void RenderFaceAllShape(long nativeobj,
                                                    CRenderHelper.PORSCGLFramebuffer fbo,
                                                    CRenderHelper.PORSCGLTexture srcTexture,
                                                    CRenderHelper.PORSCGLTexture maskTexture);
    /**
     * The rebuild-mask calls take only a handle and a framebuffer, with no source texture.
     */
    public static native void RenderFaceShapeRebuildMask(long nativeobj,
                                                         CRenderHelper.PORSCGLFramebuffer fbo);
    public static native void RenderFaceAllShapeRebuildMask(long nativeobj,
                                                            CRenderHelper.PORSCGLFramebuffer fbo);


    /**
     * This call and the through-style renders below all share the handle, framebuffer and source
     * texture shape.
     */
    public static native void RenderFacialFeatureShape2(long nativeobj,
                                                        CRenderHelper.PORSCGLFramebuffer fbo,
                                                        CRenderHelper.PORSCGLTexture srcTexture );

    public static native void RenderNasolabialEffectThrough(long nativeobj,
                                                            CRenderHelper.PORSCGLFramebuffer fbo,
                                                            CRenderHelper.PORSCGLTexture srcTexture );
    public static native void RendeNoseTipShape(long nativeobj,
                                                CRenderHelper.PORSCGLFramebuffer fbo,
                                                CRenderHelper.PORSCGLTexture srcTexture );

    public static native void RenderEyeBrightThrough(long nativeobj,
                                                     CRenderHelper.PORSCGLFramebuffer fbo,
                                                     CRenderHelper.PORSCGLTexture srcTexture );
    public static native   void RenderEyeBagsThrough(long nativeobj,
                                                     CRenderHelper.PORSCGLFramebuffer fbo,
                                                     CRenderHelper.PORSCGLTexture srcTexture );
    public static native   void RenderEyeBagsAndEyeBrightThrough(long nativeobj,
                                                                 CRenderHelper.PORSCGLFramebuffer fbo,
                                                                 CRenderHelper.PORSCGLTexture srcTexture );
    /**
     * count is passed separately from the array, and Java does not check it against
     * faceMaskTextures.length. An array of 2 with count 3 reaches native code unchanged.
     */
    public static native void RenderMultiFaceAllShapeMaskCombine(long nativeobj,
                                                         CRenderHelper.PORSCGLFramebuffer fbo,
                                                         CRenderHelper.PORSCGLTexture[] faceMaskTextures,
                                                         int count);
    public static native void RenderMultiFaceShapeMaskCombine(long nativeobj,
                                                                 CRenderHelper.PORSCGLFramebuffer fbo,
                                                                 CRenderHelper.PORSCGLTexture[] faceMaskTextures,
                                                                 int count);
    /*
     ************************************************************************************************************
     ******************************************** PocoGLES 美牙接口 **********************************************
     ************************************************************************************************************
     */
    /********************* 美牙美妆工具函数 ***********************/
    public static native long initSegmentDrawEdgeFilter();
    /**
     * Ends the edge-drawing group that initSegmentDrawEdgeFilter starts.
     */
    public static native void releaseSegmentDrawEdgeFilter(long process);

    /**
     * The colour setting arrives as a single int named red, and the width setting below as a float
     * named progress. Neither is range-checked here.
     */
    public static native void updateSegmentEdgeColorValue(long process, int red);
    public static native void updateSegmentEdgeWidthRangeValue(long process,float progress);

    /**
     * Nothing here checks byteData.length against w and h, or checks the lengths of params and
     * extraParams, before they cross into native code.
     */
    public static native void updateAndGenSingleChannelTexture(long process,
                                                               byte[] byteData,
                                                               int w,
                                                               int h,
                                                               float[] params,
                                                               float[] extraParams);



    /**
     * Unlike the other render calls, which return void, this one returns an int. is_horizontal is
     * the only flag argument it takes.
     */
    public static native int renderSegmentDrawEdgeFilter(long process,
                                                         CRenderHelper.PORSCGLFramebuffer FrameBuffer,
                                                         CRenderHelper.PORSCGLFramebuffer FacePartFrameBuffer,

                                                         CRenderHelper.PORSCGLTexture RawTexture ,

                                                         boolean is_horizontal);



    /**
     * Two face-data updates with identical signatures, the second carrying a 2 suffix. Each is a
     * distinct native entry.
     */
    public static native void updateFeatureFaceData(long saveobj, float[] facepoints);
    public static native void updateFeatureFaceData2(long saveobj, float[] facepoints);


    /**
     * Starts the first mouth group. The lip and teeth parameter updates, the face-data update, the
     * Multi and Single renders and releaseMakeUpMouthFilter all take a long first.
     */
    public static native long MakeUpMouthInit();

    public static native void releaseMakeUpMouthFilter(long saveobj);

    /**
     * stiker_ratio is an int here, as in MakeUpMouthUpdateFaceData below, while color is a plain
     * int.
     */
    public static native void MakeUpLipUpdateParam(long saveobj, int color, float lip_gloss, int stiker_ratio);
    public static native void MakeUpTeethUpdateParam(long saveobj, float value);

    public static native void MakeUpMouthUpdateFaceData(long saveobj, float[] facepoints, int stiker_ratio);

    /**
     * Multi takes four textures. Single below inserts mouthMaskTexture between mouthTexture and
     * highlightTexture. All textures share one type, so putting them in the wrong order compiles
     * without error.
     */
    public static native void RenderMakeUpMouthMulti(long saveobj,
                                                     CRenderHelper.PORSCGLFramebuffer mouth_fbo,
                                                     CRenderHelper.PORSCGLTexture faceTexture,
                                                     CRenderHelper.PORSCGLTexture mouthTexture,
                                                     CRenderHelper.PORSCGLTexture highlightTexture,
                                                     CRenderHelper.PORSCGLTexture blurTexture);

    public static native void RenderMakeUpMouthSingle(long saveobj,
                                                      CRenderHelper.PORSCGLFramebuffer mouth_fbo,
                                                      CRenderHelper.PORSCGLTexture faceTexture,
                                                      CRenderHelper.PORSCGLTexture mouthTexture,
                                                      CRenderHelper.PORSCGLTexture mouthMaskTexture,
                                                      CRenderHelper.PORSCGLTexture highlightTexture,
                                                      CRenderHelper.PORSCGLTexture blurTexture);


    /**
     * A second mouth group mirrors the first with a 2 suffix on each call. Java does not stop a
     * handle from MakeUpMouthInit being passed to a 2-suffixed call.
     */
    public static native long MakeUpMouthInit2();

    public static native void releaseMakeUpMouthFilter2(long saveobj);

    public static native void MakeUpLipUpdateParam2(long saveobj, int color, float lip_gloss, int stiker_ratio);
    public static native void MakeUpTeethUpdateParam2(long saveobj, float value);

    public static native void MakeUpMouthUpdateFaceData2(long saveobj, float[] facepoints, int stiker_ratio);

    public static native void RenderMakeUpMouthMulti2(long saveobj,
                                                      CRenderHelper.PORSCGLFramebuffer mouth_fbo,
                                                      CRenderHelper.PORSCGLTexture faceTexture,
                                                      CRenderHelper.PORSCGLTexture mouthTexture,
                                                      CRenderHelper.PORSCGLTexture highlightTexture,
                                                      CRenderHelper.PORSCGLTexture blurTexture);

    public static native void RenderMakeUpMouthSingle2(long saveobj,
                                                       CRenderHelper.PORSCGLFramebuffer mouth_fbo,
                                                       CRenderHelper.PORSCGLTexture faceTexture,
                                                       CRenderHelper.PORSCGLTexture mouthTexture,
                                                       CRenderHelper.PORSCGLTexture mouthMaskTexture,
                                                       CRenderHelper.PORSCGLTexture highlightTexture,
                                                       CRenderHelper.PORSCGLTexture blurTexture);

    /**
     * faceTex and effectTex are the same type, so swapping them compiles. The 2-suffixed variant
     * below has the same shape.
     */
    public static native void RenderMakeUpMouthEffectMask(long saveobj, CRenderHelper.PORSCGLFramebuffer fbo,
                                                          CRenderHelper.PORSCGLTexture faceTex,
                                                          CRenderHelper.PORSCGLTexture effectTex);
    public static native void RenderMakeUpMouthEffectMask2(long saveobj, CRenderHelper.PORSCGLFramebuffer fbo,
                                                           CRenderHelper.PORSCGLTexture faceTex,
                                                           CRenderHelper.PORSCGLTexture effectTex);
    /**
     * Argument-free loaders for the mouth, lip, eye and teeth effects, matching the other int
     * loaders.
     */
    public static native int loadMakeUpLipProgram();
    public static native int loadMakeUpMouthProgram();
    public static native int  loadMakeUpLipsHighLightProgram();
    public static native int  loadMakeUpEyefilterProgram();
    public static native int loadWhitenTeethProgram();

    /**
     * Starts the eyebrow group. updateEyeBrowMaterial, updateEyeBrowParams, RenderEyebrow and
     * releaseEyebrowFilter each take a long first.
     */
    public static native long eyebrowFilterInit(); //美妆
    public static native void releaseEyebrowFilter(long saveobj);//美妆
    /**
     * The two texture arguments share a type, so swapping them compiles without error.
     */
    public static native void updateEyeBrowMaterial(long saveobj,CRenderHelper.PORSCGLTexture esourceTexture ,CRenderHelper.PORSCGLTexture  maskTexture  );
    /**
     * controlPointsX and controlPointsY are separate arrays, and samplingCount is a separate int.
     * Nothing here checks that the two arrays have equal length or that the count agrees with
     * them.
     */
    public static native void updateEyeBrowParams(long saveobj,
                                                  float values,
                                                  int samplingCount,
                                                  float[] controlPointsX,
                                                  float[] controlPointsY,
                                                  int leftResBitmapID,
                                                  int rightResBitmapID); // 更新眉毛参数及控制点

    /**
     * backing is the only flag in the render call. The frame texture is read alongside the target
     * framebuffer.
     */
    public static native void RenderEyebrow(long saveobj,CRenderHelper.PORSCGLFramebuffer fbo, CRenderHelper.PORSCGLTexture  frameTexture ,boolean backing);



    /**
     * The int loaders from here on take no handle and can be called independently of the
     * shape-feature inits.
     */
    public static native int loadShapeNaturalProgram();         // 美型 自然

    public static native int loadShapeFatfaceProgram();         // 美型 胖脸

    public static native int loadShapeBigeyeFatFaceProgram();
    public static native int loadShapeBigeyeSlightFaceProgram();
    public static native int loadShapeBigmouthProgram();
    /**
     * Although named selectFlag, the second argument is a float, so a flag is passed as a value
     * such as 1.0f.
     */
    public static native void updateFaceAllLowJawParam(long nativeobj, float value, float selectFlag);
    public static native void updateFaceAllForeheadParam(long nativeobj, float value, float selectFlag);

    /**
     * The second float is named type here and twinFlag in the three calls below. It is a float in
     * every case.
     */
    public static native void updateFaceAllChinParam(long nativeobj, float chinValue, float type);
    public static native void updateFaceAllCheekboneParam(long nativeobj, float cheekboneValue, float twinFlag);
    public static native void updateFaceAllCornerFaceParam(long nativeobj, float value, float twinFlag);
    public static native void updateFaceAllThinFaceParam(long nativeobj, float value, float twinFlag);

    public static native int loadShapeBigeyeProgram();          // 美型 大眼

    public static native int loadShapeUpdownstrechProgram();    // 美型 上下拉伸

    public static native int loadShapeFaceExtrusionProgram();   // 美型 面部挤压


    public static native int loadShapeSnakefaceProgram();       // 美型 狭长脸

    /**
     * The crazy-shape loaders come as a base entry plus a super variant with a V2.
     */
    public static native int loadCrazyShapeProgram();           // 美型 疯狂变脸


    public static native int loadSuperCrazyShapeProgram();      // 美型 超级变脸
    public static native int loadSuperCrazyShapeProgramV2();

    public static native int loadShapeSadnessfaceProgram();     // 美型 悲伤脸

    public static native int loadShapeGourdfaceProgram();       // 美型 葫芦脸

    public static native int loadShapePalmFaceProgram();        // 美型 巴掌脸

    public static native int loadShapeMosaicProgram();          // 美型 马赛克

    /**
     * The chin loaders come as a set of three: combine, mask and shape.
     */
    public static native int loadChinCombineProgram();          // 下巴
    public static native int loadChinMaskProgram();
    public static native int loadChinShapeProgram();

    public static native int loadEyeSmileShapeProgramV2();

    // 通用工具
    public static native void RenderShapeFeature2(long process,
                                                  CRenderHelper.PORSCGLFramebuffer ioFrameBuffer,
                                                  CRenderHelper.PORSCGLTexture inTexture);

    /**
     * These per-feature updates take the handle, a value and a float flag, named chinFlag or
     * twinFlag by call, with no range check here.
     */
    public static native void updateShaveFaceParam(long nativeobj, float value, float chinFlag);
    public static native void updateMouthParam(long nativeobj, float mouth,float twinFlag);  //嘴部
    public static native void updateCheekboneParam(long nativeobj, float cheekboneValue, float chinFlag);  //颧骨
    public static native void updateNoseTipParam(long nativeobj, float nosetipValue, float chinFlag); //鼻尖
    public static native void updateNoseRidgeParam(long nativeobj, float noseRidgeValue, float chinFlag); //鼻梁
    public static native void updateSmileParam(long nativeobj, float mouthWidth, float chinFlag); //笑肌

    public static native void updateNoseWingParam(long nativeobj, float value, float twinFlag); //鼻翼




    //美型

    public static native void updateFaceAllShaveFaceParam(long nativeobj, float value1, float value2);
    /**
     * The FaceAll-prefixed updates take two floats named only value1 and value2. Their meaning is
     * not stated in Java.
     */
    public static native void updateFaceAllMouthWidthParam(long nativeobj, float value1, float value2);
    public static native void updateFaceAllSmileParam(long nativeobj, float value1, float value2);
    public static native void updateFaceAllMouthParam(long nativeobj, float value1, float value2);


    public static native void updateFaceAllNoseTipParam(long nativeobj, float value1, float value2);
    public static native void updateFaceAllNoseRidgeParam(long nativeobj, float value1, float value2);
    public static native void updateFaceAllNoseWingParam(long nativeobj, float value1, float value2);
    public static native void updateFaceAllShinkNoseParam(long nativeobj, float value1, float value2);   //缩鼻翼
    /**
     * Big-eye updates take three floats, one more than the other feature updates.
     */
    public static native void updateFaceAllBigEyeParam(long nativeobj, float value1, float value2, float value3); //大眼

    //美型

    public static native void updateFaceAllEyedistanceParam(long nativeobj, float value1, float value2);
    /**
     * Eye zigzag and eye distance exist in both FaceAll and plain forms, each a separate native
     * entry with the same signature.
     */
    public static native void updateFaceAllEyeZigzagParam(long nativeobj, float value1, float value2);
    public static native void updateFaceAllMaleRoundFaceParam(long nativeobj, float value1, float value2);
    public static native void updateEyeZigzagParam(long nativeobj, float value1, float value2);
    public static native void updateEyedistanceParam(long nativeobj, float value1, float value2);

    //美型


    public static native void updateThinFaceParam(long nativeobj, float value1, float value2);
    /**
     * Plain, non-FaceAll updates with the same handle and two-float shape as the FaceAll group.
     */
    public static native void updateWholeFaceParam(long nativeobj, float value1, float value2);

    public static native void updateLittleFaceParam(long nativeobj, float value1, float value2);
    public static native void updateForeheadParam(long nativeobj, float value1, float value2);
    public static native void updateMouthWidthParam(long nativeobj, float value1, float value2);

    public static native void updateShinkNoseParam(long nativeobj, float value1, float value2);   //缩鼻翼

    public static native void updateChinParam(long nativeobj, float value1, float value2); // 下巴

    public static native void updateBigEyeParam(long nativeobj, float value1, float value2, float value3); //大眼

    //美型
    public static native void updateMouthLengthParam(long nativeobj, float value1, float value2);   //嘴巴长度
    /**
     * Mouth length, mouth thickness and nose length each come in a plain form and a FaceAll form.
     */
    public static native void updateMouthThicknessParam(long nativeobj, float value1, float value2);   //嘴巴厚度
    public static native void updateNoseLengthParam(long nativeobj, float value1, float value2);   //鼻子长度
    public static native void updateFaceAllMouthLengthParam(long nativeobj, float value1, float value2);   //嘴巴长度
    public static native void updateFaceAllMouthThicknessParam(long nativeobj, float value1, float value2);   //嘴巴厚度
    public static native void updateFaceAllNoseLengthParam(long nativeobj, float value1, float value2);   //鼻子长度



    /**
     * Starts the eye-bright group: face data, alpha, render with source and mask textures, then
     * release, each taking a long first.
     */
    public static native long EyeBrightInit();            // 美型 亮眼
    public static native void releaseEyeBrightFilter(long process);
    public static native void updateEyeBrightFaceData(long saveobj,  float[] facepoints);
    public static native void updateEyeBrightAlpha(long nativeobj, float eyebrightValue);
    public static native void RenderEyeBright(long process,
                                              CRenderHelper.PORSCGLFramebuffer fbo,
                                              CRenderHelper.PORSCGLTexture srcTexture,
                                              CRenderHelper.PORSCGLTexture maskTexture);

    /**
     * The eye-bags group has the same shape as the eye-bright group: init, face data, alpha,
     * render, release.
     */
    public static native long EyeBagsFilterInit();         // 美型 祛眼袋
    public static native void releaseEyeBagsFilter(long process);
    public static native void updateEyeBagsFaceData(long saveobj,  float[] facepoints);
    public static native void updateEyeBagsAlpha(long nativeobj, float eyebagsValue);
    public static native void RenderEyeBagsFilter(long process,
                                                  CRenderHelper.PORSCGLFramebuffer fbo,
                                                  CRenderHelper.PORSCGLTexture srcTexture,
                                                  CRenderHelper.PORSCGLTexture maskTexture);

    /**
     * The combined eye group sets both alphas in one call. Its render call takes four framebuffers
     * and two textures rather than a source and a mask.
     */
    public static native void updateEyeBagsAndEyeBrightFaceData(long saveObj, float[] facepoints);
    public static native void updateEyeBagsAndEyeBrightAlpha(long nativeobj, float eyebagsValue, float eyebrightValue);
    public static native long EyeBagsAndEyeBrightFilterInit();
    public static native void releaseEyeBagsAndEyeBrightFilter(long process);
    public static native void renderEyeBagsAndEyeBrightFilter(long process, CRenderHelper.PORSCGLFramebuffer ScreenOutFbo,
                                                  CRenderHelper.PORSCGLFramebuffer fbo2,
                                                  CRenderHelper.PORSCGLFramebuffer fbo3,
                                                  CRenderHelper.PORSCGLFramebuffer fbo4,
                                                  CRenderHelper.PORSCGLTexture light,
                                                  CRenderHelper.PORSCGLTexture front_face_mask
    );

    // 法令纹
    public static native long NasolabialEffectFilterInit();
    /**
     * Ends the nasolabial group that NasolabialEffectFilterInit starts. Face data and alpha are
     * set through the two calls below.
     */
    public static native void releaseNasolabialEffectFilter(long process);
    public static native void updateNasolabialEffectFaceData(long process, float[] faceData);
    public static native void updateNasolabialEffectAlpha(long process, float nasolabialValue);
    /**
     * Despite sitting among the nasolabial calls, this takes a long, a framebuffer and a texture,
     * the same shape as RenderShapeFeature2.
     */
    public static native void RenderFacialFeatureShape(long process,
                                                       CRenderHelper.PORSCGLFramebuffer ioFrameBuffer,
                                                       CRenderHelper.PORSCGLTexture inTexture);


    /**
     * Takes four framebuffers and two textures, the same layout as
     * renderEyeBagsAndEyeBrightFilter.
     */
    public static native void renderNasolabialEffectFilter(long process,
                                                           CRenderHelper.PORSCGLFramebuffer fbo,
                                                           CRenderHelper.PORSCGLFramebuffer fbo2,
                                                           CRenderHelper.PORSCGLFramebuffer fbo3,
                                                           CRenderHelper.PORSCGLFramebuffer fbo4,
                                                           CRenderHelper.PORSCGLTexture light,
                                                           CRenderHelper.PORSCGLTexture front_face_mask
    );



    // 高光阴影
    public static native long FaceHightShadowFilterInit();
    /**
     * Ends the highlight-shadow group that FaceHightShadowFilterInit starts.
     */
    public static native void releaseFaceHightShadowFilter(long process);
    /**
     * Face data comes with an extra float, while alpha is set separately by the call below.
     */
    public static native void updateFaceHightShadowFaceData(long process, float[] faceData, float value);
    public static native void updateFaceHightShadowtAlpha(long process, float alpha);
    public static native void RenderFaceHightShadowFilter(long process,
                                                          CRenderHelper.PORSCGLFramebuffer fbo,
                                                          CRenderHelper.PORSCGLTexture srcTexture,
                                                          CRenderHelper.PORSCGLTexture maskTexture);
    /**
     * Rebuilds a mask from a single source texture into the framebuffer.
     */
    public static native void RenderFaceHightShadowRebuildMask(long process,
                                                               CRenderHelper.PORSCGLFramebuffer fbo,
                                                               CRenderHelper.PORSCGLTexture srcTexture);
    /**
     * Combines exactly two mask textures, whereas the face-shape combine calls take an array with
     * a count.
     */
    public static native void RenderMultiFacHightShadowMaskCombine(long process,
                                                                   CRenderHelper.PORSCGLFramebuffer fbo,
                                                                   CRenderHelper.PORSCGLTexture firstMaskTexture,
                                                                   CRenderHelper.PORSCGLTexture secondMaskTexture);



    // 锐化和清晰度接口
    public static native long sharpFilterInit();
    /**
     * Ends the sharpen group that sharpFilterInit starts.
     */
    public static native void releaseSharpFilter(long process);
    public static native void RenderSharp( long saveObj,
                                                    CRenderHelper.PORSCGLFramebuffer fbo,
                                                    CRenderHelper.PORSCGLTexture fromTexture);
    /**
     * The size change is reported by passing a framebuffer rather than a width and height.
     */
    public static native void sharpFilterSizeChanged(long saveObj, CRenderHelper.PORSCGLFramebuffer textureFirst);
    /**
     * The clarity value is a single float with no range check on the Java side.
     */
    public static native void UpdateSharpClarityAlpha(long saveObj, float clarityValue);




}
