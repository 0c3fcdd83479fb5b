/*
 * Builds a 48-vertex mesh around both eyes from face landmarks, then moves the inner vertices of
 * each eye to tilt the eyes and change the gap between them. getSrcPoint puts the landmarks in
 * pixel space and pushes each eye contour outward. It then adds a 16-point outer ring per eye,
 * converts the result back to 0–1 coordinates and stores a shift vector per eye in leftEyeOffset
 * and rightEyeOffset. getOffsetPoint calls it, rotates vertices 0–7 and 24–31 and shifts them by
 * those vectors, leaving the ring vertices fixed. setShapeData supplies the tilt and spacing
 * factors, and setIndexBuffer supplies 30 triangles per eye over the same vertex layout.
 */
package com.elnenor.gl.filter.shape.V2;

import android.content.Context;
import android.graphics.PointF;

import com.elnenor.gl.filter.data.shape.IShapeData;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CrazyEyeShapeFilter extends  CrazyTriShapeFilter
{
    //倾斜角度
    private float canthusTilt = 0F;
    //眼距
    private float eyeSpanFactor = 0F;

    //最大的偏移量
    private PointF leftEyeOffset = new PointF();
    /**
     * Built the same way from bc. getOffsetPoint subtracts it where it adds the left one.
     */
    private PointF rightEyeOffset = new PointF();

    public CrazyEyeShapeFilter(Context context) {
        super(context);
    }

    @Override
    protected float[] getOffsetPoint(PointF[] srcPoints)
    {
        // This call must come before the offset math below: besides returning the undeformed 0–1
        // vertices, it refreshes leftEyeOffset and rightEyeOffset.
        float[] pos = getSrcPoint(srcPoints);
        //眼睛内侧到中间作为偏移中点
        PointF centerLeft = new PointF();
        // The pivot is the pixel-space mean of landmarks 52, 55, 72 and 73 read from faceData, not
        // the pushed-out copies made inside getSrcPoint.
        centerLeft.x = ((faceData[72].x + faceData[73].x + faceData[52].x + faceData[55].x)*mWidth/4);
        centerLeft.y = ((faceData[72].y + faceData[73].y + faceData[52].y + faceData[55].y)*mHeight/4);

        // PI / 25 per unit of tilt
        float vAngle = (float) (canthusTilt * 0.12566370614359174);

        // Rotation happens in pixels around the averaged landmarks, so a non-square image does not
        // skew it. This loop covers vertices 0-7, and the second loop covers 24-31.
        for (int i = 0; i < 8; i++) {
            float x = pos[2 * i] * mWidth;
            float y = pos[2 * i + 1] * mHeight;
            // Standard 2D rotation of the offset from the pivot: x' = dx*cos - dy*sin, y' = dx*sin
            // + dy*cos. With canthusTilt 1 the angle is about 0.1257 rad, or 7.2 degrees.
            double rx = ((x - centerLeft.x) * Math.cos(vAngle) - (y - centerLeft.y) * Math.sin(vAngle));
            double ry = ((x - centerLeft.x) * Math.sin(vAngle) + (y - centerLeft.y) * Math.cos(vAngle));
            // Dividing by the image size returns the vertex to the 0–1 space the rest of pos uses.
            pos[2 * i] = (float) (rx + centerLeft.x) / mWidth;
            pos[2 * i + 1] = (float) (ry + centerLeft.y) / mHeight;
        }
        //外侧到中间,作为偏移中点
        PointF centerRight = new PointF();
        // The right pivot averages landmarks 58, 61, 75 and 76 in pixels, the same four points the
        // right group was expanded around.
        centerRight.x = ((faceData[75].x + faceData[76].x + faceData[61].x + faceData[58].x) * mWidth/ 4);
        centerRight.y = ((faceData[75].y + faceData[76].y + faceData[61].y + faceData[58].y) * mHeight/ 4);
        for (int i = 24; i < 32; i++) {
            float x = pos[2 * i] * mWidth;
            float y = pos[2 * i + 1] * mHeight;
            // The negated angle mirrors the rotation, so the two eyes turn in opposite senses
            // about their own pivots instead of both turning the same way.
            double rx = ((x - centerRight.x) * Math.cos(-vAngle) - (y - centerRight.y) * Math.sin(-vAngle));
            double ry = ((x - centerRight.x) * Math.sin(-vAngle) + (y - centerRight.y) * Math.cos(-vAngle));
            pos[2 * i] = (float) (rx + centerRight.x)/ mWidth;
            pos[2 * i + 1] = (float) (ry + centerRight.y) / mHeight;
        }

        float factor = 1.2F;
        // Worked case: an offset of length 0.102 with eyeSpanFactor 1 becomes 0.1224, and the 0.5
        // below moves each vertex about 0.0612. An eyeSpanFactor of 0 leaves the vertices where
        // the rotation put them.
        float leftXOffset = leftEyeOffset.x * eyeSpanFactor* factor;
        float leftYOffset = leftEyeOffset.y * eyeSpanFactor* factor;
        for (int i = 0; i <= 7; i++) {
            // Only vertices 0–7 move, while ring vertices 8–23 stay put, so the stretch is spread
            // over the triangles between the two.
            pos[2 * i] += 0.5F * leftXOffset;
            pos[2 * i + 1] += 0.5F * leftYOffset;
        }

        float rightXOffset = rightEyeOffset.x * eyeSpanFactor*factor;
        float rightYOffset = rightEyeOffset.y * eyeSpanFactor*factor;
        for (int i = 24; i <= 31; i++) {
            // Subtracting moves the right group opposite to the left. Because the offset points
            // from landmark 58 toward 55, a positive eyeSpanFactor widens the 55–58 gap and a
            // negative one narrows it.
            pos[2 * i] -= 0.5F * rightXOffset;
            pos[2 * i + 1] -= 0.5F * rightYOffset;
        }

        return pos;
    }

    @Override
    protected float[] getSrcPoint(PointF[] srcPoints)
    {
        // Works on fresh PointF copies, so the push-outs below never change the caller's points.
        // Each coordinate is scaled to pixels and truncated to a whole value, e.g. 0.5037 * 720 =
        // 362.66 becomes 362.
        PointF[] points = new PointF[srcPoints.length];
        for (int i = 0; i < srcPoints.length; i++) {
            points[i] = new PointF();
            points[i].x = (int) (srcPoints[i].x * mWidth);
            points[i].y = (int) (srcPoints[i].y * mHeight);
        }
        //眼睛角度
        double angle = Math.atan2(points[55].y - points[58].y, points[55].x - points[58].x);
        //左眼边长
        Math.sqrt((points[55].y - points[52].y) * (points[55].y - points[52].y) + (points[55].x - points[52].x) * (points[55].x - points[52].x));

        //左脸颊到右内角作为左半轴
        double ac = Math.sqrt((points[55].x - points[78].x) * (points[55].x - points[78].x) + (points[55].y - points[78].y) * (points[55].y - points[78].y));
        //右脸颊到左内角作为右半轴
        double bc = Math.sqrt((points[58].x - points[79].x) * (points[58].x - points[79].x) + (points[58].y - points[79].y) * (points[58].y - points[79].y));

        //眼睛内侧到中间作为偏移中点
        PointF centerLeft = new PointF();
        // centerLeft is taken before any point moves, so every push-out below uses the same pivot.
        centerLeft.x = (points[52].x + points[72].x + points[55].x + points[73].x) / 4;
        centerLeft.y = (points[52].y + points[72].y + points[55].y + points[73].y) / 4;
        // p -= (c - p) * k moves p to p + k*(p - c), i.e. away from the center by k times its
        // distance. With k = 0.7, a point 10 px left of center ends 17 px left. Corners 55 and 58
        // use 0.3 and move less.
        points[52].x -= (centerLeft.x - points[52].x) * 0.7f;
        points[52].y -= (centerLeft.y - points[52].y) * 0.7f;
        points[55].x -= (centerLeft.x - points[55].x) * 0.3f;
        points[55].y -= (centerLeft.y - points[55].y) * 0.3f;

        // Points 53, 54, 56 and 57 are not part of the average but still get the 0.7 push about
        // it.
        points[53].x -= (centerLeft.x - points[53].x) * 0.7f;
        points[53].y -= (centerLeft.y - points[53].y) * 0.7f;
        points[72].x -= (centerLeft.x - points[72].x) * 0.7f;
        points[72].y -= (centerLeft.y - points[72].y) * 0.7f;
        points[54].x -= (centerLeft.x - points[54].x) * 0.7f;
        points[54].y -= (centerLeft.y - points[54].y) * 0.7f;
        points[57].x -= (centerLeft.x - points[57].x) * 0.7f;
        points[57].y -= (centerLeft.y - points[57].y) * 0.7f;
        points[73].x -= (centerLeft.x - points[73].x) * 0.7f;
        points[73].y -= (centerLeft.y - points[73].y) * 0.7f;
        points[56].x -= (centerLeft.x - points[56].x) * 0.7f;
        points[56].y -= (centerLeft.y - points[56].y) * 0.7f;

        //外侧到中间,作为偏移中点
        PointF centerRight = new PointF();
        centerRight.x = (points[58].x + points[75].x + points[61].x + points[76].x) / 4;
        centerRight.y = (points[58].y + points[75].y + points[61].y + points[76].y) / 4;
        // Same expansion for the right group, with its pivot computed before any of these points
        // move.
        points[58].x -= (centerRight.x - points[58].x) * 0.3f;
        points[58].y -= (centerRight.y - points[58].y) * 0.3f;
        points[59].x -= (centerRight.x - points[59].x) * 0.7f;
        points[59].y -= (centerRight.y - points[59].y) * 0.7f;
        points[75].x -= (centerRight.x - points[75].x) * 0.7f;
        points[75].y -= (centerRight.y - points[75].y) * 0.7f;
        points[60].x -= (centerRight.x - points[60].x) * 0.7f;
        points[60].y -= (centerRight.y - points[60].y) * 0.7f;
        points[61].x -= (centerRight.x - points[61].x) * 0.7f;
        points[61].y -= (centerRight.y - points[61].y) * 0.7f;
        points[63].x -= (centerRight.x - points[63].x) * 0.7f;
        points[63].y -= (centerRight.y - points[63].y) * 0.7f;
        points[76].x -= (centerRight.x - points[76].x) * 0.7f;
        points[76].y -= (centerRight.y - points[76].y) * 0.7f;
        points[62].x -= (centerRight.x - points[62].x) * 0.7f;
        points[62].y -= (centerRight.y - points[62].y) * 0.7f;

        // Vertices 0–7 are these eight points in this order, and vertices 24–31 repeat the order
        // with leftIndex. setIndexBuffer's triangles depend on both orders. pos stores 48 vertices
        // as x,y pairs.
        int[] rightIndex = new int[]{52, 53, 72, 54, 55, 56, 73, 57};
        float[] pos = new float[96];
        for (int i = 0; i < rightIndex.length; ++i) {
            pos[i * 2] = points[rightIndex[i]].x;
            pos[i * 2 + 1] = points[rightIndex[i]].y;
        }
        // Vertex 8 is point 52 plus ac times the unit vector from 53 to 52, so it lies ac pixels
        // beyond 52 on that line. ac is the distance from landmark 55 to 78. This base +
        // ac*unit(base - other) pattern builds most ring points. If the two points coincide, the
        // divisor is zero.
        pos[16] = points[52].x + (float) ((points[52].x - points[53].x) * ac / Math.sqrt((points[52].x - points[53].x) * (points[52].x - points[53].x) + (points[52].y - points[53].y) * (points[52].y - points[53].y)));
        pos[17] = points[52].y + (float) ((points[52].y - points[53].y) * ac / Math.sqrt((points[52].x - points[53].x) * (points[52].x - points[53].x) + (points[52].y - points[53].y) * (points[52].y - points[53].y)));

        pos[18] = points[52].x + (float) ((points[52].x - points[57].x) * ac / Math.sqrt((points[52].x - points[57].x) * (points[52].x - points[57].x) + (points[52].y - points[57].y) * (points[52].y - points[57].y)));
        pos[19] = points[52].y + (float) ((points[52].y - points[57].y) * ac / Math.sqrt((points[52].x - points[57].x) * (points[52].x - points[57].x) + (points[52].y - points[57].y) * (points[52].y - points[57].y)));

        // Vertex 10 blends 52 and 64: x is the midpoint, y is weighted 0.35/0.65 toward 64.
        pos[20] = (points[52].x + points[64].x) * 0.5f;
        pos[21] = points[52].y * 0.35f + points[64].y * 0.65f;
        // a2, three quarters of ac, sets the length of leftEyeOffset at the end.
        double a2 = ac * 0.75;
          // Vertex 9's y is averaged with vertex 10's y, pulling it toward the blended point below
          // it.
          pos[19] = (pos[19] + pos[21])/2;

        pos[22] = (points[53].x + points[64].x) * 0.5f;
        pos[23] = points[53].y * 0.35f + points[64].y * 0.65f;
        // Vertices 12–15 sit at fixed weights between eye points and landmarks 65–67. For example,
        // 0.2/0.8 puts vertex 12 four fifths of the way from 53 to 65.
        pos[24] = points[53].x * 0.2f + points[65].x * 0.8f;
        pos[25] = points[53].y * 0.2f + points[65].y * 0.8f;
        pos[26] = points[72].x * 0.2f + points[66].x * 0.8f;
        pos[27] = points[72].y * 0.2f + points[66].y * 0.8f;
        pos[28] = points[54].x * 0.4f + points[67].x * 0.6f;
        pos[29] = points[54].y * 0.4f + points[67].y * 0.6f;
        pos[30] = points[55].x * 0.35f + points[67].x * 0.65f;
        pos[31] = points[55].y * 0.35f + points[67].y * 0.65f;
        pos[32] = points[55].x + (float) ((points[55].x - points[56].x) * ac / Math.sqrt((points[55].x - points[56].x) * (points[55].x - points[56].x) + (points[55].y - points[56].y) * (points[55].y - points[56].y)));
        pos[33] = points[55].y + (float) ((points[55].y - points[56].y) * ac / Math.sqrt((points[55].x - points[56].x) * (points[55].x - points[56].x) + (points[55].y - points[56].y) * (points[55].y - points[56].y)));

        // Vertex 16's y is averaged with vertex 15's y, in the same way as vertex 9.
        pos[33] = (pos[31] + pos[33])/2;

        pos[34] = points[55].x + (float) ((points[55].x - points[54].x) * ac / Math.sqrt((points[55].x - points[54].x) * (points[55].x - points[54].x) + (points[55].y - points[54].y) * (points[55].y - points[54].y)));
        pos[35] = points[55].y + (float) ((points[55].y - points[54].y) * ac / Math.sqrt((points[55].x - points[54].x) * (points[55].x - points[54].x) + (points[55].y - points[54].y) * (points[55].y - points[54].y)));
        //中间的点向外的点
        PointF leftCenterTop = new PointF((points[55].x + points[56].x) / 2, (points[55].y + points[56].y) / 2);
        // Vertices 18–23 take a contour point or the midpoint of two contour points and push it ac
        // pixels further along the ray from landmark 72 through it.
        pos[36] = leftCenterTop.x + (float) ((leftCenterTop.x - points[72].x) * ac / Math.sqrt((leftCenterTop.x - points[72].x) * (leftCenterTop.x - points[72].x) + (leftCenterTop.y - points[72].y) * (leftCenterTop.y - points[72].y)));
        pos[37] = leftCenterTop.y + (float) ((leftCenterTop.y - points[72].y) * ac / Math.sqrt((leftCenterTop.x - points[72].x) * (leftCenterTop.x - points[72].x) + (leftCenterTop.y - points[72].y) * (leftCenterTop.y - points[72].y)));

        pos[38] = points[56].x + (float) ((points[56].x - points[72].x) * ac / Math.sqrt((points[56].x - points[72].x) * (points[56].x - points[72].x) + (points[56].y - points[72].y) * (points[56].y - points[72].y)));
        pos[39] = points[56].y + (float) ((points[56].y - points[72].y) * ac / Math.sqrt((points[56].x - points[72].x) * (points[56].x - points[72].x) + (points[56].y - points[72].y) * (points[56].y - points[72].y)));

        PointF leftCenterBottom = new PointF((points[73].x + points[56].x) / 2, (points[73].y + points[56].y) / 2);
        pos[40] = leftCenterBottom.x + (float) ((leftCenterBottom.x - points[72].x) * ac / Math.sqrt((leftCenterBottom.x - points[72].x) * (leftCenterBottom.x - points[72].x) + (leftCenterBottom.y - points[72].y) * (leftCenterBottom.y - points[72].y)));
        pos[41] = leftCenterBottom.y + (float) ((leftCenterBottom.y - points[72].y) * ac / Math.sqrt((leftCenterBottom.x - points[72].x) * (leftCenterBottom.x - points[72].x) + (leftCenterBottom.y - points[72].y) * (leftCenterBottom.y - points[72].y)));


        PointF leftMiddleBottom = new PointF((points[73].x + points[57].x) / 2, (points[73].y + points[57].y) / 2);
        pos[42] = leftMiddleBottom.x + (float) ((leftMiddleBottom.x - points[72].x) * ac / Math.sqrt((leftMiddleBottom.x - points[72].x) * (leftMiddleBottom.x - points[72].x) + (leftMiddleBottom.y - points[72].y) * (leftMiddleBottom.y - points[72].y)));
        pos[43] = leftMiddleBottom.y + (float) ((leftMiddleBottom.y - points[72].y) * ac / Math.sqrt((leftMiddleBottom.x - points[72].x) * (leftMiddleBottom.x - points[72].x) + (leftMiddleBottom.y - points[72].y) * (leftMiddleBottom.y - points[72].y)));

        pos[44] = points[57].x + (float) ((points[57].x - points[72].x) * ac / Math.sqrt((points[57].x - points[72].x) * (points[57].x - points[72].x) + (points[57].y - points[72].y) * (points[57].y - points[72].y)));
        pos[45] = points[57].y + (float) ((points[57].y - points[72].y) * ac / Math.sqrt((points[57].x - points[72].x) * (points[57].x - points[72].x) + (points[57].y - points[72].y) * (points[57].y - points[72].y)));

        PointF leftMiddleTop = new PointF((points[52].x + points[57].x) / 2, (points[52].y + points[57].y) / 2);
        pos[46] = leftMiddleTop.x + (float) ((leftMiddleTop.x - points[72].x) * ac / Math.sqrt((leftMiddleTop.x - points[72].x) * (leftMiddleTop.x - points[72].x) + (leftMiddleTop.y - points[72].y) * (leftMiddleTop.y - points[72].y)));
        pos[47] = leftMiddleTop.y + (float) ((leftMiddleTop.y - points[72].y) * ac / Math.sqrt((leftMiddleTop.x - points[72].x) * (leftMiddleTop.x - points[72].x) + (leftMiddleTop.y - points[72].y) * (leftMiddleTop.y - points[72].y)));


        // The right eye fills vertices 24–47 with the same layout as 0–23. It uses bc (the
        // distance from 58 to 79), landmark 75 as the ray origin and landmarks 68–71 for the
        // blended points. The loop bound rightIndex.length works because both arrays hold 8
        // entries.
        int[] leftIndex = new int[]{58, 59, 75, 60, 61, 62, 76, 63};
        for (int i = 0; i < rightIndex.length; ++i) {
            pos[(i + 24) * 2] = points[leftIndex[i]].x;
            pos[(i + 24) * 2 + 1] = points[leftIndex[i]].y;
        }
        pos[64] = points[58].x + (float) ((points[58].x - points[59].x) * bc / Math.sqrt((points[58].x - points[59].x) * (points[58].x - points[59].x) + (points[58].y - points[59].y) * (points[58].y - points[59].y)));
        pos[65] = points[58].y + (float) ((points[58].y - points[59].y) * bc / Math.sqrt((points[58].x - points[59].x) * (points[58].x - points[59].x) + (points[58].y - points[59].y) * (points[58].y - points[59].y)));

        pos[66] = points[58].x + (float) ((points[58].x - points[63].x) * bc / Math.sqrt((points[58].x - points[63].x) * (points[58].x - points[63].x) + (points[58].y - points[63].y) * (points[58].y - points[63].y)));
        pos[67] = points[58].y + (float) ((points[58].y - points[63].y) * bc / Math.sqrt((points[58].x - points[63].x) * (points[58].x - points[63].x) + (points[58].y - points[63].y) * (points[58].y - points[63].y)));

        pos[68] = points[58].x * 0.35f + points[68].x * 0.65f;
        pos[69] = points[58].y * 0.35f + points[68].y * 0.65f;
        // c2, three quarters of bc, sets the length of rightEyeOffset.
        double c2 = bc * 0.75;
        pos[67] = (pos[67] + pos[69])/2;

        // Unlike vertex 11 on the left, vertex 35 is a plain midpoint in both x and y.
        pos[70] = (points[59].x + points[68].x) * 0.5f;
        pos[71] = (points[59].y + points[68].y) * 0.5f;
        pos[72] = points[59].x * 0.2f + points[69].x * 0.8f;
        pos[73] = points[59].y * 0.2f + points[69].y * 0.8f;
        pos[74] = points[75].x * 0.2f + points[70].x * 0.8f;
        pos[75] = points[75].y * 0.2f + points[70].y * 0.8f;
        pos[76] = points[60].x * 0.35f + points[71].x * 0.65f;
        pos[77] = points[60].y * 0.35f + points[71].y * 0.65f;
        pos[78] = points[61].x * 0.35f + points[71].x * 0.65f;
        pos[79] = points[61].y * 0.35f + points[71].y * 0.65f;
        pos[80] = points[61].x + (float) ((points[61].x - points[62].x) * bc / Math.sqrt((points[61].x - points[62].x) * (points[61].x - points[62].x) + (points[61].y - points[62].y) * (points[61].y - points[62].y)));
        pos[81] = points[61].y + (float) ((points[61].y - points[62].y) * bc / Math.sqrt((points[61].x - points[62].x) * (points[61].x - points[62].x) + (points[61].y - points[62].y) * (points[61].y - points[62].y)));

        pos[81] = (pos[81] + pos[79])/2;

        pos[82] = points[61].x + (float) ((points[61].x - points[60].x) * bc / Math.sqrt((points[61].x - points[60].x) * (points[61].x - points[60].x) + (points[61].y - points[60].y) * (points[61].y - points[60].y)));
        pos[83] = points[61].y + (float) ((points[61].y - points[60].y) * bc / Math.sqrt((points[61].x - points[60].x) * (points[61].x - points[60].x) + (points[61].y - points[60].y) * (points[61].y - points[60].y)));
        //中间的点向外的点
        PointF rightCenterTop = new PointF((points[61].x + points[62].x) / 2, (points[61].y + points[62].y) / 2);
        pos[84] = rightCenterTop.x + (float) ((rightCenterTop.x - points[75].x) * bc / Math.sqrt((rightCenterTop.x - points[75].x) * (rightCenterTop.x - points[75].x) + (rightCenterTop.y - points[75].y) * (rightCenterTop.y - points[75].y)));
        pos[85] = rightCenterTop.y + (float) ((rightCenterTop.y - points[75].y) * bc / Math.sqrt((rightCenterTop.x - points[75].x) * (rightCenterTop.x - points[75].x) + (rightCenterTop.y - points[75].y) * (rightCenterTop.y - points[75].y)));

        pos[86] = points[62].x + (float) ((points[62].x - points[75].x) * bc / Math.sqrt((points[62].x - points[75].x) * (points[62].x - points[75].x) + (points[62].y - points[75].y) * (points[62].y - points[75].y)));
        pos[87] = points[62].y + (float) ((points[62].y - points[75].y) * bc / Math.sqrt((points[62].x - points[75].x) * (points[62].x - points[75].x) + (points[62].y - points[75].y) * (points[62].y - points[75].y)));

        PointF rightCenterBottom = new PointF((points[76].x + points[62].x) / 2, (points[76].y + points[62].y) / 2);
        pos[88] = rightCenterBottom.x + (float) ((rightCenterBottom.x - points[75].x) * bc / Math.sqrt((rightCenterBottom.x - points[75].x) * (rightCenterBottom.x - points[75].x) + (rightCenterBottom.y - points[75].y) * (rightCenterBottom.y - points[75].y)));
        pos[89] = rightCenterBottom.y + (float) ((rightCenterBottom.y - points[75].y) * bc / Math.sqrt((rightCenterBottom.x - points[75].x) * (rightCenterBottom.x - points[75].x) + (rightCenterBottom.y - points[75].y) * (rightCenterBottom.y - points[75].y)));


        PointF rightMiddleBottom = new PointF((points[76].x + points[63].x) / 2, (points[76].y + points[63].y) / 2);
        pos[90] = rightMiddleBottom.x + (float) ((rightMiddleBottom.x - points[75].x) * bc / Math.sqrt((rightMiddleBottom.x - points[75].x) * (rightMiddleBottom.x - points[75].x) + (rightMiddleBottom.y - points[75].y) * (rightMiddleBottom.y - points[75].y)));
        pos[91] = rightMiddleBottom.y + (float) ((rightMiddleBottom.y - points[75].y) * bc / Math.sqrt((rightMiddleBottom.x - points[75].x) * (rightMiddleBottom.x - points[75].x) + (rightMiddleBottom.y - points[75].y) * (rightMiddleBottom.y - points[75].y)));

        pos[92] = points[63].x + (float) ((points[63].x - points[75].x) * bc / Math.sqrt((points[63].x - points[75].x) * (points[63].x - points[75].x) + (points[63].y - points[75].y) * (points[63].y - points[75].y)));
        pos[93] = points[63].y + (float) ((points[63].y - points[75].y) * bc / Math.sqrt((points[63].x - points[75].x) * (points[63].x - points[75].x) + (points[63].y - points[75].y) * (points[63].y - points[75].y)));

        PointF rightMiddleTop = new PointF((points[58].x + points[63].x) / 2, (points[58].y + points[63].y) / 2);
        pos[94] = rightMiddleTop.x + (float) ((rightMiddleTop.x - points[75].x) * bc / Math.sqrt((rightMiddleTop.x - points[75].x) * (rightMiddleTop.x - points[75].x) + (rightMiddleTop.y - points[75].y) * (rightMiddleTop.y - points[75].y)));
        pos[95] = rightMiddleTop.y + (float) ((rightMiddleTop.y - points[75].y) * bc / Math.sqrt((rightMiddleTop.x - points[75].x) * (rightMiddleTop.x - points[75].x) + (rightMiddleTop.y - points[75].y) * (rightMiddleTop.y - points[75].y)));

        // Converts every vertex back to 0–1, dividing x by width and y by height, e.g. 362 / 720 ≈
        // 0.503.
        for (int i = 0; i < pos.length / 2; i++) {
            pos[i * 2] /= mWidth;
            pos[i * 2 + 1] /= mHeight;
        }
        // offsets scaled by the image diagonal, along the eye line
        leftEyeOffset.x = (float) (a2 /Math.sqrt(mWidth*mWidth+mHeight*mHeight)* Math.cos(angle));
        leftEyeOffset.y = (float) (a2 /Math.sqrt(mWidth*mWidth+mHeight*mHeight)* Math.sin(angle));
        rightEyeOffset.x = (float) (c2 /Math.sqrt(mWidth*mWidth+mHeight*mHeight)* Math.cos(angle));
        rightEyeOffset.y = (float) (c2 /Math.sqrt(mWidth*mWidth+mHeight*mHeight)* Math.sin(angle));
        return pos;
    }

    @Override
    public boolean setIndexBuffer() {
        // 30 triangles over one eye's vertices 0–23. The first 24 join the inner octagon 0–7 to
        // the ring 8–23, and the last 6 fill the octagon.
        short[] index = {8, 9, 0, 9, 10, 0, 10, 0, 1, 10, 11, 1, 11, 12, 1, 12, 2, 1, 12, 13, 2, 13, 3, 2, 13, 14, 3, 14, 4, 3, 14, 15, 4,
                15, 16, 4, 16, 17, 4, 17, 18, 4, 18, 4, 5, 18, 19, 5, 19, 5, 6, 19, 20, 6, 20, 21, 6, 21, 6, 7,
                21, 22, 7, 22, 0, 7, 22, 23, 0, 23, 8, 0,
                0, 1, 7, 1, 6, 7, 1, 2, 6, 2, 5, 6, 2, 3, 5, 3, 4, 5};
        // index2 holds two copies of index. The second copy adds 24 so it addresses the right
        // eye's vertices 24–47, giving 180 indices whose largest value, 47, matches the 48
        // vertices in pos.
        short[] index2 = new short[index.length * 2];
        for (int i = 0; i < index2.length; i++) {
            if (i < index.length) {
                index2[i] = index[i];
            } else {
                index2[i] = (short) (index[i-index.length] + 24);
            }
        }
        // The 360-byte buffer is built only while drawIndex is null. Later calls keep its contents
        // and mIndexLength, and only rewind it to position 0 so reading starts at the first index.
        if (drawIndex == null) {
            mIndexLength = index2.length;
            drawIndex = ByteBuffer.allocateDirect(index2.length * 2).order(ByteOrder.nativeOrder());
            drawIndex.asShortBuffer().put(index2);
        }
        ((Buffer) drawIndex).position(0);
        return true;
    }

    @Override
    public boolean setShapeData(IShapeData shapeData) {
        // A null argument returns false and leaves the previous tilt and spacing factors
        // unchanged.
        if (shapeData == null) {
            return false;
        }
        // Canthus 0 gives 1, 50 gives 0 and 100 gives -1.
        canthusTilt = (((100.0F - shapeData.getCanthus()) / 100.0F) - 0.5F) * 2.0F;
        // Eye span 0 gives -1, 50 gives 0 and 100 gives 1.
        eyeSpanFactor = ((shapeData.getEyeSpan() / 100.0F) - 0.5F) * 2.0F;
        return true;
    }
}
