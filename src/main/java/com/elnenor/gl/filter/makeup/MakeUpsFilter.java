/*
 * Base class for makeup filters: it holds the face, the makeup data and two native descriptors,
 * mInputTexture and mFilterFBO. Subclasses fill these descriptors through initBufferAndTexture.
 * onTextureChanged keeps a GL texture in step with a source image, creating, recreating or reusing
 * its id according to the bitmap's size. checkData and setMakeUpsData return false here, so
 * MakeUpWrapFilter skips a filter of this class unless a subclass overrides checkData.
 * releaseProgram nulls the descriptors, so initBufferAndTexture cannot be used after it.
 */
package com.elnenor.gl.filter.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import cn.garmevio.pgles.CRenderHelper;

import com.elnenor.face.IFace;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.GLFramebuffer;
import com.elnenor.gl.filter.base.GlUtil;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsSubData;

public class MakeUpsFilter extends DefaultFilter {
    protected final int FACE_POINTS_106 = 106;
    protected final int FACE_POINTS_280 = 280;
    /**
     * Chosen by setFaceData: 280 when the face has extra points, otherwise 106.
     */
    protected int mFacePointsCount = FACE_POINTS_106;
    protected final int MAX_FACE_NUM = 5;
    //最终需要绘制的美妆数据对象
    protected IBeautyMakeUpsSubData mMakeUpsData;
    //人脸数据
    protected IFace mFace;
    //是否使用外部传入的人脸数据
    protected boolean mUseOtherFaceData;
    //内部FBO，用于将纹理和效果输出到FBO内
    protected CRenderHelper.PORSCGLFramebuffer mFilterFBO = new CRenderHelper.PORSCGLFramebuffer();
    //美妆的输入纹理
    protected CRenderHelper.PORSCGLTexture mInputTexture = new CRenderHelper.PORSCGLTexture();

    public MakeUpsFilter(Context context) {
        super(context);
    }

    protected void initBufferAndTexture(GLFramebuffer framebuffer, int textureId) {
        // The input descriptor always takes the view size mWidth/mHeight, not the framebuffer's
        // size.
        mInputTexture.textureid = textureId;
        mInputTexture.width = mWidth;
        mInputTexture.height = mHeight;
        if (framebuffer == null) {//最后一个效果不需要渲染到FBO，效果直接显示在屏幕上
            mFilterFBO.bufferid = 0;
            mFilterFBO.texture.width = mFilterFBO.full_view_width = mInputTexture.width;
            mFilterFBO.texture.height = mFilterFBO.full_view_height = mInputTexture.height;
            // When drawing to the screen, the output texture id is set to the input texture.
            mFilterFBO.texture.textureid = textureId;
        } else {
            mFilterFBO.bufferid = framebuffer.getCurrentBufferId();
            mFilterFBO.texture.width = mFilterFBO.full_view_width = framebuffer.getWidth();
            mFilterFBO.texture.height = mFilterFBO.full_view_height = framebuffer.getHeight();
            mFilterFBO.texture.textureid = framebuffer.getCurrentTextureId();
        }
    }

    public boolean checkData(IBeautyMakeUpsData makeUpsData) {
        return false;
    }

    protected void onTextureChanged(CRenderHelper.PORSCGLTexture texture, Object sourceImage) {
        // A null source deletes the texture and resets its id to 0, leaving width and height
        // unchanged.
        if (sourceImage == null) {
            if (texture.textureid != 0) {
                GLES20.glDeleteTextures(1, new int[]{texture.textureid}, 0);
                texture.textureid = 0;
            }
        } else {
            Bitmap bitmap = getBitmap(sourceImage, 1);
            if (bitmap != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                try {
                    // No texture yet: create one from the bitmap.
                    if (texture.textureid == 0) {
                        texture.textureid = GlUtil.createTexture(getTextureTarget(), bitmap);
                    } else if (w != texture.width || h != texture.height) {
                        if (texture.textureid != 0) {
                            GLES20.glDeleteTextures(1, new int[]{texture.textureid}, 0);
                            texture.textureid = 0;
                        }
                        texture.textureid = GlUtil.createTexture(getTextureTarget(), bitmap);
                    } else {
                        // Same size: the upload reuses the existing id.
                        texture.textureid = GlUtil.createTexture(getTextureTarget(), bitmap, texture.textureid);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // The size is recorded even if creation threw, and it is what the next call
                // compares against.
                texture.width = w;
                texture.height = h;
            }
        }
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        mMakeUpsData = null;
        mInputTexture = null;
        mFilterFBO = null;
        mFace = null;
    }

    /**
     * @param face 含额外点时按280点处理，否则按106点处理
     */
    public void setFaceData(IFace face) {
        this.mFace = face;
        if (mFace != null) {
            // A null face leaves mFacePointsCount at its previous value.
            if (mFace.getExtraPoints() == null) {
                mFacePointsCount = FACE_POINTS_106;
            } else {
                mFacePointsCount = FACE_POINTS_280;
            }
        }
    }

    public boolean setMakeUpsData(IBeautyMakeUpsData makeups) {
        return false;
    }

    public void setUseOtherFaceData(boolean isOtherFace) {
        this.mUseOtherFaceData = isOtherFace;
    }
}
