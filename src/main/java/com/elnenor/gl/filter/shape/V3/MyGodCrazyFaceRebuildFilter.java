/*
 * Drives a native face-reshaping engine through PGLNativeIpl. setShapeData turns the strengths in
 * an IShapeData into engine parameters, and onDraw renders up to maxFaceCount detected faces. For
 * each face, the landmarks are flipped vertically and uploaded, a per-face mask is drawn into one
 * slot of multiFaceFramebuffer, and a nose-tip pass ping-pongs through the inherited
 * mGLFramebuffer. A final whole-face pass then uses either the single face's mask or a combined
 * mask built in the spare last slot. The native handle lives from createProgram until
 * releaseProgram, and setViewSize must run before onDraw because it allocates the half-size mask
 * framebuffer and the per-face texture descriptors.
 */
package com.elnenor.gl.filter.shape.V3;

import android.content.Context;

import cn.garmevio.pgles.CRenderHelper;
import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.face.IFace;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.base.GLFramebuffer;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gl.filter.shape.V2.CrazyShapeBaseFilter;

import java.nio.FloatBuffer;

public class MyGodCrazyFaceRebuildFilter extends CrazyShapeBaseFilter
{
    /**
     * Handle returned by shapeInitFaceAll; zero means no engine, and most parameter setters skip
     * their native call while it is zero.
     */
    private long nativeHandle;
    /**
     * Caps the faces processed per frame; multiFaceFramebuffer gets one extra slot beyond this for
     * the combined mask, which is why index 5 is used in onDraw.
     */
    private int maxFaceCount = 5;
    private GLFramebuffer multiFaceFramebuffer;
    /**
     * Single reusable descriptor whose buffer and texture ids are rewritten before every native
     * mask call, first for a per-face slot and then for the combine slot.
     */
    private CRenderHelper.PORSCGLFramebuffer maskFramebuffer;
    private CRenderHelper.PORSCGLFramebuffer outputFramebuffer;
    private CRenderHelper.PORSCGLTexture sourceTexture;
    /**
     * One descriptor per face slot, pointed at the same textures as the mask slots so the combine
     * pass can read every per-face mask at once.
     */
    private CRenderHelper.PORSCGLTexture[] faceTextures;
    /**
     * Holds 106 x,y pairs; points beyond that count in a face are dropped by updateLandmarks.
     */
    private float[] landmarkBuffer = new float[212];
    /**
     * Records which male feature was applied last (0 round, 1 corner, -1 none) so setShapeData can
     * switch the old one off when the type changes.
     */
    private int maleFeatureState = -1; // 用于标记是否切换了男性特征类型

    public MyGodCrazyFaceRebuildFilter(Context context)
    {
        super(context);
    }

    /**
     * The native handle and the reusable descriptors are created before the base program, so both
     * exist by the time onDraw runs.
     */
    @Override
    protected int createProgram(Context context)
    {
        // 初始化 native handle
        nativeHandle = PGLNativeIpl.shapeInitFaceAll();
        initFramebuffers();
        return super.createProgram(context);
    }

    @Override
    public void onDraw(float[] MVPMatrix, FloatBuffer vertexBuffer, int vPosition, int vCoord, int vMatrix, int vTextureMatrixHandle, float[] vTextureMatrix, FloatBuffer textureVerticesBuffer, int textureId, int flag)
    {
        int faces = FaceDataHelper.getInstance().getFaceSize();
        // Without the ping-pong framebuffer or without any face, drawing falls back to the base
        // class and no native pass runs.
        if (mGLFramebuffer == null || faces <= 0)
        {
            super.onDraw(MVPMatrix, vertexBuffer, vPosition, vCoord, vMatrix, vTextureMatrixHandle, vTextureMatrix, textureVerticesBuffer, textureId, flag);
            return;
        }
        // With seven faces, for example, only indices 0 to 4 are processed; a face without points
        // is skipped and its slot is not redrawn this frame.
        for (int i = 0; i < faces && i < maxFaceCount; i++)
        {
            IFace iFace = FaceDataHelper.getInstance().changeFace(i).getFace();
            if (iFace == null || iFace.getPoints() == null)
            {
                continue;
            }
            // Points the mask descriptor and faceTextures[i] at slot i, so the mask drawn inside
            // updateLandmarks lands in that face's own texture.
            maskFramebuffer.bufferid = multiFaceFramebuffer.getBufferIdByIndex(i);
            maskFramebuffer.full_view_width = multiFaceFramebuffer.getWidth();
            maskFramebuffer.full_view_height = multiFaceFramebuffer.getHeight();
            maskFramebuffer.texture.textureid = multiFaceFramebuffer.getTextureIdByIndex(i);
            faceTextures[i].textureid = multiFaceFramebuffer.getTextureIdByIndex(i);
            maskFramebuffer.texture.width = multiFaceFramebuffer.getWidth();
            faceTextures[i].width = multiFaceFramebuffer.getWidth();
            maskFramebuffer.texture.height = multiFaceFramebuffer.getHeight();
            faceTextures[i].height = multiFaceFramebuffer.getHeight();
            // Must follow the descriptor setup, because it uploads this face's points and
            // immediately draws its mask into maskFramebuffer.
            updateLandmarks(iFace);
            // The nose-tip pass reads textureId and writes the current buffer; bindNext then
            // swaps, and the previous texture becomes the input for the next face, so each face's
            // result accumulates.
            prepareRenderTarget(mGLFramebuffer, textureId);
            PGLNativeIpl.RendeNoseTipShape(nativeHandle, outputFramebuffer, sourceTexture);
            mGLFramebuffer.bindNext(true);
            textureId = mGLFramebuffer.getPreviousTextureId();
        }
        // The final pass reads the texture produced by the last nose-tip pass, or the original
        // input when every face was skipped.
        prepareRenderTarget(mGLFramebuffer, textureId);
        // 根据人脸数量选择渲染模式
        if (faces == 1)
        {
            // With one face, that face's mask in slot 0 is used directly, so no combine pass is
            // needed.
            PGLNativeIpl.RenderFaceAllShape(nativeHandle, outputFramebuffer, sourceTexture, faceTextures[0]);
        }
        else
        {
            // Slot 5 is the spare slot; the per-face masks are merged into it, and its texture
            // then serves as the mask for the final whole-face pass.
            maskFramebuffer.bufferid = multiFaceFramebuffer.getBufferIdByIndex(5);
            maskFramebuffer.full_view_width = multiFaceFramebuffer.getWidth();
            maskFramebuffer.full_view_height = multiFaceFramebuffer.getHeight();
            maskFramebuffer.texture.textureid = multiFaceFramebuffer.getTextureIdByIndex(5);
            maskFramebuffer.texture.width = multiFaceFramebuffer.getWidth();
            maskFramebuffer.texture.height = multiFaceFramebuffer.getHeight();
            PGLNativeIpl.RenderMultiFaceAllShapeMaskCombine(nativeHandle, maskFramebuffer, faceTextures, faces);
            PGLNativeIpl.RenderFaceAllShape(nativeHandle, outputFramebuffer, sourceTexture, maskFramebuffer.texture);
        }
    }

    @Override
    public void releaseProgram()
    {
        // Zeroing the handle and nulling the framebuffer make a second call harmless; a later
        // setViewSize rebuilds the mask framebuffer.
        super.releaseProgram();
        if (nativeHandle != 0)
        {
            PGLNativeIpl.releaseFaceAllShapeFilter(nativeHandle);
            nativeHandle = 0;
        }
        if (multiFaceFramebuffer != null)
        {
            multiFaceFramebuffer.destroy();
            multiFaceFramebuffer = null;
        }
    }

    /**
     * Returns false only for null input; otherwise every parameter is pushed in turn, each through
     * its own mapping from the raw strength to the engine's scale.
     */
    @Override
    public boolean setShapeData(IShapeData shapeData)
    {
        if (shapeData == null)
        {
            return false;
        }

        // 下巴 (Chin)
        applyChin(shapeData.getChinRadius(), shapeData.getChin());

        // 额头 (Forehead)
        adjustForehead(shapeData.getForeheadRadius(), shapeData.getForehead(), shapeData.getForeheadOffset());

        // 瘦脸 (ThinFace)
        applyThinFace(shapeData.getThinFaceRadius(), shapeData.getThinFace());

        // 削脸 (ShaveFace)
        applyShaveFace(shapeData.getShaveFaceRadius(), shapeData.getShaveFace());

        // 小脸 (LittleFace)
        applyLittleFace(shapeData.getLittleFaceRadius(), shapeData.getLittleFace());

        // 颧骨 (Cheekbones)
        applyCheekbone(shapeData.getCheekBonesRadius(), shapeData.getCheekBones());

        // 整体瘦脸 (WholeFace)
        applyWholeFace(shapeData.getWholeFaceRadius(), shapeData.getWholeFace());

        // 眼距 (EyeSpan)
        applyEyeDistance(shapeData.getEyeSpanRadius(), shapeData.getEyeSpan());

        // 眼角/倾斜 (Canthus)
        applyEyeZigzag(shapeData.getCanthusRadius(), shapeData.getCanthus());

        // 嘴部整体 (Mouth)
        applyMouth(shapeData.getMouthRadius(), shapeData.getMouth());

        // 嘴高 (MouthHeight)
        applyMouthHeight(shapeData.getMouthHeightRadius(), shapeData.getMouthHeight());

        // 嘴宽 (MouthWidth)
        applyMouthWidth(shapeData.getMouthWidthRadius(), shapeData.getMouthWidth());

        // 嘴唇厚度 (MouthThickness)
        applyMouthThickness(shapeData.getMouthThicknessRadius(), shapeData.getMouthThickness());

        // 鼻翼 (NoseWing)
        applyNoseWing(shapeData.getNoseWingRadius(), shapeData.getNoseWing());

        // 鼻长/高 (NoseHeight/Length)
        applyNoseLength(shapeData.getNoseHeightRadius(), shapeData.getNoseHeight());

        // 鼻头/收鼻 (ShrinkNose)
        applyShrinkNose(shapeData.isShrinkNoseTwoWay(), shapeData.getShrinkNoseRadius(), shapeData.getShrinkNose());

        // 鼻梁/高鼻梁 (NoseRidge)
        applyNoseRidge(shapeData.getNoseRidgeRadius(), shapeData.getNoseRidge());

        // 鼻尖 (NoseTip)
        applyNoseTip(shapeData.getNoseTipRadius(), shapeData.getNoseTip());

        // 微笑 (Smile)
        applySmile(shapeData.getSmileRadius(), shapeData.getSmile());

        // 大眼 (BigEye)
        applyBigEye(shapeData.getBigEyeRadius(), shapeData.getBigEye());

        // 下颚 (LowJaw)
        applyLowJaw(shapeData.getLowJawRadius(), shapeData.getLowJaw());

        // 男性特征 (MaleFeature Transition Logic)
        if (maleFeatureState == 0) // 之前是圆脸特征 (RoundFace)
        {
            // If the round feature was active and the type is no longer 0, it is sent with
            // strength 0; switching from type 0 to 1 therefore zeroes the round feature and then
            // sets the corner feature below.
            if (shapeData.getMaleFeatureType() != 0f)
            {
                applyMaleRoundFace(shapeData.getMaleFeatureRadius(), 0f); // 关闭圆脸特征
            }
        }
        else if (maleFeatureState == 1) // 之前是角脸/方脸特征 (CornerFace)
        {
            if (shapeData.getMaleFeatureType() != 1f)
            {
                applyCornerFace(shapeData.getMaleFeatureRadius(), 0f); // 关闭角脸特征
            }
        }

        // 应用当前的男性特征类型
        if (shapeData.getMaleFeatureType() == 0f)
        {
            // The state is stored before the call, so the next setShapeData knows which feature it
            // may have to zero.
            maleFeatureState = 0;
            applyMaleRoundFace(shapeData.getMaleFeatureRadius(), shapeData.getMaleFeature());
        }
        else if (shapeData.getMaleFeatureType() == 1f)
        {
            maleFeatureState = 1;
            applyCornerFace(shapeData.getMaleFeatureRadius(), shapeData.getMaleFeature());
        }
        else
        {
            // 其他类型：重置状态，不调用设置接口
            maleFeatureState = -1;
        }

        return true;
    }

    @Override
    public void setViewSize(int width, int height)
    {
        // mWidth and mHeight are read after the base call. A zero dimension leaves the existing
        // framebuffers untouched.
        super.setViewSize(width, height);
        if (width != 0 && height != 0)
        {
            // Any old mask framebuffer is destroyed and rebuilt at half size: a 720x1280 view
            // gives six 360x640 slots.
            if (multiFaceFramebuffer != null)
            {
                multiFaceFramebuffer.destroy();
                multiFaceFramebuffer = null;
            }
            if (multiFaceFramebuffer == null)
            {
                multiFaceFramebuffer = new GLFramebuffer(maxFaceCount + 1, mWidth / 2, mHeight / 2);
            }
            // The descriptors are allocated only once; their ids and sizes are refreshed every
            // frame in onDraw.
            if (faceTextures == null)
            {
                faceTextures = new CRenderHelper.PORSCGLTexture[maxFaceCount];
                for (int i = 0; i < maxFaceCount; i++)
                {
                    faceTextures[i] = new CRenderHelper.PORSCGLTexture();
                }
            }
        }
    }

    /**
     * Centered on 50: strength 80 gives (30) * 0.35 = 10.5, 50 gives 0, and 0 gives -17.5.
     */
    private void applyChin(float chin, float strength)
    {
        // (strength - 50) * 0.35
        float val = (strength - 50.0f) * 0.35f;
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllChinParam(nativeHandle, chin, val);
        }
    }

    /**
     * offsetRatio only flips the sign when it is exactly -1 or 1. Strength 80 with ratio 1 gives
     * 30 * 0.16 * 2.5 = 12; strength 20 gives -4.8, boosted to -5.76 because it is negative, then
     * -14.4.
     */
    private void adjustForehead(float forehead, float strength, float offsetRatio)
    {
        float val = (strength - 50.0f);
        // 如果 offsetRatio 不是 -1/1，则使用 1.0f
        float factor = 1.0f;
        if (offsetRatio == -1.0f || offsetRatio == 1.0f)
        {
            factor = offsetRatio;
        }
        val = val * 0.16f * factor;
        if (val < 0.0f)
        {
            val *= 1.2f;
        }
        // 2.5 固定乘数
        val = val * 2.5f;

        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllForeheadParam(nativeHandle, forehead, val);
        }
    }

    /**
     * Linear: strength 100 gives 20, and 0 gives 0.
     */
    private void applyThinFace(float thinFace, float strength)
    {
        float val = (float) (strength * 0.2);
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllThinFaceParam(nativeHandle, thinFace, val);
        }
    }

    /**
     * The clamp range depends on direction: one-way turns -30 into 0, while two-way keeps it and
     * turns -150 into -100, which scales to -21.
     */
    private void applyShrinkNose(boolean isTwoWay, float shrinkNose, float strength)
    {
        float val = strength;
        if (isTwoWay)
        {
            // 双向: [-100, 100]
            if (strength < -100.0f) val = -100.0f;
            else if (strength > 100.0f) val = 100.0f;
        }
        else
        {
            // 单向: [0, 100]
            if (strength < 0.0f) val = 0.0f;
            else if (strength > 100.0f) val = 100.0f;
        }
        val = val * 0.21f;
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllShinkNoseParam(nativeHandle, shrinkNose, val);
        }
    }

    /**
     * Linear: strength 100 gives 10.
     */
    private void applyShaveFace(float shaveFace, float strength)
    {
        float val = strength * 0.1f;
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllShaveFaceParam(nativeHandle, shaveFace, val);
        }
    }

    /**
     * Linear: strength 100 gives 17.5.
     */
    private void applyLittleFace(float littleFace, float strength)
    {
        float val = strength * 0.175f;
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllLittleFaceParam(nativeHandle, littleFace, val);
        }
    }

    /**
     * Linear: strength 100 gives 8.
     */
    private void applyCheekbone(float cheekbone, float strength)
    {
        float val = strength * 0.08f;
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllCheekboneParam(nativeHandle, cheekbone, val);
        }
    }

    /**
     * The strength is passed through unscaled.
     */
    private void applyWholeFace(float wholeFace, float strength)
    {
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllWholeFaceParam(nativeHandle, wholeFace, strength);
        }
    }

    /**
     * Centered on 50: strength 0 gives -100, and 100 gives 100.
     */
    private void applyEyeDistance(float eyeDistance, float strength)
    {
        float val = (strength - 50.0f) * 2.0f;
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllEyedistanceParam(nativeHandle, eyeDistance, val);
        }
    }

    /**
     * The sign is reversed: strength 80 gives -60, and 20 gives 60.
     */
    private void applyEyeZigzag(float eyeZigzag, float strength)
    {
        float val = (strength - 50.0f);
        val = -val * 2.0f;
        // (50-strength)相当于 -(strength-50)
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllEyeZigzagParam(nativeHandle, eyeZigzag, val);
        }
    }

    /**
     * Net factor 0.1 around 50: strength 100 gives 5, and 0 gives -5.
     */
    private void applyNoseLength(float noseLength, float strength)
    {
        float val = (strength - 50.0f) * 2.0f;
        val = val * 0.05f;
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllNoseLengthParam(nativeHandle, noseLength, val);
        }
    }

    /**
     * Centered on 50: strength 100 gives 30.
     */
    private void applyNoseRidge(float noseRidge, float strength)
    {
        float val = (strength - 50.0f) * 0.6f;
        PGLNativeIpl.updateFaceAllNoseRidgeParam(nativeHandle, noseRidge, val);
    }

    /**
     * Net factor 0.18 around 50: strength 100 gives 9.
     */
    private void applyNoseWing(float noseWing, float strength)
    {
        float val = (strength - 50.0f) * 2.0f;
        val = val * 0.09f;
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllNoseWingParam(nativeHandle, noseWing, val);
        }
    }

    /**
     * The first native argument is derived from the radius value: smile 0 gives 70, 50 gives 50,
     * and 100 gives 30; the strength is passed unchanged.
     */
    private void applySmile(float smile, float strength)
    {
        // (50 - smile) * 0.4 = -(smile - 50) * 0.4
        float val1 = (50.0f - smile) * 0.4f + 50.0f;
        float val2 = strength * 1.0f;
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllSmileParam(nativeHandle, val1, val2);
        }
    }

    /**
     * Linear: strength 100 gives 15.
     */
    private void applyLowJaw(float lowJaw, float strength)
    {
        float val = strength * 0.15f;
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllLowJawParam(nativeHandle, lowJaw, val);
        }
    }

    /**
     * The radius is offset from 15 (bigEye 50 gives 25), the strength is scaled (100 gives 60),
     * and the third argument is fixed at 20.
     */
    private void applyBigEye(float bigEye, float strength)
    {
        float val1 = bigEye * 0.2f;
        val1 = 15.0f + val1;
        float val2 = strength * 0.6f;
        float val3 = 20.0f;
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllBigEyeParam(nativeHandle, val1, val2, val3);
        }
    }

    /**
     * setShapeData also calls this with strength 0 to switch the round feature off.
     */
    private void applyMaleRoundFace(float radius, float strength)
    {
        float val = strength * 0.12f;
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllMaleRoundFaceParam(nativeHandle, radius, val);
        }
    }

    /**
     * setShapeData also calls this with strength 0 to switch the corner feature off.
     */
    private void applyCornerFace(float radius, float strength)
    {
        float val = strength * 0.12f;
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllCornerFaceParam(nativeHandle, radius, val);
        }
    }

    /**
     * Centered on 50: strength 100 gives 12.5.
     */
    private void applyMouth(float mouthRadius, float strength)
    {
        float val = (strength - 50.0f) * 0.25f;
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllMouthParam(nativeHandle, mouthRadius, val);
        }
    }

    /**
     * Clamped to 0..100 before centering, so 150 behaves like 100 and gives 15, and 0 gives -15.
     */
    private void applyMouthWidth(float mouthWidthRadius, float strength)
    {
        float val = strength;
        if (strength < 0.0f) val = 0.0f;
        else if (strength > 100.0f) val = 100.0f;

        val = (val - 50.0f) * 0.3f;
        PGLNativeIpl.updateFaceAllMouthWidthParam(nativeHandle, mouthWidthRadius, val);
    }

    /**
     * Values below 50 are doubled after centering: 20 gives -60, while 80 gives 30. The result
     * goes to the engine's mouth-length setter.
     */
    private void applyMouthHeight(float mouthHeightRadius, float strength)
    {
        float val = strength;
        if (strength < 0.0f) val = 0.0f;
        else if (strength > 100.0f) val = 100.0f;

        val = val - 50.0f;
        if (val < 0.0f)
        {
            val = val * 2.0f;
        }
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllMouthLengthParam(nativeHandle, mouthHeightRadius, val);
        }
    }

    /**
     * Clamped to 0..100, so the result always lies in -16..16.
     */
    private void applyMouthThickness(float mouthThicknessRadius, float strength)
    {
        float val = strength;
        if (strength < 0.0f) val = 0.0f;
        else if (strength > 100.0f) val = 100.0f;

        val = (val - 50.0f) * 0.32f;
        PGLNativeIpl.updateFaceAllMouthThicknessParam(nativeHandle, mouthThicknessRadius, val);
    }

    /**
     * Radius 40 gives 70, and strength 100 gives 32.5.
     */
    private void applyNoseTip(float noseTipRadius, float strength)
    {
        float val1 = noseTipRadius * 0.5f;
        val1 = 50.0f + val1;
        float val2 = (strength - 50.0f) * 0.65f;
        if (nativeHandle != 0)
        {
            PGLNativeIpl.updateFaceAllNoseTipParam(nativeHandle, val1, val2);
        }
    }

    /**
     * x is copied unchanged and y is flipped to 1 - y, so (0.3, 0.2) becomes (0.3, 0.8). Entries
     * past a shorter point array keep values from the previous call. The mask is drawn into
     * whatever maskFramebuffer currently points at.
     */
    private void updateLandmarks(IFace iFace)
    {
        float[] tmpData = iFace.getPoints();
        int len = tmpData.length / 2;
        int bufferMaxLen = landmarkBuffer.length / 2;

        for (int i = 0; i < len && i < bufferMaxLen; i++)
        {
            landmarkBuffer[i * 2] = tmpData[i * 2];
            landmarkBuffer[i * 2 + 1] = 1.0f - tmpData[i * 2 + 1];
        }

        PGLNativeIpl.updateFaceLandmarkData(nativeHandle, landmarkBuffer);
        PGLNativeIpl.RenderFaceAllShapeRebuildMask(nativeHandle, maskFramebuffer);
    }

    /**
     * The source uses the full view size, while the output is whichever ping-pong buffer is
     * current, so this must be called again after every bindNext.
     */
    private void prepareRenderTarget(GLFramebuffer mGLFramebuffer, int textureId)
    {
        sourceTexture.textureid = textureId;
        sourceTexture.width = mWidth;
        sourceTexture.height = mHeight;

        outputFramebuffer.bufferid = mGLFramebuffer.getCurrentBufferId();
        outputFramebuffer.full_view_width = mGLFramebuffer.getWidth();
        outputFramebuffer.full_view_height = mGLFramebuffer.getHeight();
        outputFramebuffer.texture.textureid = mGLFramebuffer.getCurrentTextureId();
        outputFramebuffer.texture.width = mGLFramebuffer.getWidth();
        outputFramebuffer.texture.height = mGLFramebuffer.getHeight();
    }

    /**
     * Only the descriptors are allocated here; their ids and sizes are filled in per frame by
     * onDraw and prepareRenderTarget.
     */
    private void initFramebuffers()
    {
        maskFramebuffer = new CRenderHelper.PORSCGLFramebuffer();
        outputFramebuffer = new CRenderHelper.PORSCGLFramebuffer();
        sourceTexture = new CRenderHelper.PORSCGLTexture();
    }
}
