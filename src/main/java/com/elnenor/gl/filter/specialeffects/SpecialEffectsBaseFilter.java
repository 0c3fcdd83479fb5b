/*
 * Base class for effect filters, holding the native descriptors (mFilterFBO, mInputTexture) that
 * initBufferAndTexture fills from a framebuffer, an animation clock, and per-draw parameters
 * (ratio, up cut, style sub-data). SpecialEffectFilter sets these parameters and the framebuffer
 * on a subclass instance before calling its onDraw. calculateAnimTime either takes a pending
 * external timestamp once or measures milliseconds since its first call. The texture helpers
 * create, update or delete GL textures from bitmaps for subclasses.
 */
package com.elnenor.gl.filter.specialeffects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import cn.garmevio.pgles.CRenderHelper;

import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.GLFramebuffer;
import com.elnenor.gl.filter.base.GlUtil;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IErrorStyleSubData;
import com.elnenor.gl.filter.data.specialeffects.glitch.IGlitchData;

/**
 * 特殊效果滤镜的基类
 */

public class SpecialEffectsBaseFilter extends DefaultFilter {

    protected long mResId = -1;
    protected CRenderHelper.PORSCGLFramebuffer mFilterFBO;
    protected CRenderHelper.PORSCGLTexture mInputTexture;
    protected long mAnimTimeStamp;
    /**
     * -1000 marks a clock that has not started yet.
     */
    private long animStartTime = -1000;
    protected IErrorStyleSubData mStyleSubData;               // 当前效果数据（错误风格中的子效果数据）

    /**
     * Zero means none pending; only positive values are taken, so zero or negative external
     * timestamps fall through to the clock.
     */
    private long pendingAnimTimeStamp;

    protected float mWidth_Height_Ratio;
    protected int mUpCut = 0;

    public SpecialEffectsBaseFilter(Context context) {
        super(context);
        mFilterFBO = new CRenderHelper.PORSCGLFramebuffer();
        mInputTexture = new CRenderHelper.PORSCGLTexture();
    }

    /**
     * First call at time 5000 sets the start and yields 0, a call at 5040 yields 40; a pending 300
     * yields 300 once, then the clock resumes from the same start.
     */
    protected void calculateAnimTime() {
        if (pendingAnimTimeStamp > 0) {
            mAnimTimeStamp = pendingAnimTimeStamp;
            pendingAnimTimeStamp = 0;
        } else {
            if (animStartTime == -1000)
                animStartTime = System.currentTimeMillis();
            mAnimTimeStamp = System.currentTimeMillis() - animStartTime;
        }
    }

    public long getAnimTimeStamp() {
        return mAnimTimeStamp;
    }

    /**
     * The input texture always takes the view size, while the target takes the framebuffer's size
     * when one is given.
     */
    protected void initBufferAndTexture(GLFramebuffer fb, int textureId) {
        mInputTexture.textureid = textureId;
        mInputTexture.width = mWidth;
        mInputTexture.height = mHeight;

        if (fb == null) {
            mFilterFBO.bufferid = 0;
            mFilterFBO.texture.width = mFilterFBO.full_view_width = mWidth;
            mFilterFBO.texture.height = mFilterFBO.full_view_height = mHeight;
            mFilterFBO.texture.textureid = textureId;
        } else {
            mFilterFBO.bufferid = fb.getCurrentBufferId();
            mFilterFBO.texture.width = mFilterFBO.full_view_width = fb.getWidth();
            mFilterFBO.texture.height = mFilterFBO.full_view_height = fb.getHeight();
            mFilterFBO.texture.textureid = fb.getCurrentTextureId();
        }
    }

    /**
     * Does nothing when either argument is null; the bitmap is recycled only after the upload.
     */
    protected void initTexture(CRenderHelper.PORSCGLTexture texture, Bitmap bitmap, boolean recycleBmp) {
        if (bitmap != null && texture != null) {
            texture.textureid = GlUtil.createTexture(GLES20.GL_TEXTURE_2D, bitmap);
            texture.width = bitmap.getWidth();
            texture.height = bitmap.getHeight();
            if (recycleBmp) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Null data deletes the texture and zeroes its id, so the next non-null data creates a new
     * one.
     */
    protected void onTextureChanged(CRenderHelper.PORSCGLTexture texture, Object data) {
        if (data == null) {
            if (texture.textureid != 0) {
                GLES20.glDeleteTextures(1, new int[]{texture.textureid}, 0);
                texture.textureid = 0;
            }
            return;
        }

        Bitmap bitmap = getBitmap(data, 1);
        if (bitmap == null)
            return;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        try {
            // 不存在纹理，重新生成
            if (texture.textureid == 0) {
                texture.textureid = GlUtil.createTexture(getTextureTarget(), bitmap);
            } else {
                // 纹理尺寸没有改变，直接更新纹理数据
                if (width == texture.width && height == texture.height) {
                    // Same size: the existing texture id is passed so its data is replaced in
                    // place.
                    texture.textureid = GlUtil.createTexture(getTextureTarget(), bitmap, texture.textureid);
                } else {
                    // 尺寸改变，纹理删除重新生成
                    if (texture.textureid != 0) {
                        GLES20.glDeleteTextures(1, new int[]{texture.textureid}, 0);
                        texture.textureid = 0;
                    }
                    texture.textureid = GlUtil.createTexture(getTextureTarget(), bitmap);
                }
            }
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
        texture.width = width;
        texture.height = height;
    }

    /**
     * Null gives null; otherwise the order is left, top, right, bottom.
     */
    protected float[] rectF2FloatArrays(RectF rectF) {
        float[] array;
        array = rectF == null ? null : new float[]{rectF.left, rectF.top, rectF.right, rectF.bottom};
        return array;
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        // Descriptors are dropped here, so the filter must not draw after release.
        mInputTexture = null;
        mFilterFBO = null;
    }

    /**
     * Does nothing here; subclasses can take glitch parameters by overriding it.
     */
    protected void setGlitchData(IGlitchData data){

    }

    protected boolean setErrorStyleSubData(long id, IErrorStyleSubData data) {     // 提供给错误风格滤镜内部
        // Returns false for null or for the instance already set, true only when the data changed;
        // the id is not used here.
        if (data == null || mStyleSubData == data) {
            return false;
        }
        mStyleSubData = data;
        return true;
    }

    public void setExtAnimTimeStamp(long extAnimTimeStamp) {
        pendingAnimTimeStamp = extAnimTimeStamp;
    }

    public void setRatio(float ratio) {
        mWidth_Height_Ratio = ratio;
    }

    public void setUpCut(int up_cut) {
        mUpCut = up_cut;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        // Resizing resets the ratio to 0 until setRatio is called again.
        mWidth_Height_Ratio = 0;
    }
}
