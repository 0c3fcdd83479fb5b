/*
 * Draws eyebrow color makeup through a native eyebrow handle. setMakeUpsData loads a color table
 * texture from a drawable and the color texture, sets alpha and scales key points by the color
 * texture size. onDraw first runs a native pass with the flag false, then sends the textures and,
 * for each face, converts landmarks into clip-space eyebrow points, sends parameters and renders
 * with the flag true. The point layout follows mFacePointsCount, 106 or 280. releaseProgram frees
 * the handle and textures and resets their ids to 0.
 */
package com.elnenor.gl.filter.makeup;

import android.content.Context;
import android.opengl.GLES20;

import cn.garmevio.pgles.CRenderHelper;
import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.face.IFace;
import com.elnenor.gl.R;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;

import java.nio.FloatBuffer;

/**
 * 眉毛滤镜
 */
public class EyeBrowFilterV2 extends MakeUpsFilter {
    // 当前使用的眉毛颜色资源
    private Object eyeBrowColorRes;
    /**
     * Id 0 means no color texture, so onDraw takes the plain pass.
     */
    private CRenderHelper.PORSCGLTexture colorTexture;
    /**
     * 36 floats for 106-point faces, 52 for 280-point faces; reallocated when the length does not
     * match.
     */
    private float[] eyeBrowPoints;
    private long eyeBrowFilterHandle;

    /**
     * 0 to 1, from a percentage.
     */
    private float eyeBrowAlpha = 1.0f;
    /**
     * Key points scaled to 0–1 by the color texture size; may be null.
     */
    private float[] keyPoints = new float[6];
    /**
     * setMakeUpsData always sets this to 2.
     */
    private int colorType = 0;
    private int colorMode;


    /**
     * Loaded once from a drawable in setMakeUpsData; id 0 means not loaded.
     */
    private CRenderHelper.PORSCGLTexture tableTexture = new CRenderHelper.PORSCGLTexture();
    public EyeBrowFilterV2(Context context) {
        super(context);
        tableTexture.textureid = 0;
        colorTexture = new CRenderHelper.PORSCGLTexture();
        colorTexture.textureid = 0;
    }
    /**
     * 按人脸点数更新眉毛坐标点(106点或280点)
     */
    private void updateEyeBrowPoints(IFace face) {
        // Any other count leaves eyeBrowPoints unchanged.
        if (mFacePointsCount == 106) {
            fillEyeBrowPoints(face);
        }  else if (mFacePointsCount == 280) {
            fillExtraEyeBrowPoints(face);
        }
    }

    /**
     * Takes extra points 44–50, 56 down to 51, 57–63 and 69 down to 64: 26 points, 52 floats. Each
     * maps [0, 1] to [-1, 1] with y flipped: (0.25, 0.75) becomes (-0.5, -0.5).
     */
    private void fillExtraEyeBrowPoints(IFace face) {
        if (eyeBrowPoints == null || eyeBrowPoints.length != 52) {
            eyeBrowPoints = new float[52];
        }
        float[] array = face.getExtraPoints();

        int index = 0;
        for (int i = 44; i <= 50; i++) {
            eyeBrowPoints[index++] = array[i * 2] * 2 - 1f;
            eyeBrowPoints[index++] = 1f - array[i * 2 + 1] * 2;
        }

        for (int i = 56; i >= 51; i--) {
            eyeBrowPoints[index++] = array[i * 2] * 2 - 1f;
            eyeBrowPoints[index++] = 1f - array[i * 2 + 1] * 2;
        }

        for (int i = 57; i <= 63; i++) {
            eyeBrowPoints[index++] = array[i * 2] * 2 - 1f;
            eyeBrowPoints[index++] = 1f - array[i * 2 + 1] * 2;
        }

        for (int i = 69; i >= 64; i--) {
            eyeBrowPoints[index++] = array[i * 2] * 2 - 1f;
            eyeBrowPoints[index++] = 1f - array[i * 2 + 1] * 2;
        }
    }

    /**
     * Takes landmarks 33–37, 67 down to 64, 42 down to 38 and 68–71: 18 points, 36 floats, mapped
     * to clip space as in fillExtraEyeBrowPoints.
     */
    private void fillEyeBrowPoints(IFace face) {
        if (eyeBrowPoints == null || eyeBrowPoints.length != 36) {
            eyeBrowPoints = new float[36];
        }
        float[] array = face.getPoints();

        int index = 0;
        for (int i = 33; i<= 37; i++) {
            eyeBrowPoints[index++] = array[i * 2] * 2 - 1f;
            eyeBrowPoints[index++] = 1f - array[i * 2 + 1] * 2;
        }

        for (int i = 67; i >= 64; i--) {
            eyeBrowPoints[index++] = array[i * 2] * 2 - 1f;
            eyeBrowPoints[index++] = 1f - array[i * 2 + 1] * 2;
        }

        for (int i = 42; i >= 38; i--) {
            eyeBrowPoints[index++] = array[i * 2] * 2 - 1f;
            eyeBrowPoints[index++] = 1f - array[i * 2 + 1] * 2;
        }

        for (int i = 68; i <= 71; i++) {
            eyeBrowPoints[index++] = array[i * 2] * 2 - 1f;
            eyeBrowPoints[index++] = 1f - array[i * 2 + 1] * 2;
        }
    }


    @Override
    public boolean checkData(IBeautyMakeUpsData data) {
        // Needs a color resource and a non-zero alpha.
        return data != null && data.getEyeBrowData() != null && data.getEyeBrowData().getEyeBrowColor() != null && data.getEyeBrowData().getEyeBrowAlpha() != 0;
    }

    @Override
    protected int createProgram(Context context) {
        // Handle is created before the base program.
        this.eyeBrowFilterHandle = PGLNativeIpl.eyebrowFilterInit();
        return super.createProgram(context);
    }


    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        // Without a handle, framebuffer or loaded color texture, the frame passes through
        // unchanged.
        if (this.eyeBrowFilterHandle == 0
                || mGLFramebuffer == null
                || colorTexture == null
                || colorTexture.textureid <= 0) {
            super.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, coordsPerVertex, vertexStride, texMatrix, texBuffer, textureId, texStride);
            return;
        }

        initBufferAndTexture(mGLFramebuffer, textureId);
        // This pass with the flag false runs before any face pass; when the table id is 0 the
        // method stops right after it.
        PGLNativeIpl.RenderEyebrow(this.eyeBrowFilterHandle,
                mFilterFBO,
                mInputTexture, false);

        if(tableTexture.textureid == 0 || colorTexture.textureid == 0){
            return;
        }
        PGLNativeIpl.updateEyeBrowMaterial(this.eyeBrowFilterHandle,
                tableTexture,
                colorTexture);


        // Outside face data uses mFacePointsCount as already set, not the detection below.
        if(mUseOtherFaceData){
            if(mFace != null){
                updateEyeBrowPoints(mFace);
                PGLNativeIpl.updateEyeBrowParams(this.eyeBrowFilterHandle,
                        eyeBrowAlpha,
                        colorType,
                        eyeBrowPoints,
                        keyPoints,
                        colorMode,
                        mFacePointsCount);

                PGLNativeIpl.RenderEyebrow(this.eyeBrowFilterHandle,
                        mFilterFBO, mInputTexture, true);
            }
        } else{
            int faceSize = FaceDataHelper.getInstance().getFaceSize();
            // Cleared so a frame with no faces draws no face passes.
            mFace = null;
            int pointCount = 0;
            for(int i = 0; i< faceSize; i++){
                mFace = FaceDataHelper.getInstance().changeFace(i).getFace();
                if(mFace != null){
                    // The point layout is chosen from the first non-null face only: no extra
                    // points means 106, otherwise 280, and it applies to every face in this frame.
                    if(pointCount == 0){
                        mFacePointsCount = mFace.getExtraPoints() == null ? 106 : 280;
                        pointCount = 1;
                    }
                    updateEyeBrowPoints(mFace);
                    PGLNativeIpl.updateEyeBrowParams(this.eyeBrowFilterHandle,
                            eyeBrowAlpha,
                            colorType,
                            eyeBrowPoints,
                            keyPoints,
                            colorMode,
                            mFacePointsCount);

                    PGLNativeIpl.RenderEyebrow(this.eyeBrowFilterHandle,
                            mFilterFBO, mInputTexture, true);
                }

            }

        }
        // Face state is per frame; outside face data must be set again for the next frame.
        mUseOtherFaceData = false;
        mFace = null;
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        if (this.eyeBrowFilterHandle != 0) {
            PGLNativeIpl.releaseEyebrowFilter(this.eyeBrowFilterHandle);
            // Zeroing the handle keeps onDraw on the plain pass until createProgram runs again.
            this.eyeBrowFilterHandle = 0;
        }

        if (tableTexture != null && tableTexture.textureid != 0) {
            GLES20.glDeleteTextures(1, new int[]{tableTexture.textureid}, 0);
        }
        tableTexture = new CRenderHelper.PORSCGLTexture();
        tableTexture.textureid = 0;

        // Only non-zero ids are deleted. After this the texture ids are 0, so onDraw takes the
        // plain pass.
        if (colorTexture != null && colorTexture.textureid != 0) {
            GLES20.glDeleteTextures(1, new int[]{colorTexture.textureid}, 0);
        }
        colorTexture = new CRenderHelper.PORSCGLTexture();
        colorTexture.textureid = 0;

        eyeBrowColorRes = null;
    }

    @Override
    public boolean setMakeUpsData(IBeautyMakeUpsData data) {
        // Compared by identity: a new eyebrow data object reloads everything; the same object only
        // refreshes color and alpha.
        if(mMakeUpsData != data.getEyeBrowData()){
            mMakeUpsData = data.getEyeBrowData();

            //更新纹理
            if(tableTexture.textureid <= 0) {
                // The table texture is loaded only when it has no id yet.
                tableTexture.textureid = getBitmapTextureId(R.drawable._makeup_eyebrow_table_color);
            }

            //更新纹理
            Object tmpRes = data.getEyeBrowData().getEyeBrowColor();
            // A null color resource keeps the current color texture.
            if(tmpRes != null){
                onTextureChanged(colorTexture, tmpRes);
                eyeBrowColorRes = tmpRes;
            }

            data.getEyeBrowData().getEyeBrowColorType();
            // colorType is 2 whatever getEyeBrowColorType returns.
            this.colorType = 2;
            eyeBrowAlpha = data.getEyeBrowData().getEyeBrowAlpha() * 0.01f;

            float[] eyebrowKeyPoints = data.getEyeBrowData().getEyeBrowKeyPoints();
            // Key points are in color-texture pixels: (120, 40) on a 240×80 texture becomes (0.5,
            // 0.5). Without points or a texture size, keyPoints becomes null.
            if(eyebrowKeyPoints != null && colorTexture != null && colorTexture.width > 0 && colorTexture.height > 0){
                keyPoints = new float[eyebrowKeyPoints.length];
                for(int i = 0; i < eyebrowKeyPoints.length/2; i++){
                    keyPoints[2*i] = eyebrowKeyPoints[2*i] / colorTexture.width;
                    keyPoints[2*i+1] = eyebrowKeyPoints[2*i+1] / colorTexture.height;
                }
            } else{
                keyPoints = null;
            }
            return true;
        } else if(mMakeUpsData != null){
            //更新纹理
            Object tmpRes = data.getEyeBrowData().getEyeBrowColor();
            // Reloads only when the resource object differs from the one last loaded.
            if(tmpRes != null && tmpRes != eyeBrowColorRes){
                onTextureChanged(colorTexture, tmpRes);
                eyeBrowColorRes = tmpRes;
            }
            eyeBrowAlpha = data.getEyeBrowData().getEyeBrowAlpha() * 0.01f;
            return true;
        }
        // Reached only when both the held and the new eyebrow data are null.
        return false;
    }

}
