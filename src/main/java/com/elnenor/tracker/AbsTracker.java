/*
 * Base for face trackers: subclasses supply detection, while this class holds the readiness flags,
 * the SDK validity rule and the helper that turns detection arrays into capped lists. The
 * subclasses' tracking methods check mThreadIsFinish, mInitSuccess and mSdkIsValid together before
 * detecting.
 */
package com.elnenor.tracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import cn.garmevio.image.PocoFace;

import java.util.ArrayList;

public abstract class AbsTracker {
    protected Context mContext;
    /**
     * Static, so every tracker subclass initializes and releases under the same lock.
     */
    protected static final Object THREAD_LOCK = new Object();
    protected boolean mThreadIsFinish = false;
    protected boolean mInitSuccess = false;
    protected boolean mSdkIsValid = false;
    protected int mMaxFaceNum = 1;


    public abstract void initTracker(Context context, int maxFaceNum);

    public abstract void release();

    public abstract void reset(int detectedPoint, int neutralPoint);

    public abstract PocoFace[] trackFaces(TrackData yuvData);

    /**
     * Returns null for a null or empty array or a cap of 0, and -1 means no cap. With 3 faces and
     * a cap of 2, only the first two are scanned. Null entries are skipped, so the list can be
     * shorter than the cap or even empty.
     */
    protected ArrayList<PocoFace> arrayToList(PocoFace[] faces, int maxFaceNum) {
        ArrayList<PocoFace> list = null;
        if (faces != null) {
            int arr_len = faces.length;
            if (maxFaceNum != -1 && arr_len > maxFaceNum) {
                arr_len = maxFaceNum;
            }
            if (arr_len > 0) {
                list = new ArrayList<>();
            }
            if (list != null) {
                for (int i = 0; i < arr_len; i++) {
                    PocoFace face = faces[i];
                    if (face != null) {
                        list.add(face);
                    }
                }
            }
        }
        return list;
    }

    public abstract String getActivationKey();

    public abstract long getSdkDeadLine();

    public int getMinSdkVersion() {
        return 1;
    }

    public boolean checkSdkIsValid(long time) {
        // Valid when the deadline is -1 or is positive and later than time, the activation key is
        // non-null, and the API level reaches getMinSdkVersion. With a deadline of 1000, time 999
        // passes and time 1000 fails. A deadline of 0 or -2 always fails.
        return (getSdkDeadLine() == -1 || (getSdkDeadLine() > 0 && time < getSdkDeadLine())) && getActivationKey() != null && Build.VERSION.SDK_INT >= getMinSdkVersion();
    }

    public abstract int getTrackerType();

    /**
     * Re-runs initTracker with the stored mContext and mMaxFaceNum, which lets callers invoke it
     * before each detection.
     */
    public void initTrackerAgain() {
        initTracker(mContext, mMaxFaceNum);
    }

    public abstract boolean trackFacesForSocial(Bitmap bitmap);

    public abstract PocoFace[] trackFaces(Bitmap bitmap, int orientation, boolean onLandmarkInfo);

    public abstract PocoFace[] trackFacesForVideo(TrackData yuvData);

    public ArrayList<PocoFace> trackFaces2(TrackData yuvData) {
        // The frame's faceNum caps the list; with no frame the cap is -1, meaning none.
        return arrayToList(trackFaces(yuvData), (yuvData != null ? yuvData.faceNum : -1));
    }

    public ArrayList<PocoFace> trackFacesForVideo2(TrackData yuvData) {
        return arrayToList(trackFacesForVideo(yuvData), (yuvData != null ? yuvData.faceNum : -1));
    }

    public void printTime(String tag, long time) {
        if (tag == null) {
            tag = "tracker";
        }
        System.out.println(tag + ":" + (System.currentTimeMillis() - time));
    }

}
