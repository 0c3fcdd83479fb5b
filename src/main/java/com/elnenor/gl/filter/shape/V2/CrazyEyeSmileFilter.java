/*
 * Applies a native big-eye and nose-tip warp to faces in the camera texture. createProgram obtains
 * the native handle and the texture and framebuffer descriptors. setShapeData turns slider values
 * into native parameters. onDraw renders either the one face passed to setFaceData or every
 * detected face with points, writing into mGLFramebuffer, and each pass after the first reads the
 * texture the previous pass produced. releaseProgram frees the handle and sets it to 0, and each
 * native call here is skipped while the handle is 0.
 */
package com.elnenor.gl.filter.shape.V2;

import android.content.Context;

import cn.garmevio.pgles.CRenderHelper;
import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.face.IFace;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.base.AppFilterConfig;
import com.elnenor.gl.filter.data.shape.IShapeData;

import java.nio.FloatBuffer;

/**
 * 微笑大眼
 */

public class CrazyEyeSmileFilter extends CrazyShapeBaseFilter {


    public CrazyEyeSmileFilter(Context context) {
        super(context);


    }

    private long featureHandle;//算法句柄

    /**
     * Holds 106 landmark points as interleaved x,y floats (212 values) and is refilled for each
     * face before being sent to the native side.
     */
    private float[] facePoints = new float[106 * 2];
    /**
     * Reused descriptors for the source texture and the target framebuffer of each native render
     * call; they are created in createProgram, so onDraw must not run before it.
     */
    private CRenderHelper.PORSCGLTexture inputTexture;
    private CRenderHelper.PORSCGLFramebuffer outputFramebuffer;

    /**
     * 大眼
     *
     * @param shape 范围
     * @param value 大眼强度
     */
    private void applyBigEye(float shape, float value) {
        // Maps the range slider to the native radius and scales strength, e.g. range 50 gives 50 *
        // 0.2 + 15 = 25 and strength 100 gives 35.
        shape = shape * .2f + 15;
        value = value * .35f;
        if (featureHandle != 0) {
            PGLNativeIpl.updateBigEyeParam(featureHandle, shape, value, 0);
        }
    }

    /**
     * 大眼（椭圆大眼）
     */
    private void applyOvalBigEye(float shape, float value) {
        float factor = 0.1f;
        // Only the strength factor differs per app type, and every branch maps range 50 to 22.5;
        // strength 100 becomes 10 for type 1, 60 for type 2 and 35 otherwise.
        if (AppFilterConfig.getAppType() == 1) {
            factor = 0.1f;
            shape = shape * 0.15f + 15;
        } else if (AppFilterConfig.getAppType() == 2) {
            factor = 0.6f;
            shape = shape * 0.15f + 15;
        } else {
            factor = 0.35f;
            shape = shape * 0.15f + 15;
        }

        value = value * factor;

        if (featureHandle != 0) {
            PGLNativeIpl.updateBigEyeParam(featureHandle, shape, value, 14.4f);
        }
    }

    /**
     * 鼻头
     *
     * @param shape 范围
     * @param value 强度
     */
    private void applyNoseTip(float shape, float value) {
        shape = shape * 0.5f + 50;
        // Strength is centred on 50 so the slider can shrink or enlarge: 50 gives 0, 100 gives
        // 32.5 and 0 gives -32.5, while range 50 becomes 75.
        value = (value - 50) * 0.65f;
        if (featureHandle != 0) {
            PGLNativeIpl.updateNoseTipParam(featureHandle, shape, value);
        }
    }

    @Override
    protected int createProgram(Context context) {
        featureHandle = PGLNativeIpl.shapeFeatureInit2();
        outputFramebuffer = new CRenderHelper.PORSCGLFramebuffer();
        inputTexture = new CRenderHelper.PORSCGLTexture();
        return super.createProgram(context);
    }

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, int firstVertex, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        // With no framebuffer to render into, the base class draws the frame instead.
        if (mGLFramebuffer == null) {
            super.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, firstVertex, vertexCount, texMatrix, texBuffer, textureId, texStride);
            return;
        }
        // Face data from setFaceData takes priority over the detected faces for this frame.
        if (mUseOtherFaceData) {
            if (mFace != null && mFace.getPoints() != null) {
                renderFaceEyeSmile(0, mFace, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, firstVertex, vertexCount, texMatrix, texBuffer, textureId, texStride);
            } else {
                super.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, firstVertex, vertexCount, texMatrix, texBuffer, textureId, texStride);
            }
        } else {
            //渲染所有的face 大眼
            int faceSize = FaceDataHelper.getInstance().getFaceSize();
            if (faceSize > 0) {
                int count = 0;
                // The chaining depends on count rather than index, so a face skipped for lacking
                // points does not advance the framebuffer.
                for (int index = 0; index < faceSize; index++) {
                    IFace face = FaceDataHelper.getInstance().changeFace(index).getFace();
                    if (face != null && face.getPoints() != null) {
                        renderFaceEyeSmile(count, face, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, firstVertex, vertexCount, texMatrix, texBuffer, textureId, texStride);
                        count++;
                    }
                }

            } else {
                super.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, firstVertex, vertexCount, texMatrix, texBuffer, textureId, texStride);

            }

        }

        // Both are cleared after every frame, so setFaceData applies to one draw only.
        mUseOtherFaceData = false;
        mFace = null;
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        if (featureHandle != 0) {
            PGLNativeIpl.releaseShapeFeature2(featureHandle);
            featureHandle = 0;
        }
        mFace = null;
    }

    @Override
    public void setFaceData(IFace face) {
        mUseOtherFaceData = true;
        mFace = face;
    }


    private void renderFaceEyeSmile(int count, IFace face, float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, int firstVertex, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        float[] marks = face.getPoints();
        // Copies exactly 212 floats, so the face must supply at least 106 points.
        System.arraycopy(marks, 0, facePoints, 0, facePoints.length);
        if (featureHandle != 0) {
            PGLNativeIpl.updateFeatureFaceData2(featureHandle, facePoints);
        }

        inputTexture.textureid = textureId;
        inputTexture.width = mWidth;
        inputTexture.height = mHeight;
        // From the second rendered face on, bindNext(true) switches the target and the previous
        // output texture becomes the input.
        if (count > 0) {
            mGLFramebuffer.bindNext(true);
            inputTexture.textureid = mGLFramebuffer.getPreviousTextureId();
        }

        // The output descriptor is filled after any bindNext so it names the buffer now current.
        outputFramebuffer.bufferid = mGLFramebuffer.getCurrentBufferId();
        outputFramebuffer.full_view_width = mGLFramebuffer.getWidth();
        outputFramebuffer.full_view_height = mGLFramebuffer.getHeight();
        outputFramebuffer.texture.textureid = mGLFramebuffer.getCurrentTextureId();
        outputFramebuffer.texture.width = mGLFramebuffer.getWidth();
        outputFramebuffer.texture.height = mGLFramebuffer.getHeight();

        if (featureHandle != 0) {
            PGLNativeIpl.RenderShapeFeature2(featureHandle, outputFramebuffer, inputTexture);
        }

    }

    @Override
    public boolean setShapeData(IShapeData shapeData) {
        if (shapeData == null) return false;
        // The eye mode picks one of the two big-eye mappings, and the nose tip is updated in
        // either case; only null data returns false.
        if (shapeData.isOvalEye()) { //椭圆大眼
            applyOvalBigEye(shapeData.getBigEyeRadius(), shapeData.getBigEye());
        } else {
            applyBigEye(shapeData.getBigEyeRadius(), shapeData.getBigEye());
        }
        applyNoseTip(shapeData.getNoseTipRadius(), shapeData.getNoseTip());
        return true;
    }

}
