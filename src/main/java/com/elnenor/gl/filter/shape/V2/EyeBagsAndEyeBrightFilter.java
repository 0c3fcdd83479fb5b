/*
 * Applies a combined eye-bag and eye-brighten effect on top of the frame held by the base class
 * framebuffer, using a native renderer and one pass per detected face. setMakeUpsData turns
 * percentages into two strengths. setViewSize builds three reduced-size framebuffers that the
 * native per-face call receives as extra targets. onDraw wraps the current GL ids in native
 * structs and calls the native renderer. The native handle is created in the constructor and freed
 * in releaseProgram; after that, onDraw falls back to the base drawing.
 */
package com.elnenor.gl.filter.shape.V2;

import android.content.Context;
import android.opengl.GLES20;

import cn.garmevio.pgles.CRenderHelper;
import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.gl.R;
import com.elnenor.gl.filter.base.GLFramebuffer;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;

import java.nio.FloatBuffer;

/**
 * 卧蚕及亮眼滤镜
 */

public class EyeBagsAndEyeBrightFilter extends CrazyShapeBaseFilter {
    /**
     * Native renderer handle; 0 means it is unavailable or has been released, and onDraw then uses
     * the base drawing.
     */
    private long nativeHandle;
    private float eyeBagsStrength;
    private float eyeBrightStrength;

    // 3 个缩小尺寸的中间帧缓冲，交给 native 渲染使用
    private CRenderHelper.PORSCGLFramebuffer[] framebuffers;
    /**
     * The mask texture id is loaded once from a drawable in the constructor, while inputTexture is
     * refilled on every draw.
     */
    private CRenderHelper.PORSCGLTexture inputTexture, maskTexture;
    private CRenderHelper.PORSCGLFramebuffer sourceFramebuffer;

    /**
     * Owns the three scaled GL buffers whose ids and sizes setViewSize copies into framebuffers.
     */
    private GLFramebuffer scaledFramebuffer;

    public EyeBagsAndEyeBrightFilter(Context context) {
        super(context);
        nativeHandle = PGLNativeIpl.EyeBagsAndEyeBrightFilterInit();
        framebuffers = new CRenderHelper.PORSCGLFramebuffer[3];
        sourceFramebuffer = new CRenderHelper.PORSCGLFramebuffer();
        inputTexture = new CRenderHelper.PORSCGLTexture();
        maskTexture = new CRenderHelper.PORSCGLTexture();
        maskTexture.textureid = getBitmapTextureId(Integer.valueOf(R.drawable._shape_eyebagsandeyebrightmask));
    }

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int coordsPerVertex, int vertexStride,
                          int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        // Without a native handle, a target framebuffer or at least one face, the frame is drawn
        // by the base class unchanged.
        if (nativeHandle == 0 || mGLFramebuffer == null || mFaceSize <= 0 || mFacesPoint == null || mFacesPoint.length <= 0) {
            super.onDraw(mvpMatrix, vertexBuffer, firstVertex, coordsPerVertex, vertexStride, vertexCount, texMatrix, texBuffer,
                    textureId, texStride);
            return;
        }

        inputTexture.textureid = textureId;
        inputTexture.width = mWidth;
        inputTexture.height = mHeight;

        // Ids are read fresh each frame, so the struct follows whichever buffer and texture the
        // base framebuffer reports as current.
        sourceFramebuffer.bufferid = mGLFramebuffer.getCurrentBufferId();
        sourceFramebuffer.full_view_width = mGLFramebuffer.getWidth();
        sourceFramebuffer.full_view_height = mGLFramebuffer.getHeight();
        sourceFramebuffer.texture.textureid = mGLFramebuffer.getCurrentTextureId();
        sourceFramebuffer.texture.width = mGLFramebuffer.getWidth();
        sourceFramebuffer.texture.height = mGLFramebuffer.getHeight();

        // Both strengths are sent to the native side every frame, unclamped, before the single
        // whole-frame call.
        PGLNativeIpl.updateEyeBagsAndEyeBrightAlpha(nativeHandle, eyeBagsStrength, eyeBrightStrength);
        PGLNativeIpl.RenderEyeBagsAndEyeBrightThrough(nativeHandle, sourceFramebuffer, inputTexture);

        // Visits the first mFaceSize entries and skips null ones; framebuffers must already have
        // been filled by setViewSize, because onDraw passes its entries as they are.
        for (int i = 0; i < mFaceSize; ++i) {
            mPoint = mFacesPoint[i];
            if (null == mPoint) continue;
            PGLNativeIpl.updateEyeBagsAndEyeBrightFaceData(nativeHandle, mPoint);
            PGLNativeIpl.renderEyeBagsAndEyeBrightFilter(nativeHandle, sourceFramebuffer, framebuffers[0], framebuffers[1], framebuffers[2], inputTexture, maskTexture);
        }
        // Cleared so the field does not keep the last face's points after drawing.
        mPoint = null;
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();

        // Zeroing the handle makes a second release a no-op and sends later draws to the fallback
        // path.
        if (nativeHandle != 0) {
            PGLNativeIpl.releaseEyeBagsAndEyeBrightFilter(nativeHandle);
            nativeHandle = 0;
        }

        if (null != scaledFramebuffer) {
            scaledFramebuffer.destroy();
            scaledFramebuffer = null;
        }
    }

    @Override
    public boolean setMakeUpsData(int frameIndex, IBeautyMakeUpsData data) {
        if (data == null) {
            return false;
        }
        // Percent to fraction, e.g. 50 becomes 0.5; the method returns true only when at least one
        // strength is positive.
        eyeBagsStrength = data.getEyeBags() * 0.01f;
        eyeBrightStrength = data.getEyeBright() * 0.01f;
        if (eyeBagsStrength > 0 || eyeBrightStrength > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        // The base class still receives the size, but non-positive sizes build no buffers.
        if (width <= 0 || height <= 0) return;

        if (null != scaledFramebuffer && scaledFramebuffer.isDifferentSize(width, height)) {
            scaledFramebuffer.destroy();
            scaledFramebuffer = null;
        }
        if (null == scaledFramebuffer) {
            // 短边缩放到 360
            float scaleWidth,scaleHeight;
            // The short side becomes 360 and the ratio is kept: 1920x1080 gives 640x360, 720x1280
            // gives 360x640, with fractions truncated by the int cast.
            if (width >= height) {
                scaleHeight = 360;
                scaleWidth = (float) width / height * 360;
            } else {
                scaleWidth = 360;
                scaleHeight = (float) height / width * 360;
            }
            // Three attachments, matching the three slots of framebuffers.
            scaledFramebuffer = new GLFramebuffer(3, (int) scaleWidth, (int) scaleHeight, GLES20.GL_RGBA);
        }
        // The wrappers are created once and reused, but their ids and sizes are refreshed on every
        // call.
        for (int i = 0; i < framebuffers.length; ++i) {
            if (null == framebuffers[i]) {
                framebuffers[i] = new CRenderHelper.PORSCGLFramebuffer();
            }
            framebuffers[i].bufferid = scaledFramebuffer.getBufferIdByIndex(i);
            framebuffers[i].full_view_width = framebuffers[i].texture.width = scaledFramebuffer.getWidth();
            framebuffers[i].full_view_height = framebuffers[i].texture.height = scaledFramebuffer.getHeight();
            framebuffers[i].texture.textureid = scaledFramebuffer.getTextureIdByIndex(i);
        }
    }
}
