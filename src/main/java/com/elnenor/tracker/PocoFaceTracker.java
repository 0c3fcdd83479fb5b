/*
 * Single entry point that routes face detection to two trackers, picked by DetectType. mainTracker
 * (MRTracker) handles camera and video frames, and socialTracker (MRImageDetector) handles
 * bitmaps. The constructor selects only the camera tracker, so bitmap methods return null or false
 * until initTracker runs with Image or in its two-argument form. Raw-buffer calls pack their
 * arguments into one reused TrackData, hand it to the main tracker and clear it afterwards. Bitmap
 * calls re-run the image tracker's init first. Releasing nulls a field, and a later initTracker
 * fetches that tracker again.
 */
package com.elnenor.tracker;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.image.PocoFace;
import cn.garmevio.image.PocoFaceInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class PocoFaceTracker {
    private static PocoFaceTracker instance;

    private AbsTracker mainTracker;
    private AbsTracker socialTracker;
    /**
     * Last count given to initTracker. It caps the lists built by trackFacesToList.
     */
    private int maxFaceNum = 1;


    private PocoFaceTracker() {
        selectTracker(DetectType.Camera);
    }

    /**
     * Created on the first raw-buffer call and reused by every later one.
     */
    private TrackData trackData;


    /**
     * Video shares the camera tracker, and an unknown type selects nothing. A tracker already set
     * is kept.
     */
    private void selectTracker(int type) {
        if (type == DetectType.Camera || type == DetectType.Video) {
            if (mainTracker == null) {
                mainTracker = MRTracker.getInstance();
            }
        } else if (type == DetectType.Image) {
            if (socialTracker == null) {
                socialTracker = MRImageDetector.getInstance();
            }
        }
    }


    public static PocoFaceTracker getInstance() {
        if (instance == null) {
            synchronized (PocoFaceTracker.class) {
                if (instance == null) {
                    instance = new PocoFaceTracker();
                }
            }
        }
        return instance;
    }

    public boolean checkSdkIsValid() {
        return checkSdkIsValid(System.currentTimeMillis());
    }

    /**
     * A time of 0 or less is replaced by the current time. Any Throwable from the tracker, or a
     * missing main tracker, yields false.
     */
    public boolean checkSdkIsValid(long curTime) {
        if (mainTracker != null) {
            if (curTime <= 0) {
                curTime = System.currentTimeMillis();
            }
            boolean temp = false;
            try {
                temp = mainTracker.checkSdkIsValid(curTime);
            } catch (Throwable t) {
            }
            return temp;
        }
        return false;
    }


    public int getMaxFaceNum() {
        return maxFaceNum;
    }

    /**
     * -2 reports a missing tracker or a failure, apart from the -1 that AbsTracker treats as no
     * expiry.
     */
    public long getSdkDeadLine() {
        if (mainTracker != null) {
            try {
                return mainTracker.getSdkDeadLine();
            } catch (Throwable th) {
                return -2;
            }
        }
        return -2;
    }

    public AbsTracker getTracker(int type) {
        if (type == DetectType.Camera || type == DetectType.Video) {
            return mainTracker;
        } else if (type == DetectType.Image) {
            return socialTracker;
        }
        return null;
    }

    /**
     * 0 when no main tracker is set.
     */
    public int getTrackerType() {
        int type = 0;
        if (mainTracker != null) {
            type = mainTracker.getTrackerType();
        }
        return type;
    }

    /**
     * Initializes the camera tracker and then the image tracker with the same face count. Each
     * starts its own init thread, and the shared THREAD_LOCK makes them run one after the other.
     */
    public void initTracker(Context context, int maxFaceNum) {
        initTracker(DetectType.Camera, context, maxFaceNum);
        initTracker(DetectType.Image, context, maxFaceNum);
    }

    public void initTracker(int type, Context context, int maxFaceNum) {
        // maxFaceNum is stored even when the type matches no tracker. Runtime exceptions from init
        // are printed and swallowed.
        this.maxFaceNum = maxFaceNum;
        selectTracker(type);
        if (type == DetectType.Camera || type == DetectType.Video) {
            if (mainTracker != null) {
                try {
                    mainTracker.initTracker(context, maxFaceNum);
                } catch (RuntimeException runtimeException) {
                    runtimeException.printStackTrace();
                }
            }
        } else if (type == DetectType.Image) {
            if (socialTracker != null) {
                try {
                    socialTracker.initTracker(context, maxFaceNum);
                } catch (RuntimeException runtimeException) {
                    runtimeException.printStackTrace();
                }
            }
        }
    }

    public void releaseTracker() {
        releaseTracker(-1);
    }

    /**
     * -1 releases both trackers, Camera releases only the main one and Image only the image one.
     * Video matches neither branch and releases nothing.
     */
    public void releaseTracker(int type) {
        if (type == DetectType.Camera || type == -1) {
            if (mainTracker != null) {
                mainTracker.release();
                mainTracker = null;
            }
        }
        if (type == DetectType.Image || type == -1) {
            if (socialTracker != null) {
                socialTracker.release();
                socialTracker = null;
            }
        }
    }

    public void setSenseTrackerEnable(boolean enable) {
    }

    public void resetTracker(int detectedPoint, int neutralPoint) {
        resetTracker(DetectType.Camera, detectedPoint, neutralPoint);
    }

    public void resetTracker(int type, int detectedPoint, int neutralPoint) {
        // Only Camera and Image are handled here, so Video resets nothing.
        if (type == DetectType.Camera) {
            if (mainTracker != null) {
                mainTracker.reset(detectedPoint, neutralPoint);
            }
        } else if (type == DetectType.Image) {
            if (socialTracker != null) {
                socialTracker.reset(detectedPoint, neutralPoint);
            }
        }
    }

    /**
     * The shared TrackData is filled and tracked through trackFacesForVideo, which converts with
     * type 1.
     */
    public PocoFace[] trackFaceForVideo(byte[] data, int width, int height, int orientation, boolean isFront, int angle, int genderEnable) {
        if (mainTracker != null) {
            ensureTrackData();
            trackData.set(data, width, height, orientation, isFront, angle, genderEnable);
            return trackFaceForVideo(trackData);
        }
        return null;
    }

    public PocoFace[] trackFaceForVideo(TrackData trackData) {
        if (trackData != null && mainTracker != null) {
            // clear runs after tracking whatever the result, including on a caller's own
            // TrackData, so the object is ready for the next frame.
            PocoFace[] pocoFaces = mainTracker.trackFacesForVideo(trackData);
            trackData.clear();
            return pocoFaces;
        }
        return null;
    }

    public ArrayList<PocoFace> trackFacesForVideo2(byte[] data, int width, int height, int orientation, boolean isFront, int angle, int genderEnable) {
        if (mainTracker != null) {
            ensureTrackData();
            trackData.set(data, width, height, orientation, isFront, angle, genderEnable);
            return trackFacesForVideo2(trackData);
        }
        return null;
    }

    public ArrayList<PocoFace> trackFacesForVideo2(TrackData trackData) {
        if (trackData != null && mainTracker != null) {
            ArrayList<PocoFace> pocoFaces = mainTracker.trackFacesForVideo2(trackData);
            trackData.clear();
            return pocoFaces;
        }
        return null;

    }


    /**
     * Same as the video path but through trackFaces, which converts with type 0.
     */
    public PocoFace[] trackFaces(byte[] data, int width, int height, int orientation, boolean isFront, int angle, int genderEnable) {
        if (mainTracker != null) {
            ensureTrackData();
            trackData.set(data, width, height, orientation, isFront, angle, genderEnable);
            return trackFaces(trackData);
        }
        return null;
    }

    public PocoFace[] trackFaces(TrackData trackData) {
        if (trackData != null && mainTracker != null) {
            PocoFace[] pocoFaces = mainTracker.trackFaces(trackData);
            trackData.clear();
            return pocoFaces;
        }
        return null;
    }


    public ArrayList<PocoFace> trackFaces2(byte[] data, int width, int height, int orientation, boolean isFront, int angle, int genderEnable) {
        if (mainTracker != null) {
            ensureTrackData();
            trackData.set(data, width, height, orientation, isFront, angle, genderEnable);
            return trackFaces2(trackData);
        }
        return null;
    }

    public ArrayList<PocoFace> trackFaces2(TrackData trackData) {
        if (trackData != null && mainTracker != null) {
            // The main tracker caps this list at the frame's faceNum, not at maxFaceNum.
            ArrayList<PocoFace> faces = mainTracker.trackFaces2(trackData);
            trackData.clear();
            return faces;
        }
        return null;
    }

    private void ensureTrackData() {
        if (trackData == null) {
            trackData = new TrackData();
        }
    }

    public boolean trackFacesForSocial(Bitmap bitmap) {
        boolean hasFace = false;
        if (socialTracker != null) {
            // Re-runs the image tracker's init before each check. If init had not yet succeeded,
            // it restarts on a new thread, and this check may still report no face.
            socialTracker.initTrackerAgain();
            hasFace = socialTracker.trackFacesForSocial(bitmap);
        }
        return hasFace;
    }

    public PocoFace[] trackFaces(Bitmap bitmap, int orientation) {
        return trackFaces(bitmap, orientation, false, false);
    }

    public PocoFaceInfo[] trackFaces2(Bitmap bitmap) {
        return trackFaces2(bitmap, 0, false);
    }

    public PocoFaceInfo[] trackFaces2(Bitmap bitmap, int orientation) {
        return trackFaces2(bitmap, orientation, false);
    }

    public PocoFace[] trackFaces(Bitmap bitmap, int orientation, boolean onLandmarkInfo, boolean replaceScene) {
        if (socialTracker != null) {
            socialTracker.initTrackerAgain();
            return socialTracker.trackFaces(bitmap, orientation, onLandmarkInfo);
        }
        return null;
    }

    /**
     * Returns one PocoFaceInfo per detected face, in the same order. Unlike trackFacesToList, this
     * array is not capped by maxFaceNum.
     */
    public PocoFaceInfo[] trackFaces2(Bitmap bitmap, int orientation, boolean onLandmarkInfo) {
        if (socialTracker != null) {
            socialTracker.initTrackerAgain();
            PocoFace[] pocoFaces = socialTracker.trackFaces(bitmap, orientation, onLandmarkInfo);
            if (pocoFaces != null && pocoFaces.length > 0) {
                PocoFaceInfo[] faces = new PocoFaceInfo[pocoFaces.length];
                for (int i = 0; i < faces.length; i++) {
                    faces[i] = pocoFaces[i].faceInfo;
                }
                return faces;
            }
        }
        return null;
    }

    public ArrayList<PocoFace> trackFacesToList(Bitmap bitmap, int orientation) {
        PocoFace[] pocoFaces = trackFaces(bitmap, orientation);
        if (pocoFaces != null) {
            // socialTracker is non-null here, because a null one makes trackFaces return null
            // first. The list is capped at maxFaceNum.
            return socialTracker.arrayToList(pocoFaces, maxFaceNum);
        }
        return null;
    }

    public ArrayList<PocoFace> trackFacesToList(Bitmap bitmap, int orientation, boolean replaceScene, boolean onLandmarkInfo) {
        PocoFace[] pocoFaces = trackFaces(bitmap, orientation, onLandmarkInfo, replaceScene);
        if (pocoFaces != null) {
            return socialTracker.arrayToList(pocoFaces, maxFaceNum);
        }
        return null;
    }

    /**
     * Source-retention annotation that only holds the int type constants 0, 1 and 2;
     * releaseTracker also accepts -1 to mean both trackers.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DetectType {
        /**
         * 相机实时更新
         */
        int Camera = 0;
        /**
         * 视频编辑数据
         */
        int Video = 1;
        /**
         * 静态图或预览图本地提取
         */
        int Image = 2;


    }

}
