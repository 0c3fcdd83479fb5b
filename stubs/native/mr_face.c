/*
 * Stand-in for the maker's face landmark engine "mr_face" (com.elnenor.facedetect.LandmarkPredict),
 * which can't be had. Plain: the engine starts (a non-zero handle, no model is read) and finds no
 * face in any frame or picture: the face count it writes is 0 and it returns 0.
 */
#include <jni.h>

#define LP(name) Java_com_elnenor_facedetect_LandmarkPredict_##name

static void no_face(JNIEnv *env, jintArray count) {
    if (count != NULL && (*env)->GetArrayLength(env, count) > 0) {
        jint zero = 0;
        (*env)->SetIntArrayRegion(env, count, 0, 1, &zero);
    }
}

JNIEXPORT jboolean JNICALL LP(InitFaceEngineFromAsset)(JNIEnv *env, jobject self, jobject context,
        jobject assets, jstring modelPath, jint width, jlongArray engine) {
    if (engine != NULL && (*env)->GetArrayLength(env, engine) > 0) {
        jlong handle = 1;
        (*env)->SetLongArrayRegion(env, engine, 0, 1, &handle);
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL LP(releaseFaceEngine)(JNIEnv *env, jobject self, jlong engine) {
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL LP(LandmarkDetectSequences)(JNIEnv *env, jobject self, jlong engine, jbyteArray yuv,
        jint width, jint height, jint stride, jint rotation, jfloatArray outAttributes, jintArray countAttributes,
        jfloatArray outRect, jfloatArray outLandmarks, jint outWidth, jfloatArray outPose,
        jfloatArray outEyeCenters, jfloatArray score, jboolean actions) {
    no_face(env, countAttributes);
    return 0;
}

JNIEXPORT jint JNICALL LP(LandmarkDetectStillRotate)(JNIEnv *env, jobject self, jlong engine, jobject bitmap,
        jint count, jfloatArray outAttributes, jintArray countAttributes, jfloatArray outLandmarks, jint outWidth,
        jfloatArray outPose, jfloatArray outEyeCenters, jfloatArray score, jboolean actions) {
    no_face(env, countAttributes);
    return 0;
}

JNIEXPORT jboolean JNICALL LP(ResetTracker)(JNIEnv *env, jobject self, jlong engine) {
    return JNI_TRUE;
}
