/*
 * Chains the makeup filters at indices 5, 6 and 7 of a MakeUpFilterGroup through one shared
 * framebuffer. Each filter whose checkData accepts makeUpsData is handed the framebuffer and data
 * and drawn. From the second drawn filter onward, bindNext switches buffers and the previous
 * output becomes the next input. faceData and useOtherFaceData hold for a single frame and are
 * reset after each draw. When there is no group or framebuffer, when an external face is requested
 * without one, or when no filter accepts the data, the base draw is used instead.
 */
package com.elnenor.gl.filter.makeup;

import android.content.Context;

import com.elnenor.face.IFace;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.IFilterGroup;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;

import java.nio.FloatBuffer;

/**
 * 依次调用美妆滤镜组中序号5到7的滤镜，在同一个FBO上叠加绘制效果
 */
public class MakeUpWrapFilter extends DefaultFilter {
    private IFace faceData;
    private boolean useOtherFaceData;
    private IBeautyMakeUpsData makeUpsData;
    private MakeUpFilterGroup filterGroup;

    public MakeUpWrapFilter(Context context) {
        super(context);
    }

    @Override
    public void onDraw(float[] vertexCoordinateBuf, FloatBuffer vertexBuf, int offsetX, int offsetY, int width, int height,
                       float[] texCoordinateBuf, FloatBuffer texBuf, int textureId, int outTex) {
        // An external face is required only when useOtherFaceData is set.
        if (filterGroup != null && mGLFramebuffer != null && !(useOtherFaceData && faceData == null)) {
            // Counts the filters actually drawn; it decides both the input texture and the
            // fallback.
            int count = 0;
            int textureID;
            if (useOtherFaceData) {
                for (int i = 5; i <= 7; i++) {
                    MakeUpsFilter filter = filterGroup.getMakeUpsFilter(i);
                    if (filter != null && filter.checkData(makeUpsData)) {
                        // The first drawn filter reads the caller's texture; each later one reads
                        // what the previous filter wrote.
                        if (count > 0) {
                            //纹理之间相互交换
                            mGLFramebuffer.bindNext(true);
                            textureID = mGLFramebuffer.getPreviousTextureId();
                        } else {
                            textureID = textureId;
                        }
                        filter.setFramebuffer(mGLFramebuffer);
                        // The external face is passed to every accepted filter along with the
                        // flag.
                        filter.setUseOtherFaceData(true);
                        filter.setFaceData(faceData);
                        filter.setMakeUpsData(makeUpsData);
                        filter.onDraw(vertexCoordinateBuf, vertexBuf, offsetX, offsetY, width, height,
                                texCoordinateBuf, texBuf, textureID, outTex);
                        count++;
                    }
                }
            } else {
                for (int i = 5; i <= 7; i++) {
                    MakeUpsFilter filter = filterGroup.getMakeUpsFilter(i);
                    if (filter != null && filter.checkData(makeUpsData)) {
                        if (count > 0) {
                            //纹理之间相互交换
                            mGLFramebuffer.bindNext(true);
                            textureID = mGLFramebuffer.getPreviousTextureId();
                        } else {
                            textureID = textureId;
                        }
                        filter.setFramebuffer(mGLFramebuffer);
                        // Without an external face, each filter gets no face from this wrapper.
                        filter.setUseOtherFaceData(false);
                        filter.setMakeUpsData(makeUpsData);
                        filter.onDraw(vertexCoordinateBuf, vertexBuf, offsetX, offsetY, width, height,
                                texCoordinateBuf, texBuf, textureID, outTex);
                        count++;
                    }
                }
            }
            // Reset so that the next frame uses detected faces unless the caller sets a face
            // again.
            useOtherFaceData = false;
            faceData = null;
            // If no filter accepted the data, the base draw runs as the fallback.
            if (count == 0) {
                super.onDraw(vertexCoordinateBuf, vertexBuf, offsetX, offsetY, width, height, texCoordinateBuf, texBuf, textureId, outTex);
            }
        } else {
            super.onDraw(vertexCoordinateBuf, vertexBuf, offsetX, offsetY, width, height, texCoordinateBuf, texBuf, textureId, outTex);
        }
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        // After release, onDraw takes the fallback path until setFilterGroups is called again.
        filterGroup = null;
        makeUpsData = null;
    }

    public void setFaceData(IFace face) {
        this.faceData = face;
    }

    @Override
    public void setFilterGroups(IFilterGroup... groups) {
        if (groups != null && groups.length > 0) {
            // Only the first group is used, and it must be a MakeUpFilterGroup or the cast throws
            // ClassCastException.
            filterGroup = (MakeUpFilterGroup) groups[0];
        }
    }

    public void setMakeUpsData(IBeautyMakeUpsData mMakeUpsData) {
        this.makeUpsData = mMakeUpsData;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
    }
}
