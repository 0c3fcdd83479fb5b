/*
 * Applies face-shape warps (eye spacing and tilt, mouth and nose proportions, and either cheekbone
 * or smile depending on app type) through a native shape filter. setShapeData turns each slider
 * value into a native parameter paired with its own radius; most sliders treat 50 as neutral.
 * onDraw renders each face in two native passes. It takes points either from a face given through
 * setFaceData, or, when mUseOtherFaceData is off, from every face that FaceDataHelper holds. The
 * native handle is created in createProgram and freed in releaseProgram; because every update
 * checks for a zero handle, setShapeData has no effect before createProgram.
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
 * 面部特征滤镜
 */
public class FacialFeatureFilter extends CrazyShapeBaseFilter {
    //以下为native变形滤镜参数
    private long nativeHandle;
    /**
     * Holders reused for every native render; their ids and sizes are rewritten before each pass.
     */
    private CRenderHelper.PORSCGLFramebuffer renderFramebuffer;
    private CRenderHelper.PORSCGLTexture renderTexture;
    /**
     * Fixed buffer for 106 points stored as x,y pairs (212 floats); the face's point array must
     * hold at least that many values.
     */
    private float[] facePoints = new float[106 * 2];

    public FacialFeatureFilter(Context context) {
        super(context);
    }

    //眼距
    private void applyEyeDistance(float radius, float strength) {
        // Maps 0..100 to -1..1 with 50 as neutral, so 75 gives 0.5; the input is not clamped, so
        // values outside 0..100 go beyond that range.
        float value = (strength / 100.0F - 0.5F) * 2.0F;
        if (nativeHandle  != 0) {
            PGLNativeIpl.updateEyedistanceParam(nativeHandle, radius, value);
        }
    }

    //瘦鼻
    private void applyShrinkNose(boolean twoWay, float radius, float strength) {
        float value;
        // Two-way mode clamps to -100..100 so the nose can also widen, while one-way mode clamps
        // to 0..100; both scale by 0.21 for app type 2 and 0.18 otherwise, so a one-way 50 with
        // type 1 gives 0.09.
        if (twoWay) {
            if (strength < -100) {
                strength = -100;
            } else if (strength > 100) {
                strength = 100;
            }
            value = strength * (AppFilterConfig.getAppType() == 2 ? 0.21F : 0.18F) / 100.0F;
        } else {
            if (strength < 0) {
                strength = 0;
            } else if (strength > 100) {
                strength = 100;
            }
            value = strength * (AppFilterConfig.getAppType() == 2 ? 0.21F : 0.18F) / 100.0F;
        }

        if (nativeHandle  != 0) {
            PGLNativeIpl.updateShinkNoseParam(nativeHandle, radius, value);
        }
    }

    //鼻翼
    private void applyNoseWing(float radius, float strength) {
        // Re-centres 0..100 to -100..100 around 50 and then scales; 75 becomes 50, which times
        // 0.07 over 100 gives 0.035, or 0.045 with app type 2.
        strength = (strength - 50.0F) * 2.0F;
        float value = strength * (AppFilterConfig.getAppType() == 2 ? 0.09F : 0.07F) / 100.0F;
        if (nativeHandle  != 0) {
            PGLNativeIpl.updateNoseWingParam(nativeHandle, radius, value);
        }
    }

    //鼻梁
    private void applyNoseRidge(float radius, float strength) {
        // 50 is neutral; 80 gives 30 * 0.5 / 100 = 0.15, or 0.18 with app type 2.
        float value = (strength - 50.0F) * (AppFilterConfig.getAppType() == 2 ? 0.6F : 0.5F) / 100.0F;
        if (nativeHandle  != 0) {
            PGLNativeIpl.updateNoseRidgeParam(nativeHandle, radius, value);
        }
    }

    //眼斜
    private void applyEyeZigzag(float radius, float strength) {
        // This algebra reduces to (strength / 100 - 0.5) * 2, so 0 becomes -1, 50 becomes 0 and 100
        // becomes 1.
        float value = -((100.0F - strength) / 100.0F - 0.5F) * 2.0F;
        if (nativeHandle  != 0) {
            PGLNativeIpl.updateEyeZigzagParam(nativeHandle, radius, value);
        }
    }

    //嘴长
    private void applyMouthLength(float radius, float strength) {
        if (strength < 0) {
            strength = 0;
        } else if (strength > 100) {
            strength = 100;
        }

        // The value runs from -0.5 to 0.5 with 50 neutral; app type 2 doubles only the negative
        // side, so 0 gives -1 there while 100 still gives 0.5.
        float value = -(50.0F - strength) / 100.0F;
        if (AppFilterConfig.getAppType() == 2 && value < 0) {
            value *= 2.0F;
        }
        if (nativeHandle  != 0) {
            PGLNativeIpl.updateMouthLengthParam(nativeHandle, radius, value);
        }
    }

    //嘴
    private void applyMouth(float radius, float strength) {
        if (strength < 0) {
            strength = 0;
        } else if (strength > 100) {
            strength = 100;
        }
        // Clamped 0..100 maps to -0.125..0.125, so 70 gives 20 * 0.25 / 100 = 0.05.
        float value = (strength - 50.0F) * 0.25F / 100.0F;
        if (nativeHandle  != 0) {
            PGLNativeIpl.updateMouthParam(nativeHandle, radius, value);
        }
    }

    //嘴厚
    private void applyMouthThickness(float radius, float strength) {
        if (strength < 0) {
            strength = 0;
        } else if (strength > 100) {
            strength = 100;
        }
        // Same mapping as applyMouth with scale 0.25, raised to 0.32 for app type 2, so 100 gives
        // 0.125 or 0.16.
        float value = (strength - 50.0F) * (AppFilterConfig.getAppType() == 2 ? 0.32F : 0.25F) / 100.0F;
        if (nativeHandle  != 0) {
            PGLNativeIpl.updateMouthThicknessParam(nativeHandle, radius, value);
        }
    }

    //嘴宽
    private void applyMouthWidth(float radius, float strength) {
        if (strength < 0) {
            strength = 0;
        } else if (strength > 100) {
            strength = 100;
        }
        // Scale 0.25, or 0.3 for app type 2, so 100 gives 0.125 or 0.15 and 0 gives the negatives
        // of those.
        float value = (strength - 50.0F) * (AppFilterConfig.getAppType() == 2 ? 0.3F : 0.25F) / 100.0F;
        if (nativeHandle  != 0) {
            PGLNativeIpl.updateMouthWidthParam(nativeHandle, radius, value);
        }
    }

    //鼻长
    private void applyNoseLength(float radius, float strength) {
        // Works out to (strength - 50) * 0.001, so 100 becomes 0.05 and 0 becomes -0.05.
        float value = (strength - 50.0F) * 2.0F * 0.05F / 100.0F;
        if (nativeHandle  != 0) {
            PGLNativeIpl.updateNoseLengthParam(nativeHandle, radius, value);
        }
    }


    //微笑
    private void applySmile(float radius, float strength) {
        // Neither clamped nor centred: 0 sends 0 and 100 sends 1.
        float value = strength * 1.0F / 100.0F;
        if (nativeHandle  != 0) {
            PGLNativeIpl.updateSmileParam(nativeHandle, radius, value);
        }
    }


    //腮骨
    private void applyCheekbone(float radius, float strength) {
        // Linear 0..100 to 0..0.1 with no clamping, so 40 gives 0.04.
        float value = strength * 0.1F / 100.0F;
        if (nativeHandle  != 0) {
            PGLNativeIpl.updateCheekboneParam(nativeHandle, radius, value);
        }
    }

    @Override
    protected int createProgram(Context context) {
        // The native filter and holders are created here rather than in the constructor, so
        // nativeHandle stays 0 and every apply method does nothing until createProgram runs.
        nativeHandle = PGLNativeIpl.shapeFeatureInit();
        renderFramebuffer = new CRenderHelper.PORSCGLFramebuffer();
        renderTexture = new CRenderHelper.PORSCGLTexture();
        return super.createProgram(context);
    }

    @Override
    public void onDraw(float[] view_vbo, FloatBuffer view_vertex_buffer, int view_vertex_index, int view_index_len, int view_surface_width, int view_surface_height, float[] image_vbo, FloatBuffer image_texture_buffer, int inputTextureId, int imageWidth) {
        // Without mGLFramebuffer there is no target to render into, so the base draw handles the
        // frame.
        if (mGLFramebuffer == null) {
            super.onDraw(view_vbo, view_vertex_buffer, view_vertex_index, view_index_len, view_surface_width, view_surface_height, image_vbo, image_texture_buffer, inputTextureId, imageWidth);
            return;
        }

        // mUseOtherFaceData selects the single face given through setFaceData; otherwise every
        // face from FaceDataHelper is tried in turn.
        if (mUseOtherFaceData) {
            if (null != mFace && mFace.getPoints() != null) {
                renderFaceFeatures(0, mFace, view_vbo, view_vertex_buffer, view_vertex_index,
                        view_index_len, view_surface_width, view_surface_height, image_vbo, image_texture_buffer,
                        inputTextureId, imageWidth);
            } else {
                super.onDraw(view_vbo, view_vertex_buffer, view_vertex_index, view_index_len, view_surface_width, view_surface_height, image_vbo, image_texture_buffer, inputTextureId, imageWidth);
            }
        } else {
            // isDraw records whether any face had points; if none did, the base draw runs so the
            // frame is still drawn once.
            boolean isDraw = false;
            int faceCount = FaceDataHelper.getInstance().getFaceSize();
            if (faceCount > 0) {
                // faceIndex counts only faces with points, so the first usable face reads the
                // caller's input texture even if earlier entries were skipped.
                int faceIndex = 0;
                for (int i = 0; i < faceCount; i++) {
                    //切换另外一张人脸数据
                    IFace otherFace = FaceDataHelper.getInstance().changeFace(i).getFace();
                    if (otherFace == null || otherFace.getPoints() == null) {
                        continue;
                    }
                    isDraw = true;
                    renderFaceFeatures(faceIndex, otherFace, view_vbo, view_vertex_buffer, view_vertex_index,
                            view_index_len, view_surface_width, view_surface_height, image_vbo, image_texture_buffer,
                            inputTextureId, imageWidth);
                    faceIndex++;
                }
            }
            if (!isDraw) {
                super.onDraw(view_vbo, view_vertex_buffer, view_vertex_index, view_index_len, view_surface_width, view_surface_height, image_vbo, image_texture_buffer, inputTextureId, imageWidth);
            }
        }
        // Both are reset after every draw, so a caller who wants a specific face must set it again
        // before each frame.
        mUseOtherFaceData = false;
        mFace = null;
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        if(0 != nativeHandle){
            PGLNativeIpl.releaseShapeFilter(nativeHandle);
            nativeHandle = 0;
        }
    }

    @Override
    public void setFaceData(IFace mFace) {
        // Only stores the face; onDraw uses it only while mUseOtherFaceData is true.
        this.mFace = mFace;
    }

    @Override
    public boolean setShapeData(IShapeData data) {
        if (data == null) return false;
        // Every parameter is sent again on each call, whether or not it changed.
        applyEyeDistance(data.getEyeSpanRadius(), data.getEyeSpan());
        applyEyeZigzag(data.getCanthusRadius(), data.getCanthus());
        applyMouth(data.getMouthRadius(), data.getMouth());
        applyMouthLength(data.getMouthHeightRadius(), data.getMouthHeight());
        applyMouthWidth(data.getMouthWidthRadius(), data.getMouthWidth());
        applyMouthThickness(data.getMouthThicknessRadius(), data.getMouthThickness());

        applyNoseWing(data.getNoseWingRadius(), data.getNoseWing());
        applyNoseLength(data.getNoseHeightRadius(), data.getNoseHeight());
        applyShrinkNose(data.isShrinkNoseTwoWay(), data.getShrinkNoseRadius(), data.getShrinkNose());
        applyNoseRidge(data.getNoseRidgeRadius(), data.getNoseRidge());

        // Cheekbone applies only for app type 1 and smile only for app type 2; any other type
        // sends neither.
        if (AppFilterConfig.getAppType() == 1) {
            applyCheekbone(data.getCheekBonesRadius(), data.getCheekBones());
        }
        if (AppFilterConfig.getAppType() == 2) {
            applySmile(data.getSmileRadius(), data.getSmile());
        }
        return true;
    }

    //不同人脸渲染管线分类处理
    private void renderFaceFeatures(int faceIndex, IFace face, float[] view_vbo, 
            FloatBuffer view_vertex_buffer, int view_vertex_index, int view_index_len, 
            int view_surface_width, int view_surface_height, float[] image_vbo, FloatBuffer image_texture_buffer, 
            int inputTextureId, int imageWidth) {
        // Copies the first 212 floats into the reused buffer; a shorter point array makes
        // System.arraycopy throw an IndexOutOfBoundsException.
        System.arraycopy(face.getPoints(), 0, facePoints, 0, facePoints.length);
        if (nativeHandle  != 0) {
            PGLNativeIpl.updateFeatureFaceData(nativeHandle, facePoints);
        }

        // The first face reads the caller's input; each later face first advances the framebuffer
        // and reads the previous result, so warps accumulate across faces.
        renderTexture.textureid = inputTextureId;
        renderTexture.width = mWidth;
        renderTexture.height = mHeight;
        if(0 < faceIndex) {
            mGLFramebuffer.bindNext(true);
            renderTexture.textureid = mGLFramebuffer.getPreviousTextureId();
        }

        // Points the first pass at the currently bound buffer and copies its size into both the
        // buffer fields and the texture fields.
        renderFramebuffer.bufferid = mGLFramebuffer.getCurrentBufferId();
        renderFramebuffer.full_view_width =  mGLFramebuffer.getWidth();
        renderFramebuffer.full_view_height =  mGLFramebuffer.getHeight();
        renderFramebuffer.texture.textureid = mGLFramebuffer.getCurrentTextureId();
        renderFramebuffer.texture.width = mGLFramebuffer.getWidth();
        renderFramebuffer.texture.height = mGLFramebuffer.getHeight();

        if (nativeHandle != 0) {
            PGLNativeIpl.RenderFacialFeatureShape(nativeHandle, renderFramebuffer, renderTexture);
        }

        //swap
        mGLFramebuffer.bindNext(true);
        // This swap runs for every face, so the second pass reads the first pass's output and
        // writes into the next buffer.
        renderTexture.textureid = mGLFramebuffer.getPreviousTextureId();
        renderFramebuffer.bufferid = mGLFramebuffer.getCurrentBufferId();
        renderFramebuffer.full_view_width =  mGLFramebuffer.getWidth();
        renderFramebuffer.full_view_height =  mGLFramebuffer.getHeight();
        renderFramebuffer.texture.textureid = mGLFramebuffer.getCurrentTextureId();
        renderFramebuffer.texture.width = mGLFramebuffer.getWidth();
        renderFramebuffer.texture.height = mGLFramebuffer.getHeight();
        if (nativeHandle  != 0) {
            PGLNativeIpl.RenderFacialFeatureShape2(nativeHandle, renderFramebuffer, renderTexture);
        }
    }
}
