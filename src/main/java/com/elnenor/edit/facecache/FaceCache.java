/*
 * Runs face tracking on a bitmap once and keeps the resulting face records in static fields. It
 * then splits each face's rectangle and feature array into smaller per-face arrays that other code
 * can edit. detectFaces fills faces and then calls extractFeatures, which rebuilds those arrays
 * from the current faces. applyAdjustments copies the edited values back into the face records
 * through their setters. All of these take the FaceCache class monitor, and reset clears every
 * field so the next detectFaces call runs the tracker again.
 */
package com.elnenor.edit.facecache;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.image.PocoFaceInfo;
import cn.garmevio.tianutils.ImageUtils;

import com.elnenor.edit.widget.portrait.LandmarkUtils;
import com.elnenor.image.ImageEffects;
import com.elnenor.tracker.PocoFaceTracker;

public class FaceCache {
    public static boolean detected; // 标识是否检测了人脸
    public static volatile PocoFaceInfo[] faces; // 人脸结果，包含特征点
    /**
     * Set to 0 when the current faces array holds exactly one face. It is -1 otherwise, including
     * when faces is null, and reset also returns it to -1.
     */
    public static volatile int faceIndex = -1;
    // 人脸框数据：0-5 为 faceRect[4..9]，6-9 为 faceRect[0..3]
    public static float[][] rectExtras;
    /**
     * Per face, 16 values copied from makeUpFeatures slots 6 to 21. Slots 14 to 19 are taken in
     * pairs in the order 18-19, 16-17, 14-15, and applyAdjustments writes them back to the same
     * slots.
     */
    public static float[][] makeUpPointsA;
    /**
     * Per face, 20 values from makeUpFeatures slots 22 to 37 and 82 to 85, filled in a fixed
     * non-sequential order that applyAdjustments mirrors when writing back.
     */
    public static float[][] makeUpPointsB;
    /**
     * Per face, 12 values. Columns 0-3 hold feature slots 0-1 and 4-5; columns 4-7 and 8-11 hold
     * two square boxes around computed anchor points. Only columns 0-3 are written back.
     */
    public static float[][] eyePoints;
    /**
     * Per face, 32 values from makeUpFeatures slots 46 to 59, 62 to 67 and 70 to 81.
     */
    public static volatile float[][] lipPoints;
    /**
     * Per face, makeUpFeatures slots 40-41 and 44-45.
     */
    public static volatile float[][] browPoints;
    /**
     * Per face, makeUpFeatures slots 2-3.
     */
    public static volatile float[][] chinPoints;

    /**
     * Tracks faces only when none are cached. A later call with another bitmap reuses the cached
     * faces and uses the new bitmap only for its width and height during extraction, until reset
     * clears them. The return value is whether the tracker found faces; on a cached call it is
     * whatever the earlier call left.
     */
    public static synchronized boolean detectFaces(Context context, Bitmap bmp, final int targetSize, boolean orgPt) {
        if (faces == null) {
            faces = PocoFaceTracker.getInstance().trackFaces2(bmp, targetSize);
            // When tracking yields null and orgPt is true, faces is filled with default records so
            // extraction still has data, but detected stays false.
            if (faces == null) {
                detected = false;
                // With orgPt false, faces stays null, so faceIndex becomes -1 and extraction
                // leaves every derived array null.
                if (orgPt) {
                    faces = ImageEffects.createDefaultFaceInfos();
                }
            } else {
                detected = true;
            }
        }
        // For example, one face gives index 0, while two faces or a null result give -1.
        if (faces != null && faces.length == 1) {
            faceIndex = 0;
        } else {
            faceIndex = -1;
        }
        // Runs on every call, cached or not, so values edited in the derived arrays but not yet
        // applied are overwritten with those read from faces.
        extractFeatures(bmp.getWidth(), bmp.getHeight());
        return detected;
    }

    /**
     * Reverses extractFeatures: each value goes back to the face slot it was read from. It reads
     * row i for each face index i, so the arrays must have been extracted from the current faces
     * array. The rectangle block and the feature block are checked separately, so rectangles are
     * written back even when the feature arrays are null.
     */
    public static synchronized void applyAdjustments() {
        if (FaceCache.faces != null && FaceCache.rectExtras != null) {
            for (int i = 0; i < FaceCache.faces.length; i++) {
                if (FaceCache.faces[i] != null) {
                    float[] faceRect = FaceCache.faces[i].getFaceRect();
                    // Only rectExtras columns 0-5 return to faceRect[4..9]; columns 6-9 are not
                    // written back here.
                    faceRect[4] = FaceCache.rectExtras[i][0];
                    faceRect[5] = FaceCache.rectExtras[i][1];
                    faceRect[6] = FaceCache.rectExtras[i][2];
                    faceRect[7] = FaceCache.rectExtras[i][3];
                    faceRect[8] = FaceCache.rectExtras[i][4];
                    faceRect[9] = FaceCache.rectExtras[i][5];
                    // The edited array is passed back through the setter, so the record receives
                    // the values whether getFaceRect hands out its own array or a copy.
                    FaceCache.faces[i].setFaceRect(faceRect);
                }
            }
        }

        // All seven arrays are built together by extractFeatures, so after extraction they are
        // either all set or all null.
        if (FaceCache.faces != null && FaceCache.rectExtras != null
                && FaceCache.makeUpPointsA != null && FaceCache.makeUpPointsB != null
                && FaceCache.eyePoints != null && FaceCache.lipPoints != null
                && FaceCache.browPoints != null && FaceCache.chinPoints != null) {
            for (int i = 0; i < FaceCache.faces.length; i++) {
                if (FaceCache.faces[i] != null) {
                    float[] makeUpFeatures = FaceCache.faces[i].getMakeUpFeatures();
                    // For example, makeUpPointsA[i][8] and [9] came from slots 18 and 19 and
                    // return to 18 and 19 below, so every line must keep the same pairing as
                    // extractFeatures.
                    makeUpFeatures[6] = FaceCache.makeUpPointsA[i][0];
                    makeUpFeatures[7] = FaceCache.makeUpPointsA[i][1];
                    makeUpFeatures[8] = FaceCache.makeUpPointsA[i][2];
                    makeUpFeatures[9] = FaceCache.makeUpPointsA[i][3];
                    makeUpFeatures[10] = FaceCache.makeUpPointsA[i][4];
                    makeUpFeatures[11] = FaceCache.makeUpPointsA[i][5];
                    makeUpFeatures[12] = FaceCache.makeUpPointsA[i][6];
                    makeUpFeatures[13] = FaceCache.makeUpPointsA[i][7];
                    makeUpFeatures[18] = FaceCache.makeUpPointsA[i][8];
                    makeUpFeatures[19] = FaceCache.makeUpPointsA[i][9];
                    makeUpFeatures[16] = FaceCache.makeUpPointsA[i][10];
                    makeUpFeatures[17] = FaceCache.makeUpPointsA[i][11];
                    makeUpFeatures[14] = FaceCache.makeUpPointsA[i][12];
                    makeUpFeatures[15] = FaceCache.makeUpPointsA[i][13];
                    makeUpFeatures[20] = FaceCache.makeUpPointsA[i][14];
                    makeUpFeatures[21] = FaceCache.makeUpPointsA[i][15];
                    makeUpFeatures[22] = FaceCache.makeUpPointsB[i][0];
                    makeUpFeatures[23] = FaceCache.makeUpPointsB[i][1];
                    makeUpFeatures[24] = FaceCache.makeUpPointsB[i][2];
                    makeUpFeatures[25] = FaceCache.makeUpPointsB[i][3];
                    makeUpFeatures[26] = FaceCache.makeUpPointsB[i][4];
                    makeUpFeatures[27] = FaceCache.makeUpPointsB[i][5];
                    makeUpFeatures[28] = FaceCache.makeUpPointsB[i][6];
                    makeUpFeatures[29] = FaceCache.makeUpPointsB[i][7];
                    // Pairs 8-9 and 18-19 of makeUpPointsB map to slots 82-83 and 84-85, outside
                    // the 22-37 run that the other columns use.
                    makeUpFeatures[82] = FaceCache.makeUpPointsB[i][8];
                    makeUpFeatures[83] = FaceCache.makeUpPointsB[i][9];
                    makeUpFeatures[34] = FaceCache.makeUpPointsB[i][10];
                    makeUpFeatures[35] = FaceCache.makeUpPointsB[i][11];
                    makeUpFeatures[32] = FaceCache.makeUpPointsB[i][12];
                    makeUpFeatures[33] = FaceCache.makeUpPointsB[i][13];
                    makeUpFeatures[30] = FaceCache.makeUpPointsB[i][14];
                    makeUpFeatures[31] = FaceCache.makeUpPointsB[i][15];
                    makeUpFeatures[36] = FaceCache.makeUpPointsB[i][16];
                    makeUpFeatures[37] = FaceCache.makeUpPointsB[i][17];
                    makeUpFeatures[84] = FaceCache.makeUpPointsB[i][18];
                    makeUpFeatures[85] = FaceCache.makeUpPointsB[i][19];

                    // Only eyePoints columns 0-3 are written back; the boxes in columns 4-11 are
                    // derived values and do not change the face record.
                    makeUpFeatures[0] = FaceCache.eyePoints[i][0];
                    makeUpFeatures[1] = FaceCache.eyePoints[i][1];
                    makeUpFeatures[4] = FaceCache.eyePoints[i][2];
                    makeUpFeatures[5] = FaceCache.eyePoints[i][3];
                    makeUpFeatures[46] = FaceCache.lipPoints[i][0];
                    makeUpFeatures[47] = FaceCache.lipPoints[i][1];
                    makeUpFeatures[48] = FaceCache.lipPoints[i][2];
                    makeUpFeatures[49] = FaceCache.lipPoints[i][3];
                    makeUpFeatures[50] = FaceCache.lipPoints[i][4];
                    makeUpFeatures[51] = FaceCache.lipPoints[i][5];
                    makeUpFeatures[52] = FaceCache.lipPoints[i][6];
                    makeUpFeatures[53] = FaceCache.lipPoints[i][7];
                    makeUpFeatures[54] = FaceCache.lipPoints[i][8];
                    makeUpFeatures[55] = FaceCache.lipPoints[i][9];
                    makeUpFeatures[56] = FaceCache.lipPoints[i][10];
                    makeUpFeatures[57] = FaceCache.lipPoints[i][11];
                    makeUpFeatures[58] = FaceCache.lipPoints[i][12];
                    makeUpFeatures[59] = FaceCache.lipPoints[i][13];
                    makeUpFeatures[62] = FaceCache.lipPoints[i][14];
                    makeUpFeatures[63] = FaceCache.lipPoints[i][15];
                    makeUpFeatures[64] = FaceCache.lipPoints[i][16];
                    makeUpFeatures[65] = FaceCache.lipPoints[i][17];
                    makeUpFeatures[66] = FaceCache.lipPoints[i][18];
                    makeUpFeatures[67] = FaceCache.lipPoints[i][19];
                    makeUpFeatures[70] = FaceCache.lipPoints[i][20];
                    makeUpFeatures[71] = FaceCache.lipPoints[i][21];
                    makeUpFeatures[72] = FaceCache.lipPoints[i][22];
                    makeUpFeatures[73] = FaceCache.lipPoints[i][23];
                    makeUpFeatures[74] = FaceCache.lipPoints[i][24];
                    makeUpFeatures[75] = FaceCache.lipPoints[i][25];
                    makeUpFeatures[76] = FaceCache.lipPoints[i][26];
                    makeUpFeatures[77] = FaceCache.lipPoints[i][27];
                    makeUpFeatures[78] = FaceCache.lipPoints[i][28];
                    makeUpFeatures[79] = FaceCache.lipPoints[i][29];
                    makeUpFeatures[80] = FaceCache.lipPoints[i][30];
                    makeUpFeatures[81] = FaceCache.lipPoints[i][31];
                    makeUpFeatures[40] = FaceCache.browPoints[i][0];
                    makeUpFeatures[41] = FaceCache.browPoints[i][1];
                    makeUpFeatures[44] = FaceCache.browPoints[i][2];
                    makeUpFeatures[45] = FaceCache.browPoints[i][3];
                    makeUpFeatures[2] = FaceCache.chinPoints[i][0];
                    makeUpFeatures[3] = FaceCache.chinPoints[i][1];
                    FaceCache.faces[i].setMakeUpFeatures(makeUpFeatures);
                }
            }
        }
    }

    /**
     * Passes 0 as targetSize to the tracker.
     */
    public static synchronized boolean detectFaces(Context context, Bitmap bmp, boolean orgPt) {
        return detectFaces(context, bmp, 0, orgPt);
    }

    /**
     * Passes orgPt as true, so a failed track falls back to default face records.
     */
    public static synchronized boolean detectFaces(Context context, Bitmap bmp) {
        return detectFaces(context, bmp, true);
    }

    /**
     * 从当前人脸结果中提取人脸框与特征点数据
     */
    public static void extractFeatures(int width, int height) {
        // Takes the class monitor, the same lock the static synchronized methods hold, so
        // extraction cannot interleave with detectFaces, applyAdjustments or reset.
        synchronized (FaceCache.class) {
            // Cleared first so that when faces is null the array stays null and applyAdjustments
            // skips its rectangle block.
            rectExtras = null;
            if (faces != null) {
                // Row i matches faces[i], and a null face leaves its row as zeros.
                rectExtras = new float[faces.length][10];
                for (int i = 0; i < faces.length; i++) {
                    if (faces[i] != null) {
                        float[] faceRect = faces[i].getFaceRect();
                        rectExtras[i][0] = faceRect[4];
                        rectExtras[i][1] = faceRect[5];
                        rectExtras[i][2] = faceRect[6];
                        rectExtras[i][3] = faceRect[7];
                        rectExtras[i][4] = faceRect[8];
                        rectExtras[i][5] = faceRect[9];

                        rectExtras[i][6] = faceRect[0];
                        rectExtras[i][7] = faceRect[1];
                        rectExtras[i][8] = faceRect[2];
                        rectExtras[i][9] = faceRect[3];
                    }
                }
            }

            // Set to null before rebuilding, so a null faces array leaves every feature array
            // null.
            makeUpPointsA = null;
            makeUpPointsB = null;
            eyePoints = null;
            lipPoints = null;
            browPoints = null;
            chinPoints = null;
            if (faces != null) {
                makeUpPointsA = new float[faces.length][16];
                makeUpPointsB = new float[faces.length][20];
                eyePoints = new float[faces.length][12];
                lipPoints = new float[faces.length][32];
                browPoints = new float[faces.length][4];
                chinPoints = new float[faces.length][2];
                for (int i = 0; i < faces.length; i++) {
                    if (faces[i] != null) {
                        // A null face leaves its row in every feature array as zeros.
                        float[] makeUpFeatures = faces[i].getMakeUpFeatures();
                        makeUpPointsA[i][0] = makeUpFeatures[6];
                        makeUpPointsA[i][1] = makeUpFeatures[7];
                        makeUpPointsA[i][2] = makeUpFeatures[8];
                        makeUpPointsA[i][3] = makeUpFeatures[9];
                        makeUpPointsA[i][4] = makeUpFeatures[10];
                        makeUpPointsA[i][5] = makeUpFeatures[11];
                        makeUpPointsA[i][6] = makeUpFeatures[12];
                        makeUpPointsA[i][7] = makeUpFeatures[13];
                        makeUpPointsA[i][8] = makeUpFeatures[18];
                        makeUpPointsA[i][9] = makeUpFeatures[19];
                        makeUpPointsA[i][10] = makeUpFeatures[16];
                        makeUpPointsA[i][11] = makeUpFeatures[17];
                        makeUpPointsA[i][12] = makeUpFeatures[14];
                        makeUpPointsA[i][13] = makeUpFeatures[15];
                        makeUpPointsA[i][14] = makeUpFeatures[20];
                        makeUpPointsA[i][15] = makeUpFeatures[21];

                        makeUpPointsB[i][0] = makeUpFeatures[22];
                        makeUpPointsB[i][1] = makeUpFeatures[23];
                        makeUpPointsB[i][2] = makeUpFeatures[24];
                        makeUpPointsB[i][3] = makeUpFeatures[25];
                        makeUpPointsB[i][4] = makeUpFeatures[26];
                        makeUpPointsB[i][5] = makeUpFeatures[27];
                        makeUpPointsB[i][6] = makeUpFeatures[28];
                        makeUpPointsB[i][7] = makeUpFeatures[29];
                        makeUpPointsB[i][8] = makeUpFeatures[82];
                        makeUpPointsB[i][9] = makeUpFeatures[83];
                        makeUpPointsB[i][10] = makeUpFeatures[34];
                        makeUpPointsB[i][11] = makeUpFeatures[35];
                        makeUpPointsB[i][12] = makeUpFeatures[32];
                        makeUpPointsB[i][13] = makeUpFeatures[33];
                        makeUpPointsB[i][14] = makeUpFeatures[30];
                        makeUpPointsB[i][15] = makeUpFeatures[31];
                        makeUpPointsB[i][16] = makeUpFeatures[36];
                        makeUpPointsB[i][17] = makeUpFeatures[37];
                        makeUpPointsB[i][18] = makeUpFeatures[84];
                        makeUpPointsB[i][19] = makeUpFeatures[85];

                        // Columns 0-3 take slots 0-1 and 4-5, skipping slots 2-3, which go to
                        // chinPoints.
                        eyePoints[i][0] = makeUpFeatures[0];
                        eyePoints[i][1] = makeUpFeatures[1];
                        eyePoints[i][2] = makeUpFeatures[4];
                        eyePoints[i][3] = makeUpFeatures[5];
                        // The anchor comes from the whole feature array and the bitmap size. It is
                        // computed once with false for columns 4-7 and once with true for columns
                        // 8-11.
                        float[] retAnchors = LandmarkUtils.computeAnchorPoint(makeUpFeatures, width, height, false);
                        float anchorPtX = retAnchors[0];
                        float anchorPtY = retAnchors[1];
                        // The radius is one third of the Spacing of the x and y differences
                        // between slots 26-27 and 34-35, made non-negative, and both boxes share
                        // it. For example, a Spacing of 90 gives a radius of 30, so an anchor at
                        // (200, 150) gives the box 170, 120, 230, 180.
                        float eyeRadius = Math.abs(ImageUtils.Spacing(makeUpFeatures[26] - makeUpFeatures[34], makeUpFeatures[27] - makeUpFeatures[35]) / 3);
                        // Box columns hold left, top, right and bottom: the anchor minus the
                        // radius, then the anchor plus the radius.
                        eyePoints[i][4] = anchorPtX - eyeRadius;
                        eyePoints[i][5] = anchorPtY - eyeRadius;
                        eyePoints[i][6] = anchorPtX + eyeRadius;
                        eyePoints[i][7] = anchorPtY + eyeRadius;
                        retAnchors = LandmarkUtils.computeAnchorPoint(makeUpFeatures, width, height, true);
                        anchorPtX = retAnchors[0];
                        anchorPtY = retAnchors[1];
                        eyePoints[i][8] = anchorPtX - eyeRadius;
                        eyePoints[i][9] = anchorPtY - eyeRadius;
                        eyePoints[i][10] = anchorPtX + eyeRadius;
                        eyePoints[i][11] = anchorPtY + eyeRadius;

                        lipPoints[i][0] = makeUpFeatures[46];
                        lipPoints[i][1] = makeUpFeatures[47];
                        lipPoints[i][2] = makeUpFeatures[48];
                        lipPoints[i][3] = makeUpFeatures[49];
                        lipPoints[i][4] = makeUpFeatures[50];
                        lipPoints[i][5] = makeUpFeatures[51];
                        lipPoints[i][6] = makeUpFeatures[52];
                        lipPoints[i][7] = makeUpFeatures[53];
                        lipPoints[i][8] = makeUpFeatures[54];
                        lipPoints[i][9] = makeUpFeatures[55];
                        lipPoints[i][10] = makeUpFeatures[56];
                        lipPoints[i][11] = makeUpFeatures[57];
                        lipPoints[i][12] = makeUpFeatures[58];
                        lipPoints[i][13] = makeUpFeatures[59];
                        lipPoints[i][14] = makeUpFeatures[62];
                        lipPoints[i][15] = makeUpFeatures[63];
                        lipPoints[i][16] = makeUpFeatures[64];
                        lipPoints[i][17] = makeUpFeatures[65];
                        lipPoints[i][18] = makeUpFeatures[66];
                        lipPoints[i][19] = makeUpFeatures[67];
                        lipPoints[i][20] = makeUpFeatures[70];
                        lipPoints[i][21] = makeUpFeatures[71];
                        lipPoints[i][22] = makeUpFeatures[72];
                        lipPoints[i][23] = makeUpFeatures[73];
                        lipPoints[i][24] = makeUpFeatures[74];
                        lipPoints[i][25] = makeUpFeatures[75];
                        lipPoints[i][26] = makeUpFeatures[76];
                        lipPoints[i][27] = makeUpFeatures[77];
                        lipPoints[i][28] = makeUpFeatures[78];
                        lipPoints[i][29] = makeUpFeatures[79];
                        lipPoints[i][30] = makeUpFeatures[80];
                        lipPoints[i][31] = makeUpFeatures[81];

                        browPoints[i][0] = makeUpFeatures[40];
                        browPoints[i][1] = makeUpFeatures[41];
                        browPoints[i][2] = makeUpFeatures[44];
                        browPoints[i][3] = makeUpFeatures[45];
                        chinPoints[i][0] = makeUpFeatures[2];
                        chinPoints[i][1] = makeUpFeatures[3];
                    }
                }
            }
        }
    }

    /**
     * Clears the detection flag and every derived array. Because faces becomes null, the next
     * detectFaces call runs the tracker again instead of reusing cached faces.
     */
    public static synchronized void reset() {
        detected = false;
        rectExtras = null;

        makeUpPointsA = null;
        makeUpPointsB = null;

        eyePoints = null;
        lipPoints = null;
        browPoints = null;
        chinPoints = null;

        faces = null;
        faceIndex = -1;
    }
}
