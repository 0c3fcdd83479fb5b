/*
 * Runs a native tape-noise effect over the input texture. The constructor obtains a native handle;
 * onDraw uses the base shader while it is 0, otherwise advances the animation time, sends
 * resolution and time, binds the input and renders into the filter framebuffer. releaseProgram
 * frees the handle once and zeros it, so later draws fall back. Resolution is recomputed on render
 * scale or view size changes.
 */
package com.elnenor.gl.filter.specialeffects.glitch;

import android.content.Context;

import cn.garmevio.pgles.BeautyGLESNative;
import cn.garmevio.pgles.CRenderHelper;

import com.elnenor.gl.filter.specialeffects.SpecialEffectsBaseFilter;

import java.nio.FloatBuffer;

/**
 * 磁带噪音
 */
public class VHSFilter extends SpecialEffectsBaseFilter {

    private long nativeHandle = 0;

    /**
     * Null until setRenderScale or setViewSize has run.
     */
    private float[] iResolution;

    /**
     * Never assigned here, so the native update always receives null.
     */
    private CRenderHelper.PORSCGLTexture glTexture = null;

    public VHSFilter(Context context) {
        super(context);
        nativeHandle = BeautyGLESNative.initGlitchVHSFilter();
    }

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStart, int vertexCount, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int coordsPerTex) {
        // With a 0 handle, from init or after release, the base draw renders the frame unchanged
        // by the effect.
        if (nativeHandle == 0) {
            super.onDraw(mvpMatrix, vertexBuffer, vertexStart, vertexCount, coordsPerVertex, vertexStride, texMatrix, texBuffer, textureId, coordsPerTex);
            return;
        }
        // Time advances first so the parameters sent next carry this frame's timestamp.
        calculateAnimTime();
        //设置参数
        BeautyGLESNative.updateGlitchVHSParams(nativeHandle, iResolution, mAnimTimeStamp, glTexture);
        initBufferAndTexture(mGLFramebuffer, textureId);
        BeautyGLESNative.RenderGlitchVHSFilter(nativeHandle, mFilterFBO, mInputTexture, true);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        // Zeroing after release keeps a repeated call from freeing the handle again.
        if (nativeHandle != 0) {
            BeautyGLESNative.releaseGlitchVHSFilter(nativeHandle);
            nativeHandle = 0;

        }
    }

    //********************************************  Get\Set  *********************************************

    public void setIResolution(float[] iResolution) {
        this.iResolution = iResolution;
    }

    @Override
    public void setRenderScale(float renderScale) {
        super.setRenderScale(renderScale);
        // Size divided by render scale: 1280 by 720 at scale 2 gives 640 by 360.
        setIResolution(new float[]{mWidth / mRenderScale, mHeight / mRenderScale});
    }

    @Override
    public void setViewSize(int viewWidth, int viewHeight) {
        super.setViewSize(viewWidth, viewHeight);
        setIResolution(new float[]{mWidth / mRenderScale, mHeight / mRenderScale});
    }
    //********************************************************************************************************

}
