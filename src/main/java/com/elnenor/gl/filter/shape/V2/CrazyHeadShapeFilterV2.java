/*
 * Reshapes the upper head with a triangle-mesh warp. getSrcPoint turns face landmarks into 17
 * control points, getOffsetPoint moves some of them by a slider-driven factor, and setIndexBuffer
 * supplies the 20 triangles that join them. setShapeData sets foreheadFactor, which getOffsetPoint
 * reads; while it is 0 the offset points match the source points. Both point methods work in
 * pixels internally, return coordinates normalized by mWidth and mHeight, and share one vertex
 * order, so the triangle indices name the same points in both arrays.
 */
package com.elnenor.gl.filter.shape.V2;

import android.content.Context;
import android.graphics.PointF;

import com.elnenor.gl.filter.data.shape.IShapeData;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CrazyHeadShapeFilterV2 extends CrazyTriShapeFilter {
    /**
     * Signed displacement scale set by setShapeData; negative pulls points 7 to 11 back toward
     * their base points, positive pushes them along the point-2-to-point-9 vector.
     */
    private float foreheadFactor = 0.0f;

    public CrazyHeadShapeFilterV2(Context context) {
        super(context);
    }

    @Override
    protected float[] getOffsetPoint(PointF[] input) {
        // Source points come back normalized, so each pair is scaled to pixels so that the vector
        // math below uses the same units on both axes.
        float[] oldPointsArray = getSrcPoint(input);
        float[] newPointsArray = new float[oldPointsArray.length];
        for (int i = 0; i < oldPointsArray.length / 2; i++) {
            newPointsArray[i * 2] = oldPointsArray[i * 2] * mWidth;
            newPointsArray[i * 2 + 1] = oldPointsArray[i * 2 + 1] * mHeight;
        }

        // Pair 2 (floats 4, 5) and pair 9 (floats 18, 19) give the vector used by the positive
        // branch and, scaled by 0.9, by point 9 in the negative branch.
        PointF p2 = new PointF(newPointsArray[4], newPointsArray[5]);
        PointF p17 = new PointF(newPointsArray[18], newPointsArray[19]);
        float dis3 = distanceOfPoint(p2, p17);
        float disX = p17.x - p2.x;
        float disY = p17.y - p2.y;
        if (foreheadFactor < 0) {
            // Move the hairline points along their own direction vectors
            float mutiVY1 = newPointsArray[14] - newPointsArray[8];
            float disVY1 = newPointsArray[15] - newPointsArray[9];
            float mutiVY2 = newPointsArray[16] - newPointsArray[12];
            float disVY2 = newPointsArray[17] - newPointsArray[13];
            // Point 7 moves along its vector from point 4 and point 8 along its vector from point
            // 6; with factor -0.096 each moves 9.6% of that vector back toward its base.
            newPointsArray[14] += mutiVY1 * foreheadFactor;
            newPointsArray[15] += disVY1 * foreheadFactor;
            newPointsArray[16] += mutiVY2 * foreheadFactor;
            newPointsArray[17] += disVY2 * foreheadFactor;
            // Points 10 and 11 both use point 2 as base and move at 0.98 of the factor.
            float mutiVY3 = newPointsArray[20] - newPointsArray[4];
            float disVY3 = newPointsArray[21] - newPointsArray[5];
            float mutiVY4 = newPointsArray[22] - newPointsArray[4];
            float disVY4 = newPointsArray[23] - newPointsArray[5];
            newPointsArray[20] += mutiVY3 * foreheadFactor * 0.98;
            newPointsArray[21] += disVY3 * foreheadFactor * 0.98;
            newPointsArray[22] += mutiVY4 * foreheadFactor * 0.98;
            newPointsArray[23] += disVY4 * foreheadFactor * 0.98;
            // Point 9 moves along the point-2-to-point-9 vector at 0.9 of the factor, so with a
            // negative factor it moves toward point 2.
            newPointsArray[18] += disX * foreheadFactor * 0.9;
            newPointsArray[19] += disY * foreheadFactor * 0.9;
        } else {
            // Shift points 7..11 along the vector from point 2 to point 9
            for (int i = 7; i < 12; i++) {
                // Example: forehead 100 gives factor 0.08, so each of points 7 to 11 moves 8% of
                // the point-2-to-point-9 vector.
                newPointsArray[i * 2] += disX * foreheadFactor;
                newPointsArray[i * 2 + 1] += disY * foreheadFactor;
            }
        }
        // Back to normalized coordinates; points 0 to 6 and 12 to 16 are untouched in both
        // branches, so only points 7 to 11 differ from getSrcPoint's output.
        for (int i = 0; i < newPointsArray.length / 2; i++) {
            newPointsArray[i * 2] /= mWidth;
            newPointsArray[i * 2 + 1] /= mHeight;
        }
        return newPointsArray;
    }

    @Override
    protected float[] getSrcPoint(PointF[] input) {
        // Landmark indices read from input, which must hold at least 62 points; the named locals
        // below take fixed slots of this list, so reordering it changes every derived point.
        int indexid[] = {
                46, 16, 0, 32, 52,
                55, 58, 61,
                33, 34, 35, 36, 39, 40, 41, 42,
                37, 38
        };
        PointF[] newPointsArray = new PointF[indexid.length];
        for (int i = 0; i < indexid.length; i++) {
            newPointsArray[i] = new PointF();
            newPointsArray[i].x = input[indexid[i]].x * mWidth;
            newPointsArray[i].y = input[indexid[i]].y * mHeight;
        }
        PointF IndexOfLeftEye_Left = newPointsArray[0];
        PointF IndexOfLeftEye_UP = newPointsArray[1];
        PointF IndexOfLeftEye_Right = newPointsArray[2];
        PointF IndexOfLeftEye_DOWN = newPointsArray[3];
        PointF IndexOfLeftJaw = newPointsArray[4];
        PointF IndexOfRightJaw = newPointsArray[5];
        PointF jawCenter = new PointF((IndexOfLeftJaw.x + IndexOfRightJaw.x) / 2, (IndexOfLeftJaw.y + IndexOfRightJaw.y) / 2);
        PointF opposingCenter = new PointF((newPointsArray[6].x + newPointsArray[7].x) / 2, (newPointsArray[6].y + newPointsArray[7].y) / 2);
        PointF IndexOfRightEye_Left = newPointsArray[8];
        PointF IndexOfRightEye_Right = newPointsArray[15];
        // Seventeen control points as x, y pairs in pixels, in the vertex order used by
        // setIndexBuffer.
        float chin[] = new float[34];
        PointF IndexOfNose = new PointF(input[43].x * mWidth, input[43].y * mHeight);
        PointF IndexOfChin = new PointF((input[37].x + input[38].x) / 2 * mWidth, (input[37].y + input[38].y) / 2 * mHeight);
        // jawWidth, the distance between the midpoints of slots 4-5 and 6-7, sets how far the chin
        // and hairline points reach, so offsets scale with face size.
        float jawWidth = (float) Math.sqrt((jawCenter.x - opposingCenter.x) * (jawCenter.x - opposingCenter.x) +
                (jawCenter.y - opposingCenter.y) * (jawCenter.y - opposingCenter.y));
        float chinHeight = (float) Math.sqrt((IndexOfNose.x - IndexOfChin.x) * (IndexOfNose.x - IndexOfChin.x) +
                (IndexOfNose.y - IndexOfChin.y) * (IndexOfNose.y - IndexOfChin.y));
        // chin[0][1][2][3]: points pushed away from the nose
        chin[0] = IndexOfRightEye_Left.x + (IndexOfRightEye_Left.x - IndexOfNose.x) * 0.2f;
        chin[1] = IndexOfRightEye_Left.y + (IndexOfRightEye_Left.y - IndexOfNose.y) * 0.2f;
        chin[2] = IndexOfRightEye_Right.x + (IndexOfRightEye_Right.x - IndexOfNose.x) * 0.2f;
        chin[3] = IndexOfRightEye_Right.y + (IndexOfRightEye_Right.y - IndexOfNose.y) * 0.2f;
        // chin[4][5]
        chin[4] = IndexOfChin.x + (IndexOfChin.x - IndexOfNose.x) / chinHeight * jawWidth * 0.15f;
        chin[5] = IndexOfChin.y + (IndexOfChin.y - IndexOfNose.y) / chinHeight * jawWidth * 0.15f;
        // chin[6][7][8][9]: pushed-out points between chin[0] and chin[4]
        // chin[10][11][12][13]: pushed-out points between chin[2] and chin[4]
        PointF mind1 = new PointF(chin[4] / 3 + chin[0] * 2 / 3, chin[5] / 3 + chin[1] * 2 / 3);
        PointF mind2 = new PointF(chin[0] / 3 + chin[4] * 2 / 3, chin[1] / 3 + chin[5] * 2 / 3);
        chin[6] = mind1.x + (mind1.x - IndexOfNose.x) * 0.15f;
        chin[7] = mind1.y + (mind1.y - IndexOfNose.y) * 0.15f;
        chin[8] = mind2.x + (mind2.x - IndexOfNose.x) * 0.15f;
        chin[9] = mind2.y + (mind2.y - IndexOfNose.y) * 0.15f;

        PointF mind3 = new PointF(chin[4] / 3 + chin[2] * 2 / 3, chin[5] / 3 + chin[3] * 2 / 3);
        PointF mind4 = new PointF(chin[2] / 3 + chin[4] * 2 / 3, chin[3] / 3 + chin[5] * 2 / 3);
        chin[10] = mind3.x + (mind3.x - IndexOfNose.x) * 0.15f;
        chin[11] = mind3.y + (mind3.y - IndexOfNose.y) * 0.15f;
        chin[12] = mind4.x + (mind4.x - IndexOfNose.x) * 0.15f;
        chin[13] = mind4.y + (mind4.y - IndexOfNose.y) * 0.15f;
        //发际线的点的位置
        // chin[14][15] left
        // chin[16][17] right
        // chin[18][19] mid
        // chin[20][21] left-mid
        // chin[22][23] right-mid
        float dis1 = distanceOfPoint(new PointF(chin[6], chin[7]), IndexOfLeftEye_UP);
        // Extends from IndexOfLeftEye_UP through chin[6] by another 0.85*jawWidth pixels, since
        // dividing by dis1 normalizes the direction; with jawWidth 200, chin[14] lands 170 px
        // beyond chin[6].
        chin[14] = chin[6] + (chin[6] - IndexOfLeftEye_UP.x) * (0.85f * jawWidth) / dis1;
        chin[15] = chin[7] + (chin[7] - IndexOfLeftEye_UP.y) * (0.85f * jawWidth) / dis1;

        float dis2 = distanceOfPoint(new PointF(chin[10], chin[11]), IndexOfLeftEye_UP);
        chin[16] = chin[10] + (chin[10] - IndexOfLeftEye_UP.x) * (0.85f * jawWidth) / dis2;
        chin[17] = chin[11] + (chin[11] - IndexOfLeftEye_UP.y) * (0.85f * jawWidth) / dis2;

        float dis3 = distanceOfPoint(new PointF(chin[4], chin[5]), IndexOfLeftEye_UP);
        // The middle point reaches further, 1.2*jawWidth past chin[4].
        chin[18] = chin[4] + (chin[4] - IndexOfLeftEye_UP.x) * (1.2f * jawWidth) / dis3;
        chin[19] = chin[5] + (chin[5] - IndexOfLeftEye_UP.y) * (1.2f * jawWidth) / dis3;

        // The in-between hairline points are plain midpoints and are not projected outward.
        chin[20] = (chin[18] + chin[14]) / 2;
        chin[21] = (chin[19] + chin[15]) / 2;

        chin[22] = (chin[18] + chin[16]) / 2;
        chin[23] = (chin[19] + chin[17]) / 2;

        // dis4, 1.5 times the distance between slots 2 and 3, is the outward step for outer points
        // 12 to 16, each pushed away from newEarSps, the midpoint of slots 16 and 17.
        float dis4 = distanceOfPoint(IndexOfLeftEye_Right, IndexOfLeftEye_DOWN) * 1.5f;
        PointF newEarSps = new PointF((newPointsArray[16].x + newPointsArray[17].x) / 2, (newPointsArray[16].y + newPointsArray[17].y) / 2);
        PointF p18 = new PointF((chin[0] + chin[14]) / 2, (chin[1] + chin[15]) / 2);

        // Scaling the divisor shortens the step: p19 and p26 move dis4/1.3, p22 moves dis4/1.45,
        // and p21 and p24 move the full dis4.
        float dis5 = distanceOfPoint(p18, newEarSps) * 1.3f;
        PointF p19 = new PointF(p18.x + (p18.x - newEarSps.x) / dis5 * dis4, p18.y + (p18.y - newEarSps.y) / dis5 * dis4);
        PointF p20 = new PointF((chin[14] + chin[20]) / 2, (chin[15] + chin[21]) / 2);
        float dis6 = distanceOfPoint(p20, newEarSps);
        PointF p21 = new PointF(p20.x + (p20.x - newEarSps.x) / dis6 * dis4, p20.y + (p20.y - newEarSps.y) / dis6 * dis4);
        float dis7 = distanceOfPoint(new PointF(chin[18], chin[19]), newEarSps) * 1.45f;
        PointF p22 = new PointF(chin[18] + (chin[18] - newEarSps.x) / dis7 * dis4, chin[19] + (chin[19] - newEarSps.y) / dis7 * dis4);
        PointF p23 = new PointF((chin[16] + chin[22]) / 2, (chin[17] + chin[23]) / 2);
        float dis8 = distanceOfPoint(p23, newEarSps);
        PointF p24 = new PointF(p23.x + (p23.x - newEarSps.x) / dis8 * dis4, p23.y + (p23.y - newEarSps.y) / dis8 * dis4);
        PointF p25 = new PointF((chin[2] + chin[16]) / 2, (chin[3] + chin[17]) / 2);
        float dis9 = distanceOfPoint(p25, newEarSps) * 1.3f;
        PointF p26 = new PointF(p25.x + (p25.x - newEarSps.x) / dis9 * dis4, p25.y + (p25.y - newEarSps.y) / dis9 * dis4);
        chin[24] = p19.x;
        chin[25] = p19.y;
        chin[26] = p21.x;
        chin[27] = p21.y;
        chin[28] = p22.x;
        chin[29] = p22.y;
        chin[30] = p24.x;
        chin[31] = p24.y;
        chin[32] = p26.x;
        chin[33] = p26.y;
        // Normalized back by mWidth and mHeight; getOffsetPoint rescales these to pixels before
        // moving them.
        for (int i = 0; i < chin.length / 2; i++) {
            chin[i * 2] /= mWidth;
            chin[i * 2 + 1] /= mHeight;
        }

        return chin;
    }

    @Override
    public boolean setIndexBuffer() {
        // Twenty triangles over vertices 0 to 16: the first ten join points 0 to 11, and the
        // second ten join some of those to the outer points 12 to 16.
        short[] indexArray = {
                0, 7, 3, 7, 10, 3,
                10, 4, 3, 10, 9, 4,
                9, 2, 4, 9, 6, 2,
                9, 11, 6, 11, 5, 6,
                11, 8, 5, 8, 1, 5,

                12, 7, 0, 12, 13, 7,
                13, 14, 7, 14, 10, 7,
                14, 9, 10, 14, 11, 9,
                14, 8, 11, 14, 15, 8,
                15, 16, 8, 16, 1, 8
        };

        // Built once and reused; mIndexLength holds the 60 indices, stored at 2 bytes per short.
        if (drawIndex == null) {
            mIndexLength = indexArray.length;
            drawIndex = ByteBuffer.allocateDirect(indexArray.length * 2)
                    .order(ByteOrder.nativeOrder());
            // The short view shares drawIndex's bytes, so the indices land in it in native byte
            // order.
            drawIndex.asShortBuffer().put(indexArray);
        }
        ((Buffer) drawIndex).position(0);
        return true;
    }

    @Override
    public boolean setShapeData(IShapeData value) {
        // Null leaves foreheadFactor at its previous value and reports false.
        if (value == null)
            return false;
        // Centers the slider on 50: forehead 100 gives 0.08, 50 gives 0 and 0 gives -0.08.
        foreheadFactor = (value.getForehead() / 100.0f - 0.5f) * 0.16f;
        if (foreheadFactor < 0) {
            // The negative side is scaled by 1.2, so forehead 0 ends at -0.096.
            foreheadFactor *= 1.2f;
        }
        return true;
    }
}
