/*
 * Applies an eye-bag effect through a native renderer on top of the frame held by the base class
 * framebuffer. setMakeUpsData stores the strength as a fraction. onDraw sends that strength to the
 * native side only when it changed. It then makes one whole-frame native call, followed by one
 * masked call per detected face. releaseProgram frees the native handle and zeroes it, so later
 * draws fall back to the base class.
 */
package com.elnenor.gl.filter.shape.V2;

import android.content.Context;

import cn.garmevio.pgles.CRenderHelper;
import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.gl.R;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;

import java.nio.FloatBuffer;

/**
 * 卧蚕滤镜
 */

public class EyeBagsFilter extends CrazyShapeBaseFilter {
    private long nativeHandle;
    private float eyeBagsStrength;
    /**
     * Last alpha sent to the native side; the -1 start differs from every strength setMakeUpsData
     * can produce, so the first draw always sends one.
     */
    private float appliedStrength;
    private CRenderHelper.PORSCGLFramebuffer framebuffer;
    private CRenderHelper.PORSCGLTexture inputTexture;
    private CRenderHelper.PORSCGLTexture maskTexture;

    public EyeBagsFilter(Context context) {
        super(context);
        appliedStrength = -1.0f;
        nativeHandle = PGLNativeIpl.EyeBagsFilterInit();
        framebuffer = new CRenderHelper.PORSCGLFramebuffer();
        inputTexture = new CRenderHelper.PORSCGLTexture();
        maskTexture = new CRenderHelper.PORSCGLTexture();
        maskTexture.textureid = getBitmapTextureId(Integer.valueOf(R.drawable._shape_eyebagsmask));
    }

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int coordsPerVertex, int vertexStride,
                          int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        // Falls back to the base drawing when there is no native handle, no target framebuffer or
        // no face.
        if (nativeHandle == 0 || mGLFramebuffer == null || mFaceSize <= 0 || mFacesPoint == null || mFacesPoint.length <= 0) {
            super.onDraw(mvpMatrix, vertexBuffer, firstVertex, coordsPerVertex, vertexStride, vertexCount, texMatrix, texBuffer,
                    textureId, texStride);
            return;
        }

        inputTexture.textureid = textureId;
        inputTexture.width = mWidth;
        inputTexture.height = mHeight;

        // Target ids are read fresh each frame from whichever buffer the base framebuffer reports
        // as current.
        framebuffer.bufferid = mGLFramebuffer.getCurrentBufferId();
        framebuffer.full_view_width = mGLFramebuffer.getWidth();
        framebuffer.full_view_height = mGLFramebuffer.getHeight();
        framebuffer.texture.textureid = mGLFramebuffer.getCurrentTextureId();
        framebuffer.texture.width = mGLFramebuffer.getWidth();
        framebuffer.texture.height = mGLFramebuffer.getHeight();

        // Skips the native update while the strength is unchanged between frames.
        if (eyeBagsStrength != appliedStrength) {
            appliedStrength = eyeBagsStrength;
            updateAlpha(appliedStrength);
        }
        if (nativeHandle != 0) {
            PGLNativeIpl.RenderEyeBagsThrough(nativeHandle, framebuffer, inputTexture);
        }
        // Null face entries are skipped; the face data must be set before each per-face render
        // call.
        for (int i = 0; i < mFaceSize; ++i) {
            mPoint = mFacesPoint[i];
            if (null != mPoint && nativeHandle != 0) {
                PGLNativeIpl.updateEyeBagsFaceData(nativeHandle, mPoint);
                PGLNativeIpl.RenderEyeBagsFilter(nativeHandle, framebuffer, inputTexture, maskTexture);
            }
        }
        // Cleared so the field does not keep the last face's points after drawing.
        mPoint = null;
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        if (nativeHandle != 0) {
            PGLNativeIpl.releaseEyeBagsFilter(nativeHandle);
            nativeHandle = 0;
        }
    }

    @Override
    public boolean setMakeUpsData(int frameIndex, IBeautyMakeUpsData data) {
        if (data == null) {
            return false;
        }

        // Percent to fraction, e.g. 30 becomes 0.3; zero or negative input returns false.
        eyeBagsStrength = data.getEyeBags() * 1.f / 100;
        if (eyeBagsStrength > 0) {
            return true;
        }
        return false;
    }

    /**
     * Clamps to [0, 1] before the native call, e.g. 1.5 sends 1 and -0.2 sends 0; returns whether
     * the alpha is positive.
     */
    private boolean updateAlpha(float alpha) {
        if (nativeHandle != 0) {
            if (alpha < 0.f) {
                alpha = 0.f;
            } else if (alpha > 1) {
                alpha = 1;
            }
            PGLNativeIpl.updateEyeBagsAlpha(nativeHandle, alpha);
        }
        return alpha > 0.0f;
    }
}
