/*
 * Java side of a native face-landmark library loaded in the static block. A single instance owns
 * one native engine handle: init creates it from a model in the app assets, detectSequence and
 * detectRotated pass caller arrays to the native detectors, and release frees the engine.
 * detectStill and detectVideoFrame instead fill the one LandmarkResult made by init, so init must
 * run first and each call overwrites the previous result.
 */
package com.elnenor.facedetect;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.File;

public class LandmarkPredict {
    /**
     * Set by init, then passed to the native engine init and used as the LandmarkResult size;
     * being static, the last successful init entry decides it.
     */
    private static int mode;
    private static final String modelPath;
    private boolean initialized;
    private long engineHandle;
    private static LandmarkPredict instance;
    private LandmarkResult result;

    public native boolean InitFaceEngineFromAsset(Context context, AssetManager assets, String modelPath,
            int width, long[] engine);
    public native boolean releaseFaceEngine(long engine);

    public native int LandmarkDetectSequences(long engine, byte[] yuv, int width, int height, int stride, int rotation,
                                               float[] outAttributes, int[] countAttributes, float[] outRect,
                                               float[] outLandmarks, int outWidth,float[] outPose, float[] outEyeCenters,float[] score, boolean actions);
    public native int LandmarkDetectStillRotate(long engine, Bitmap bitmap, int count,
                                      float[] outAttributes, int[] countAttributes, float[] outLandmarks, int outWidth,float[] outPose, float[] outEyeCenters, float[] score, boolean actions);
    public native boolean ResetTracker(long engine);

    static {
        // loadLibrary throws UnsatisfiedLinkError if the library cannot be loaded, which fails
        // initialization of this class before any native method runs.
        System.loadLibrary("mr_face");
        mode = 1;
        modelPath = "model" + File.separator + "mraction_face_gender.model";
    }

    /**
     * Checks for null a second time under the class lock so that two callers racing on the first
     * call do not each construct an instance.
     */
    public static LandmarkPredict getInstance() {
        if (null == instance) {
            synchronized (LandmarkPredict.class) {
                if (null == instance) {
                    instance = new LandmarkPredict();
                }
            }
        }
        return instance;
    }

    private LandmarkPredict() {
    }

    /**
     * Does nothing once initialized, so a later call returns true and ignores its new mode. The
     * native call writes the handle into engine[0], which is kept only on success. A
     * RuntimeException resets state and returns false; a plain false return also leaves
     * initialized false, so the next call retries and allocates a fresh result.
     */
    public boolean init(Context context, int mode) {
        if (!initialized) {
            LandmarkPredict.mode = mode;
            result = new LandmarkResult(mode);
            long[] engine = new long[1];
            try {
                initialized = InitFaceEngineFromAsset(context, context.getAssets(), modelPath, LandmarkPredict.mode, engine);
                if (initialized) {
                    engineHandle = engine[0];
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                initialized = false;
                engineHandle = 0;
                return false;
            }
        }
        return initialized;
    }

    public boolean reset() {
        if (initialized && (engineHandle != 0)) {
            return ResetTracker(engineHandle);
        }
        return false;
    }

    public int detectRotated(Bitmap bit, int count, float[] faceAttributes, int[] attributeCount,
                             float[] faceLandmarks106, int landmarkCount, float[] posePreRoCenter,
                             float[] posePreScaleDis, float[]preScore, boolean inpainting) {
        // With no live engine, -1 is returned and no native code runs.
        if (initialized && (engineHandle != 0)) {
            return LandmarkDetectStillRotate(engineHandle, bit, count, faceAttributes, attributeCount, faceLandmarks106, landmarkCount,
                    posePreRoCenter, posePreScaleDis, preScore, inpainting);
        }
        return -1;
    }

    /**
     * The native return code, -1 included, is discarded; the same shared result object comes back
     * on every call.
     */
    public LandmarkResult detectStill(Bitmap bit, int count) {

        detectRotated(bit, count, result.getAttributes(), result.getCount(), result.getLandmarks(), result.getLandmarkCount(),
                result.getPose(), result.getEyeCenters(), result.getScore(), false);
        return result;
    }

    public int detectSequence(byte[] yuv, int width, int height, int stride, int roration, float[] faceAttributes,
                              int[] attributeCount, float[] faceRect, float[] faceLandmarks106, int landmarkCount,
                              float[] posePreRoCenter, float[] posePreScaleDis, float[]preScore, boolean inpainting) {
        if (initialized && (engineHandle != 0)) {
            return LandmarkDetectSequences(engineHandle, yuv, width, height, stride, roration,
                    faceAttributes, attributeCount, faceRect, faceLandmarks106, landmarkCount,
                    posePreRoCenter, posePreScaleDis, preScore, inpainting);
        }
        return -1;
    }

    public LandmarkResult detectVideoFrame(byte[] yuv, int width, int rheight, int stride, int roration, boolean inpainting) {

        detectSequence(yuv, width, rheight, stride, roration, result.getAttributes(), result.getCount(),
                result.getRect(), result.getLandmarks(), result.getLandmarkCount(), result.getPose(),
                result.getEyeCenters(), result.getScore(), inpainting);
        return result;
    }

    /**
     * Clears the handle and flag even if the native release returns false, so init can build a new
     * engine afterwards.
     */
    public boolean release() {
        if (initialized && (engineHandle != 0)) {
            boolean res = releaseFaceEngine(engineHandle);
            engineHandle = 0;
            initialized = false;
            return res;
        }
        return false;
    }
}
