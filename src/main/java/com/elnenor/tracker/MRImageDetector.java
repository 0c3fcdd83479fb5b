/*
 * Still-image face detection built on MRTracker's initialization and readiness flags. trackFaces
 * shrinks large bitmaps and runs one detection in the given orientation. trackFacesForSocial only
 * asks whether any face exists, trying four orientations in turn. Both go through detectFaces,
 * which calls the LandmarkPredict still-image detector and converts its result into PocoFace
 * objects. Nothing is detected until the inherited init thread has finished successfully.
 */
package com.elnenor.tracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import cn.garmevio.image.MRFaceTransform;
import cn.garmevio.image.PocoFace;

import com.elnenor.facedetect.LandmarkPredict;
import com.elnenor.facedetect.LandmarkResult;

public class MRImageDetector extends MRTracker {
    /**
     * Kept apart from MRTracker's own singleton field, so the camera tracker and this detector are
     * distinct objects.
     */
    private static MRImageDetector imageInstance;

    private MRImageDetector() {
        super();
    }


    public static MRImageDetector getInstance() {
        if (imageInstance == null) {
            synchronized (MRImageDetector.class) {
                if (imageInstance == null) {
                    imageInstance = new MRImageDetector();
                }
            }
        }
        return imageInstance;
    }

    @Override
    public void initTracker(Context mContext, int mMaxFaceNum) {
        super.initTracker(mContext, mMaxFaceNum);
    }

    private PocoFace[] detectFaces(Bitmap bitmap, int orientation, boolean isG_PointData) {
        if (bitmap == null) {
            return null;
        }

        // the detector takes orientations 1 and 3 swapped
        int detectOrientation;
        switch (orientation) {
            case 1:
                detectOrientation = 3;
                break;
            case 3:
                detectOrientation = 1;
                break;
            default:
                detectOrientation = orientation;
                break;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        LandmarkResult landmarkResult = LandmarkPredict.getInstance().detectStill(bitmap, detectOrientation);
        if (landmarkResult != null) {
            // The first count entry is the number of faces found.
            int resultNum = landmarkResult.getCount()[0];
            if (resultNum > 0) {
                // The conversion gets the caller's orientation rather than the swapped one,
                // front-facing false, angle 0, and the width and height of the bitmap actually
                // searched. Type 2 is the value this still path uses.
                PocoFace[] pocoFaces = MRFaceTransform.convert2PocoFace(2, landmarkResult.getLandmarks(), resultNum, false, width, height,
                        orientation, 0, landmarkResult.getRect(), landmarkResult.getPose(), landmarkResult.getAttributes());
                return pocoFaces;
            } else {
                // An empty or missing result resets the face action state before null is returned.
                MRFaceTransform.resetFaceAction(true);

            }
        } else {
            MRFaceTransform.resetFaceAction(true);

        }


        return null;
    }


    @Override
    public PocoFace[] trackFaces(Bitmap bitmap, int orientation, boolean isG_PointData) {
        PocoFace[] faces = null;
        if (bitmap == null) {
            return null;
        }
        // Until init has completed with a valid SDK, this returns null without detecting.
        if (mThreadIsFinish && mInitSuccess && mSdkIsValid) {

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int min = Math.min(width, height);


            // Only the shorter side is limited to 720. A 1440x2160 bitmap gets factor 0.5 and is
            // searched at 720x1080, while a 720x1280 one is used as it is. The scaled copy's
            // dimensions are the ones passed on to convert2PocoFace, and the copy is recycled
            // right after detection.
            if (min > 720) {
                float scaleFactor = 720.0F / min;
                Matrix matrix = new Matrix();
                matrix.setScale(scaleFactor, scaleFactor);
                Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                if (scaleBitmap != null) {
                    faces = detectFaces(scaleBitmap, orientation, isG_PointData);
                    scaleBitmap.recycle();
                }
            } else {
                faces = detectFaces(bitmap, orientation, isG_PointData);
            }

        }

        return faces;
    }


    @Override
    public boolean trackFacesForSocial(Bitmap bitmap) {
        boolean hasFace = false;
        // Unlike trackFaces, a recycled bitmap is also rejected here.
        if (bitmap == null || bitmap.isRecycled()) {
            return hasFace;
        }
        if (!mThreadIsFinish || !mInitSuccess || !mSdkIsValid) {
            return hasFace;
        }


        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int min = Math.min(width, height);

        // Same 720 limit as trackFaces. One scaled copy serves all four attempts and is recycled
        // once.
        if (min > 720) {
            float scaleFactor = 720.0F / min;
            Matrix matrix = new Matrix();
            matrix.setScale(scaleFactor, scaleFactor);
            Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            if (scaleBitmap != null) {
                // Orientations are tried as 0, 3, 1, 2, and the first hit stops the search. After
                // detectFaces swaps 1 and 3, the detector sees 0, 1, 3, 2. Each miss also resets
                // the face action state.
                hasFace = containsFace(scaleBitmap, 0);
                if (!hasFace) {
                    hasFace = containsFace(scaleBitmap, 3);
                }
                if (!hasFace) {
                    hasFace = containsFace(scaleBitmap, 1);
                }
                if (!hasFace) {
                    hasFace = containsFace(scaleBitmap, 2);
                }
                scaleBitmap.recycle();
            }
        } else {

            hasFace = containsFace(bitmap, 0);
            if (!hasFace) {
                hasFace = containsFace(bitmap, 3);
            }
            if (!hasFace) {
                hasFace = containsFace(bitmap, 1);
            }
            if (!hasFace) {
                hasFace = containsFace(bitmap, 2);
            }
        }

        return hasFace;
    }

    /**
     * 单个方向上是否有人脸框
     */
    private boolean containsFace(Bitmap bitmap, int orientation) {
        boolean hasFace = false;
        if (bitmap == null) {
            return hasFace;
        }

        PocoFace[] faces = detectFaces(bitmap, orientation, false);
        if (faces != null && faces.length > 0) {
            hasFace = true;
        }
        return hasFace;
    }
}
