/*
 * Stand-in for the maker's native library libsf (com.elnenor.filecrypt.NativeCrypt), which can't
 * be had. It never decodes: df and df0 answer as a failed decode does (null / false), the context
 * check c answers false, b gives no string, i does nothing. s1-s3 store the values g1-g3 return.
 */
#include <jni.h>

static jint v1;
static jlong v2;
static jboolean v3;

JNIEXPORT jstring JNICALL Java_com_elnenor_filecrypt_NativeCrypt_b(JNIEnv *env, jclass cls, jobject ctx) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_elnenor_filecrypt_NativeCrypt_c(JNIEnv *env, jclass cls, jobject ctx) { return JNI_FALSE; }
JNIEXPORT jbyteArray JNICALL Java_com_elnenor_filecrypt_NativeCrypt_df(JNIEnv *env, jclass cls, jobject is) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_elnenor_filecrypt_NativeCrypt_df0(JNIEnv *env, jclass cls, jobject is, jobject os) { return JNI_FALSE; }
JNIEXPORT jint JNICALL Java_com_elnenor_filecrypt_NativeCrypt_g1(JNIEnv *env, jclass cls) { return v1; }
JNIEXPORT jlong JNICALL Java_com_elnenor_filecrypt_NativeCrypt_g2(JNIEnv *env, jclass cls) { return v2; }
JNIEXPORT jboolean JNICALL Java_com_elnenor_filecrypt_NativeCrypt_g3(JNIEnv *env, jclass cls) { return v3; }
JNIEXPORT void JNICALL Java_com_elnenor_filecrypt_NativeCrypt_i(JNIEnv *env, jclass cls, jobject ctx) { }
JNIEXPORT void JNICALL Java_com_elnenor_filecrypt_NativeCrypt_s1(JNIEnv *env, jclass cls, jint v) { v1 = v; }
JNIEXPORT void JNICALL Java_com_elnenor_filecrypt_NativeCrypt_s2(JNIEnv *env, jclass cls, jlong v) { v2 = v; }
JNIEXPORT void JNICALL Java_com_elnenor_filecrypt_NativeCrypt_s3(JNIEnv *env, jclass cls, jboolean v) { v3 = v; }
