/*
 * Draws a mouth make-up pass over a camera frame. onDraw first copies the input texture as a
 * full-frame quad. It then calls drawLipMask for each face, which builds a 50-vertex lip mesh from
 * the face landmarks (getSrcPoint, expandLipPoints), uses isMouthOpen to pick an open or closed
 * mask with matching texture coordinates, and draws the mesh as triangles with lip colour, lookup
 * and teeth-strength uniforms. loadTexture runs at the start of each onDraw: it loads the mask and
 * lookup textures lazily and takes over lip parameters from mRealTimeMakeUpSubRes once a change
 * queued by setMakeUpRes has finished loading. The field mFace is shared by onDraw and drawLipMask
 * and is cleared after every draw.
 */
package com.elnenor.gl.filter.makeup;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.face.IFace;
import com.elnenor.gl.R;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.data.makeup.RealTimeMakeUpSubRes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * All state here is GL handles and cached buffers, so every method that touches them must run with
 * this filter's GL context current.
 */
public class MakeUpMouth extends MakeUpBaseFilter
{
    /**
     * Direct buffer holding either openLipTexCoords or closedLipTexCoords for the current face; it
     * is sized once from openLipTexCoords, so both arrays must keep the same length.
     */
    private FloatBuffer lipTexCoordBuffer;

    /**
     * Mask-texture coordinates, one (u,v) pair per vertex produced by getSrcPoint and in the same
     * order: 12 outer points, 6 inner points, 12 outer midpoints, 8 inner midpoints and 12
     * expanded points, 50 pairs in all, matching vertices 0 to 49 used by drawIndices.
     */
    private float[] openLipTexCoords = {
            0.20618556f, 0.3560606f,
            0.3298969f, 0.27272728f,
            0.45017183f, 0.18939394f,
            0.5051546f, 0.18939394f,
            0.556701f, 0.18939394f,
            0.6838488f, 0.27272728f,
            0.8006873f, 0.36363637f,
            0.71477664f, 0.5984849f,
            0.61168385f, 0.72727275f,
            0.50859106f, 0.7651515f,
            0.40206185f, 0.72727275f,
            0.29896906f, 0.5984849f,
            0.41580757f, 0.3181818f,
            0.50859106f, 0.3560606f,
            0.61168385f, 0.3181818f,
            0.6151203f, 0.5f,
            0.50859106f, 0.530303f,
            0.4054983f, 0.5f,
            0.2547251f, 0.30445075f,
            0.3943299f, 0.22585227f,
            0.48195878f, 0.18418561f,
            0.52641755f, 0.18418561f,
            0.6161941f, 0.22537878f,
            0.7555842f, 0.30871212f,
            0.77147764f, 0.4786932f,
            0.66430414f, 0.6751894f,
            0.5603522f, 0.7566288f,
            0.45532647f, 0.7566288f,
            0.34965634f, 0.6756629f,
            0.23840207f, 0.4744318f,
            0.29939863f, 0.31960228f,
            0.46885738f, 0.33712122f,
            0.5541237f, 0.33664772f,
            0.71799827f, 0.32386363f,
            0.7218643f, 0.43560606f,
            0.556701f, 0.5255682f,
            0.46284366f, 0.5260417f,
            0.29166666f, 0.4313447f,
            0.054982826f, 0.3125f,
            0.24054982f, 0.18750001f,
            0.4209622f, 0.0625f,
            0.5034364f, 0.0625f,
            0.58075595f, 0.0625f,
            0.7714777f, 0.18750001f,
            0.94673544f, 0.32386366f,
            0.8178694f, 0.6761364f,
            0.66323024f, 0.86931825f,
            0.50859106f, 0.9261364f,
            0.34879726f, 0.86931825f,
            0.19415806f, 0.6761364f};
    /**
     * Same layout as openLipTexCoords, but pairs 12 to 14 repeat 17 to 15 and pairs 30 to 33
     * repeat 37 to 34, matching how getSrcPoint merges the two inner arcs when the mouth is shut.
     */
    private float[] closedLipTexCoords = {
            0.20618556f, 0.3560606f,
            0.3298969f, 0.27272728f,
            0.45017183f, 0.18939394f,
            0.5051546f, 0.18939394f,
            0.556701f, 0.18939394f,
            0.6838488f, 0.27272728f,
            0.8006873f, 0.36363637f,
            0.71477664f, 0.5984849f,
            0.61168385f, 0.72727275f,
            0.50859106f, 0.7651515f,
            0.40206185f, 0.72727275f,
            0.29896906f, 0.5984849f,
            0.41065294f, 0.4090909f,
            0.50859106f, 0.4431818f,
            0.61340207f, 0.4090909f,
            0.61340207f, 0.4090909f,
            0.50859106f, 0.4431818f,
            0.41065294f, 0.4090909f,
            0.2547251f, 0.30445075f,
            0.3943299f, 0.22585227f,
            0.48195878f, 0.18418561f,
            0.52641755f, 0.18418561f,
            0.6161941f, 0.22537878f,
            0.7555842f, 0.30871212f,
            0.77147764f, 0.4786932f,
            0.66430414f, 0.6751894f,
            0.5603522f, 0.7566288f,
            0.45532647f, 0.7566288f,
            0.34965634f, 0.6756629f,
            0.23840207f, 0.4744318f,
            0.29553264f, 0.3754735f,
            0.46585053f, 0.43158144f,
            0.55541235f, 0.43110794f,
            0.71993124f, 0.37973484f,
            0.71993124f, 0.37973484f,
            0.55541235f, 0.43110794f,
            0.46585053f, 0.43158144f,
            0.29553264f, 0.3754735f,
            0.054982826f, 0.3125f,
            0.24054982f, 0.18750001f,
            0.4209622f, 0.0625f,
            0.5034364f, 0.0625f,
            0.58075595f, 0.0625f,
            0.7714777f, 0.18750001f,
            0.94673544f, 0.32386366f,
            0.8178694f, 0.6761364f,
            0.66323024f, 0.86931825f,
            0.50859106f, 0.9261364f,
            0.34879726f, 0.86931825f,
            0.19415806f, 0.6761364f};

    /**
     * Shader attribute and uniform locations, filled by getGLSLValues from the program returned by
     * createProgram.
     */
    private int lipTextureCoordLoc;
    private int lipMaskTextureLoc;
    private int inputImageTextureLoc;
    /**
     * Lip mesh positions in clip space, rebuilt by drawLipMask for each face.
     */
    private FloatBuffer srcPointBuffer;
    private int lipLookupTextureLoc;
    private int teethLookupTextureLoc;
    private int lipStickBlendTypeLoc;
    private int lipColorLoc;
    private int lipCaLoc;
    private int teethStrengthLoc;
    private int vTextureIdLoc;

    /**
     * A texture id of zero or below means not loaded yet; loadTexture and drawLipMask both test
     * for that.
     */
    private int closeMouthTextureId;
    private int openMouthTextureId;
    private int teethLookupTextureId;
    private int lipLookupTextureId;
    /**
     * Result of isMouthOpen for the face being drawn; getSrcPoint reads it, so it must be set
     * first.
     */
    private boolean mMouthOpen=false;

    /**
     * Only compared with 46: that value sends blend type 0 to the shader, any other value sends 1.
     */
    private int lipBlendType = 46;
    /**
     * Read as red in bits 24 to 31, green in 16 to 23 and blue in 8 to 15; the low byte is not
     * used.
     */
    private int lipColor = 0xC4001200;
    /**
     * With zero opaqueness the mesh pass runs only for an open mouth with teeth whitening above
     * zero.
     */
    private float lipOpaqueness = 0.0f;
    /**
     * Both are divided by 255 before they reach the lip_CA uniform.
     */
    private int lipCValue = 131;
    private int lipAValue = 255;

    public MakeUpMouth(Context context)
    {
        super(context);

        // This class only reads and writes slot 0 of mTempTextureId, for the lip lookup texture.
        mTextureIdCount = 1;
    }

    @Override
    protected int createProgram(Context context)
    {
        // Every name looked up in getGLSLValues must exist in this native program.
        return PGLNativeIpl.loadMakeUpMouthProgram();
    }

    @Override
    protected void getGLSLValues()
    {
        vTextureIdLoc = GLES20.glGetUniformLocation(mProgramHandle, "vTextureId");

        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "position");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "inputTextureCoordinate");
        lipTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "lipTextureCoordinate");

        inputImageTextureLoc = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture");
        lipMaskTextureLoc = GLES20.glGetUniformLocation(mProgramHandle, "lipMaskTexture");


        lipLookupTextureLoc = GLES20.glGetUniformLocation(mProgramHandle, "lookupTexturelip");
        teethLookupTextureLoc = GLES20.glGetUniformLocation(mProgramHandle, "lookupTextureteeth");

        lipStickBlendTypeLoc = GLES20.glGetUniformLocation(mProgramHandle, "lipStickBlendType");
        lipColorLoc = GLES20.glGetUniformLocation(mProgramHandle, "lipCosmectic_color_u");
        lipCaLoc = GLES20.glGetUniformLocation(mProgramHandle, "lip_CA");
        teethStrengthLoc = GLES20.glGetUniformLocation(mProgramHandle, "teethstrength");
    }

    /**
     * Does nothing; onDraw and drawLipMask issue every draw call themselves.
     */
    @Override
    protected void drawArrays(int type, int start)
    {
    }

    @Override
    protected void bindTexture(int textureId)
    {
        // Unit 0 always carries the image being drawn on; drawLipMask uses units 1 to 3 for the
        // mask and lookups.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), textureId);
        GLES20.glUniform1i(inputImageTextureLoc, 0);
    }

    @Override
    public void onDraw(float[] srcPoint, FloatBuffer bufferSrc, int indexStart, int indexCount, int verticesCount, int verticesStride, float[] texture, FloatBuffer bufferTex, int textureId, int textureStride)
    {
        // loadTexture runs first so mask ids, lookup ids and lip parameters are current before any
        // uniform is set.
        useProgram();
        loadTexture();
        bindTexture(textureId);
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        // verticesCount is passed as the component count per vertex, and four vertices drawn as a
        // strip with vTextureId 0 cover the frame with the unchanged input.
        GLES20.glVertexAttribPointer(maPositionLoc, verticesCount, GLES20.GL_FLOAT, false, verticesStride, bufferSrc);
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, textureStride, bufferTex);
        GLES20.glUniform1f(vTextureIdLoc, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // With mUseOtherFaceData the face already in mFace is drawn once; otherwise each face from
        // FaceDataHelper is loaded into mFace in turn. Either way the mesh pass is skipped when
        // lip opaqueness and teeth strength are both zero.
        if(mUseOtherFaceData)
        {
            if (mFace != null && (lipOpaqueness>0.0f || whitenTeethStrength>0.0f))
            {
                drawLipMask(0, srcPoint, bufferSrc, indexStart, indexCount, verticesCount, verticesStride, texture, bufferTex, textureId, textureStride);
            }
        }
        else
        {
            int count = FaceDataHelper.getInstance().getFaceSize();
            if (count >= 1 && (lipOpaqueness>0.0f || whitenTeethStrength>0.0f))
            {
                // The index is passed on so drawLipMask starts a new framebuffer pass for every
                // face after the first.
                for (int i = 0; i < count; i++)
                {
                    mFace = FaceDataHelper.getInstance().changeFace(i).getFace();
                    drawLipMask(i, srcPoint, bufferSrc, indexStart, indexCount, verticesCount, verticesStride, texture, bufferTex, textureId, textureStride);
                }
            }
        }
        // Cleared so a face is not carried into the next frame; in the mUseOtherFaceData branch
        // mFace has to be set again before each onDraw.
        mFace = null;

        unbindGLSLValues();

        unbindTexture();

        disuseProgram();
    }

    @Override
    public void releaseProgram()
    {
        super.releaseProgram();

    }

    /**
     * Built once by setIndexBuffer from drawIndices, two bytes per index.
     */
    protected int mIndexLength;
    protected ByteBuffer drawIndex;
    /**
     * Triangle list over vertices 0 to 49 of the lip mesh; each group of three indices is one
     * triangle, and the array length becomes mIndexLength.
     */
    private short[] drawIndices = {
            38, 39, 0, 39, 18, 0, 39, 1, 18, 39, 40, 1, 40, 19, 1, 40, 2, 19, 40, 41, 2, 41,
            20, 2, 41, 3, 20, 41, 21, 3, 41, 4, 21, 41, 42, 4, 42, 5, 22, 42, 43, 5, 42, 22, 4,
            43, 23, 5, 43, 6, 23, 43, 44, 6, 44, 45, 6, 6, 45, 24, 45, 7, 24, 45, 46, 7, 46, 25, 7,
            46, 8, 25, 46, 47, 8, 47, 8, 26, 47, 9, 26, 47, 27, 9, 47, 10, 27, 47, 48, 10, 48, 28, 10,
            48, 11, 28, 48, 49, 11, 49, 29, 11, 49, 0, 29, 49, 38, 0, 0, 18, 30, 18, 1, 30, 1, 30, 12,
            1, 19, 12, 19, 2, 12, 12, 2, 20, 12, 20, 31, 31, 20, 3, 3, 13, 31, 3, 32, 13, 3, 21, 32,
            21, 4, 32, 14, 32, 4, 4, 22, 14, 14, 5, 33, 22, 5, 14, 33, 5, 23, 33, 23, 6, 0, 37, 29,
            37, 11, 29, 37, 28, 11, 37, 17, 28, 17, 10, 28, 17, 27, 10, 17, 36, 27, 36, 16, 27,
            27, 16, 9, 16, 26, 9, 16, 35, 26, 35, 15, 26, 15, 8, 26, 15, 25, 8, 15, 34, 25,
            34, 7, 24, 34, 6, 24, 34, 7, 25, 0, 30, 37, 30, 12, 17, 30, 17, 37, 12, 17, 36, 12,
            31, 36, 31, 16, 36, 31, 13, 16, 13, 32, 16, 32, 35, 16, 32, 14, 35, 14, 15, 35, 14, 33, 15, 33, 34, 15, 33, 6, 34};
    /**
     * Reused landmark slots; drawLipMask fills one per landmark, so a face may supply at most 114
     * points, and getSrcPoint and isMouthOpen read up to index 103.
     */
    private PointF[] facePoints = new PointF[114];
    /**
     * Draws the lip mesh for the face in mFace. count is the face's position in the face list, not
     * a point count; the remaining parameters describe the full-frame quad that is redrawn for
     * faces after the first.
     */
    private void drawLipMask(int count, float faceVertices[], FloatBuffer faceVerticesBuf, int indexStart, int indexCount, int faceVertexCount, int faceVertexStride, float faceTextureCoords[], FloatBuffer faceTextureCoordsBuf,int textureId, int faceTextureCoordStride)
    {
        // For the second and later faces, mGLFramebuffer.bindNext(true) switches target and the
        // texture from getPreviousTextureId is copied as a full quad, so this face's mesh is drawn
        // over that texture rather than the original input.
        if(count>0)
        {
            mGLFramebuffer.bindNext(true);
            bindTexture(mGLFramebuffer.getPreviousTextureId());
            GLES20.glEnableVertexAttribArray(maPositionLoc);
            GLES20.glVertexAttribPointer(maPositionLoc, faceVertexCount, GLES20.GL_FLOAT, false, faceVertexStride, faceVerticesBuf);
            GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
            GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, faceTextureCoordStride, faceTextureCoordsBuf);

            GLES20.glUniform1f(vTextureIdLoc, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        IFace face = mFace;
        // A face with no points is skipped, leaving only the copy made above.
        if (face != null && face.getPointsCount() > 0 ) {
            if(setIndexBuffer())
            {
                int numFace = mFace.getPointsCount();

                float[] fPoints = mFace.getPoints();
                // Landmarks arrive as x,y pairs and y is flipped to 1 - y; a landmark at y 0.3 is
                // stored as 0.7.
                for (int i = 0; i < numFace; i++) {
                    if(facePoints[i] == null) {
                        facePoints[i] = new PointF();
                    }
                    facePoints[i].x = fPoints[i * 2];
                    facePoints[i].y = 1 - fPoints[i * 2 + 1];
                }

                // Must run before getSrcPoint, which reads mMouthOpen to decide whether to merge
                // the inner lip points.
                mMouthOpen = isMouthOpen(facePoints);

                // A closed mouth with zero lip opaqueness draws nothing here, even when teeth
                // whitening is set.
                if(mMouthOpen||lipOpaqueness>0.0f)
                {

                    // Unit 1 gets the open or closed mask, chosen by the same flag that picks the
                    // lip texture coordinates below.
                    if (mMouthOpen)
                    {
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                        GLES20.glBindTexture(getTextureTarget(), openMouthTextureId);
                        GLES20.glUniform1i(lipMaskTextureLoc, 1);
                    }
                    else
                    {

                        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                        GLES20.glBindTexture(getTextureTarget(), closeMouthTextureId);
                        GLES20.glUniform1i(lipMaskTextureLoc, 1);
                    }

                    // Lookups are bound only once loaded; while the lip lookup is missing, the
                    // strength sent in lip_CA below is also 0.
                    if(lipLookupTextureId>0)
                    {
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                        GLES20.glBindTexture(getTextureTarget(), lipLookupTextureId);
                        GLES20.glUniform1i(lipLookupTextureLoc, 2);
                    }
                    if(teethLookupTextureId>0)
                    {
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                        GLES20.glBindTexture(getTextureTarget(), teethLookupTextureId);
                        GLES20.glUniform1i(teethLookupTextureLoc, 3);
                    }

                    float[] floats = getSrcPoint(facePoints);
                    if (floats == null)
                        return;
                    // facePointBuffer keeps the mesh in 0..1 coordinates and feeds
                    // inputTextureCoordinate, so the frame is sampled at the mesh positions; it
                    // must be filled before the loop below rewrites floats in place.
                    if (facePointBuffer == null || facePointBuffer.capacity() != floats.length * 4) {
                        ByteBuffer bb = ByteBuffer.allocateDirect(floats.length * 4);
                        bb.order(ByteOrder.nativeOrder());
                        facePointBuffer = bb.asFloatBuffer();
                    }
                    facePointBuffer.clear();
                    facePointBuffer.put(floats);
                    facePointBuffer.position(0);
                    // texture coordinates [0,1] to clip space [-1,1]
                    for(int i=0; i< floats.length/2;i++)
                    {
                        // Example: a point at (0.25, 0.75) becomes (-0.5, 0.5).
                        floats[i*2] = floats[i*2]*2-1;
                        floats[i*2+1] = floats[i*2+1]*2-1;
                    }
                    // srcPointBuffer receives the converted copy and feeds the position attribute.
                    if (srcPointBuffer == null || srcPointBuffer.capacity() != floats.length * 4) {
                        ByteBuffer uBytes = ByteBuffer.allocateDirect(floats.length * 4);
                        uBytes.order(ByteOrder.nativeOrder());
                        srcPointBuffer = uBytes.asFloatBuffer();
                    }
                    srcPointBuffer.clear();
                    srcPointBuffer.put(floats);
                    srcPointBuffer.position(0);


                    // Allocated once from the openLipTexCoords length, then refilled for every
                    // face with the array matching mMouthOpen.
                    if (lipTexCoordBuffer == null)
                    {
                        ByteBuffer wBytes = ByteBuffer.allocateDirect(openLipTexCoords.length * 4);
                        wBytes.order(ByteOrder.nativeOrder());
                        lipTexCoordBuffer = wBytes.asFloatBuffer();
                    }
                    if (mMouthOpen) {
                        lipTexCoordBuffer.clear();
                        lipTexCoordBuffer.put(openLipTexCoords);
                        lipTexCoordBuffer.position(0);
                    } else {
                        lipTexCoordBuffer.clear();
                        lipTexCoordBuffer.put(closedLipTexCoords);
                        lipTexCoordBuffer.position(0);
                    }

                    // All three attributes follow the vertex order of getSrcPoint, so position i,
                    // image coordinate i and mask coordinate i belong to the same lip vertex.
                    GLES20.glEnableVertexAttribArray(maPositionLoc);
                    GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 0, srcPointBuffer);
                    GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
                    GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, faceTextureCoordStride, facePointBuffer);
                    GLES20.glEnableVertexAttribArray(lipTextureCoordLoc);
                    GLES20.glVertexAttribPointer(lipTextureCoordLoc, 2, GLES20.GL_FLOAT, false, faceTextureCoordStride, lipTexCoordBuffer);


                    if(46==lipBlendType)
                    {
                        GLES20.glUniform1i(lipStickBlendTypeLoc, 0);
                    }
                    else
                    {
                        GLES20.glUniform1i(lipStickBlendTypeLoc, 1);
                    }

                    // Shifting the negative packed int right keeps the sign bits, and the 0xFF
                    // mask removes them. With the default 0xC4001200 this gives red 196/255 ≈
                    // 0.769, green 0 and blue 18/255 ≈ 0.071.
                    GLES20.glUniform3f(lipColorLoc, ((lipColor>>24) & 0x000000FF)/255.0f, ((lipColor>>16) & 0x000000FF)/255.0f, ((lipColor>>8) & 0x000000FF)/255.0f);
                    // The second component is lipOpaqueness times lipAValue/255, or 0 while no lip
                    // lookup is loaded. Example: opaqueness 0.8 with A 255 gives 0.8; with A 127
                    // it gives about 0.398.
                    GLES20.glUniform2f(lipCaLoc, (lipCValue/255.0f), (lipLookupTextureId>0 ? lipOpaqueness*lipAValue/255.0f : 0));
                    GLES20.glUniform1f(teethStrengthLoc, whitenTeethStrength);

                    // vTextureId 1 marks the mesh pass, against 0 for the full-frame copies.
                    GLES20.glUniform1f(vTextureIdLoc, 1);
                    // Draws mIndexLength indices as separate triangles from drawIndex, whose
                    // position setIndexBuffer has just reset to 0.
                    GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndexLength, GLES20.GL_UNSIGNED_SHORT, drawIndex);
                }
            }
        }
    }

    /**
     * Builds the index buffer on first use and rewinds it on every call; it always returns true,
     * so the check in drawLipMask never skips drawing.
     */
    private boolean setIndexBuffer()
    {
        if(drawIndex==null)
        {
            mIndexLength = drawIndices.length;
            drawIndex = ByteBuffer.allocateDirect(drawIndices.length * 2).order(ByteOrder.nativeOrder());
            // The short view writes through to drawIndex without moving drawIndex's own position.
            drawIndex.asShortBuffer().put(drawIndices);
        }

        drawIndex.position(0);

        return true;
    }

    /**
     * Returns the point at t on the uniform Catmull-Rom segment that runs from point1 at t = 0 to
     * point2 at t = 1, with point0 and point3 setting the tangents. At t = 0.5, as every caller
     * here uses, the weights after the 0.5 factor are -0.0625, 0.5625, 0.5625 and -0.0625, which
     * sum to 1.
     */
    private static  PointF interpolateCatmullRom(PointF point0, PointF point1, PointF point2, PointF point3, float t) {
        PointF result = new PointF();

        // 计算 Catmull-Rom 系数
        final float b0 = -t*t*t + 2*t*t - t;
        final float b1 = 3*t*t*t - 5*t*t + 2;
        final float b2 = -3*t*t*t + 4*t*t + t;
        final float b3 = t*t*t - t*t;

        // 计算插值点坐标
        result.x = (point0.x*b0 + point1.x*b1 + point2.x*b2 + point3.x*b3) * 0.5f;
        result.y = (point0.y*b0 + point1.y*b1 + point2.y*b2 + point3.y*b3) * 0.5f;

        return result;
    }

    /**
     * Builds the 50-vertex lip mesh for the current face as x,y pairs in 0..1 coordinates; pointFS
     * must already hold the y-flipped landmarks, and mMouthOpen must already be set for this face.
     */
    protected float[] getSrcPoint(PointF[] pointFS)
    {
        // Landmarks 84 to 95 become tags 0 to 11, treated below as a closed outer loop; 97 to 99
        // and 101 to 103 become tags 12 to 17, the two inner arcs.
        int[] faceIndex = {84,85,86,87,88,89,90,91,92,93,94,95,97,98,99,101,102,103};
        PointF[] tags = new PointF[faceIndex.length];
        for (int i = 0; i < faceIndex.length; i++)
        {
            tags[i] = new PointF();
            // Scaled by mWidth and mHeight for the interpolation and divided back when the result
            // is packed.
            tags[i].x = pointFS[faceIndex[i]].x * mWidth;
            tags[i].y = pointFS[faceIndex[i]].y * mHeight;
        }
        // deriveTags 0 to 11 are midpoints between neighbouring outer tags; 12 to 15 follow the
        // arc from tag 0 through tags 12, 13 and 14 to tag 6, and 16 to 19 the arc from tag 6
        // through 15, 16 and 17 back to tag 0.
        PointF[] deriveTags = new PointF[20];
        // 使用插值法计算衍生点坐标
        int mOuterPointCount = 12;
        int[] mIndex = new int[4];
        // Indices i-1 to i+2 wrap around the 12 outer tags. Example: i = 0 uses 11, 0, 1, 2 and i
        // = 11 uses 10, 11, 0, 1, so deriveTags[11] lies between tags 11 and 0.
        for (int i = 0; i < mOuterPointCount; i++)
        {
            for(int j=0; j<4;j++ )
            {
                mIndex[j] = i+j-1;
                if(mIndex[j]<0)
                {
                    mIndex[j] += mOuterPointCount;
                }
                else if(mIndex[j]>mOuterPointCount-1)
                {
                    mIndex[j] -= mOuterPointCount;
                }
            }
            deriveTags[i] = interpolateCatmullRom(tags[mIndex[0]], tags[mIndex[1]], tags[mIndex[2]], tags[mIndex[3]], 0.5f);
        }
        deriveTags[12] = interpolateCatmullRom(tags[11], tags[0], tags[12], tags[13], 0.5f);
        deriveTags[13] = interpolateCatmullRom(tags[0], tags[12], tags[13], tags[14], 0.5f);
        deriveTags[14] = interpolateCatmullRom(tags[12], tags[13], tags[14], tags[6], 0.5f);
        deriveTags[15] = interpolateCatmullRom(tags[13], tags[14], tags[6], tags[7], 0.5f);
        deriveTags[16] = interpolateCatmullRom(tags[5], tags[6], tags[15], tags[16], 0.5f);
        deriveTags[17] = interpolateCatmullRom(tags[6], tags[15], tags[16], tags[17], 0.5f);
        deriveTags[18] = interpolateCatmullRom(tags[15], tags[16], tags[17], tags[0], 0.5f);
        deriveTags[19] = interpolateCatmullRom(tags[16], tags[17], tags[0], tags[1], 0.5f);

        // Vertex order of the result: 0 to 17 from tags, 18 to 37 from deriveTags, then 38 to 49
        // from expandLipPoints; drawIndices and both texture-coordinate tables depend on this
        // order.
        float[] point = new float[tags.length * 2 + deriveTags.length * 2];
        for (int i = 0; i < point.length / 2; i++)
        {
            if (i < tags.length)
            {
                point[i * 2] = tags[i].x / mWidth;
                point[i * 2 + 1] = tags[i].y / mHeight;
            } else
            {
                point[i * 2] = deriveTags[i - tags.length].x / mWidth;
                point[i * 2 + 1] = deriveTags[i - tags.length].y / mHeight;
            }
        }

        // 计算扩展点坐标
        float expandRatio = 0.5f;
        float[] tempTags = expandLipPoints(point, expandRatio);

        // 76 floats of mesh plus 24 expanded floats give 100 floats, 50 vertices.
        float[] points = new float[point.length + tempTags.length];
        for (int i = 0; i < points.length; i++)
        {
            if (i < point.length)
            {
                points[i] = point[i];
            }
            else
            {
                points[i] = tempTags[i - point.length];
            }
        }

        // For a closed mouth each vertex of one inner arc is merged with its partner on the other
        // at their average: 12 with 17, 13 with 16, 14 with 15, then midpoints 30 with 37, 31 with
        // 36, 32 with 35 and 33 with 34. Float 2k is the x of vertex k, so floats 24 and 34 are
        // vertices 12 and 17.
        if(!mMouthOpen)
        {
            points[24] = points[34] = (points[24] + points[34]) / 2;
            points[25] = points[35] = (points[25] + points[35]) / 2;
            points[26] = points[32] = (points[26] + points[32]) / 2;
            points[27] = points[33] = (points[27] + points[33]) / 2;
            points[28] = points[30] = (points[28] + points[30]) / 2;
            points[29] = points[31] = (points[29] + points[31]) / 2;

            points[60] = points[74] = (points[60] + points[74]) / 2;
            points[61] = points[75] = (points[61] + points[75]) / 2;
            points[62] = points[72] = (points[62] + points[72]) / 2;
            points[63] = points[73] = (points[63] + points[73]) / 2;
            points[64] = points[70] = (points[64] + points[70]) / 2;
            points[65] = points[71] = (points[65] + points[71]) / 2;
            points[66] = points[68] = (points[66] + points[68]) / 2;
            points[67] = points[69] = (points[67] + points[69]) / 2;
        }

        return points;
    }

    /**
     * Runs at the start of every onDraw, so everything here is guarded to do work only when
     * something is missing or has changed.
     */
    @Override
    public void loadTexture()
    {
        // The teeth lookup and open-mouth mask are loaded once, whatever the mode.
        if(teethLookupTextureId<=0 )
            teethLookupTextureId = getBitmapTextureId(R.drawable._shape_teethwhite);
        if(openMouthTextureId<=0)
            openMouthTextureId = getBitmapTextureId(R.drawable.realtime_mouth_open);
        // With mFilterEnable set, per-face data from elsewhere is switched off and lip opaqueness
        // forced to 0, so only the open-mouth teeth pass can draw; that is why the closed mask is
        // loaded only in the other branch.
        if(mFilterEnable)
        {
            mUseOtherFaceData=false;
            lipOpaqueness = 0.0f;
        }
        else
        {
            if(closeMouthTextureId<=0)
                closeMouthTextureId = getBitmapTextureId(R.drawable.realtime_mouth_close);

            // Loads queued by setMakeUpRes are driven by runTask; the new lip settings are taken
            // over only once getTaskSize reports none left.
            int tasksize = getTaskSize();
            if (tasksize > 0)
            {
                runTask();
            }

            if (tasksize == 0 && mResIsChange && mTempTextureId != null && mRealTimeMakeUpSubRes != null)
            {
                // Cleared first so these settings are copied once per resource change.
                mResIsChange = false;

                lipLookupTextureId = mTempTextureId[0];
                // Writes the loaded id back into slot 5 of the resource, where setMakeUpRes finds
                // it next time and skips reloading.
                mRealTimeMakeUpSubRes.setTextureId(5, lipLookupTextureId);

                lipColor = mRealTimeMakeUpSubRes.mLipColor;
                lipOpaqueness = mRealTimeMakeUpSubRes.mLipOpaqueness;
                lipCValue = mRealTimeMakeUpSubRes.mLipCValue;
                lipAValue = mRealTimeMakeUpSubRes.mLipAValue;

                // A blend type of zero or below keeps the current one.
                if(mRealTimeMakeUpSubRes.mLipBlendType>0)
                    lipBlendType = mRealTimeMakeUpSubRes.mLipBlendType;
                // Recomputes lipAValue from the resource value and mAlpha, replacing the raw value
                // copied just above.
                onChangeAlpha();
            }
        }
    }

    @Override
    public void onChangeAlpha()
    {
        if(mRealTimeMakeUpSubRes!=null)
        {
            lipOpaqueness = mRealTimeMakeUpSubRes.mLipOpaqueness;
            // Example: mLipAValue 255 with mAlpha 0.5 gives 127.5, truncated to 127 by the int
            // cast.
            int alpha = (int) (mRealTimeMakeUpSubRes.mLipAValue*mAlpha);
            lipAValue = alpha;
        }
    }

    @Override
    public boolean setMakeUpRes(boolean isChangeRes, RealTimeMakeUpSubRes res)
    {
        // Returns true even when the base call rejects the resource; the lip work below runs only
        // when it accepts.
        if (super.setMakeUpRes( isChangeRes, res))
        {
            if (mRealTimeMakeUpSubRes != null && mResIsChange)
            {
                if (isChangeRes)
                {
                    // With mNeedReset on a changed resource the old lip lookup is dropped, so lip
                    // strength stays 0 until the new texture arrives.
                    if(mRealTimeMakeUpSubRes.mNeedReset)
                    {
                        lipLookupTextureId = 0;
                    }
                }
                // Slot 5 holds a cached lip lookup id: 0 queues a load of mLip, otherwise the
                // cached id goes straight into mTempTextureId[0] for loadTexture to pick up.
                int temId = mRealTimeMakeUpSubRes.getTextureId(5);
                if (temId == 0)
                {
                    initTask(0, mRealTimeMakeUpSubRes.mLip);
                }
                else
                {
                    mTempTextureId[0] = temId;
                }
            }
        }
        return true;
    }

    /**
     * Zero disables teeth whitening; with lip opaqueness also zero, onDraw skips the mesh pass.
     */
    private float whitenTeethStrength;
    /**
     * Clamps to 0..100 and stores a 0..1 strength. Example: 150 gives 1.0, 35 gives 0.35, -5 gives
     * 0.
     */
    public void setWhitenTeethParams(float strength)
    {
        if(strength<0)
        {
            strength = 0;
        }
        else if(strength>100)
        {
            strength = 100;
        }
        whitenTeethStrength = strength / 100.0f;
    }
    private FloatBuffer facePointBuffer;
    /**
     * Returns 12 new points, one per outer lip vertex, each pushed away from a centre by
     * expandRatio times its distance: new = p + (p - c) × ratio.
     */
    private float[] expandLipPoints(float points[], float expandRatio)
    {
        // 外唇轮廓点
        int lipPointCount = 12;
        float[] expandedPoints = new float[lipPointCount * 2];

        // 计算中心点坐标
        float centerX = ((points[13 * 2] + points[16 * 2]) / 2);
        float centerY = ((points[13 * 2 + 1] + points[16 * 2 + 1]) / 2);

        // The centre is the midpoint of vertices 13 and 16, landmarks 98 and 102. Example with
        // ratio 0.5: centre (0.5, 0.5) and point (0.4, 0.6) give (0.35, 0.65).
        for (int i = 0; i < lipPointCount; i++)
        {
            float pointX = points[i * 2];
            float pointY = points[i * 2 + 1];
            float centerToPointX = pointX - centerX;
            float centerToPointY = pointY - centerY;
            expandedPoints[i * 2] = pointX + centerToPointX * expandRatio;
            expandedPoints[i * 2 + 1] = pointY + centerToPointY * expandRatio;
        }

        return expandedPoints;
    }
    /**
     * Decides open or closed from distances between landmarks, scaled by mWidth and mHeight so
     * both axes are measured in the same units.
     */
    private boolean isMouthOpen(PointF[] points)
    {
        PointF point0;    // 特征点(87)
        PointF point1;   // 特征点(98)
        PointF point2;  // 特征点(102)
        PointF point3; // 特征点(93)

        point0 = new PointF(points[87].x * mWidth, points[87].y * mHeight);
        point1 = new PointF(points[98].x * mWidth, points[98].y * mHeight);
        point2 = new PointF(points[102].x * mWidth, points[102].y * mHeight);
        point3 = new PointF(points[93].x * mWidth, points[93].y * mHeight);

        // distanceY is the gap between landmarks 98 and 102, distanceA the gap between 87 and 93.
        float distanceY, distanceX, distanceA;
        // 计算点1,2的距离
        distanceY = (float) Math.sqrt((point1.x - point2.x) * (point1.x - point2.x) + (point1.y - point2.y) * (point1.y - point2.y));
        distanceA = (float) Math.sqrt((point0.x - point3.x) * (point0.x - point3.x) + (point0.y - point3.y) * (point0.y - point3.y));

        // Open needs distanceY above both distanceA / 5 and distanceA² / (4 × distanceX), where
        // distanceX is the width from landmark 84 to 90. Example: distanceA 40 and distanceX 100
        // give thresholds 8 and 4, so distanceY 10 is open and 6 is closed.
        if (distanceY > (distanceA / 5.0))
        {
            PointF leftPoint = new PointF(points[84].x * mWidth, points[84].y * mHeight);    // 左嘴角
            PointF rightPoint = new PointF(points[90].x * mWidth, points[90].y * mHeight);  // 右嘴角
            // 计算嘴巴宽度
            distanceX = (float) Math.sqrt((leftPoint.x - rightPoint.x) * (leftPoint.x - rightPoint.x) + (leftPoint.y - rightPoint.y) * (leftPoint.y - rightPoint.y));

            // Evaluated left to right: 40 / 100 × 40 / 4 = 4. If distanceX is 0 the threshold is
            // infinite or NaN, the comparison is false, and the mouth counts as closed.
            if (distanceY > distanceA / distanceX * distanceA / 4.0)
            {
                return true;
            }
        }

        return false;
    }
}
