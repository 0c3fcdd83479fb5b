/*
 * Draws a face region of the frame again through a triangle mesh built from face landmarks, with
 * four of its points pulled inward. Each bindGLSLValues call first draws the plain full-frame
 * quad. Then, if setFaceData supplied landmarks, it builds 18 mesh vertices twice from the same
 * landmarks. The unchanged copy is used as texture coordinates. The copy with four points pulled
 * toward two anchors, by the shrinkNose amount from setShapeData, is used as positions. The mesh
 * is drawn as indexed triangles over the quad, and the face data is cleared, so it must be set
 * again before every draw that should show the effect.
 */
package com.elnenor.gl.filter.shape;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.face.IFace;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.data.shape.IShapeData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CrazyNoseShapeFilter extends DefaultFilter
{
    /**
     * Reused every frame; slot i receives landmark i with its y flipped. Holds at most 114
     * landmarks, so a face with more points than that overruns this array.
     */
    private PointF[] facePoints = new PointF[114];
    private FloatBuffer textureCoordBuffer;
    private ByteBuffer indexBuffer;
    /**
     * Number of shorts in indexBuffer: 66, which is 22 triangles.
     */
    private int indexCount;
    /**
     * Set by setFaceData and cleared at the end of each bindGLSLValues call, so it feeds at most
     * one mesh draw.
     */
    private IFace faceData;
    private FloatBuffer positionBuffer;
    /**
     * Pull strength as a fraction in [0, 0.2] after setShapeData, where 0 leaves the mesh
     * identical to the texture mapping.
     */
    private float shrinkNose = 0f;

    public CrazyNoseShapeFilter(Context context)
    {
        super(context);
    }

    @Override
    protected void bindGLSLValues(float[] texCoor, FloatBuffer vCoord, int CoordsPerVertex, int vertexStride, float[] mPosOriginCoorForFBO, FloatBuffer mPosCoorForFBO, int texStride)
    {
        // First pass draws the whole frame as a 4-vertex triangle strip with the caller's
        // coordinates, so areas outside the mesh still show the image.
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GLES20.glVertexAttribPointer(maPositionLoc, CoordsPerVertex,  GLES20.GL_FLOAT, false, vertexStride, vCoord);
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, mPosCoorForFBO);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // The mesh pass runs only when landmarks were supplied since the last draw; otherwise only
        // the quad above is drawn.
        if (faceData != null && faceData.getPointsCount() > 0)
        {
            int ptsCount = faceData.getPointsCount();
            float[] ptsFaceOrigin = faceData.getPoints();
            //把浮点数组转换成PointF数组
            for (int i = 0; i < ptsCount; i++)
            {
                facePoints[i] = new PointF();
                facePoints[i].x = ptsFaceOrigin[i * 2];
                // Landmark y is flipped (y' = 1 - y), so a landmark at y = 0.2 is stored as 0.8;
                // all later geometry works in this flipped space.
                facePoints[i].y = 1 - ptsFaceOrigin[i * 2 + 1];
            }

            //三角形索引，只在第一次创建
            if (indexBuffer == null)
            {
                // The indices are constant and cover vertices 0..17. The first 33 form 11
                // triangles on one side. The second 33 mirror them by swapping 3↔5, 4↔6, 9↔10,
                // 8↔11, 14↔15, 16↔17 and 12↔13, while sharing 0, 1, 2 and 7.
                short[] indices = new short[]{
                        0, 1, 3, 1, 2, 3, 2, 3, 4, 4, 2, 7, 4, 7, 9, 4, 8, 9, 14, 4, 8, 14, 3, 4, 16, 12, 3, 16, 14, 3, 3, 12, 0,
                        0, 1, 5, 1, 2, 5, 2, 5, 6, 2, 6, 7, 6, 7, 10, 6, 11, 10, 15, 6, 11, 15, 5, 6, 17, 13, 5, 17, 15, 5, 5, 13, 0
                };
                indexCount = indices.length;
                // Two bytes per short, in native byte order, because GL reads this memory
                // directly.
                indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder());
                indexBuffer.asShortBuffer().put(indices);
            }
            // glDrawElements reads from the buffer's current position, so it is rewound before
            // each draw.
            indexBuffer.position(0);
            // Texture coordinates come from the undeformed geometry, so each triangle samples the
            // original image region.
            float[] textureCoord = computeTextureCoords(facePoints);
            if (textureCoordBuffer == null || textureCoordBuffer.capacity() != textureCoord.length * 4)
            {
                ByteBuffer textureCoordBb = ByteBuffer.allocateDirect(textureCoord.length * 4);
                textureCoordBb.order(ByteOrder.nativeOrder());
                textureCoordBuffer = textureCoordBb.asFloatBuffer();
            }
            textureCoordBuffer.clear();
            textureCoordBuffer.put(textureCoord);
            textureCoordBuffer.position(0);

            // Positions use the same geometry but with the four shrinkable points moved, which
            // stretches the sampled triangles into the new shape.
            float[] positionCoord = computePositionCoords(facePoints, shrinkNose);
            //从[0,1]转换到[-1,1]
            for (int i = 0; i < positionCoord.length / 2; i++)
            {
                // Maps [0,1] to clip space [-1,1]: for example, 0.25 * 2 - 1 = -0.5. Texture
                // coordinates stay in [0,1].
                positionCoord[i * 2] = positionCoord[i * 2] * 2 - 1f;
                positionCoord[i * 2 + 1] = positionCoord[i * 2 + 1] * 2 - 1f;
            }
            if (positionBuffer == null || positionBuffer.capacity() != positionCoord.length * 4)
            {
                ByteBuffer positionCoordBb = ByteBuffer.allocateDirect(positionCoord.length * 4);
                positionCoordBb.order(ByteOrder.nativeOrder());
                positionBuffer = positionCoordBb.asFloatBuffer();
            }
            positionBuffer.clear();
            positionBuffer.put(positionCoord);
            positionBuffer.position(0);

            GLES20.glEnableVertexAttribArray(maPositionLoc);
            // Stride 0 because the position buffer holds tightly packed x,y pairs.
            GLES20.glVertexAttribPointer(maPositionLoc, 2,  GLES20.GL_FLOAT, false, 0, positionBuffer);
            GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
            GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, textureCoordBuffer);
            // Draws the mesh over the quad from the first pass; indexCount must match the shorts
            // stored in indexBuffer.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }

        // Consumes the face data, so a frame without a new setFaceData call draws only the quad.
        faceData = null;
    }

    /**
     * Left empty, so this filter adds no draw call here; both of its draws are issued from
     * bindGLSLValues.
     */
    @Override
    protected void drawArrays(int mCount, int mOffset)
    {

    }

    @Override
    protected int createProgram(Context context)
    {
        // The program handle comes from PGLNativeIpl.loadBasicProgram, not from shaders compiled
        // in this class.
        return PGLNativeIpl.loadBasicProgram();
    }

    @Override
    public void releaseProgram()
    {
        super.releaseProgram();
        // Dropping the buffers makes the next mesh draw rebuild the index buffer and reallocate
        // the vertex buffers.
        faceData = null;
        indexBuffer = null;
        textureCoordBuffer = null;
        positionBuffer = null;
    }

    public void setFaceData(IFace faceData)
    {
        this.faceData = faceData;
    }

    public void setShapeData(IShapeData shapeData)
    {
        // A null argument keeps the previous shrinkNose value.
        if (shapeData == null)
        {
            return;
        }

        shapeData.getShrinkNoseRadius();
        shrinkNose = shapeData.getShrinkNose();

        // Clamps the input to [0, 100] before scaling.
        if (shrinkNose < 0f)
        {
            shrinkNose = 0f;
        } else if (shrinkNose > 100f)
        {
            shrinkNose = 100f;
        }

        // Scales [0, 100] down to [0, 0.2]: for example, an input of 50 gives 50 * 0.2 / 100 =
        // 0.1.
        shrinkNose = shrinkNose * 0.2f / 100f;

    }

    /**
     * 根据脸部数据计算顶点坐标（这里的坐标不是原图顶点坐标，这里是根据脸部轮廓计算出来的一个大概区域）
     *
     * @param facePoints 脸部坐标
     * @param shrinkNose 收缩程度
     * @return 归一化后的顶点坐标
     */
    private float[] computePositionCoords(PointF[] facePoints, float shrinkNose)
    {
        //用一个浮点型的数组来记录计算好的三角形区域的点的坐标
        float[] mPositionCoord = new float[18 * 2];
        // refPoint[i] is landmark faceLandMark2[i]. p1..p18 are refPoint[0..17], refPoint[20]
        // anchors p31/p32, and p45..p48 are refPoint[21..24]. The largest index read here is 90,
        // so facePoints[0..90] must be filled.
        int[] faceLandMark2 = new int[]{
                43, 45, 46,
                80, 81, 82, 83,
                49,
                73, 76,
                6, 7, 8, 9,
                26, 25, 24, 23,
                74, 77,
                87, 84, 85, 89, 90
        };

        PointF[] refPoint = new PointF[faceLandMark2.length];
        for (int i = 0; i < faceLandMark2.length; i++)
        {
            refPoint[i] = new PointF();
            // Scaling by mWidth and mHeight puts the offsets below into pixel units, so the blends
            // use real proportions; the loop at the end divides them back.
            refPoint[i].x = facePoints[faceLandMark2[i]].x * mWidth;
            refPoint[i].y = facePoints[faceLandMark2[i]].y * mHeight;
        }
        PointF p1 = refPoint[0], p2 = refPoint[1], p3 = refPoint[2],
                p4 = refPoint[3], p5 = refPoint[4], p6 = refPoint[5],
                p7 = refPoint[6], p8 = refPoint[7], p9 = refPoint[8],
                p10 = refPoint[9], p11 = refPoint[10], p12 = refPoint[11],
                p13 = refPoint[12], p14 = refPoint[13], p15 = refPoint[14],
                p16 = refPoint[15], p17 = refPoint[16], p18 = refPoint[17];

        PointF p19 = new PointF((p11.x + p12.x + p13.x + p14.x) * 0.25f, (p11.y + p12.y + p13.y + p14.y) * 0.25f);
        PointF p20 = new PointF((p15.x + p16.x + p17.x + p18.x) * 0.25f, (p15.y + p16.y + p17.y + p18.y) * 0.25f);
        PointF p21 = new PointF(p9.x + (p19.x - p9.x) * 0.7f, p9.y + (p19.y - p9.y) * 0.7f);
        PointF p22 = new PointF(p10.x + (p20.x - p10.x) * 0.7f, p10.y + (p20.y - p10.y) * 0.7f);

        PointF p23 = new PointF(facePoints[52].x * mWidth, facePoints[52].y * mHeight);
        PointF p24 = new PointF(facePoints[55].x * mWidth, facePoints[55].y * mHeight);
        PointF p25 = new PointF(facePoints[72].x * mWidth, facePoints[72].y * mHeight);
        // p26 and p30 each average four points, three landmarks plus p9 or p10; they are the two
        // side centers used to extend the mesh outward.
        PointF p26 = new PointF((p23.x + p24.x + p25.x + p9.x) * 0.25f, (p23.y + p24.y + p25.y + p9.y) * 0.25f);
        PointF p27 = new PointF(facePoints[58].x * mWidth, facePoints[58].y * mHeight);
        PointF p28 = new PointF(facePoints[61].x * mWidth, facePoints[61].y * mHeight);
        PointF p29 = new PointF(facePoints[75].x * mWidth, facePoints[75].y * mHeight);
        PointF p30 = new PointF((p27.x + p28.x + p29.x + p10.x) * 0.25f, (p27.y + p28.y + p29.y + p10.y) * 0.25f);
        //--------------------------------------------------------------------------

        PointF p31 = new PointF(refPoint[20].x + 0.7f * ((p26.x - p30.x)), refPoint[20].y + 0.7f * ((p26.y - p30.y)) + (p11.y - refPoint[20].y) * 0.5f);
        // p31 and p32 start at refPoint[20], step 0.7 of the p26–p30 vector in opposite
        // directions, and move halfway in y toward p11 or p15.
        PointF p32 = new PointF(refPoint[20].x + 0.7f * ((p30.x - p26.x)), refPoint[20].y + 0.7f * ((p30.y - p26.y)) + (p15.y - refPoint[20].y) * 0.5f);
        // p33 and p34 are midpoints of the landmark pairs p4/p6 and p5/p7.
        PointF p33 = new PointF((p4.x + p6.x) * 0.5f, (p4.y + p6.y) * 0.5f);
        PointF p34 = new PointF((p5.x + p7.x) * 0.5f, (p5.y + p7.y) * 0.5f);
        // p35 and p36 copy the offsets of p33 and p34 from p3 onto p8, forming a parallel second
        // row anchored at p8.
        PointF p35 = new PointF(p8.x + (p33.x - p3.x), p8.y + (p33.y - p3.y));
        PointF p36 = new PointF(p8.x + (p34.x - p3.x), p8.y + (p34.y - p3.y));
        // With a factor of 1, p41..p44 equal p33, p34, p35 and p36.
        PointF p41 = new PointF(p3.x + 1f * (p33.x - p3.x), p3.y + 1f * (p33.y - p3.y));
        PointF p42 = new PointF(p3.x + 1f * (p34.x - p3.x), p3.y + 1f * (p34.y - p3.y));
        PointF p43 = new PointF(p8.x + 1f * (p35.x - p8.x), p8.y + 1f * (p35.y - p8.y));
        PointF p44 = new PointF(p8.x + 1f * (p36.x - p8.x), p8.y + 1f * (p36.y - p8.y));

        //皮肤向内收缩
        PointF p41A = new PointF(p41.x * (1f - shrinkNose) + p3.x * shrinkNose, p41.y * (1f - shrinkNose) + p3.y * shrinkNose);
        // Each of the four points is blended linearly toward its anchor, p3 or p8. Example: with
        // shrinkNose 0.1, p41.x = 300 and p3.x = 350 give 300 * 0.9 + 350 * 0.1 = 305.
        PointF p42A = new PointF(p42.x * (1f - shrinkNose) + p3.x * shrinkNose, p42.y * (1f - shrinkNose) + p3.y * shrinkNose);
        PointF p43A = new PointF(p43.x * (1f - shrinkNose) + p8.x * shrinkNose, p43.y * (1f - shrinkNose) + p8.y * shrinkNose);
        PointF p44A = new PointF(p44.x * (1f - shrinkNose) + p8.x * shrinkNose, p44.y * (1f - shrinkNose) + p8.y * shrinkNose);

        PointF p45 = refPoint[21];
        PointF p46 = refPoint[22];
        PointF p47 = refPoint[23];
        PointF p48 = refPoint[24];

        // p37 and p39 lie 10% of the way from p9 toward p31 and from p10 toward p32.
        PointF p37 = new PointF(p9.x + 0.1f * (p31.x - p9.x), p9.y + 0.1f * (p31.y - p9.y));
        PointF p39 = new PointF(p10.x + 0.1f * (p32.x - p10.x), p10.y + 0.1f * (p32.y - p10.y));

        //按顺序排列前十六个点
        mPositionCoord[0] = p1.x;
        // Vertex order, which the index table depends on: 0 p1, 1 p2, 2 p3, 3 p41A, 4 p43A, 5
        // p42A, 6 p44A, 7 p8, 8–11 p45–p48, 12 p37, 13 p39, 14 p31, 15 p32, 16 p49, 17 p50.
        mPositionCoord[1] = p1.y;
        mPositionCoord[2] = p2.x;
        mPositionCoord[3] = p2.y;
        mPositionCoord[4] = p3.x;
        mPositionCoord[5] = p3.y;
        mPositionCoord[6] = p41A.x;
        mPositionCoord[7] = p41A.y;
        mPositionCoord[8] = p43A.x;
        mPositionCoord[9] = p43A.y;
        mPositionCoord[10] = p42A.x;
        mPositionCoord[11] = p42A.y;
        mPositionCoord[12] = p44A.x;
        mPositionCoord[13] = p44A.y;
        mPositionCoord[14] = p8.x;
        mPositionCoord[15] = p8.y;
        mPositionCoord[16] = p45.x;
        mPositionCoord[17] = p45.y;
        mPositionCoord[18] = p46.x;
        mPositionCoord[19] = p46.y;
        mPositionCoord[20] = p47.x;
        mPositionCoord[21] = p47.y;
        mPositionCoord[22] = p48.x;
        mPositionCoord[23] = p48.y;
        mPositionCoord[24] = p37.x;
        mPositionCoord[25] = p37.y;
        mPositionCoord[26] = p39.x;
        mPositionCoord[27] = p39.y;
        mPositionCoord[28] = p31.x;
        mPositionCoord[29] = p31.y;
        mPositionCoord[30] = p32.x;
        mPositionCoord[31] = p32.y;
        //最后需要添加两个点，再次存入数组
        PointF p49 = new PointF(p26.x + 0.7f * (p26.x - p30.x), p26.y + 0.7f * (p26.y - p30.y));
        // p49 and p50 push p26 and p30 apart by 0.7 of their gap. Example: p26.x = 400 and p30.x =
        // 600 give p49.x = 260 and p50.x = 740.
        PointF p50 = new PointF(p30.x + 0.7f * (p30.x - p26.x), p30.y + 0.7f * (p30.y - p26.y));
        mPositionCoord[32] = p49.x;
        mPositionCoord[33] = p49.y;
        mPositionCoord[34] = p50.x;
        mPositionCoord[35] = p50.y;

        //将坐标进行纹理映射的坐标化
        for (int i = 0; i < 18; i++)
        {
            // Divides back into the [0,1] landmark space, so the caller can map the result to clip
            // space.
            mPositionCoord[i * 2] /= mWidth;
            mPositionCoord[i * 2 + 1] /= mHeight;
        }

        return mPositionCoord;
    }

    /**
     * 根据脸部数据计算纹理坐标
     * @param facePoints 脸部坐标
     * @return 归一化后的纹理坐标
     */
    private float[] computeTextureCoords(PointF[] facePoints)
    {
        //用一个浮点型的数组来记录计算好的三角形区域的点的坐标
        float[] mTextureCoord = new float[18 * 2];
        // This table and the geometry below must match computePositionCoords exactly, or the
        // texture triangles would no longer line up with the position triangles.
        int[] faceLandMark2 = new int[]{
                43, 45, 46,
                80, 81, 82, 83,
                49,
                73, 76,
                6, 7, 8, 9,
                26, 25, 24, 23,
                74, 77,
                87, 84, 85, 89, 90
        };

        PointF[] refPoint = new PointF[faceLandMark2.length];
        for (int i = 0; i < faceLandMark2.length; i++)
        {
            refPoint[i] = new PointF();
            refPoint[i].x = facePoints[faceLandMark2[i]].x * mWidth;
            refPoint[i].y = facePoints[faceLandMark2[i]].y * mHeight;
        }
        PointF p1 = refPoint[0], p2 = refPoint[1], p3 = refPoint[2],
                p4 = refPoint[3], p5 = refPoint[4], p6 = refPoint[5],
                p7 = refPoint[6], p8 = refPoint[7], p9 = refPoint[8],
                p10 = refPoint[9],
                p11 = refPoint[10], p12 = refPoint[11], p13 = refPoint[12],
                p14 = refPoint[13], p15 = refPoint[14], p16 = refPoint[15],
                p17 = refPoint[16], p18 = refPoint[17];

        PointF p19 = new PointF((p11.x + p12.x + p13.x + p14.x) * 0.25f, (p11.y + p12.y + p13.y + p14.y) * 0.25f);
        PointF p20 = new PointF((p15.x + p16.x + p17.x + p18.x) * 0.25f, (p15.y + p16.y + p17.y + p18.y) * 0.25f);
        PointF p21 = new PointF(p9.x + (p19.x - p9.x) * 0.7f, p9.y + (p19.y - p9.y) * 0.7f);
        PointF p22 = new PointF(p10.x + (p20.x - p10.x) * 0.7f, p10.y + (p20.y - p10.y) * 0.7f);

        PointF p23 = new PointF(facePoints[52].x * mWidth, facePoints[52].y * mHeight);
        PointF p24 = new PointF(facePoints[55].x * mWidth, facePoints[55].y * mHeight);
        PointF p25 = new PointF(facePoints[72].x * mWidth, facePoints[72].y * mHeight);
        PointF p26 = new PointF((p23.x + p24.x + p25.x + p9.x) * 0.25f, (p23.y + p24.y + p25.y + p9.y) * 0.25f);
        PointF p27 = new PointF(facePoints[58].x * mWidth, facePoints[58].y * mHeight);
        PointF p28 = new PointF(facePoints[61].x * mWidth, facePoints[61].y * mHeight);
        PointF p29 = new PointF(facePoints[75].x * mWidth, facePoints[75].y * mHeight);
        PointF p30 = new PointF((p27.x + p28.x + p29.x + p10.x) * 0.25f, (p27.y + p28.y + p29.y + p10.y) * 0.25f);
        //--------------------------------------------------------------------------

        PointF p31 = new PointF(refPoint[20].x + 0.7f * ((p26.x - p30.x)), refPoint[20].y + 0.7f * ((p26.y - p30.y)) + 0.5f * (p11.y - refPoint[20].y));
        PointF p32 = new PointF(refPoint[20].x + 0.7f * ((p30.x - p26.x)), refPoint[20].y + 0.7f * ((p30.y - p26.y)) + 0.5f * (p15.y - refPoint[20].y));
        PointF p33 = new PointF((p4.x + p6.x) * 0.5f, (p4.y + p6.y) * 0.5f);
        PointF p34 = new PointF((p5.x + p7.x) * 0.5f, (p5.y + p7.y) * 0.5f);
        PointF p35 = new PointF(p8.x + (p33.x - p3.x), p8.y + (p33.y - p3.y));
        PointF p36 = new PointF(p8.x + (p34.x - p3.x), p8.y + (p34.y - p3.y));
        PointF p41 = new PointF(p3.x + 1f * (p33.x - p3.x), p3.y + 1f * (p33.y - p3.y));
        PointF p42 = new PointF(p3.x + 1f * (p34.x - p3.x), p3.y + 1f * (p34.y - p3.y));
        PointF p43 = new PointF(p8.x + 1f * (p35.x - p8.x), p8.y + 1f * (p35.y - p8.y));
        PointF p44 = new PointF(p8.x + 1f * (p36.x - p8.x), p8.y + 1f * (p36.y - p8.y));

        PointF p45 = refPoint[21];
        PointF p46 = refPoint[22];
        PointF p47 = refPoint[23];
        PointF p48 = refPoint[24];


        PointF p37 = new PointF(p9.x + 0.1f * (p31.x - p9.x), p9.y + 0.1f * (p31.y - p9.y));
        PointF p39 = new PointF(p10.x + 0.1f * (p32.x - p10.x), p10.y + 0.1f * (p32.y - p10.y));

        //按顺序排列前十六个点
        mTextureCoord[0] = p1.x;
        mTextureCoord[1] = p1.y;
        mTextureCoord[2] = p2.x;
        mTextureCoord[3] = p2.y;
        mTextureCoord[4] = p3.x;
        mTextureCoord[5] = p3.y;
        // Uses p41..p44 unblended, so at shrinkNose 0 these coordinates match the positions before
        // their [-1,1] mapping.
        mTextureCoord[6] = p41.x;
        mTextureCoord[7] = p41.y;
        mTextureCoord[8] = p43.x;
        mTextureCoord[9] = p43.y;
        mTextureCoord[10] = p42.x;
        mTextureCoord[11] = p42.y;
        mTextureCoord[12] = p44.x;
        mTextureCoord[13] = p44.y;
        mTextureCoord[14] = p8.x;
        mTextureCoord[15] = p8.y;
        mTextureCoord[16] = p45.x;
        mTextureCoord[17] = p45.y;
        mTextureCoord[18] = p46.x;
        mTextureCoord[19] = p46.y;
        mTextureCoord[20] = p47.x;
        mTextureCoord[21] = p47.y;
        mTextureCoord[22] = p48.x;
        mTextureCoord[23] = p48.y;
        mTextureCoord[24] = p37.x;
        mTextureCoord[25] = p37.y;
        mTextureCoord[26] = p39.x;
        mTextureCoord[27] = p39.y;
        mTextureCoord[28] = p31.x;
        mTextureCoord[29] = p31.y;
        mTextureCoord[30] = p32.x;
        mTextureCoord[31] = p32.y;

        //最后需要添加两个点，再次存入数组
        PointF p49 = new PointF(p26.x + 0.7f * (p26.x - p30.x), p26.y + 0.7f * (p26.y - p30.y));
        PointF p50 = new PointF(p30.x + 0.7f * (p30.x - p26.x), p30.y + 0.7f * (p30.y - p26.y));
        mTextureCoord[32] = p49.x;
        mTextureCoord[33] = p49.y;
        mTextureCoord[34] = p50.x;
        mTextureCoord[35] = p50.y;

        //将坐标进行纹理映射的坐标化
        for (int i = 0; i < 18; i++)
        {
            // Returns to [0,1] texture space; the vertex order matches computePositionCoords, so
            // both arrays share indexBuffer.
            mTextureCoord[i * 2] /= mWidth;
            mTextureCoord[i * 2 + 1] /= mHeight;
        }

        return mTextureCoord;
    }
}
