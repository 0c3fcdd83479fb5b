/*
 * Renders a cartoon look through native calls on a handle created in the constructor, which also
 * loads a lookup-table bitmap as a texture. setViewSize allocates a three-buffer framebuffer whose
 * longer side is 720 pixels, fills one native descriptor per buffer and raises needFboSetup. The
 * next onDraw hands those descriptors and the lookup texture to native once, then runs the BW pass
 * into the current buffer of mGLFramebuffer. When drawColorCartoon is set, it switches buffers and
 * runs the colour pass on the BW result. releaseProgram frees the native handle and the scaled
 * framebuffer.
 */
package com.elnenor.gl.filter.specialeffects;

import android.content.Context;
import android.opengl.GLES20;

import cn.garmevio.pgles.BeautyGLESNative;
import cn.garmevio.pgles.CRenderHelper;

import com.elnenor.gl.R;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.GLFramebuffer;

import java.nio.FloatBuffer;

/**
 * 卡通滤镜
 */
public class CartoonFilter extends DefaultFilter {
    /**
     * Native handle from initCartoonFilter; it is reset to zero on release so the handle is freed
     * only once.
     */
    private long nativeHandle;
    /**
     * Reused descriptor of the target framebuffer, refilled before each native render.
     */
    private CRenderHelper.PORSCGLFramebuffer fbo;
    private CRenderHelper.PORSCGLTexture inputTexture;
    /**
     * One descriptor per buffer of scaledFramebuffer; the array length (3) also sets that
     * framebuffer's buffer count. Entries stay null until setViewSize runs with a positive size.
     */
    private CRenderHelper.PORSCGLFramebuffer[] fboArray;
    private CRenderHelper.PORSCGLTexture lutTexture;

    private boolean drawColorCartoon = true;

    private GLFramebuffer scaledFramebuffer;

    /**
     * Raised by setViewSize and cleared by onDraw, so native receives the buffers once after each
     * resize.
     */
    private boolean needFboSetup;

    public CartoonFilter(Context context) {
        super(context);
        this.fbo = new CRenderHelper.PORSCGLFramebuffer();
        this.inputTexture = new CRenderHelper.PORSCGLTexture();
        this.fboArray = new CRenderHelper.PORSCGLFramebuffer[3];
        this.lutTexture = new CRenderHelper.PORSCGLTexture();
        this.nativeHandle = BeautyGLESNative.initCartoonFilter();
        lutTexture.textureid = getBitmapTextureId(R.drawable._filter_cartoon_table_lut);
    }

    /**
     * With no framebuffer the target is framebuffer 0 at view size; otherwise it is the current
     * buffer of fb at fb's size. The input texture takes the same size as the target.
     */
    private void initBufferAndTexture(GLFramebuffer fb, int textureId) {
        inputTexture.textureid = textureId;

        if (fb == null) {
            inputTexture.width = mWidth;
            inputTexture.height = mHeight;
            fbo.set(0, textureId, mWidth, mHeight);
        } else {
            inputTexture.width = fb.getWidth();
            inputTexture.height = fb.getHeight();
            fbo.set(fb.getCurrentBufferId(), fb.getCurrentTextureId(),
                    fb.getWidth(), fb.getHeight());
        }
    }

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int offset,
                       int coordsPerVertexCount, int vertexStride,
                       int texturePerVertexCount, float[] texMatrix, FloatBuffer texBuffer,
                       int outputTexId, int inTexId) {
        // Without a framebuffer there is nowhere to chain the passes, so the parent's plain draw
        // is used.
        if (mGLFramebuffer != null) {
            mGLFramebuffer.clear();

            if (needFboSetup) {
                needFboSetup = false;
                BeautyGLESNative.setCartoonFBO(nativeHandle, fboArray[0], fboArray[1], fboArray[2], lutTexture);
            }

            initBufferAndTexture(mGLFramebuffer, outputTexId);

            BeautyGLESNative.RenderBWCartoonFilter(nativeHandle, fbo, inputTexture);

            if(drawColorCartoon){
                // After the switch the previous texture holds the BW result and becomes the colour
                // pass input; only the buffer id of fbo is updated, its other fields keep the
                // values set before the switch.
                mGLFramebuffer.bindNext(true);
                inputTexture.textureid = mGLFramebuffer.getPreviousTextureId();
                fbo.bufferid = mGLFramebuffer.getCurrentBufferId();
                BeautyGLESNative.RenderColorCartoonFilter(nativeHandle, fbo, inputTexture);
            }
        } else {
            super.onDraw(mvpMatrix, vertexBuffer, offset,
                    coordsPerVertexCount, vertexStride,
                    texturePerVertexCount, texMatrix, texBuffer,
                    outputTexId, inTexId);
        }

    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        // The zero check keeps a second release from passing a freed handle to native.
        if (nativeHandle != 0) {
            BeautyGLESNative.releaseCartoonFilter(nativeHandle);
            nativeHandle = 0;
        }
        if (scaledFramebuffer != null) {
            scaledFramebuffer.destroy();
            scaledFramebuffer = null;
        }
    }

    public void setDrawColorCartoon(boolean drawColorCartoon) {
        this.drawColorCartoon = drawColorCartoon;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        // A zero or negative size leaves the previous buffers and flag untouched.
        if (width > 0 && height > 0) {
            if (scaledFramebuffer == null || scaledFramebuffer.isNeedInitAgain(width, height)) {
                // The longer side is scaled to 720, e.g. 1080x1920 gives ratio 0.375 and 405x720,
                // and 480x640 gives ratio 1.125 and 540x720.
                float ratio = 720f / Math.max(width, height);
                int scaledWidth = (int) (ratio * width);
                int scaledHeight = (int) (ratio * height);
                if (scaledFramebuffer != null) {
                    scaledFramebuffer.destroy();
                }
                scaledFramebuffer = new GLFramebuffer(fboArray.length, scaledWidth, scaledHeight, GLES20.GL_RGBA);
            }

            // Descriptors are refilled on every call, even when the scaled framebuffer is reused.
            for (int i = 0; i < fboArray.length; i++) {
                if (fboArray[i] == null) {
                    fboArray[i] = new CRenderHelper.PORSCGLFramebuffer();
                }

                fboArray[i].set(scaledFramebuffer.getBufferIdByIndex(i), scaledFramebuffer.getTextureIdByIndex(i),
                        scaledFramebuffer.getWidth(), scaledFramebuffer.getHeight());
            }

            needFboSetup = true;
        }
    }
}
