/*
 * Stand-in for the maker's native GL renderer "PocoGLES_21Lite" (cn.garmevio.pgles.PGLNativeIpl,
 * BeautyGLESNative, EditProcessNative), which can't be had. Plain: it holds only the functions the
 * Java code calls and draws nothing.
 * - PGLNativeInit reports the package/signature/date check as failed (GLES_INVALID_PACKNAME, -1);
 *   the caller ignores that value.
 * - load*Program returns a program id (a positive number, one per call) so the filters go on to
 *   look up their locations and draw; the GL calls themselves run in Java.
 * - The *Init functions create no native filter and return handle 0; the filters then draw their
 *   input unchanged (their "no native handle" path).
 * - Every other function does nothing and returns 0.
 */
#include <jni.h>

static jint next_program = 1000;

JNIEXPORT jint JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_PGLNativeInit(JNIEnv *env, jclass cls, jobject a0) { return -1; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateStaticRenderBackgroundTexture(JNIEnv *env, jclass cls, jlong a0, jobject a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateDynamicRenderBackgroundTextureID(JNIEnv *env, jclass cls, jlong a0, jint a1) {}

JNIEXPORT jint JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_loadBasicProgram(JNIEnv *env, jclass cls) { return next_program++; }

JNIEXPORT jint JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_loadCircleBlurProgram(JNIEnv *env, jclass cls) { return next_program++; }

JNIEXPORT jint JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_loadLookUp64Program(JNIEnv *env, jclass cls) { return next_program++; }

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_blusherFilterInit(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateMakeupBlusherParams(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1, jfloat a2, jint a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderMakeupBlusher(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderMakeUpBlushEffectMask(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderMakeUpBlusherMulti(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_releaseBlusherFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_shapeFeatureInit(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateShapeFaceRoundFaceData(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceLandmarkData(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_releaseShapeFeature2(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_shapeFeatureInit2(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_shapeInitFaceRound(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_shapeInitFaceAll(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_releaseShapeFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_releaseFaceRoundShapeFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_releaseFaceAllShapeFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllWholeFaceParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllLittleFaceParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderFaceRoundShape(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderFaceAllShape(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderFaceShapeRebuildMask(JNIEnv *env, jclass cls, jlong a0, jobject a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderFaceAllShapeRebuildMask(JNIEnv *env, jclass cls, jlong a0, jobject a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderFacialFeatureShape2(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderNasolabialEffectThrough(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RendeNoseTipShape(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderEyeBrightThrough(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderEyeBagsThrough(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderEyeBagsAndEyeBrightThrough(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderMultiFaceAllShapeMaskCombine(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobjectArray a2, jint a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderMultiFaceShapeMaskCombine(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobjectArray a2, jint a3) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_initSegmentDrawEdgeFilter(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_releaseSegmentDrawEdgeFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateSegmentEdgeColorValue(JNIEnv *env, jclass cls, jlong a0, jint a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateSegmentEdgeWidthRangeValue(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateAndGenSingleChannelTexture(JNIEnv *env, jclass cls, jlong a0, jbyteArray a1, jint a2, jint a3, jfloatArray a4, jfloatArray a5) {}

JNIEXPORT jint JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_renderSegmentDrawEdgeFilter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3, jboolean a4) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFeatureFaceData(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFeatureFaceData2(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_MakeUpMouthInit(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_releaseMakeUpMouthFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_MakeUpTeethUpdateParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_MakeUpMouthUpdateFaceData(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1, jint a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderMakeUpMouthMulti(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3, jobject a4, jobject a5) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderMakeUpMouthSingle(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3, jobject a4, jobject a5, jobject a6) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_MakeUpMouthInit2(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_releaseMakeUpMouthFilter2(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_MakeUpLipUpdateParam2(JNIEnv *env, jclass cls, jlong a0, jint a1, jfloat a2, jint a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_MakeUpTeethUpdateParam2(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_MakeUpMouthUpdateFaceData2(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1, jint a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderMakeUpMouthMulti2(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3, jobject a4, jobject a5) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderMakeUpMouthSingle2(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3, jobject a4, jobject a5, jobject a6) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderMakeUpMouthEffectMask(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderMakeUpMouthEffectMask2(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3) {}

JNIEXPORT jint JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_loadMakeUpMouthProgram(JNIEnv *env, jclass cls) { return next_program++; }

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_eyebrowFilterInit(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_releaseEyebrowFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateEyeBrowMaterial(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateEyeBrowParams(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jint a2, jfloatArray a3, jfloatArray a4, jint a5, jint a6) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderEyebrow(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jboolean a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllLowJawParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllForeheadParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllChinParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllCheekboneParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllCornerFaceParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllThinFaceParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderShapeFeature2(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateShaveFaceParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateMouthParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateCheekboneParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateNoseTipParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateNoseRidgeParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateSmileParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateNoseWingParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllShaveFaceParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllMouthWidthParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllSmileParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllMouthParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllNoseTipParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllNoseRidgeParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllNoseWingParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllShinkNoseParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllBigEyeParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2, jfloat a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllEyedistanceParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllEyeZigzagParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllMaleRoundFaceParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateEyeZigzagParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateEyedistanceParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateThinFaceParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateWholeFaceParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateLittleFaceParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateForeheadParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateMouthWidthParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateShinkNoseParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateChinParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateBigEyeParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2, jfloat a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateMouthLengthParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateMouthThicknessParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateNoseLengthParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllMouthLengthParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllMouthThicknessParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceAllNoseLengthParam(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_EyeBrightInit(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_releaseEyeBrightFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateEyeBrightFaceData(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateEyeBrightAlpha(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderEyeBright(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_EyeBagsFilterInit(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_releaseEyeBagsFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateEyeBagsFaceData(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateEyeBagsAlpha(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderEyeBagsFilter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateEyeBagsAndEyeBrightFaceData(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateEyeBagsAndEyeBrightAlpha(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_EyeBagsAndEyeBrightFilterInit(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_releaseEyeBagsAndEyeBrightFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_renderEyeBagsAndEyeBrightFilter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3, jobject a4, jobject a5, jobject a6) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_NasolabialEffectFilterInit(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_releaseNasolabialEffectFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateNasolabialEffectFaceData(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateNasolabialEffectAlpha(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderFacialFeatureShape(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_renderNasolabialEffectFilter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3, jobject a4, jobject a5, jobject a6) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_FaceHightShadowFilterInit(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_releaseFaceHightShadowFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceHightShadowFaceData(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_updateFaceHightShadowtAlpha(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_PGLNativeIpl_RenderFaceHightShadowFilter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_errorStyleMosaicFilterInit(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_updateErrorStyleMosaicParams(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1, jfloatArray a2, jfloat a3, jfloatArray a4, jfloatArray a5) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_RenderErrorStyleMosaicEffect(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jboolean a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_releaseErrorStyleMosaicFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_errorStyleDoubleImageFilterInit(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_updateErrorStyleDoubleImageParams(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2, jfloat a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_RenderErrorStyleDoubleImageEffect(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jboolean a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_releaseErrorStyleDoubleImageFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_errorStyleRGBDislocateFilterInit(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_updateErrorStyleRGBDislocateParams(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5, jfloat a6, jfloat a7, jfloat a8, jfloat a9) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_RenderErrorStyleRGBDislocateEffect(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jboolean a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_releaseErrorStyleRGBDislocateFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_errorStyleWindTemplateFilterInit(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_updateErrorStyleWindTemplateParams(JNIEnv *env, jclass cls, jlong a0, jobject a1, jfloatArray a2, jfloatArray a3, jfloat a4, jfloat a5) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_RenderErrorStyleWindTemplateEffect(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jboolean a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_releaseErrorStyleWindTemplateFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_initCartoonFilter(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_setCartoonFBO(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3, jobject a4) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_RenderBWCartoonFilter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_RenderColorCartoonFilter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_releaseCartoonFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_initGlitchVHSFilter(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_updateGlitchVHSParams(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1, jlong a2, jobject a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_RenderGlitchVHSFilter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jboolean a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_releaseGlitchVHSFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_initGlitchVHStableFilter(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_updateGlitchVHStableParams(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_RenderGlitchVHStableFilter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jobject a3, jboolean a4) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_releaseGlitchVHStableFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_initGlitchVHSShadowFilter(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_updateGlitchVHSShadowParams(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1, jlong a2, jobject a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_RenderGlitchVHSShadowFilter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jboolean a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_releaseGlitchVHSShadowFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_initGlitchMirror4Filter(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_updateGlitchMirror4Params(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1, jlong a2, jobject a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_RenderGlitchMirror4Filter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jboolean a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_releaseGlitchMirror4Filter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_initGlitchDazzlingFilter(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_updateGlitchDazzlingParams(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1, jlong a2, jobject a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_RenderGlitchDazzlingFilter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jboolean a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_releaseGlitchDazzlingFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_initGlitchLineGlitchFilter(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_updateGlitchLineGlitchParams(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1, jlong a2, jobject a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_RenderGlitchLineGlitchFilter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jboolean a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_releaseGlitchLineGlitchFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_initGlitchGlitchFilter(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_updateGlitchGlitchParams(JNIEnv *env, jclass cls, jlong a0, jfloatArray a1, jlong a2, jobject a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_RenderGlitchGlitchFilter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jboolean a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_releaseGlitchGlitchFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_lookupTable1FilterInit(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_updateLookupTable1Params(JNIEnv *env, jclass cls, jlong a0, jobject a1, jint a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_RenderLookupTable1Effect(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2, jboolean a3) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_BeautyGLESNative_releaseLookupTable1Filter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT jlong JNICALL Java_cn_garmevio_pgles_EditProcessNative_ImpressionFilterInit(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_updateImpressionSharpnessParams(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_updateImpressionTemperatureParams(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_updateImpressionExposureParams(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_updateImpressionContrastParams(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_updateImpressionHighLightParams(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_updateImpressionHighLightColorParams(JNIEnv *env, jclass cls, jlong a0, jint a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_updateImpressionShadowParams(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_updateImpressionShadowColorParams(JNIEnv *env, jclass cls, jlong a0, jint a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_updateImpressionSaturationParams(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_updateImpressionHueParams(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_updateImpressionFadeParams(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_updateImpressionDarkenParams(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_updateImpressionNoiseParams(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_updateImpressionNoiseTexture(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_updateImpressionSkinParams(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_RenderImpressionFilter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_RenderImpressionFadeFilter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_RenderImpressionNoiseFilter(JNIEnv *env, jclass cls, jlong a0, jobject a1, jobject a2) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_releaseImpressionFilter(JNIEnv *env, jclass cls, jlong a0) {}

JNIEXPORT void JNICALL Java_cn_garmevio_pgles_EditProcessNative_updateCurvePointsParam(JNIEnv *env, jclass cls, jlong a0, jintArray a1, jintArray a2, jintArray a3, jintArray a4) {}
