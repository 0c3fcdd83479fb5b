/*
 * Draws a nasolabial-fold effect through a native filter, using a bundled mask texture.
 * setMakeUpsData stores a fractional strength. setViewSize builds a three-buffer mask framebuffer
 * whose short side is 360 pixels and points three pass holders at its buffers. onDraw first
 * renders the input straight into the current framebuffer, then runs the native effect once for
 * each face that has points. The pass holders stay null until setViewSize runs with a positive
 * size, so that call must come before onDraw.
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
 * 法令纹
 */
public class NasolabialFilter extends CrazyShapeBaseFilter {
    /**
     * Fraction derived from the makeup percentage; it is sent to native on every draw.
     */
    private float nasolabialAlpha ;

    //以下为native法令纹滤镜参数
    private long nativeHandle;
    /**
     * Offscreen buffers at reduced size whose ids feed passFramebuffers; rebuilt only by
     * setViewSize.
     */
    private GLFramebuffer maskFramebuffer;
    private CRenderHelper.PORSCGLFramebuffer[] passFramebuffers;
    private CRenderHelper.PORSCGLFramebuffer renderFramebuffer;
    private CRenderHelper.PORSCGLTexture inputTexture;
    private CRenderHelper.PORSCGLTexture maskTexture;

    public NasolabialFilter(Context context) {
        super(context);
        nativeHandle = PGLNativeIpl.NasolabialEffectFilterInit();
        // Three slots, filled in setViewSize with one holder per mask buffer.
        passFramebuffers = new CRenderHelper.PORSCGLFramebuffer[3];
        renderFramebuffer = new CRenderHelper.PORSCGLFramebuffer();
        inputTexture = new CRenderHelper.PORSCGLTexture();
        maskTexture = new CRenderHelper.PORSCGLTexture();
        maskTexture.textureid = getBitmapTextureId(R.drawable._nasolabial_mask14);
    }

    @Override
    public void onDraw(float[] view_vbo, FloatBuffer view_vertex_buffer, int view_vertex_index, int view_index_len, int view_surface_width, int view_surface_height, float[] image_vbo, FloatBuffer image_texture_buffer, int inputTextureId, int imageWidth) {
        // If the native handle, the framebuffer or face points are missing, the base filter draws
        // the frame instead.
        if(0 == nativeHandle || null == mGLFramebuffer || mFaceSize <= 0 ||
                null == mFacesPoint || mFacesPoint.length <= 0){
            super.onDraw(view_vbo, view_vertex_buffer, view_vertex_index, view_index_len, view_surface_width, view_surface_height, image_vbo, image_texture_buffer, inputTextureId, imageWidth);
            return;
        }
        inputTexture.textureid = inputTextureId;
        inputTexture.width = mWidth;
        inputTexture.height = mHeight;
        renderFramebuffer.bufferid = mGLFramebuffer.getCurrentBufferId();
        renderFramebuffer.full_view_width =  mGLFramebuffer.getWidth();
        renderFramebuffer.full_view_height =  mGLFramebuffer.getHeight();
        renderFramebuffer.texture.textureid = mGLFramebuffer.getCurrentTextureId();
        renderFramebuffer.texture.width = mGLFramebuffer.getWidth();
        renderFramebuffer.texture.height = mGLFramebuffer.getHeight();
        // The alpha is sent on every frame, whether or not it changed.
        PGLNativeIpl.updateNasolabialEffectAlpha(nativeHandle, nasolabialAlpha);
        // The through pass runs once before the face loop; each face pass then draws into this
        // same renderFramebuffer, with no buffer swap between faces.
        PGLNativeIpl.RenderNasolabialEffectThrough(nativeHandle, renderFramebuffer, inputTexture);
        for (int index = 0; index < mFaceSize; index++){
            mPoint = mFacesPoint[index];
            // Null point entries are skipped with no fallback draw.
            if(null != mPoint){
                PGLNativeIpl.updateNasolabialEffectFaceData(nativeHandle, mPoint);
                PGLNativeIpl.renderNasolabialEffectFilter(nativeHandle, renderFramebuffer,
                        passFramebuffers[0], passFramebuffers[1], passFramebuffers[2],
                        inputTexture, maskTexture);
            }
        }
        mPoint = null;
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        if(0 !=  nativeHandle){
            PGLNativeIpl.releaseNasolabialEffectFilter(nativeHandle);
            nativeHandle = 0;
        }

        if(null != maskFramebuffer){
            maskFramebuffer.destroy();
            maskFramebuffer = null;
        }
    }

    @Override
    public boolean setMakeUpsData(int SetType, IBeautyMakeUpsData data) {
        if (data == null) return false;
        // Converts the percentage to a fraction, so 35 becomes 0.35; the value is stored even when
        // the return is false because it is zero or negative.
        nasolabialAlpha = data.getNasolabial() * 0.01F;
        return nasolabialAlpha > 0;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        // Non-positive sizes leave the mask buffers and holders unchanged.
        if(width <= 0 || height <= 0){
            return;
        }

        // Destroyed only when isDifferentSize reports a mismatch, so otherwise the existing
        // buffers are reused.
        if(null != maskFramebuffer && maskFramebuffer.isDifferentSize(width, height)){
            maskFramebuffer.destroy();
            maskFramebuffer = null;
        }

        if(null == maskFramebuffer){
            // The short side is fixed at 360 and the long side keeps the view's aspect ratio, so
            // 1080x1920 gives 360x640 and 1920x1080 gives 640x360.
            float renderWidth = 360;
            float renderHeight = 360;

            //等高不等宽
            if (width >= height) {
                renderWidth = (float) width / height * 360.0f;
            } else { //等宽不等高
                renderHeight = (float) height / width * 360.0f;
            }

            maskFramebuffer = new GLFramebuffer(3, (int)renderWidth, (int)renderHeight, GLES20.GL_RGBA);
        }

        // Holders are created once and refreshed on every valid size; pass i points at buffer i of
        // maskFramebuffer, with its size written to both the view fields and the texture fields.
        for(int index = 0; index < passFramebuffers.length; index++){
            if(null == passFramebuffers[index]){
                passFramebuffers[index] = new CRenderHelper.PORSCGLFramebuffer();
            }
            passFramebuffers[index].bufferid = maskFramebuffer.getBufferIdByIndex(index);
            passFramebuffers[index].full_view_width = passFramebuffers[index].texture.width = maskFramebuffer.getWidth();
            passFramebuffers[index].full_view_height = passFramebuffers[index].texture.height = maskFramebuffer.getHeight();
            passFramebuffers[index].texture.textureid = maskFramebuffer.getTextureIdByIndex(index);
        }
    }
}
