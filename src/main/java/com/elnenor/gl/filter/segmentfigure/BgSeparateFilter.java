/*
 * Draws a replacement background for person segmentation and then, when face 0 carries segment
 * info, runs an edge pass over the result. The background is either an external texture drawn
 * through an OES filter (source type 1) or a bitmap resource loaded here (source type 2).
 * updateCropMatrix builds a view matrix that scales, offsets and rotates the background so it
 * covers the view without distortion. That matrix is rebuilt when the view size, video size,
 * bitmap, ratio or orientation changes, and setMaskRatioAndRotate multiplies further transforms
 * onto it. Until a source is set, or while its texture is not valid, frames pass through
 * unchanged.
 */
package com.elnenor.gl.filter.segmentfigure;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.elnenor.face.IFace;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.OESFilter;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.data.segmentfigure.IBgSeparate;

import app.io.ByteSource;

import java.nio.FloatBuffer;

public class BgSeparateFilter extends DefaultFilter {
    /**
     * ResType value derived from the resource in setBgSeparateRes; it decides which size
     * setViewSize uses for the crop.
     */
    private int resType = ResType.None;
    private IBgSeparate bgSeparateRes;
    private IFace face;
    /**
     * Segment data taken from face 0 each frame and cleared after the edge pass.
     */
    private ByteSource segmentInfo;

    private float ratio;
    private float rotationAngle;
    /**
     * Rotation for the edge filter's mask, set as (360 - angle) % 360.
     */
    private float maskRotation = -1;
    private float offset;

    private int videoWidth, videoHeight;
    private int resWidth, resHeight, resTextureId;

    /**
     * 0 means no source, 1 an external texture drawn with maskMatrix through oesFilter, 2 the
     * bitmap texture resTextureId.
     */
    private int sourceType = 0;
    private OESFilter oesFilter;
    private SegmentDrawEdgeFilter edgeFilter;

    /**
     * Crop transform that is combined with the incoming MVP into drawMatrix each frame.
     */
    private float[] viewMatrix = new float[16];
    private float[] maskMatrix;
    private float[] drawMatrix;
    private int maskTextureId;
    private boolean maskFlip;
    /**
     * Holds the last updateCropMatrix arguments (left = width, top = height, right = flip) so
     * setRatioAndOrientation can recompute with them.
     */
    private RectF cropRect;

    public BgSeparateFilter(Context context) {
        super(context);

        Matrix.setIdentityM(viewMatrix, 0);
        drawMatrix = new float[16];
        Matrix.setIdentityM(drawMatrix, 0);

        if (cropRect == null) {
            cropRect = new RectF();
        }
    }

    private void updateCropMatrix(float resWidth, float resHeight, float widthFlip) {
        if (resWidth <= 0 || resHeight <= 0) {
            Matrix.setIdentityM(viewMatrix, 0);
            return;
        }
        // The arguments are remembered before computing, so a later orientation change can replay
        // them.
        cropRect.left = resWidth;
        cropRect.top = resHeight;
        cropRect.right = widthFlip;
        float screenRatio = 1.0f * mHeight / mWidth;
        float resocreenRatio = resHeight / resWidth;
        // A ratio of 0 means unset and becomes the view's width/height.
        if (ratio == 0) {
            ratio = 1.0f / screenRatio;
        }
        float sx;
        float sy;
        float tx = 0;
        float ty = 0;

        // Example, view 1080x1920 (screenRatio about 1.78) and bitmap 720x1440 (ratio 2),
        // unrotated: hareRatio = 1080*2/1920 = 1.125, so sy = 1.125 and the quad becomes 2160 px
        // tall while staying 1080 wide, matching the 1:2 resource and cropping top and bottom.
        if (screenRatio <= resocreenRatio) {
            float hareRatio = 0;
            // At 90 or 270 degrees the axes swap; when ratio is exactly 1, both scales also grow
            // by 1/screenRatio, and offset, scaled by mRenderScale, shifts the quad.
            if (rotationAngle == 90 || rotationAngle == 270) {
                hareRatio = mHeight * screenRatio * resocreenRatio / mHeight;
                sx = 1;
                sy = hareRatio;
                if (ratio == 1) {
                    sx *= 1 / screenRatio;
                    sy *= 1 / screenRatio;
                    if (rotationAngle == 90) {
                        tx = (1 - (offset * mRenderScale + mWidth / 2f) / mHeight - 0.5f) * 2;
                    } else {
                        tx = ((offset * mRenderScale + mWidth / 2f) / mHeight - 0.5f) * 2;
                    }
                    ty = screenRatio * (((offset * mRenderScale + mWidth / 2f) / mHeight - 0.5f) * 2);
                }

            } else {
                hareRatio = mWidth * resocreenRatio / mHeight;
                sy = hareRatio;
                sx = 1;
            }

        } else {
            float vareRatio = 0;
            if (rotationAngle == 90 || rotationAngle == 270) {
                vareRatio = mHeight * resocreenRatio / mWidth;

                sx = 1;
                sy = vareRatio * (resocreenRatio / screenRatio);
                if (ratio == 1) {
                    sx *= 1 / screenRatio;
                    sy *= 1 / screenRatio;

                    if (rotationAngle == 90) {
                        tx = (1 - (offset * mRenderScale + mWidth / 2f) / mHeight - 0.5f) * 2;
                    } else {
                        tx = ((offset * mRenderScale + mWidth / 2f) / mHeight - 0.5f) * 2;
                    }
                    ty = screenRatio * (((offset * mRenderScale + mWidth / 2f) / mHeight - 0.5f) * 2);
                }

            } else {
                // Example, view 1080x1920 and a square 1080x1080 bitmap, unrotated: vareRatio =
                // 1920, sx = 1920/1080 ≈ 1.78 and sy = 1, giving a 1920x1920 quad that covers the
                // view and crops the sides.
                vareRatio = mHeight / resocreenRatio;
                sx = vareRatio / mWidth;
                sy = 1;
            }
        }

        // Vertices are scaled first, then translated, then rotated; the third argument multiplies
        // y, so -1 flips bitmaps vertically while video passes 1.
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.rotateM(viewMatrix, 0, rotationAngle, 0, 0, 1);
        Matrix.translateM(viewMatrix, 0, tx, ty, 0);
        Matrix.scaleM(viewMatrix, 0, sx, sy * widthFlip, 1);
    }

    @Override
    protected int createProgram(Context context) {
        // A sub-filter that fails to build is logged and left null; later calls check for null.
        int p = super.createProgram2(context);
        try {
            oesFilter = new OESFilter(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            edgeFilter = new SegmentDrawEdgeFilter(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

    public int getResType() {
        return resType;
    }

    public boolean isVideoRes() {
        return resType == ResType.Video;
    }

    @Override
    public void onDraw(float[] mvpMatrix,
                       FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
                       int resWidth, int resHeight, float[] texMatrix,
                       FloatBuffer texBuffer, int textureId, int frameBuffer) {
        // Falls back to the plain pass without a framebuffer or a source, or when the chosen
        // source's id is no longer a GL texture.
        if (mGLFramebuffer == null
                || sourceType == 0
                || sourceType == 1 && !GLES20.glIsTexture(maskTextureId)
                || sourceType == 2 && !GLES20.glIsTexture(resTextureId)) {
            super.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
                    resWidth, resHeight, texMatrix, texBuffer, textureId, frameBuffer);
            return;
        }

        if (sourceType == 1 && oesFilter != null) {
            Matrix.multiplyMM(drawMatrix, 0, mvpMatrix, 0, viewMatrix, 0);
            // The flip is one-shot: it is cleared on use and applied to the per-frame drawMatrix,
            // so it mirrors x for this frame only.
            if (maskFlip) {
                maskFlip = false;
                Matrix.scaleM(drawMatrix, 0, -1, 1, 1);
            }
            // maskMatrix serves as this source's texture matrix.
            oesFilter.onDraw(drawMatrix, vertexBuffer, coordsPerVertex, vertexStride,
                    resWidth, resHeight, maskMatrix, texBuffer, maskTextureId, frameBuffer);
        } else if (sourceType == 2) {
            Matrix.multiplyMM(drawMatrix, 0, mvpMatrix, 0, viewMatrix, 0);
            if (maskFlip) {
                maskFlip = false;
                Matrix.scaleM(drawMatrix, 0, -1, 1, 1);
            }
            super.onDraw(drawMatrix, vertexBuffer, coordsPerVertex, vertexStride,
                    resWidth, resHeight, texMatrix, texBuffer, resTextureId, frameBuffer);
        }
        // Segment info comes from face 0 only; without it the edge pass is skipped.
        face = FaceDataHelper.getInstance().getFace(0);
        if (face != null) {
            segmentInfo = face.getSegmentInfo();
            face = null;
        }

        if (segmentInfo != null && edgeFilter != null) {
            // Advances to the next buffer so the background just drawn becomes the previous
            // texture that the edge filter reads; source 1 uses the dynamic setter, bitmaps the
            // static one with the buffer size.
            mGLFramebuffer.bindNext(true);
            edgeFilter.setFramebuffer(mGLFramebuffer);
            if (sourceType == 1) {
                edgeFilter.setDynamicBackgroundTextureID(mGLFramebuffer.getPreviousTextureId());
            } else {
                edgeFilter.setStaticBackgroundImage(mGLFramebuffer.getPreviousTextureId(), mGLFramebuffer.getWidth(), mGLFramebuffer.getHeight());
            }
            edgeFilter.setStrokeData(bgSeparateRes.getStrokeColor(), bgSeparateRes.getStrokeWidth());
            edgeFilter.setSegmentInfo(segmentInfo);
            edgeFilter.setMaskRotate(maskRotation);
            edgeFilter.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
                    resWidth, resHeight, texMatrix, texBuffer, textureId, frameBuffer);
            segmentInfo = null;
        }
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        if (oesFilter != null) {
            oesFilter.releaseProgram();
            oesFilter = null;
        }
        if (edgeFilter != null) {
            edgeFilter.releaseProgram();
            edgeFilter = null;
        }

        viewMatrix = null;
        drawMatrix = null;
        maskMatrix = null;
    }

    public void setBgSeparateRes(IBgSeparate bgSeparateRes) {
        // A null or identical instance is ignored. Strings ending in .mp4 or .v count as video,
        // other strings and Integers as images, and other types keep the previous type; only
        // images are loaded here.
        if (bgSeparateRes == null || bgSeparateRes == this.bgSeparateRes) {
            return;
        }
        this.bgSeparateRes = bgSeparateRes;

        Object res = this.bgSeparateRes.getRes();
        if (res instanceof String) {
            String path = (String) res;
            if (path.endsWith(".mp4")) {
                // -视频文件
                resType = ResType.Video;
            } else if (path.endsWith(".v")) {
                resType = ResType.Video;
            } else {
                resType = ResType.Img;
            }
        } else if (res instanceof Integer) {
            resType = ResType.Img;
        }

        if (resType == ResType.Img) {
            loadBitmapRes(res);
        }
    }

    public void setMaskFlip(boolean maskFlip) {
        this.maskFlip = maskFlip;
    }

    public void setMaskRatioAndRotate(float ratio, float angle, float offset) {
        // Example: angle 90 gives maskRotation 270, and angle 0 gives 0.
        maskRotation = (360 - angle) % 360;
        // Both branches left-multiply onto the current viewMatrix, so they stack on the crop
        // transform until updateCropMatrix resets it.
        if (ratio > 16 / 9f) {
           ratio = mWidth * ratio / mHeight;
            float[] m = new float[16];
            Matrix.setIdentityM(m, 0);
            Matrix.scaleM(m, 0, ratio, 1, 1);
            Matrix.multiplyMM(viewMatrix, 0, m, 0, viewMatrix, 0);
        } else if (ratio == 1 &&  (angle == 90 || angle == 270)) {
            // Example, view 1920x1080 with offset 0: ratio = 0.5625, offset = 0.28125, d = (0.5 -
            // 0.71875) * 2 = -0.4375, so the quad shrinks uniformly and shifts left.
            ratio = mHeight * 1.0f / mWidth;
            if (ratio < 1) {
                offset = (offset + (mHeight * 0.5f / mWidth));
                float d = 0.5f - (1 - offset);
                d *= 2;
                float[] m = new float[16];
                Matrix.setIdentityM(m, 0);
                Matrix.translateM(m, 0, d, 0, 0);
                Matrix.scaleM(m, 0, ratio, ratio, 1);
                Matrix.multiplyMM(viewMatrix, 0, m, 0, viewMatrix, 0);
            }
        }
    }

    public void setMatrixAndId(float[] matrixAndId, int id) {
        // Keeps the caller's array itself and switches drawing to source type 1.
        maskMatrix = matrixAndId;
        maskTextureId = id;
        sourceType = 1;
    }

    public void setRatioAndOrientation(float ratio, int orientation, int offset) {
        // Orientation 1 maps to 270 degrees, 3 to 90 and 2 to 180; any other value maps to 0.
        int rotateAngle = 0;

        if (orientation == 1) {
            rotateAngle = 270;
        } else if (orientation == 3) {
            rotateAngle = 90;
        } else if (orientation == 2) {
            rotateAngle = 180;
        }

        // Unchanged values skip the rebuild; otherwise the last crop arguments stored in cropRect
        // are replayed.
        if (ratio == this.ratio && rotateAngle == this.rotationAngle && offset == this.offset) return;

        this.ratio = ratio;
        this.rotationAngle = rotateAngle;
        this.offset  = offset;

        updateCropMatrix(cropRect.left, cropRect.top, cropRect.right);
    }

    @Override
    public void setRenderScale(float renderScale) {
        super.setRenderScale(renderScale);
        if (oesFilter != null) {
            oesFilter.setRenderScale(renderScale);
        }

        if (edgeFilter != null) {
            edgeFilter.setRenderScale(renderScale);
        }
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        // The video crop uses flip 1; loadBitmapRes zeroes these fields, so a later non-zero video
        // size is not skipped.
        if (videoWidth == this.videoWidth && videoHeight == this.videoHeight) {
            return;
        }
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        updateCropMatrix(this.videoWidth, this.videoHeight, 1);
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        if (oesFilter != null) {
            oesFilter.setViewSize(width, height);
        }

        if (edgeFilter != null) {
            edgeFilter.setViewSize(width, height);
        }

        // Sizes are forwarded to the sub-filters before the crop is rebuilt for the current
        // resource type.
        if(resType == ResType.Video) {
            updateCropMatrix(videoWidth, videoHeight, 1);
        } else if (resType == ResType.Img) {
            updateCropMatrix(resWidth, resHeight, -1);
        }
    }

    private void loadBitmapRes(Object res) {
        // The previous bitmap texture is deleted before another is loaded.
        if (resTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{resTextureId}, 0);
            resTextureId = 0;
        }

        // The result is read as texture id, width and height, in that order.
        int[] ti = getBitmapTextureIdAndSize(res, 1);
        resTextureId = ti[0];
        resWidth = ti[1];
        resHeight = ti[2];

        updateCropMatrix(resWidth, resHeight, -1);

        // Marks the video size as unknown and switches drawing to the bitmap source.
        videoWidth = videoHeight = 0;
        sourceType = 2;
    }

    /**
     * Resource kinds stored in resType.
     */
    @interface ResType {
        int None = 0;
        int Video = 1;
        int Img = 2;
    }

}
