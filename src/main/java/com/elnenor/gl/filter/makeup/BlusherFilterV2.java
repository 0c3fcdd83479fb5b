/*
 * Draws a blush makeup effect through a native filter handle. createProgram gets the handle,
 * setMakeUpsData loads the left cheek texture and takes color and alpha from the blush data, and
 * onDraw renders each face through renderBlusher, which packs landmark points, pushes parameters
 * and calls the native render. With one face, or with face data set from outside, blush goes
 * straight into mFilterFBO; with several faces each face renders a mask into an offscreen
 * framebuffer and the last face also draws the final result from that mask. onDraw clears
 * mUseOtherFaceData and mFace at its end, so outside face data lasts one frame.
 */
package com.elnenor.gl.filter.makeup;

import android.content.Context;
import android.opengl.GLES20;

import cn.garmevio.pgles.CRenderHelper;
import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.base.GLFramebuffer;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;

import java.nio.FloatBuffer;

/**
 * 腮红滤镜
 */
public class BlusherFilterV2 extends MakeUpsFilter {
    //腮红颜色
    private int blusherColor = 0xeb5f2199;
    //关键坐标点
    private float[] facePoints = new float[24];

    /**
     * Native handle from blusherFilterInit; while it is 0, onDraw takes the plain pass.
     */
    private long blusherFilterHandle;
    //腮红透明度
    private float blusherAlpha  = 0.5f;
    //左腮贴图
    private CRenderHelper.PORSCGLTexture leftTexture = new CRenderHelper.PORSCGLTexture();
    //右腮贴图
    private CRenderHelper.PORSCGLTexture rightTexture;


    /**
     * Native framebuffer descriptor; onDraw points it at faceFramebuffer's buffer, texture and
     * size before the multi-face mask passes.
     */
    private CRenderHelper.PORSCGLFramebuffer maskFramebuffer;
    /**
     * Offscreen RGB target matching mWidth and mHeight, recreated whenever that size changes.
     */
    private GLFramebuffer faceFramebuffer;

    public BlusherFilterV2(Context context)
    {
        super(context);
        // With id 0, onDraw keeps to the plain pass until a texture id above 0 is set.
        leftTexture.textureid = 0;
        maskFramebuffer = new CRenderHelper.PORSCGLFramebuffer();
    }

    /**
     * state 0 renders blush directly from mInputTexture into mFilterFBO; 1 only renders this
     * face's mask into maskFramebuffer; 2 renders the mask and then draws into mFilterFBO using
     * the mask texture. Example: three faces give states 1, 1, 2.
     */
    private void renderBlusher(int state) {
        // Points must be packed before the parameters are sent; with no face the previous frame's
        // points are reused.
        updateBlusherPoints();

        PGLNativeIpl.updateMakeupBlusherParams(
                blusherFilterHandle,
                facePoints,
                blusherAlpha,
                blusherColor);

        if(state == 0){
            PGLNativeIpl.RenderMakeupBlusher(blusherFilterHandle, mFilterFBO, mInputTexture, leftTexture);
        } else{
            PGLNativeIpl.RenderMakeUpBlushEffectMask(blusherFilterHandle, maskFramebuffer, leftTexture);
            if ( state == 2) {
                PGLNativeIpl.RenderMakeUpBlusherMulti(blusherFilterHandle, mFilterFBO,
                        mInputTexture,  maskFramebuffer.texture);
            }
        }
    }

    /**
     * Packs twelve (x, y) pairs from the landmark array, where landmark n sits at indices 2n and
     * 2n+1, and flips y as 1 - y. Pairs 4 and 9 are midpoints of two landmarks: landmark 12 at
     * (0.30, 0.40) and 95 at (0.34, 0.46) give (0.32, 0.57).
     */
    private void updateBlusherPoints() {
        if (mFace == null) {
            return;
        }
        // This local shadows the facePoints field; the writes below use this.facePoints.
        float[] facePoints = mFace.getPoints();

        this.facePoints[0] = facePoints[82 * 2];
        this.facePoints[1] = 1f - facePoints[82 * 2 + 1];

        this.facePoints[2] = facePoints[73 * 2];
        this.facePoints[3] = 1f - facePoints[73 * 2 + 1];

        this.facePoints[4] = facePoints[3 * 2];
        this.facePoints[5] = 1f - facePoints[3 * 2 + 1];

        this.facePoints[6] = facePoints[6 * 2];
        this.facePoints[7] = 1f - facePoints[6 * 2 + 1];

        this.facePoints[8] = (facePoints[12 * 2] + facePoints[95 * 2]) * 0.5f;
        this.facePoints[9] = (1f - facePoints[12 * 2 + 1] + 1f - facePoints[95 * 2 + 1]) * 0.5f;

        this.facePoints[10] = facePoints[83 * 2];
        this.facePoints[11] = 1f - facePoints[83 * 2 + 1];

        this.facePoints[12] = facePoints[76 * 2];
        this.facePoints[13] = 1f - facePoints[76 * 2 + 1];

        this.facePoints[14] = facePoints[29 * 2];
        this.facePoints[15] = 1f - facePoints[29 * 2 + 1];

        this.facePoints[16] = facePoints[26 * 2];
        this.facePoints[17] = 1f - facePoints[26 * 2 + 1];

        this.facePoints[18] = (facePoints[20 * 2] + facePoints[91 * 2]) * 0.5f;
        this.facePoints[19] = (1f - facePoints[20 * 2 + 1] + 1f - facePoints[91 * 2 + 1]) * 0.5f;

        this.facePoints[20] = facePoints[52 * 2];
        this.facePoints[21] = 1f - facePoints[52 * 2 + 1];

        this.facePoints[22] = facePoints[61 * 2];
        this.facePoints[23] = 1f - facePoints[61 * 2 + 1];
    }

    @Override
    public boolean checkData(IBeautyMakeUpsData data) {
        // The right-side resource is required only when rightTexture is non-null; an alpha of 0
        // fails the check.
        return data != null && data.getBlusherData() != null && data.getBlusherData().getBlusherLeftRes() != null
                && (rightTexture == null || data.getBlusherData().getBlusherRightRes() != null)
                && data.getBlusherData().getBlusherAlpha() != 0;
    }

    @Override
    protected int createProgram(Context context) {
        blusherFilterHandle = PGLNativeIpl.blusherFilterInit();
        return super.createProgram(context);
    }

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        // Falls back to the plain pass when the native handle, framebuffer, outside face or left
        // texture is missing.
        if (blusherFilterHandle == 0
                || mGLFramebuffer == null
                || (mUseOtherFaceData && mFace == null)
                || leftTexture == null
                || leftTexture.textureid <= 0) {
            super.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, coordsPerVertex, vertexStride, texMatrix, texBuffer, textureId, texStride);
            return;
        }

        if (faceFramebuffer != null && faceFramebuffer.isDifferentSize(mWidth, mHeight) ) {
            faceFramebuffer.destroy();
            faceFramebuffer = null;
        }

        if (faceFramebuffer == null) {
            faceFramebuffer = new GLFramebuffer(1,mWidth, mHeight,GLES20.GL_RGB);
            // Clearing on bind stops masks from an earlier frame leaking into this one.
            faceFramebuffer.setDoClearMask(true);
        }

        if(mUseOtherFaceData) {
            initBufferAndTexture(mGLFramebuffer, textureId);
            renderBlusher(0);
        } else{
            int faceSize = FaceDataHelper.getInstance().getFaceSize();
            if(faceSize > 0){
                initBufferAndTexture(mGLFramebuffer, textureId);
                for(int i = 0; i < faceSize; i++){
                    // changeFace(i) selects the current face, and mFace takes it so
                    // updateBlusherPoints reads this face.
                    mFace = FaceDataHelper.getInstance().changeFace(i).getFace();
                    if(faceSize == 1) {
                        renderBlusher(0);
                    } else{
                        if(i == 0){
                            // On the first of several faces, rebinds the offscreen target and
                            // copies its buffer id, texture id and size into maskFramebuffer so
                            // the native mask passes draw there.
                            faceFramebuffer.rebind(true);
                            maskFramebuffer.bufferid = faceFramebuffer.getCurrentBufferId();
                            maskFramebuffer.full_view_width = maskFramebuffer.texture.width = faceFramebuffer.getWidth();
                            maskFramebuffer.full_view_height = maskFramebuffer.texture.height = faceFramebuffer.getHeight();
                            maskFramebuffer.texture.textureid = faceFramebuffer.getCurrentTextureId();
                        }
                        renderBlusher(i == faceSize - 1 ? 2 : 1);
                    }

                }
            } else {
                // No detected faces: the frame passes through unchanged.
                super.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, coordsPerVertex, vertexStride, texMatrix, texBuffer, textureId, texStride);
            }

        }
        // Face state is per frame; the next frame must supply outside face data again.
        mUseOtherFaceData = false;
        mFace = null;
    }


    @Override
    public void releaseProgram() {
        super.releaseProgram();

        // Native resources are freed before the GL textures and framebuffer.
        if (blusherFilterHandle != 0) {
            PGLNativeIpl.releaseBlusherFilter(blusherFilterHandle);
        }
        //释放左腮纹理
        if (leftTexture.textureid != -1) {
            GLES20.glDeleteTextures(1, new int[]{leftTexture.textureid}, 0);
        }
        //释放右腮纹理
        if(rightTexture != null){
            if (rightTexture.textureid != -1) {
                GLES20.glDeleteTextures(1, new int[]{rightTexture.textureid}, 0);
            }
        }
        if(faceFramebuffer != null){
            faceFramebuffer.destroy();
            faceFramebuffer = null;
        }

        // Nulling leftTexture makes onDraw take the plain pass afterwards.
        leftTexture = null;
        rightTexture = null;
        maskFramebuffer = null;
        mFace = null;
    }

    @Override
    public boolean setMakeUpsData(IBeautyMakeUpsData data) {
        // Compared by identity: a new blush data object reloads the texture; the same object only
        // refreshes color and alpha.
        if (mMakeUpsData != data.getBlusherData()) {
            mMakeUpsData = data.getBlusherData();

            onTextureChanged(leftTexture, data.getBlusherData().getBlusherLeftRes());

            if(rightTexture != null){
                onTextureChanged(rightTexture, data.getBlusherData().getBlusherRightRes());
            }
            //更新颜色
            blusherColor = data.getBlusherData().getBlusherColor();
            //更新透明度
            blusherAlpha = data.getBlusherData().getBlusherAlpha() * 0.01f;
            return true;
        } else if(mMakeUpsData != null){
            //更新颜色
            blusherColor = data.getBlusherData().getBlusherColor();
            //更新透明度
            blusherAlpha = data.getBlusherData().getBlusherAlpha() * 0.01f;
            return true;
        }
        // Reached only when both the held and the new blush data are null.
        return false;
    }
}
