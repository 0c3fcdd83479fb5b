/*
 * Draws a shadow makeup effect on each detected face through a native renderer. setMakeUpsData
 * picks one shadow entry by set type, loads or reuses a GL texture for it, and stores its alpha as
 * a fraction. onDraw forwards that alpha to the native side only when it has changed, fills the
 * reused framebuffer and texture holders from mGLFramebuffer, and renders one face at a time. From
 * the second face on, each render reads the previous buffer's result. The constructor creates the
 * native handle, and releaseProgram frees it along with the cached textures.
 */
package com.elnenor.gl.filter.shape.V2;

import android.content.Context;
import android.opengl.GLES20;

import cn.garmevio.pgles.CRenderHelper;
import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.gl.filter.base.GLFramebuffer;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;
import com.elnenor.gl.filter.data.makeup.IMakeUpShadow;

import java.nio.FloatBuffer;

/**
 * 阴影
 */
public class FaceShadowFilter extends CrazyShapeBaseFilter {
    /**
     * Target strength as a fraction, set from the makeup percentage in setMakeUpsData (for example
     * 40 becomes 0.4); clamping happens only later, in applyShadowAlpha.
     */
    private float shadowAlpha;
    /**
     * Alpha last sent to native; starting at -1 makes it differ from the default shadowAlpha of 0,
     * so the first face drawn always sends a value.
     */
    private float lastAlpha = -1;
    /**
     * Starts at -1 so that the first shadow entry with type 0, 1 or 2 always counts as a change
     * and triggers a load.
     */
    private int shadowType = -1;
    private int shadowId = -1;
    /**
     * Resource of the loaded shadow, compared by reference, so passing the same object again skips
     * reloading.
     */
    private Object shadowRes;
    private GLFramebuffer shadowFramebuffer;
    /**
     * Cached texture per shadow type (0, 1, 2); a value of 0 means none has been created yet, and
     * only values above 0 are reused or deleted.
     */
    private int defaultShadowTextureId;
    private int noseShadowTextureId;
    private int faceShadowTextureId;
    /**
     * A value of 0 means no native filter, which makes onDraw fall back to the base draw and makes
     * applyShadowAlpha skip the native update.
     */
    private long nativeHandle;
    /**
     * Holders reused on every draw; their fields are overwritten before each native render call.
     */
    private CRenderHelper.PORSCGLFramebuffer renderFramebuffer;
    private CRenderHelper.PORSCGLTexture inputTexture;
    private CRenderHelper.PORSCGLTexture shadowTexture;

    public FaceShadowFilter(Context context) {
        super(context);
        nativeHandle = PGLNativeIpl.FaceHightShadowFilterInit();
        renderFramebuffer  = new CRenderHelper.PORSCGLFramebuffer();
        inputTexture = new CRenderHelper.PORSCGLTexture();
        shadowTexture = new CRenderHelper.PORSCGLTexture();
        // Zero marks that no shadow is loaded, so onDraw takes the base draw until setMakeUpsData
        // succeeds in loading one.
        shadowTexture.textureid = 0;
    }

    //设置阴影强度
    private boolean applyShadowAlpha(float shadow) {
        // Clamps to [0,1] before sending, so 1.3 becomes 1 and -0.2 becomes 0; the return value
        // reports whether the clamped value still produces any shadow.
        if (shadow < 0) {
            shadow = 0;
        } else if (shadow > 1) {
            shadow = 1;
        }

        if(0 != nativeHandle){
            PGLNativeIpl.updateFaceHightShadowtAlpha(nativeHandle, shadow);
        }

        return shadow > 0;
    }

    @Override
    public void onDraw(float[] view_vbo, FloatBuffer view_vertex_buffer, int view_vertex_index, int view_index_len, int view_surface_width, int view_surface_height, float[] image_vbo, FloatBuffer image_texture_buffer, int inputTextureId, int imageWidth) {
        // If native setup, the framebuffer, a loaded shadow texture or face points are missing,
        // the base filter draws the frame instead.
        if (0 == nativeHandle || mGLFramebuffer == null ||
                null == shadowTexture || shadowTexture.textureid <= 0 || mFaceSize <= 0 ||
                mFacesPoint == null || mFacesPoint.length <= 0){
            super.onDraw(view_vbo, view_vertex_buffer, view_vertex_index, view_index_len, view_surface_width, view_surface_height, image_vbo, image_texture_buffer, inputTextureId, imageWidth);
            return;
        }

        for (int index = 0; index < mFaceSize; index++){
            mPoint = mFacesPoint[index];
            // For the second face onward, advance to the next framebuffer and take the previous
            // one's output as input, so shadows stack across faces; the first face reads the
            // caller's texture.
            if(0 < index){
                mGLFramebuffer.bindNext(true);
                inputTextureId = mGLFramebuffer.getPreviousTextureId();
            }
            if(null != mPoint){
                //阴影
                if(lastAlpha != shadowAlpha){
                    lastAlpha = shadowAlpha;
                    applyShadowAlpha(lastAlpha);
                }

                inputTexture.textureid = inputTextureId;
                inputTexture.width = mWidth;
                inputTexture.height = mHeight;

                // The output is whatever buffer mGLFramebuffer currently has bound, and its size
                // is copied into both the buffer fields and the texture fields.
                renderFramebuffer.bufferid = mGLFramebuffer.getCurrentBufferId();
                renderFramebuffer.full_view_width =  mGLFramebuffer.getWidth();
                renderFramebuffer.full_view_height =  mGLFramebuffer.getHeight();
                renderFramebuffer.texture.textureid = mGLFramebuffer.getCurrentTextureId();
                renderFramebuffer.texture.width = mGLFramebuffer.getWidth();
                renderFramebuffer.texture.height = mGLFramebuffer.getHeight();
                PGLNativeIpl.updateFaceHightShadowFaceData(nativeHandle, mPoint, lastAlpha);
                PGLNativeIpl.RenderFaceHightShadowFilter(nativeHandle, renderFramebuffer, inputTexture, shadowTexture);
            }else{
                // A null point entry gets the base draw, using the same input texture this
                // iteration would have used.
                super.onDraw(view_vbo, view_vertex_buffer, view_vertex_index, view_index_len, view_surface_width, view_surface_height, image_vbo, image_texture_buffer, inputTextureId, imageWidth);
            }
        }
        // Reset so that no face point is left set after drawing.
        mPoint = null;
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        if(0 !=  nativeHandle){
            PGLNativeIpl.releaseFaceHightShadowFilter(nativeHandle);
            nativeHandle = 0;
        }

        //删除阴影纹理资源
        int[] textureArr = new int[3];
        // Collects only ids greater than 0, so glDeleteTextures gets exactly the textures that
        // were created; with only the nose texture loaded, count is 1.
        int count = 0;
        if (defaultShadowTextureId > 0) {
            textureArr[count++] = defaultShadowTextureId;
        }
        if (noseShadowTextureId > 0) {
            textureArr[count++] = noseShadowTextureId;
        }
        if (faceShadowTextureId > 0) {
            textureArr[count++] = faceShadowTextureId;
        }
        if (count > 0) {
            GLES20.glDeleteTextures(count, textureArr, 0);
        }
        // Clearing this makes the next setMakeUpsData treat its resource as new.
        shadowRes = null;
    }

    @Override
    public boolean setMakeUpsData(int SetType, IBeautyMakeUpsData data) {
        if (data == null) return false;
        IMakeUpShadow shadow = null;
        // Set types 14, 15 and 16 select the default, nose and face entries; any other type leaves
        // shadow null and returns false.
        if (SetType == 14) {
            shadow = data.getDefaultShowData();
        } else if (SetType == 15) {
            shadow = data.getNoseShowData();
        } else if (SetType == 16) {
            shadow = data.getFaceShowData();
        }
        if (shadow == null) return false;
        //判断是否为相同的资源
        if (shadowType != shadow.getShadowType() || shadowRes != shadow.getShadowRes()) {
            shadowType = shadow.getShadowType();
            shadowRes = shadow.getShadowRes();
            if (shadowRes == null) {
                return false;
            }
            //需要删的纹理
            int delTextureId = 0;
            //创建texture
            int shadowTextureId = 0;
            //加载图片
            if (shadowType == 0) {
                shadowTextureId = defaultShadowTextureId;
            } else if (shadowType == 1) {
                shadowTextureId = noseShadowTextureId;
            } else if (shadowType == 2) {
                //当前阴影的Id与需要创建的阴影Id不同
                if (shadowId != shadow.getShadowId()) {
                    //保存需要删除的纹理，在加载完新的纹理之后再删除
                    delTextureId = faceShadowTextureId;
                } else {
                    shadowTextureId = faceShadowTextureId;
                }
                shadowId = shadow.getShadowId();
            }

            // A zero id here means nothing can be reused, so the resource is turned into a new
            // texture.
            if (shadowTextureId <= 0) {
                shadowTextureId = getBitmapTextureId(shadowRes);
            }
            if (shadowTextureId <= 0) { // 纹理创建失败
                return false;
            }
            //删除旧的纹理
            if (delTextureId > 0) {
                GLES20.glDeleteTextures(1, new int[]{delTextureId}, 0);
            }
            // Caches the id under its type; a type other than 0, 1 or 2 caches nothing but still
            // becomes the active shadow texture below.
            if (shadowType == 0) {
                defaultShadowTextureId = shadowTextureId;
            } else if (shadowType == 1) {
                noseShadowTextureId = shadowTextureId;
            } else if (shadowType == 2) {
                faceShadowTextureId = shadowTextureId;
            }

            shadowTexture.textureid = shadowTextureId;
        } else if (shadowRes == null) {
            return false;
        }
        // Converts the percentage to a fraction, for example 60 becomes 0.6; onDraw detects the
        // change against lastAlpha and sends it clamped.
        shadowAlpha = shadow.getShadowAlpha() / 100.0F;

        return true;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        // Zero sizes leave shadowFramebuffer alone; any non-zero size destroys it and leaves the
        // field null.
        if (width == 0 || height == 0) {
            return;
        }

        if(null != shadowFramebuffer){
            shadowFramebuffer.destroy();
            shadowFramebuffer = null;
        }
    }
}
