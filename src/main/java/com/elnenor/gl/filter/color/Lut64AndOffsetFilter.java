/*
 * Renders through a native glitch filter rather than a GLSL program of its own. createProgram
 * creates the native handle and returns 1 in place of a GL program id, and getGLSLValues has
 * nothing to look up. Each onDraw pushes the current offset to the handle, fills the reusable
 * output and input descriptors, and renders the input texture together with the table texture set
 * by setTableId. releaseProgram frees the handle and zeroes it, so calling it again does nothing.
 */
package com.elnenor.gl.filter.color;

import android.content.Context;

import cn.garmevio.pgles.BeautyGLESNative;
import cn.garmevio.pgles.CRenderHelper;

import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.GLFramebuffer;

import java.nio.FloatBuffer;

public class Lut64AndOffsetFilter extends DefaultFilter {
    private long glitchFilterHandle;
    private float offset;

    public Lut64AndOffsetFilter(Context context) {
        super(context);
    }

    @Override
    protected void getGLSLValues() {

    }

    /**
     * Only textureid is ever set on this descriptor, through setTableId; its width and height are
     * never assigned here.
     */
    private CRenderHelper.PORSCGLTexture tableTexture = new CRenderHelper.PORSCGLTexture();
    private CRenderHelper.PORSCGLFramebuffer renderFramebuffer = new CRenderHelper.PORSCGLFramebuffer();
    private CRenderHelper.PORSCGLTexture inputTexture = new CRenderHelper.PORSCGLTexture();
    /**
     * With no framebuffer, the output goes to buffer id 0, sized to the filter's own
     * mWidth/mHeight, and names the input texture as its texture. Otherwise the output takes the
     * framebuffer's current buffer, its texture and its size, which can differ from
     * mWidth/mHeight.
     */
    private void initBufferAndTexture(GLFramebuffer glFramebuffer, int textureId){
        inputTexture.textureid = textureId;
        inputTexture.width = mWidth;
        inputTexture.height = mHeight;
        if(glFramebuffer == null){
            renderFramebuffer.bufferid = 0;
            renderFramebuffer.texture.width = mWidth;
            renderFramebuffer.full_view_width = mWidth;

            renderFramebuffer.texture.height = mHeight;
            renderFramebuffer.full_view_height = mHeight;

            renderFramebuffer.texture.textureid = textureId;
        }else{
            renderFramebuffer.bufferid = glFramebuffer.getCurrentBufferId();
            renderFramebuffer.texture.width = renderFramebuffer.full_view_width = glFramebuffer.getWidth();
            renderFramebuffer.texture.height = renderFramebuffer.full_view_height = glFramebuffer.getHeight();
            renderFramebuffer.texture.textureid = glFramebuffer.getCurrentTextureId();
        }
    }
    @Override
    protected int createProgram(Context context) {
        glitchFilterHandle = BeautyGLESNative.initGlitchVHStableFilter();
        return 1;
    }

    @Override
    public void onDraw(float[] matrix, FloatBuffer verTexBuffer, int verTexDrawOrderIndex, int verTexDrawNum, int strideBytesVer, int offsetBytesVer, float[] texMatrix, FloatBuffer texTexBuffer, int textureId, int strideBytesTex) {
        // The offset is pushed on every frame, so a setOffset call takes effect on the next draw
        // without touching the native handle directly.
        BeautyGLESNative.updateGlitchVHStableParams(glitchFilterHandle, offset);
        initBufferAndTexture(mGLFramebuffer, textureId);
        BeautyGLESNative.RenderGlitchVHStableFilter(glitchFilterHandle, renderFramebuffer, inputTexture, tableTexture, true);
    }

    @Override
    public void releaseProgram() {
        // Zero marks no live handle: either createProgram has not run yet or the handle was
        // already released.
        if(glitchFilterHandle != 0){
            BeautyGLESNative.releaseGlitchVHStableFilter(glitchFilterHandle);
            glitchFilterHandle = 0;
        }
    }

    @Override
    public void setRenderScale(float scale) {
        super.setRenderScale(scale);
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setTableId(int tableId) {
        tableTexture.textureid = tableId;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
    }
}
