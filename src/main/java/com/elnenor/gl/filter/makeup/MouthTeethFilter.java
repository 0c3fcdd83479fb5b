/*
 * Applies lip color and teeth whitening to one or more detected faces. It passes mouth landmarks
 * and four textures to a native renderer that is held by a handle. setMakeUpsData and
 * setWhitenTeethParams store the parameters, and each onDraw pushes the lip parameters, copies
 * each face's mouth points and renders. A single face is drawn directly into the filter
 * framebuffer; with several faces, each face adds to a shared effect mask and only the last face
 * composites that mask with the lips and teeth. The native handle is created in createProgram and
 * freed in releaseProgram, and onDraw falls back to the plain pass while the handle is zero.
 */
package com.elnenor.gl.filter.makeup;

import android.content.Context;
import android.opengl.GLES20;

import cn.garmevio.pgles.CRenderHelper;
import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.gl.R;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.base.GLFramebuffer;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;

import java.nio.FloatBuffer;

public class MouthTeethFilter extends MakeUpsFilter{

    // mode : int
    // 0 single
    // 1 middle
    // 2 end
    private void renderMouth(int mode) {
        // Points are refreshed and sent before either render call so the native renderer works on
        // this face. Mode 0 draws one face straight into mFilterFBO. Modes 1 and 2 add this face's
        // mouth shapes to effectFramebuffer, and only mode 2, used for the last face, composites
        // that accumulated texture with the lip and teeth textures onto the input.
        updateFacePoints();
        PGLNativeIpl.MakeUpMouthUpdateFaceData2(nativeHandle, facePoints, mFacePointsCount);
        if (mode == 0) {
            PGLNativeIpl.RenderMakeUpMouthSingle2(nativeHandle, mFilterFBO,
                    mouthOpenTexture, mouthCloseTexture, lipTexture, teethWhiteTexture, mInputTexture);
        } else {
            PGLNativeIpl.RenderMakeUpMouthEffectMask2(nativeHandle, effectFramebuffer, mouthOpenTexture, mouthCloseTexture);
            if (mode == 2) {
                PGLNativeIpl.RenderMakeUpMouthMulti2(nativeHandle, mFilterFBO,
                        effectFramebuffer.texture, lipTexture,  teethWhiteTexture, mInputTexture);
            }
        }
    }


    /**
     * Blend mode sent to native code with the lip color; setMakeUpsData sets it to -1 whenever the
     * lip color is -1.
     */
    private int lipBlendType = 1;
    /**
     * Scaled from a percent to 0..1 in setMakeUpsData; checkData forces it to 0, and onDraw treats
     * 0 as lips off.
     */
    private float lipAlpha = 0.5f; // 纹理 alpha
    private int  lipColor;
    /**
     * Compared together with mMakeUpsData to detect whether the lip data changed; starts at -1.
     */
    private int  lipResType = -1;
    /**
     * Native renderer handle; 0 means not created or already released, and every native call is
     * guarded on it.
     */
    private long nativeHandle;
    private CRenderHelper.PORSCGLTexture teethWhiteTexture; //美白牙齿的纹理
    private CRenderHelper.PORSCGLTexture mouthOpenTexture; //大嘴的纹理
    private CRenderHelper.PORSCGLTexture mouthCloseTexture; //小嘴的纹理
    private CRenderHelper.PORSCGLTexture lipTexture; //嘴唇的纹理

    /**
     * Interleaved x,y mouth points reused across frames: 40 floats for 106-point faces, 128 for
     * 280-point faces, reallocated only when the layout changes.
     */
    private float[] facePoints;
    /**
     * Lies in 0..1 after setWhitenTeethParams; onDraw counts teeth as active only when it is above
     * 0 and the teeth texture is loaded.
     */
    private float whitenTeethRatio = 0.5f;

    /**
     * Gates the push of lip parameters in loadTexture; set by setMakeUpsData.
     */
    private boolean lipDataValid;

    /**
     * Offscreen target sized by setViewSize; its current buffer backs effectFramebuffer when
     * several faces are drawn.
     */
    private GLFramebuffer faceFramebuffer;
    private CRenderHelper.PORSCGLFramebuffer effectFramebuffer;
    public MouthTeethFilter(Context context) {
        super(context);
        teethWhiteTexture = new CRenderHelper.PORSCGLTexture();
        mouthOpenTexture = new CRenderHelper.PORSCGLTexture();
        mouthCloseTexture = new CRenderHelper.PORSCGLTexture();
        lipTexture = new CRenderHelper.PORSCGLTexture();
    }

    /**
     * Each texture is loaded only while its id is not positive, so this can run every frame and
     * only does work when an id is still 0.
     */
    private void loadTextures() {
        //加载美嘴的纹理
        //1、加载美白牙齿的纹理
        if (teethWhiteTexture.textureid <= 0) {
            onTextureChanged(teethWhiteTexture, R.drawable._shape_teethwhite);
        }
        //2、加载大嘴的纹理
        if (mouthOpenTexture.textureid <= 0) {
            onTextureChanged(mouthOpenTexture, R.drawable.realtime_mouth_openv2);
        }
        //3、加载小嘴的纹理
        if (mouthCloseTexture.textureid <= 0) {
            onTextureChanged(mouthCloseTexture, R.drawable.realtime_mouth_closev2);
        }
    }

    /**
     * Leaves facePoints unchanged when there is no face or the point count is neither 280 nor 106.
     */
    private void updateFacePoints() {
        if (mFace == null) {
            return;
        }
        if (mFacePointsCount == 280) {
            update280Points();
        } else if (mFacePointsCount == 106) {
            update106Points();
        }
    }

    // 取106点中从第84点开始的20个嘴部点，y轴翻转
    private void update106Points() {
        if (facePoints == null || facePoints.length != 20 * 2) {
            facePoints = new float[20 * 2];

        }
        float points[] = mFace.getPoints();
        // Example: i = 0 reads points[168] and points[169]; y is flipped as 1 - y, so 0.3 becomes
        // 0.7.
        for (int i = 0; i < facePoints.length / 2; i++) {
            facePoints[i * 2] = points[(i + 84) * 2];
            facePoints[i * 2 + 1] = 1.0f - points[(i + 84) * 2 + 1];
        }
    }

    // 取额外点中从第70点开始的64个嘴部点，y轴翻转
    private void update280Points() {
        if (facePoints == null || facePoints.length != 64 * 2) {
            facePoints = new float[64 * 2];
        }
        float points[] = mFace.getExtraPoints();
        // i runs 0..63, reading extra points 70..133, which are floats 140..267.
        for (int i = 0; i < facePoints.length / 2; i++) {
            facePoints[i * 2] = points[(i + 70) * 2];
            facePoints[i * 2 + 1] = 1.0f - points[(i + 70) * 2 + 1];
        }
    }

    //加载纹理
    private void loadTexture() {
        loadTextures();
        // Lip parameters are pushed only after valid lip data has been set and the native handle
        // exists; a negative alpha skips the push.
        if(!lipDataValid) return;
        if (nativeHandle != 0) {
            if(lipAlpha >= 0) {
                //美嘴参数
                PGLNativeIpl.MakeUpLipUpdateParam2(nativeHandle, lipColor, lipAlpha, lipBlendType);
            }
        }
    }

    @Override
    public boolean checkData(IBeautyMakeUpsData data) {
        // Missing lip data, a missing resource or a zero alpha disables lips by zeroing lipAlpha,
        // so onDraw's lip test fails.
        if(data == null || data.getLipData() == null || data.getLipData().getLipRes() == null
                || data.getLipData().getLipAlpha() == 0) {
            lipAlpha = 0.0f;
            return false;
        }
        return true;
    }

    @Override
    protected int createProgram(Context context) {
        // Created before the base program so the handle exists when onDraw runs; releaseProgram
        // frees it.
        nativeHandle = PGLNativeIpl.MakeUpMouthInit2();//需要释放
        return super.createProgram(context);
    }

    @Override
    protected void getGLSLValues() {
        super.getGLSLValues();
        // Only a holder here; onDraw fills its buffer and texture fields from faceFramebuffer
        // before multi-face rendering.
        effectFramebuffer = new CRenderHelper.PORSCGLFramebuffer();
    }

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
                       int width, int height, float[] texMatrix, FloatBuffer texBuffer,
                       int textureId, int frameBuffer) {
        // Without a native handle or framebuffer, or when external face data was requested but no
        // face was supplied, the frame passes through unchanged.
        if(nativeHandle == 0
                || mGLFramebuffer == null
                || (mUseOtherFaceData && mFace == null)) {
            super.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
                    width, height, texMatrix, texBuffer, textureId, frameBuffer);
            return;
        }
        // Pushes lip parameters before binding the input, so the native state matches this frame.
        loadTexture();
        initBufferAndTexture(mGLFramebuffer, textureId);
        if (mUseOtherFaceData) {
            // External face path: renders one face in mode 0 only if the lip or teeth effect is
            // enabled and its texture is loaded.
            if (mFace != null && ((lipAlpha > 0.0f && lipTexture.textureid > 0.0f) || (whitenTeethRatio > 0.0f && teethWhiteTexture.textureid > 0.0f))) {
                renderMouth(0);
            } else {
                super.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
                        width, height, texMatrix, texBuffer, textureId, frameBuffer);
            }
        } else {
            int faceSize = FaceDataHelper.getInstance().getFaceSize();
            // Because && binds tighter than ||, this passes through when there are no faces, or
            // when lips (alpha above 0 with texture) and teeth (ratio above 0 with texture) are
            // both off.
            if (faceSize <= 0 || (lipAlpha <= 0.0f || lipTexture.textureid <= 0) && (whitenTeethRatio <= 0.0f || teethWhiteTexture.textureid <= 0)) {
                super.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
                        width, height, texMatrix, texBuffer, textureId, frameBuffer);
            } else {
                faceFramebuffer.rebind(true);
                for (int i = 0; i < faceSize; i++) {
                    mFace = FaceDataHelper.getInstance().changeFace(i).getFace();
                    // Faces carrying extra points use the 280-point layout, all others the
                    // 106-point one.
                    mFacePointsCount = mFace.getExtraPoints() != null ? 280 : 106;
                    if (faceSize == 1) {
                        renderMouth(0);
                    } else {
                        if (i == 0) {
                            // On the first of several faces, the effect framebuffer is pointed at
                            // faceFramebuffer's current buffer and texture, so each face's mask
                            // accumulates there; for example, three faces render with modes 1, 1,
                            // 2.
                            effectFramebuffer.bufferid = faceFramebuffer.getCurrentBufferId();
                            effectFramebuffer.full_view_width = effectFramebuffer.texture.width = faceFramebuffer.getWidth();
                            effectFramebuffer.full_view_height = effectFramebuffer.texture.height = faceFramebuffer.getHeight();
                            effectFramebuffer.texture.textureid = faceFramebuffer.getCurrentTextureId();
                        }
                        renderMouth(i == faceSize - 1 ? 2 : 1);
                    }
                }
            }
        }
        // Cleared after every frame, so external face data must be supplied again before the next
        // draw.
        mFace = null;
        mUseOtherFaceData = false;
    }

    @Override
    public void releaseProgram() {
        // Native state is freed first, then each GL texture is deleted and its id zeroed, then the
        // face framebuffer and base program are released; the texture holders are nulled last.
        if (nativeHandle != 0) {
            PGLNativeIpl.releaseMakeUpMouthFilter2(nativeHandle);
            nativeHandle = 0;
        }

        if (mouthCloseTexture != null && mouthCloseTexture.textureid > 0) {
            GLES20.glDeleteTextures(1,new int[]{mouthCloseTexture.textureid},0);
            mouthCloseTexture.textureid = 0;
        }

        if (mouthOpenTexture != null && mouthOpenTexture.textureid > 0) {
            GLES20.glDeleteTextures(1,new int[]{mouthOpenTexture.textureid},0);
            mouthOpenTexture.textureid = 0;
        }

        if (lipTexture != null && lipTexture.textureid > 0) {
            GLES20.glDeleteTextures(1,new int[]{lipTexture.textureid},0);
            lipTexture.textureid = 0;
        }

        if (teethWhiteTexture != null && teethWhiteTexture.textureid > 0) {
            GLES20.glDeleteTextures(1,new int[]{teethWhiteTexture.textureid},0);
            teethWhiteTexture.textureid = 0;
        }

        if (faceFramebuffer != null) {
            faceFramebuffer.destroy();
            faceFramebuffer = null;
        }

        super.releaseProgram();
        teethWhiteTexture = null;
        mouthOpenTexture = null;
        mouthCloseTexture = null;
        lipTexture = null;
    }

    @Override
    public boolean setMakeUpsData(IBeautyMakeUpsData data) {
        // Same lip data object and resource type: only alpha is refreshed, for example 60 becomes
        // 0.6; when the stored data is null, lips are marked invalid.
        if (mMakeUpsData == data.getLipData() && lipResType == data.getLipData().getLipResType()) {
            if(mMakeUpsData != null) {
                lipAlpha = data.getLipData().getLipAlpha() * 0.01f;
                lipDataValid = true;
                return true;
            } else {
                lipDataValid = false;
                return false;
            }
        }

        ///数据换了
        mMakeUpsData = data.getLipData();
        //嘴唇的资源
        lipResType = data.getLipData().getLipResType();
        loadTextures();//先把其他数据加载 否则数据为空
        onTextureChanged(lipTexture, data.getLipData().getLipRes());
        //Color
        lipColor = data.getLipData().getLipColor();
        lipAlpha = data.getLipData().getLipAlpha() * 0.01f;
        lipBlendType = data.getLipData().getLipBlendType();
        // A color of -1 forces blend type -1 for the native call.
        if(lipColor == -1) { //原型
            lipBlendType = -1;
        }
        lipDataValid = true;
        return true;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        // Non-positive sizes keep the current framebuffer; a size change destroys it and recreates
        // it at the new size.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (faceFramebuffer != null && faceFramebuffer.isDifferentSize(width, height)) {
            faceFramebuffer.destroy();
            faceFramebuffer = null;
        }
        if (faceFramebuffer == null) {
            faceFramebuffer = new GLFramebuffer(1, width, height);
            faceFramebuffer.setDoClearMask(true);
        }
    }

    //设置美白牙齿的参数 ratio取值 0-100
    public void setWhitenTeethParams(float ratio) {
        // Clamped to 0..100 and then scaled, so 150 becomes 1.0 and -5 becomes 0; without a native
        // handle only the field is updated.
        if(ratio <= 0) {
            ratio = 0;
        } else if(ratio > 100) {
            ratio = 100;
        }
        this.whitenTeethRatio = ratio / 100.0f;//此处把ratio除以100  是最终的ratio
        if (nativeHandle != 0) {
            PGLNativeIpl.MakeUpTeethUpdateParam2(nativeHandle, this.whitenTeethRatio);
        }
    }
}
