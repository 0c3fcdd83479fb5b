/*
 * Pulls two pairs of mesh vertices inward to narrow the nose, by a strength set through
 * setShapeData. getSrcPoint and getOffsetPoint pick the same 32 landmarks and scale them to
 * pixels. Each builds 24 vertices in one fixed order and returns them divided back by the frame
 * size. The two lists differ only at vertices 3 to 6, which getOffsetPoint moves. setIndexBuffer
 * lays 28 triangles over those vertices. shrinkNose is the state they share: setShapeData writes
 * it and getOffsetPoint reads it.
 */
package com.elnenor.gl.filter.shape.V2;

import android.content.Context;
import android.graphics.PointF;

import com.elnenor.gl.filter.data.shape.IShapeData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class CrazyNoseShapeFilterV2 extends CrazyTriShapeFilter {

    /**
     * Warp strength, kept in 0 to 0.18 by setShapeData; at 0 every offset vertex equals its source
     * vertex, so nothing moves.
     */
    private float shrinkNose = 0;

    public CrazyNoseShapeFilterV2(Context context) {
        super(context);
    }

    @Override
    protected float[] getOffsetPoint(PointF[] pointFS) {
        // Each entry is a landmark number into pointFS, so pointFS needs at least 91 entries;
        // temps[i] comes from index[i]. This table must match the one in getSrcPoint, or the two
        // vertex lists stop lining up. Repeated numbers, such as 8 at slots 12 and 18, still get
        // separate PointF objects.
        int[] index = new int[]{
                // 0-12
                43, 45, 46, 80, 81, 82, 83, 49, 73, 76, 6, 7,
                // 12-24
                8, 9, 26, 25, 24, 23, 8, 24, 84, 85, 89, 90,
                // 24-32
                4, 28, 5, 6, 7, 27, 26, 25
        };
        // Room for 24 vertices as x,y pairs; the writes below fill exactly 48 floats, and
        // setIndexBuffer uses no vertex above 23.
        float[] points = new float[2 * 24];

        PointF[] temps = new PointF[index.length];
        for (int i = 0; i < index.length; i++) {
            temps[i] = new PointF();
            // Blending is done in pixels so the x and y steps keep their true proportions when
            // width and height differ; the loop at the end divides back.
            temps[i].x = pointFS[index[i]].x * mWidth;
            temps[i].y = pointFS[index[i]].y * mHeight;
        }
        PointF pt0 = temps[0];
        PointF pt1 = temps[1];
        PointF pt2 = temps[2];
        PointF pt3 = temps[3];
        PointF pt4 = temps[4];
        PointF pt5 = temps[5];
        PointF pt6 = temps[6];
        PointF pt7 = temps[7];
        PointF pt8 = temps[8];
        PointF pt9 = temps[9];

        PointF pt10 = temps[10];
        PointF pt11 = temps[11];
        PointF pt12 = temps[12];
        PointF pt13 = temps[13];
        PointF pt14 = temps[14];
        PointF pt15 = temps[15];
        PointF pt16 = temps[16];
        PointF pt17 = temps[17];

        float x1 = (pt10.x + pt11.x + pt12.x + pt13.x) * 0.25f;
        float y1 = (pt10.y + pt11.y + pt12.y + pt13.y) * 0.25f;
        PointF center1 = new PointF(x1, y1);

        float x2 = (pt14.x + pt15.x + pt16.x + pt17.x) * 0.25f;
        float y2 = (pt14.y + pt15.y + pt16.y + pt17.y) * 0.25f;
        PointF center2 = new PointF(x2, y2);

        float rate = 0.7f;
        float x3 = pt8.x + (center1.x - pt8.x) * rate;
        float y3 = pt8.y + (center1.y - pt8.y) * rate;

        float x4 = pt9.x + (center2.x - pt9.x) * rate;
        float y4 = pt9.y + (center2.y - pt9.y) * rate;

        PointF new88 = new PointF(x3, y3);
        PointF new99 = new PointF(x4, y4);

        PointF pt18 = temps[18];
        PointF pt19 = temps[19];
        PointF pt20 = temps[20];
        PointF pt21 = temps[21];
        PointF pt22 = temps[22];
        PointF pt23 = temps[23];

        // Puts nnew88 10% of the way from pt8 to pt18: pt8=(100,200) and pt18=(200,200) give
        // (110,200). getSrcPoint makes the same point, so vertex 12 stays fixed.
        rate = 0.1f;
        x3 = pt8.x + (pt18.x - pt8.x) * rate;
        y3 = pt8.y + (pt18.y - pt8.y) * rate;

        x4 = pt9.x + (pt19.x - pt9.x) * rate;
        y4 = pt9.y + (pt19.y - pt9.y) * rate;

        PointF nnew88 = new PointF(x3, y3);
        PointF nnew99 = new PointF(x4, y4);


        PointF pt24 = temps[24];
        PointF pt25 = temps[25];

        float w = 1.7f;
        // Extends the ray from pt2 through pt3 past pt3: with pt2=(0,0) and pt3=(10,0), w=1.7
        // gives (17,0).
        PointF pt22_ = new PointF(pt2.x + (pt3.x - pt2.x) * w, pt2.y + (pt3.y - pt2.y) * w);
        PointF pt23_ = new PointF(pt2.x + (pt4.x - pt2.x) * w, pt2.y + (pt4.y - pt2.y) * w);

        // With w=1 the blend returns pt22_ and pt23_ unchanged, so these are the extended points
        // themselves.
        w = 1f;
        float x22 = pt2.x + (pt22_.x - pt2.x) * w;
        float y22 = pt2.y + (pt22_.y - pt2.y) * w;

        float x23 = pt2.x + (pt23_.x - pt2.x) * w;
        float y23 = pt2.y + (pt23_.y - pt2.y) * w;

        // The two points that get pulled toward pt7: pt5 becomes vertex 4 and pt6 becomes vertex
        // 6.
        float srcX1 = pt5.x;
        float srcY1 = pt5.y;
        float srcX2 = pt6.x;
        float srcY2 = pt6.y;


        float dstX1 = x22;
        float dstY1 = y22;
        float dstX2 = x23;
        float dstY2 = y23;

        // weights for each side; a side whose source point lies outside its polygon is left unchanged
        float r1, xx1;
        // Side two starts at full weight and is zeroed below if its test fails; side one is set in
        // the branch that follows.
        float r2 = 0.8f * shrinkNose;
        float xx2 = shrinkNose;

        // Landmarks 5 and 27 are read straight from pointFS, not through the index table.
        PointF pointRangeSmall1 = new PointF(pointFS[5].x * mWidth, pointFS[5].y * mHeight);
        PointF pointRangeSmall2 = new PointF(pointFS[27].x * mWidth, pointFS[27].y * mHeight);

        // An 11-vertex polygon in a fixed order. The empty PointF slots are replaced just below,
        // and slot 9 is assigned again with the same object.
        PointF[] pointFS1 = new PointF[]{new PointF(nnew88.x, nnew88.y), new PointF(dstX1, dstY1)
                , new PointF(), new PointF(), new PointF(), new PointF(), new PointF()
                , new PointF(), new PointF(), pointRangeSmall1, new PointF()};

        pointFS1[2] = pt2;
        pointFS1[3] = pt7;
        pointFS1[4] = pt21;
        pointFS1[5] = pt20;
        pointFS1[6] = pt18;
        pointFS1[7] = pt11;
        pointFS1[8] = pt10;
        pointFS1[9] = pointRangeSmall1;
        pointFS1[10] = pt24;
        // If pt5 is outside, both side-one weights are 0, so vertices 3 and 4 equal their source
        // values and that side does not move.
        if (isPointInsidePolygon(pointFS1, new PointF(srcX1, srcY1))) {
            xx1 = shrinkNose;
            r1 = 0.8f * shrinkNose;
        } else {
            xx1 = 0f;
            r1 = 0f;
        }
        PointF[] pointFS2 = new PointF[]{new PointF(nnew99.x, nnew99.y), new PointF(dstX2, dstY2)
                , new PointF(), new PointF(), new PointF(), new PointF(), new PointF()
                , new PointF(), new PointF(), pointRangeSmall2, new PointF()};
        pointFS2[2] = pt2;
        pointFS2[3] = pt7;
        pointFS2[4] = pt22;
        pointFS2[5] = pt23;
        pointFS2[6] = pt19;
        pointFS2[7] = pt15;
        pointFS2[8] = pt14;
        pointFS2[9] = pointRangeSmall2;
        pointFS2[10] = pt25;
        // Tested on its own, so one side can move while the other stays put.
        if (!isPointInsidePolygon(pointFS2, new PointF(srcX2, srcY2))) {
            xx2 = 0f;
            r2 = 0f;
        }

        // Moves dst1 toward pt1 by xx1: with shrinkNose 0.09, dst1=(100,0) and pt1=(0,0) give
        // (91,0).
        float vx1 = dstX1 * (1 - xx1) + pt1.x * xx1;
        float vy1 = dstY1 * (1 - xx1) + pt1.y * xx1;

        float vx2 = dstX2 * (1 - xx2) + pt1.x * xx2;
        float vy2 = dstY2 * (1 - xx2) + pt1.y * xx2;

        // Pulls pt5 toward pt7 by r1, which is 0.8 times xx1, so these points move a smaller
        // fraction than vertices 3 and 5.
        float vx3 = srcX1 * (1 - r1) + pt7.x * r1;
        float vy3 = srcY1 * (1 - r1) + pt7.y * r1;

        float vx4 = srcX2 * (1 - r2) + pt7.x * r2;
        float vy4 = srcY2 * (1 - r2) + pt7.y * r2;


        // The write order sets the vertex numbers used by setIndexBuffer: 0–2 are pt0–pt2, 3–6 the
        // moved points, 7 is pt7, 8–11 pt20–pt23, 12–13 nnew88 and nnew99, 14–17 pt18, pt19, pt24,
        // pt25, and 18–23 temps[26] to temps[31].
        int k = 0;
        points[k++] = pt0.x;
        points[k++] = pt0.y;
        points[k++] = pt1.x;
        points[k++] = pt1.y;
        points[k++] = pt2.x;
        points[k++] = pt2.y;

        points[k++] = vx1;
        points[k++] = vy1;
        points[k++] = vx3;
        points[k++] = vy3;
        points[k++] = vx2;
        points[k++] = vy2;
        points[k++] = vx4;
        points[k++] = vy4;

        points[k++] = pt7.x;
        points[k++] = pt7.y;

        points[k++] = pt20.x;
        points[k++] = pt20.y;
        points[k++] = pt21.x;
        points[k++] = pt21.y;
        points[k++] = pt22.x;
        points[k++] = pt22.y;
        points[k++] = pt23.x;
        points[k++] = pt23.y;


        points[k++] = nnew88.x;
        points[k++] = nnew88.y;
        points[k++] = nnew99.x;
        points[k++] = nnew99.y;

        points[k++] = pt18.x;
        points[k++] = pt18.y;
        points[k++] = pt19.x;
        points[k++] = pt19.y;
        points[k++] = pt24.x;
        points[k++] = pt24.y;
        points[k++] = pt25.x;
        points[k++] = pt25.y;

        points[k++] = temps[26].x;
        points[k++] = temps[26].y;
        points[k++] = temps[27].x;
        points[k++] = temps[27].y;

        points[k++] = temps[28].x;
        points[k++] = temps[28].y;
        points[k++] = temps[29].x;
        points[k++] = temps[29].y;
        points[k++] = temps[30].x;
        points[k++] = temps[30].y;
        points[k++] = temps[31].x;
        points[k++] = temps[31].y;

        // Returns to the input's coordinate scale; a zero mWidth or mHeight turns every value into
        // NaN.
        for (k = 0; k < points.length; k += 2) {
            points[k] /= mWidth;
            points[k + 1] /= mHeight;
        }
        return points;
    }

    @Override
    protected float[] getSrcPoint(PointF[] pointFS) {
        // Must stay identical to the table in getOffsetPoint, since both lists describe the same
        // mesh.
        int[] index = new int[]{
                // 0-12
                43, 45, 46, 80, 81, 82, 83, 49, 73, 76, 6, 7,
                // 12-24
                8, 9, 26, 25, 24, 23, 8, 24, 84, 85, 89, 90,
                // 24-32
                4, 28, 5, 6, 7, 27, 26, 25
        };
        float[] points = new float[2 * 24];

        PointF[] temps = new PointF[index.length];
        for (int i = 0; i < index.length; i++) {
            temps[i] = new PointF();
            temps[i].x = pointFS[index[i]].x * mWidth;
            temps[i].y = pointFS[index[i]].y * mHeight;
        }
        PointF pt0 = temps[0];
        PointF pt1 = temps[1];
        PointF pt2 = temps[2];
        PointF pt3 = temps[3];
        PointF pt4 = temps[4];
        PointF pt5 = temps[5];
        PointF pt6 = temps[6];
        PointF pt7 = temps[7];
        PointF pt8 = temps[8];
        PointF pt9 = temps[9];

        PointF pt10 = temps[10];
        PointF pt11 = temps[11];
        PointF pt12 = temps[12];
        PointF pt13 = temps[13];
        PointF pt14 = temps[14];
        PointF pt15 = temps[15];
        PointF pt16 = temps[16];
        PointF pt17 = temps[17];

        float x1 = (pt10.x + pt11.x + pt12.x + pt13.x) * 0.25f;
        float y1 = (pt10.y + pt11.y + pt12.y + pt13.y) * 0.25f;
        PointF center1 = new PointF(x1, y1);

        float x2 = (pt14.x + pt15.x + pt16.x + pt17.x) * 0.25f;
        float y2 = (pt14.y + pt15.y + pt16.y + pt17.y) * 0.25f;
        PointF center2 = new PointF(x2, y2);

        float rate = 0.7f;
        float x3 = pt8.x + (center1.x - pt8.x) * rate;
        float y3 = pt8.y + (center1.y - pt8.y) * rate;

        float x4 = pt9.x + (center2.x - pt9.x) * rate;
        float y4 = pt9.y + (center2.y - pt9.y) * rate;

        PointF new88 = new PointF(x3, y3);
        PointF new99 = new PointF(x4, y4);

        PointF pt18 = temps[18];
        PointF pt19 = temps[19];

        float w = 1.7f;
        PointF pt22_ = new PointF(pt2.x + (pt3.x - pt2.x) * w, pt2.y + (pt3.y - pt2.y) * w);
        PointF pt23_ = new PointF(pt2.x + (pt4.x - pt2.x) * w, pt2.y + (pt4.y - pt2.y) * w);

        w = 1f;
        float x22 = pt2.x + (pt22_.x - pt2.x) * w;
        float y22 = pt2.y + (pt22_.y - pt2.y) * w;

        float x23 = pt2.x + (pt23_.x - pt2.x) * w;
        float y23 = pt2.y + (pt23_.y - pt2.y) * w;

        float srcX1 = pt5.x;
        float srcY1 = pt5.y;
        float srcX2 = pt6.x;
        float srcY2 = pt6.y;


        PointF pt20 = temps[20];
        PointF pt21 = temps[21];
        PointF pt22 = temps[22];
        PointF pt23 = temps[23];

        rate = 0.1f;
        x3 = pt8.x + (pt18.x - pt8.x) * rate;
        y3 = pt8.y + (pt18.y - pt8.y) * rate;

        x4 = pt9.x + (pt19.x - pt9.x) * rate;
        y4 = pt9.y + (pt19.y - pt9.y) * rate;

        PointF nnew88 = new PointF(x3, y3);
        PointF nnew99 = new PointF(x4, y4);


        PointF pt24 = temps[24];
        PointF pt25 = temps[25];


        int k = 0;
        points[k++] = pt0.x;
        points[k++] = pt0.y;
        points[k++] = pt1.x;
        points[k++] = pt1.y;
        points[k++] = pt2.x;
        points[k++] = pt2.y;

        // Only vertices 3–6 differ from getOffsetPoint: here they hold the unmoved extended points
        // and pt5, pt6.
        points[k++] = x22;
        points[k++] = y22;
        points[k++] = srcX1;
        points[k++] = srcY1;
        points[k++] = x23;
        points[k++] = y23;
        points[k++] = srcX2;
        points[k++] = srcY2;
        points[k++] = pt7.x;
        points[k++] = pt7.y;

        points[k++] = pt20.x;
        points[k++] = pt20.y;
        points[k++] = pt21.x;
        points[k++] = pt21.y;
        points[k++] = pt22.x;
        points[k++] = pt22.y;
        points[k++] = pt23.x;
        points[k++] = pt23.y;


        points[k++] = nnew88.x;
        points[k++] = nnew88.y;
        points[k++] = nnew99.x;
        points[k++] = nnew99.y;

        points[k++] = pt18.x;
        points[k++] = pt18.y;
        points[k++] = pt19.x;
        points[k++] = pt19.y;
        points[k++] = pt24.x;
        points[k++] = pt24.y;
        points[k++] = pt25.x;
        points[k++] = pt25.y;

        points[k++] = temps[26].x;
        points[k++] = temps[26].y;
        points[k++] = temps[27].x;
        points[k++] = temps[27].y;

        points[k++] = temps[28].x;
        points[k++] = temps[28].y;
        points[k++] = temps[29].x;
        points[k++] = temps[29].y;
        points[k++] = temps[30].x;
        points[k++] = temps[30].y;
        points[k++] = temps[31].x;
        points[k++] = temps[31].y;

        for (k = 0; k < points.length; k += 2) {
            points[k] /= mWidth;
            points[k + 1] /= mHeight;
        }
        return points;
    }

    @Override
    public boolean setIndexBuffer() {
        // 84 indices make 28 triangles. The first 42 surround vertices 3 and 4. The last 42 mirror
        // them around 5 and 6, using 10, 11, 13, 15, 17 and 21–23 in place of 8, 9, 12, 14, 16 and
        // 18–20. Every index must stay below 24.
        short[] indexs = new short[]{
                0, 1, 3, 1, 2, 3, 2, 3, 4, 4, 2, 7, 4, 7, 9, 4, 8, 9, 14, 4, 8,
                16, 3, 4, 16, 18, 4, 18, 19, 4, 19, 20, 4, 20, 14, 4, 16, 12, 3,
                3, 12, 0,
                0, 1, 5, 1, 2, 5, 2, 5, 6, 2, 6, 7, 6, 7, 10, 6, 11, 10, 15, 6, 11
                , 17, 5, 6, 17, 21, 6, 21, 22, 6, 22, 23, 6, 23, 15,
                6, 17, 13, 5, 5, 13, 0
        };

        // Built once and cached along with mIndexLength, so later edits to indexs do not reach an
        // instance whose buffer already exists.
        if (drawIndex == null) {
            mIndexLength = indexs.length;
            // Two bytes per short, in native order as GL expects for direct buffers.
            drawIndex = ByteBuffer.allocateDirect(indexs.length * 2).order(ByteOrder.nativeOrder());
            ShortBuffer indexBuf = drawIndex.asShortBuffer();
            indexBuf.put(indexs);
        }
        // Rewinds the buffer so each draw reads from the first index.
        drawIndex.position(0);
        return true;
    }

    @Override
    public boolean setShapeData(IShapeData iShapeData) {
        // A null argument returns false and leaves the previous shrinkNose in place.
        if (iShapeData == null) {
            return false;
        }

        iShapeData.getShrinkNoseRadius();
        shrinkNose = iShapeData.getShrinkNose();

        // Clamps the input to 0–100, then scales it: 50 becomes 0.09 and 100 becomes 0.18.
        if (shrinkNose < 0) {
            shrinkNose = 0;
        } else if (shrinkNose > 100) {
            shrinkNose = 100;
        }
        shrinkNose = (shrinkNose * 0.18f) / 100f;
        return true;
    }
}
