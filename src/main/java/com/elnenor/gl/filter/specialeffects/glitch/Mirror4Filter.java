/*
 * Applies a native four-way mirror effect, with optional base-shader passes before and after it.
 * When an upper cut is set, onDraw first redraws the input shifted by upCutMatrix and feeds that
 * result to the native pass; when offsetY is nonzero it finally redraws the native output shifted
 * by downMatrix. setUpCut and setRatio rebuild these two matrices only when their inputs change,
 * and setViewSize resets the offset, so setRatio has to follow a size change to turn the final
 * pass back on.
 */
package com.elnenor.gl.filter.specialeffects.glitch;

import android.content.Context;
import android.opengl.Matrix;

import cn.garmevio.pgles.BeautyGLESNative;
import cn.garmevio.pgles.CRenderHelper;

import com.elnenor.gl.filter.specialeffects.SpecialEffectsBaseFilter;

import java.nio.FloatBuffer;

/**
 * 镜像四分屏
 */
public class Mirror4Filter extends SpecialEffectsBaseFilter {

    private long nativeHandle = 0;

    private float[] iResolution;

    private CRenderHelper.PORSCGLTexture glTexture = null;

    /**
     * All three matrices start as identity; identityMatrix serves as the texture matrix in the
     * extra passes.
     */
    private float[] downMatrix;
    private float[] upCutMatrix;
    private float[] identityMatrix;

    public Mirror4Filter(Context context) {
        super(context);
        downMatrix = new float[16];
        Matrix.setIdentityM(downMatrix, 0);
        identityMatrix = new float[16];
        Matrix.setIdentityM(identityMatrix, 0);
        upCutMatrix = new float[16];
        Matrix.setIdentityM(upCutMatrix, 0);
        nativeHandle = BeautyGLESNative.initGlitchMirror4Filter();
    }

    @Override
    protected int createProgram(Context context) {
        // Builds its shader program through the base class's createProgram2 instead of the default
        // path.
        return super.createProgram2(context);
    }

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStart, int vertexCount, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int coordsPerTex) {
        if (nativeHandle == 0) {
            super.onDraw(mvpMatrix, vertexBuffer, vertexStart, vertexCount, coordsPerVertex, vertexStride, texMatrix, texBuffer, textureId, coordsPerTex);
            return;
        }
        // Pre-pass: draw the input shifted by upCutMatrix into the framebuffer chain.
        if(mUpCut > 0) {
            super.onDraw(upCutMatrix, vertexBuffer, vertexStart, vertexCount, coordsPerVertex, vertexStride, identityMatrix, texBuffer, textureId, coordsPerTex);
            // After advancing the chain, the previous target's texture holds the pre-pass result
            // and becomes the input of the native pass.
            mGLFramebuffer.bindNext(true);
            textureId = mGLFramebuffer.getPreviousTextureId();
        }

        calculateAnimTime();
        //设置参数
        BeautyGLESNative.updateGlitchMirror4Params(nativeHandle, iResolution, mAnimTimeStamp, glTexture);
        initBufferAndTexture(mGLFramebuffer, textureId);
        BeautyGLESNative.RenderGlitchMirror4Filter(nativeHandle, mFilterFBO, mInputTexture, true);

        // Post-pass: with offsetY 0 the native output is left as is; otherwise it is redrawn
        // shifted by downMatrix.
        if (offsetY != 0) {
            mGLFramebuffer.bindNext(true);
            int textureId2 = mGLFramebuffer.getPreviousTextureId();
            super.onDraw(downMatrix, vertexBuffer, vertexStart, vertexCount, coordsPerVertex, vertexStride, identityMatrix, texBuffer, textureId2, coordsPerTex);
        }
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        if (nativeHandle != 0) {
            BeautyGLESNative.releaseGlitchMirror4Filter(nativeHandle);
            nativeHandle = 0;

        }
    }

    //********************************************  Get\Set  *********************************************

    private void setIResolution(float[] iResolution) {
        this.iResolution = iResolution;
    }

    @Override
    public void setRenderScale(float renderScale) {
        super.setRenderScale(renderScale);
        setIResolution(new float[]{mWidth / mRenderScale, mHeight / mRenderScale});
    }

    @Override
    public void setViewSize(int viewWidth, int viewHeight) {
        super.setViewSize(viewWidth, viewHeight);

        float[] resolution = new float[2];
        resolution[0] = mWidth / mRenderScale;
        resolution[1] = mHeight / mRenderScale;
        setIResolution(resolution);

        // Resetting offsetY to 0 turns the post-pass off, and downMatrix is preset to a y shift of
        // 1.0 until setRatio computes an offset that differs from the stored one.
        offsetY = 0;
        mWidth_Height_Ratio = 0;
        Matrix.setIdentityM(downMatrix, 0);
        Matrix.translateM(downMatrix, 0, 0.0F, 1.0F, 0.0F);
    }

    @Override
    public void setUpCut(int upCut) {
        // An unchanged value rebuilds nothing.
        if (mUpCut != upCut) {
            super.setUpCut(upCut);

            if (upCutMatrix == null) {
                upCutMatrix = new float[16];
            }
            Matrix.setIdentityM(upCutMatrix, 0);
            if(mUpCut > 0) {
                // The cut in pixels as a fraction of the unscaled height, doubled because clip
                // space spans 2: upCut 96 with height 1920 at scale 1 gives 0.05, a shift of 0.1.
                float fixedUpCutY = (mUpCut * 1.0F / Math.round(mHeight / mRenderScale));
                float tranY = fixedUpCutY * 2;
                Matrix.translateM(upCutMatrix, 0, 0, tranY * 1.0F, 0);

            }
        }
    }

    /**
     * Clip-space y shift for the post-pass; 0 disables it.
     */
    private float offsetY;

    /**
     * 根据 宽高比 求下翻矩阵
     * @param ratio 宽除以高
     */
    @Override
    public void setRatio(float ratio) {
        super.setRatio(ratio);
        //求下翻矩阵
        float tmpOffsetY = 0;
        // For ratios from 0.75 up to below 10, height over width is snapped: above 16:9 it becomes
        // 16:9, strictly between 4:3 and 16:9 it becomes 4:3, and other values stay. 1080 by 1920
        // gives 16:9, so tmpY is 0.5 − 0.75 × 0.5 = 0.125 and the offset 0.25; 4:3 gives 0.
        if (mWidth_Height_Ratio >= 3/4.0f && mWidth_Height_Ratio < 10) {
            float h_w = mHeight * 1.0f / mWidth;
            if (h_w > 16/9.0f) {
                h_w = 16/9.0f;
            } else if ( h_w > 4/3.0f && h_w < 16/9.0f) {
                h_w = 4/3.0f;
            }
            float tmpY = 0.5f - (4/3.0f) / h_w * 0.5f;
            tmpOffsetY = 2 * tmpY;
        } else if (mWidth_Height_Ratio < 0 || mWidth_Height_Ratio >= 10) {
            // For negative ratios or ratios of 10 and up the offset is twice the ratio minus 100:
            // 100.25 gives 0.5. Ratios from 0 to below 0.75 keep an offset of 0.
            tmpOffsetY = 2 * (mWidth_Height_Ratio - 100);
        }

        // The matrix is rebuilt only when the computed offset changes.
        if(offsetY != tmpOffsetY) {
            offsetY = tmpOffsetY;
            Matrix.setIdentityM(downMatrix, 0);
            Matrix.translateM(downMatrix, 0, 0.0F, offsetY * 1.0F, 0.0F);
        }
    }
    //********************************************************************************************************

}
