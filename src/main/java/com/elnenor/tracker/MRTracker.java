/*
 * Live camera and video-frame face tracking over the LandmarkPredict singleton. initTracker starts
 * a background thread that checks validity and initializes the predictor under THREAD_LOCK, then
 * sets the three readiness flags that every detection call checks. Until that thread finishes,
 * tracking returns null. trackFaces and trackFacesForVideo share detectFaces, which maps the
 * frame's orientation and camera side to the detector's orientation, runs detection and converts
 * the result. release clears the flags and the singleton, so getInstance builds a new tracker
 * afterwards.
 */
package com.elnenor.tracker;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.image.MRFaceTransform;
import cn.garmevio.image.PocoFace;

import com.elnenor.facedetect.LandmarkPredict;
import com.elnenor.facedetect.LandmarkResult;

public class MRTracker extends AbsTracker {

    private static MRTracker instance;

    /**
     * Protected so MRImageDetector can extend it; other callers go through getInstance.
     */
    protected MRTracker() {
    }

    /**
     * Written by each detectFaces call and only used to carry the mapped orientation into the
     * detector call.
     */
    private int faceOrientation;

    private PocoFace[] detectFaces(TrackData yuvData, int valueTypePop) {

        // Front camera maps 0 to 1, 1 to 3, 2 to 2 and 3 to 0. Back camera maps 0 to 2, 1 to 0, 2
        // to 1 and 3 to 3. Any other value passes through unchanged.
        faceOrientation = yuvData.orientation;
        switch (yuvData.orientation) {
            case 0:
                if (yuvData.isFront) {
                    faceOrientation = 1;
                } else {
                    faceOrientation = 2;
                }
                break;
            case 1:
                if (yuvData.isFront) {
                    faceOrientation = 3;
                } else {
                    faceOrientation = 0;
                }
                break;
            case 2:
                if (yuvData.isFront) {
                    faceOrientation = 2;
                } else {
                    faceOrientation = 1;
                }
                break;
            case 3:
                if (yuvData.isFront) {
                    faceOrientation = 0;
                } else {
                    faceOrientation = 3;
                }
                break;
            default:
                break;
        }

        // The detector is told the camera side as 1 for front and 0 for back.
        LandmarkResult landmarkResult = LandmarkPredict.getInstance().detectVideoFrame(yuvData.data, yuvData.width, yuvData.height, yuvData.isFront ? 1 : 0, faceOrientation, yuvData.genderEnable);
        if (landmarkResult != null) {
            //检测人脸数量
            int resultNum = landmarkResult.getCount()[0];
            if (resultNum > 0) {
                // Conversion uses the original orientation, not the mapped one, plus the frame's
                // angle. valueTypePop is 0 from trackFaces and 1 from trackFacesForVideo.
                PocoFace[] pocoFaces = MRFaceTransform.convert2PocoFace(valueTypePop, landmarkResult.getLandmarks(), resultNum, yuvData.isFront,
                        yuvData.width, yuvData.height, yuvData.orientation, yuvData.angle, landmarkResult.getRect(),
                        landmarkResult.getPose(), landmarkResult.getAttributes());

                return pocoFaces;


            } else {
                // With no face, or no result at all, the face action state is reset and null is
                // returned.
                MRFaceTransform.resetFaceAction(true);
            }
        } else {
            MRFaceTransform.resetFaceAction(true);
        }

        return null;
    }

    @Override
    public PocoFace[] trackFaces(Bitmap bitmap, int orientation, boolean onLandmarkInfo) {
        return null;
    }


    public static MRTracker getInstance() {
        if (instance == null) {
            synchronized (MRTracker.class) {
                if (instance == null) {
                    instance = new MRTracker();
                }
            }
        }
        return instance;
    }

    @Override
    public void initTracker(Context mContext, int mMaxFaceNum) {
        this.mContext = mContext;
        this.mMaxFaceNum = mMaxFaceNum;
        // Once init has succeeded, later calls only refresh the stored context and face count; the
        // predictor is not initialized again with the new count.
        if (mInitSuccess) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (THREAD_LOCK) {
                    // Rechecked under the lock because several threads may have been started
                    // before the first one finished, and only the first successful one
                    // initializes.
                    if (!mInitSuccess) {
                        boolean sdkIsValid = false;
                        try {
                            sdkIsValid = checkSdkIsValid(System.currentTimeMillis());
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            mThreadIsFinish = true;
                        }
                        if (sdkIsValid) {
                            try {
                                mInitSuccess = LandmarkPredict.getInstance().init(mContext, mMaxFaceNum);
                            } catch (RuntimeException re) {
                                re.printStackTrace();
                                mInitSuccess = false;
                            }
                        }
                        // mSdkIsValid mirrors the init result, so a valid SDK whose predictor
                        // failed to init still reads as invalid.
                        mSdkIsValid = mInitSuccess;
                        mThreadIsFinish = true;
                    }
                }
            }
        }, "initSTTracker").start();

    }


    @Override
    public void release() {
        // Held under the init lock so release cannot interleave with a running init. Clearing
        // instance makes getInstance create a fresh tracker next time.
        synchronized (THREAD_LOCK) {
            mThreadIsFinish = false;
            mInitSuccess = false;
            mSdkIsValid = false;
            LandmarkPredict.getInstance().release();
            mContext = null;
            instance = null;
        }
    }

    @Override
    public void reset(int detectedPoint, int neutralPoint) {
        // detectedPoint and neutralPoint are not used, and the predictor is reset only when ready.
        if (mThreadIsFinish && mInitSuccess && mSdkIsValid) {
            LandmarkPredict.getInstance().reset();
        }
    }


    @Override
    public PocoFace[] trackFaces(TrackData yuvData) {
        PocoFace[] faces = null;
        // Invalid frames return null before the flags are checked.
        if (yuvData == null || !yuvData.isValidData()) {
            return null;
        }

        if (mThreadIsFinish && mInitSuccess && mSdkIsValid) {
            faces = detectFaces(yuvData, 0);
        }
        return faces;
    }

    @Override
    public PocoFace[] trackFacesForVideo(TrackData yuvData) {
        PocoFace[] faces = null;
        if (yuvData == null || !yuvData.isValidData()) {
            return null;
        }

        if (mThreadIsFinish && mInitSuccess && mSdkIsValid) {
            faces = detectFaces(yuvData, 1);
        }
        return faces;
    }

    @Override
    public String getActivationKey() {
        // A non-null key, together with the positive deadline below, lets checkSdkIsValid pass
        // while the current time is under that deadline.
        return "valid";
    }

    @Override
    public long getSdkDeadLine() {
        return 9999999999999L;
    }

    @Override
    public int getTrackerType() {
        return 5;
    }

    @Override
    public boolean trackFacesForSocial(Bitmap bitmap) {
        return false;
    }
}
