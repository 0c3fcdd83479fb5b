/*
 * Reshapes the face outline (chin, forehead, thin, shaved and little face, plus cheekbones and
 * whole face for app type 2) through a native handle. Rendering has two stages: onDraw first draws
 * a rebuild mask for each detected face, up to maxFaces, into half-size slots of faceFramebuffers.
 * It then warps the input texture into mGLFramebuffer using that mask, merging the masks into an
 * extra slot when more than one face is present. setViewSize must run with a nonzero size before
 * drawing faces, because it creates faceFramebuffers and faceTextures; createProgram creates the
 * handle and descriptors, and releaseProgram frees the handle and the framebuffers.
 */
package com.elnenor.gl.filter.shape.V2;

import android.content.Context;

import cn.garmevio.pgles.CRenderHelper;
import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.face.IFace;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.base.AppFilterConfig;
import com.elnenor.gl.filter.base.GLFramebuffer;
import com.elnenor.gl.filter.data.shape.IShapeData;

import java.nio.FloatBuffer;

//多脸大小脸API 脸型重建
public class CrazyFaceRoundRebuildFilter extends CrazyShapeBaseFilter {


    public CrazyFaceRoundRebuildFilter(Context context) {
        super(context);
    }

    private long featureHandle;//算法句柄

    /**
     * Target descriptor for the final warp, pointed at mGLFramebuffer's current buffer on every
     * draw.
     */
    private CRenderHelper.PORSCGLFramebuffer roundFramebuffer;


    private float[] facePoints = new float[106 * 2];
    /**
     * Target descriptor for mask drawing, repointed to a per-face slot before each
     * uploadFacePoints and to the merge slot before combining.
     */
    private CRenderHelper.PORSCGLFramebuffer faceMaskFramebuffer;
    private CRenderHelper.PORSCGLTexture inputTexture;
    /**
     * Holds maxFaces + 1 mask slots at half the view size: one per face plus one for the merged
     * mask.
     */
    private GLFramebuffer faceFramebuffers;

    /**
     * 最多支持检测的人脸个数
     */
    private int maxFaces = 5;
    /**
     * One descriptor per face slot, passed as an array to the native merge call; onDraw fills in
     * each entry's id and size.
     */
    private CRenderHelper.PORSCGLTexture[] faceTextures;

    private void initFramebuffers() {
        faceMaskFramebuffer = new CRenderHelper.PORSCGLFramebuffer();
        roundFramebuffer = new CRenderHelper.PORSCGLFramebuffer();
        inputTexture = new CRenderHelper.PORSCGLTexture();
    }

    /**
     * 大小脸
     *
     * @param shape 范围
     * @param value 大小
     */
    private void applyWholeFace(float shape, float value) {
        if (featureHandle != 0) {
            PGLNativeIpl.updateWholeFaceParam(featureHandle, shape, value);
        }
    }

    /**
     * 瘦脸
     *
     * @param shape 范围
     * @param value 大小
     */
    private void applyThinFace(float shape, float value) {
        if (AppFilterConfig.getAppType() == 2) {
            // Strength 100 gives 20 for app type 2 and 24 otherwise, while the range passes
            // through unchanged.
            value = (float) (value * 0.2);

        } else {
            value = value * 0.24f;
        }
        if (featureHandle != 0) {
            PGLNativeIpl.updateThinFaceParam(featureHandle, shape, value);
        }
    }

    /**
     * 削脸
     *
     * @param shape 范围
     * @param value 大小
     */
    private void applyShaveFace(float shape, float value) {
        value = value * 0.1f;
        if (featureHandle != 0) {
            PGLNativeIpl.updateShaveFaceParam(featureHandle, shape, value);
        }
    }

    /**
     * 小脸
     *
     * @param shape 范围
     * @param value 大小
     */
    private void applyLittleFace(float shape, float value) {
        value = value * 0.175f;
        if (featureHandle != 0) {
            PGLNativeIpl.updateLittleFaceParam(featureHandle, shape, value);
        }
    }

    /**
     * 下巴
     *
     * @param shape 范围
     * @param value 大小
     */
    private void applyChin(float shape, float value) {
        // Centred on 50: 50 gives no change, 100 gives 17.5 and 0 gives -17.5.
        value = (value - 50) * 0.35f;
        if (featureHandle != 0) {
            PGLNativeIpl.updateChinParam(featureHandle, shape, value);
        }
    }

    /**
     * 额头
     */
    private void applyForehead(float shape, float value, float foreheadOffset) {
        // An offset of exactly 1 or -1 sets the direction, and any other offset acts as 1.
        // Example: offset -1 and value 80 give -4.8; the negative result grows by 1.2 to -5.76;
        // app types 1 and 2 then scale it by 2.5 to -14.4, while other types keep -5.76.
        if (foreheadOffset == 1 || foreheadOffset == -1) {
            value = foreheadOffset * (value - 50) * 0.16f;
        } else {
            value = (value - 50) * 0.16f * 1f;
        }
        if (value < 0) {
            value *= 1.2f;
        }
        if (AppFilterConfig.getAppType() == 2) {
            value *= 2.5f;
        } else if (AppFilterConfig.getAppType() == 1) {
            value *= 2.5f;
        } else {
            value = (float) (value * 1.0);
        }

        if (featureHandle != 0) {
            PGLNativeIpl.updateForeheadParam(featureHandle, shape, value);
        }
    }


    /**
     * 颧骨
     *
     * @param shape 范围
     * @param value 大小
     */
    private void applyCheekbone(float shape, float value) {
        // Scales a 0-100 slider into 0-0.1, so 50 gives 0.05.
        value = 0.1f * value / 100.0f;
        if (featureHandle != 0) {
            PGLNativeIpl.updateCheekboneParam(featureHandle, shape, value);
        }
    }


    @Override
    protected int createProgram(Context context) {
        // Creates the native handle along with the descriptors that onDraw fills on every frame.
        featureHandle = PGLNativeIpl.shapeInitFaceRound();
        initFramebuffers();
        return super.createProgram(context);
    }

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, int firstVertex, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        int faceSize = FaceDataHelper.getInstance().getFaceSize();
        // Falls back to the base draw when there is no framebuffer or no detected face.
        if (mGLFramebuffer != null && faceSize > 0) {
            // Faces beyond maxFaces are ignored, and a face without points is skipped, leaving its
            // faceTextures entry as it was.
            for (int index = 0; index < faceSize && index < maxFaces; index++) {
                IFace face = FaceDataHelper.getInstance().changeFace(index).getFace();
                if (face != null && face.getPoints() != null) {
                    // The mask target must name this face's slot before uploadFacePoints, which
                    // draws the mask into faceMaskFramebuffer.
                    faceMaskFramebuffer.bufferid = faceFramebuffers.getBufferIdByIndex(index);
                    faceMaskFramebuffer.full_view_width = faceFramebuffers.getWidth();
                    faceMaskFramebuffer.full_view_height = faceFramebuffers.getHeight();
                    faceTextures[index].textureid = faceFramebuffers.getTextureIdByIndex(index);
                    faceMaskFramebuffer.texture.textureid = faceTextures[index].textureid;

                    faceTextures[index].width = faceFramebuffers.getWidth();
                    faceMaskFramebuffer.texture.width = faceTextures[index].width;

                    faceTextures[index].height = faceFramebuffers.getHeight();
                    faceMaskFramebuffer.texture.height = faceTextures[index].height;

                    uploadFacePoints(face);
                }

            }
            inputTexture.textureid = textureId;
            inputTexture.width = mWidth;
            inputTexture.height = mHeight;

            roundFramebuffer.bufferid = mGLFramebuffer.getCurrentBufferId();
            roundFramebuffer.full_view_width = mGLFramebuffer.getWidth();
            roundFramebuffer.full_view_height = mGLFramebuffer.getHeight();
            roundFramebuffer.texture.textureid = mGLFramebuffer.getCurrentTextureId();
            roundFramebuffer.texture.width = mGLFramebuffer.getWidth();
            roundFramebuffer.texture.height = mGLFramebuffer.getHeight();
            // A single face uses its own mask directly. Otherwise the masks are merged into slot
            // 5, the slot after the five per-face ones, and the merged texture drives the warp;
            // for example, 7 detected faces merge min(7, 5) = 5 masks.
            if (faceSize == 1) {
                PGLNativeIpl.RenderFaceRoundShape(featureHandle, roundFramebuffer, inputTexture, faceTextures[0]);
            } else {
                faceMaskFramebuffer.bufferid = faceFramebuffers.getBufferIdByIndex(5);
                faceMaskFramebuffer.full_view_width = faceFramebuffers.getWidth();
                faceMaskFramebuffer.full_view_height = faceFramebuffers.getHeight();
                faceMaskFramebuffer.texture.textureid = faceFramebuffers.getTextureIdByIndex(5);
                faceMaskFramebuffer.texture.width = faceFramebuffers.getWidth();
                faceMaskFramebuffer.texture.height = faceFramebuffers.getHeight();

                PGLNativeIpl.RenderMultiFaceShapeMaskCombine(featureHandle, faceMaskFramebuffer, faceTextures, Math.min(faceSize, maxFaces));
                PGLNativeIpl.RenderFaceRoundShape(featureHandle, roundFramebuffer, inputTexture, faceMaskFramebuffer.texture);
            }

        } else {
            //渲染原图纹理
            super.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, firstVertex, vertexCount, texMatrix, texBuffer, textureId, texStride);
        }
    }

    @Override
    public void releaseProgram() {
        // faceFramebuffers is set to null so that a later setViewSize rebuilds it, while
        // faceTextures is kept for reuse.
        super.releaseProgram();
        if (featureHandle != 0) {
            PGLNativeIpl.releaseFaceRoundShapeFilter(featureHandle);
            featureHandle = 0;
        }
        if (null != faceFramebuffers) {
            faceFramebuffers.destroy();
            faceFramebuffers = null;
        }
    }

    @Override
    public boolean setShapeData(IShapeData shapeData) {
        if (shapeData == null) return false;
        applyChin(shapeData.getChinRadius(), shapeData.getChin());
        applyForehead(shapeData.getForeheadRadius(), shapeData.getForehead(), shapeData.getForeheadOffset());
        applyThinFace(shapeData.getThinFaceRadius(), shapeData.getThinFace());
        applyShaveFace(shapeData.getShaveFaceRadius(), shapeData.getShaveFace());
        applyLittleFace(shapeData.getLittleFaceRadius(), shapeData.getLittleFace());
        // Cheekbone and whole-face values are sent only for app type 2, and other types leave
        // those native parameters untouched.
        if (AppFilterConfig.getAppType() == 2) {
            applyCheekbone(shapeData.getCheekBonesRadius(), shapeData.getCheekBones());
            applyWholeFace(shapeData.getWholeFaceRadius(), shapeData.getWholeFace());
        }
        return true;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        // A zero dimension keeps the existing mask framebuffers rather than creating empty ones.
        if (width == 0 || height == 0) {
            return;
        }
        // The mask slots depend on the view size, so they are rebuilt on each nonzero resize; if
        // mWidth and mHeight are 720 and 1280, each of the six slots is 360x640.
        if (null != faceFramebuffers) {
            faceFramebuffers.destroy();
            faceFramebuffers = null;
        }
        if (null == faceFramebuffers) {
            faceFramebuffers = new GLFramebuffer(maxFaces + 1, mWidth / 2, mHeight / 2);
        }
        // The descriptors are created once and survive resizes, since onDraw rewrites their ids
        // and sizes every frame.
        if (null == faceTextures) {
            faceTextures = new CRenderHelper.PORSCGLTexture[maxFaces];
            for (int i = 0; i < maxFaces; i++) {
                faceTextures[i] = new CRenderHelper.PORSCGLTexture();
            }
        }

    }

    /**
     * Copies up to 106 points, keeping each x and flipping each y to 1 - y (0.2 becomes 0.8). It
     * then sends the points to the handle and draws this face's mask into whatever slot
     * faceMaskFramebuffer currently names.
     */
    private void uploadFacePoints(IFace face) {
        float[] marks = face.getPoints();
        int pointSize = marks.length;
        int maxCount = facePoints.length / 2;
        for (int i = 0; i < pointSize && i < maxCount; i++) {
            facePoints[i << 1] = marks[i << 1];
            facePoints[(i << 1) | 1] = 1.0f - marks[(i << 1) | 1];
        }
        PGLNativeIpl.updateShapeFaceRoundFaceData(featureHandle, facePoints);


        PGLNativeIpl.RenderFaceShapeRebuildMask(featureHandle, faceMaskFramebuffer);
    }

}
