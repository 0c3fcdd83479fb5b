/*
 * Applies lip colour and teeth whitening to the mouth by passing mouth landmarks and textures to a
 * native renderer reached through nativeHandle. createProgram opens that handle. loadTexture runs
 * at the start of every onDraw: it loads the teeth and mouth open/close textures once and, after
 * the queued lip load finishes, adopts the lip texture and refreshes the opacity values through
 * onChangeAlpha. onDraw points the input and output descriptors at the current frame and target,
 * then renders one face directly, or builds an effect mask over several faces in faceFramebuffer
 * and composites on the last one. setViewSize must run with a positive size before onDraw takes
 * the detected-face path, because that path uses faceFramebuffer; releaseProgram frees the native
 * handle, the textures and that buffer.
 */
package com.elnenor.gl.filter.makeup;

import android.content.Context;
import android.opengl.GLES20;

import cn.garmevio.pgles.CRenderHelper;
import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.gl.R;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.base.GLFramebuffer;
import com.elnenor.gl.filter.data.makeup.RealTimeMakeUpSubRes;

import java.nio.FloatBuffer;

public class MakeUpMouthV2 extends MakeUpBaseFilter {
    /**
     * GL ids of the two mouth mask textures; a value of 0 or below means not loaded, which
     * loadTexture uses to load each once and releaseProgram uses to decide what to delete.
     */
    private int mouthOpenTextureId, mouthCloseTextureId;
    //美白牙齿
    private int teethWhiteTextureId;
    /**
     * Descriptors handed to the native calls; their textureid mirrors the matching int id field.
     */
    private CRenderHelper.PORSCGLTexture mouthOpenTexture, mouthCloseTexture;
    private CRenderHelper.PORSCGLTexture teethWhiteTexture;
    /**
     * mouthFramebuffer is where the final mouth result is written; effectMaskFramebuffer is
     * pointed at faceFramebuffer while several faces share one mask.
     */
    private CRenderHelper.PORSCGLFramebuffer mouthFramebuffer, effectMaskFramebuffer;
    private CRenderHelper.PORSCGLTexture lipTexture;
    /**
     * Describes the incoming frame and is refilled at the start of every onDraw.
     */
    private CRenderHelper.PORSCGLTexture inputTexture = new CRenderHelper.PORSCGLTexture();
    //美白牙齿的强度
    private float whitenTeethStrength;
    /**
     * 0 means no native instance: createProgram sets it, releaseProgram clears it, and parameter
     * pushes are skipped while it is 0.
     */
    private long nativeHandle;
    /**
     * When both this and whitenTeethStrength are 0, onDraw skips mouth rendering and falls back to
     * the base draw.
     */
    private float lipOpaqueness;
    //口红透明度
    private float lipAlpha;
    /**
     * renderMouth replaces this with a 40-float array on its first call, since 212 differs from 20
     * * 2.
     */
    private float[] mouthPoints = new float[212];
    private int lipTextureId;
    /**
     * 用于多张图检测时缓存上一个FBO的画面
     */
    private GLFramebuffer faceFramebuffer;

    public MakeUpMouthV2(Context context) {
        super(context);
        // Only index 0 of mTempTextureId is read in this class, for the lip texture.
        mTextureIdCount = 1;
    }

    @Override
    protected void getGLSLValues() {
        super.getGLSLValues();
        // onDraw writes into both descriptors, so they must exist before the first draw.
        mouthFramebuffer = new CRenderHelper.PORSCGLFramebuffer();
        effectMaskFramebuffer = new CRenderHelper.PORSCGLFramebuffer();
    }

    //取从第84点起的20个嘴部点（y轴翻转）交给native层后渲染；type 0：单人脸，1：只生成遮罩，2：生成遮罩并合成
    private void renderMouth(int type) {
        if (mouthPoints == null || mouthPoints.length != 20 * 2) {
            mouthPoints = new float[20 * 2];
        }
        // Example: for i = 0 the x and y come from floats 168 and 169 (point 84), and a y of 0.25
        // is stored as 0.75.
        float[] temp = mFace.getPoints();
        for (int i = 0; i < mouthPoints.length / 2; i++) {
            mouthPoints[i * 2] = temp[(84 + i) * 2];
            mouthPoints[i * 2 + 1] = 1 - temp[(84 + i) * 2 + 1];
        }
        PGLNativeIpl.MakeUpMouthUpdateFaceData(nativeHandle, mouthPoints, 106);

        // Type 0 writes the finished mouth straight to mouthFramebuffer; types 1 and 2 first add
        // this face's mask to effectMaskFramebuffer, and type 2 then composites the accumulated
        // mask onto the frame.
        if (type == 0) {
            PGLNativeIpl.RenderMakeUpMouthSingle(nativeHandle, mouthFramebuffer, mouthOpenTexture,
                    mouthCloseTexture, lipTexture, teethWhiteTexture, inputTexture);
        } else {
            PGLNativeIpl.RenderMakeUpMouthEffectMask(nativeHandle, effectMaskFramebuffer, mouthOpenTexture, mouthCloseTexture);
            if (type == 2) {
                PGLNativeIpl.RenderMakeUpMouthMulti(nativeHandle, mouthFramebuffer,
                        effectMaskFramebuffer.texture, lipTexture, teethWhiteTexture, inputTexture);
            }
        }
    }

    @Override
    protected int createProgram(Context context) {
        // The native instance is created before the base program so that nativeHandle is set for
        // later parameter updates.
        nativeHandle = PGLNativeIpl.MakeUpMouthInit();
        return super.createProgram(context);
    }

    @Override
    public void loadTexture() {
        // Each mask texture is loaded only while its id is 0 or below, so repeated calls from
        // onDraw load it once.
        if (teethWhiteTextureId <= 0) {
            teethWhiteTextureId = getBitmapTextureId(R.drawable._shape_teethwhite);
            if (teethWhiteTexture == null) {
                teethWhiteTexture = new CRenderHelper.PORSCGLTexture();
            }
            teethWhiteTexture.textureid = teethWhiteTextureId;
        }

        if (mouthOpenTextureId <= 0) {
            mouthOpenTextureId = getBitmapTextureId(R.drawable.realtime_mouth_open);
            if (mouthOpenTexture == null) {
                mouthOpenTexture = new CRenderHelper.PORSCGLTexture();
            }
            mouthOpenTexture.textureid = mouthOpenTextureId;
        }

        if (mouthCloseTextureId <= 0) {
            mouthCloseTextureId = getBitmapTextureId(R.drawable.realtime_mouth_close);
            if (mouthCloseTexture == null) {
                mouthCloseTexture = new CRenderHelper.PORSCGLTexture();
            }
            mouthCloseTexture.textureid = mouthCloseTextureId;
        }
        // With mFilterEnable set, faces come from FaceDataHelper, and lip opacity is forced to 0
        // when a native instance exists, so only teeth whitening can trigger mouth rendering.
        if (mFilterEnable) {
            mUseOtherFaceData = false;
            if (nativeHandle != 0) {
                if (lipOpaqueness != 0) {
                    lipOpaqueness = 0;
                }
            }
        } else {
            // Queued loads run first; the lip texture is adopted only once the queue is empty and
            // the resource is flagged as changed.
            int size = getTaskSize();
            if (size > 0) {
                runTask();
            }

            if (size == 0 && mResIsChange && mTempTextureId != null && mRealTimeMakeUpSubRes != null) {
                mResIsChange = false;
                // mTempTextureId[0] was filled by setMakeUpRes or the queued load; storing it in
                // resource slot 5 lets a later setMakeUpRes reuse it instead of queueing another
                // load.
                lipTextureId = mTempTextureId[0];
                mRealTimeMakeUpSubRes.setTextureId(5, lipTextureId);

                if (lipTexture == null) {
                    lipTexture = new CRenderHelper.PORSCGLTexture();
                }
                lipTexture.textureid = lipTextureId;

                lipOpaqueness = 0;
                lipAlpha = 0;
                onChangeAlpha();
            }
        }
    }

    @Override
    public void onChangeAlpha() {
        if (mRealTimeMakeUpSubRes != null) {
            if (lipOpaqueness != mRealTimeMakeUpSubRes.mLipOpaqueness) {
                lipOpaqueness = mRealTimeMakeUpSubRes.mLipOpaqueness;
            }
            // Example: an mLipAValue of 80 with an mAlpha of 0.5 gives 40; a product of 0.9
            // truncates to 0.
            int alpha = (int) (mRealTimeMakeUpSubRes.mLipAValue * mAlpha);
            if (lipAlpha != alpha) {
                lipAlpha = alpha;
            }
        }
    }

    @Override
    public void onDraw(float[] vertexCoordinateBuf, FloatBuffer vertexBuf, int offsetX, int offsetY, int width, int height,
                       float[] texCoordinateBuf, FloatBuffer texBuf, int textureId, int outTex) {
        // Runs first so that the textures and lip values are current for this frame.
        loadTexture();
        inputTexture.textureid = textureId;
        inputTexture.width = mWidth;
        inputTexture.height = mHeight;

        if (mGLFramebuffer == null) {//最后一个效果不需要渲染到FBO，效果直接显示在屏幕上
            // Buffer 0 is the default framebuffer, so the output goes to the screen at the input's
            // size.
            mouthFramebuffer.bufferid = 0;
            mouthFramebuffer.texture.width = mouthFramebuffer.full_view_width = inputTexture.width;
            mouthFramebuffer.texture.height = mouthFramebuffer.full_view_height = inputTexture.height;
            mouthFramebuffer.texture.textureid = 0;
        } else {
            // Otherwise the result goes into the chain's current buffer and texture.
            mouthFramebuffer.bufferid = mGLFramebuffer.getCurrentBufferId();
            mouthFramebuffer.texture.width = mouthFramebuffer.full_view_width = mGLFramebuffer.getWidth();
            mouthFramebuffer.texture.height = mouthFramebuffer.full_view_height = mGLFramebuffer.getHeight();
            mouthFramebuffer.texture.textureid = mGLFramebuffer.getCurrentTextureId();
        }

        // External-face path: only the face given through setFaceData is drawn.
        if (mUseOtherFaceData) {
            if (mFace != null && (lipOpaqueness > 0 || whitenTeethStrength > 0)) {
                renderMouth(0);
            } else {
                super.onDraw(vertexCoordinateBuf, vertexBuf, offsetX, offsetY, width, height, texCoordinateBuf, texBuf, textureId, outTex);
            }
        } else {
            int size = FaceDataHelper.getInstance().getFaceSize();
            if (size > 0 && (lipOpaqueness > 0 || whitenTeethStrength > 0)) {
                // faceFramebuffer must exist here, which setViewSize ensures for a positive size.
                faceFramebuffer.rebind(true);
                for (int i = 0; i < size; i++) {
                    mFace = FaceDataHelper.getInstance().changeFace(i).getFace();
                    // A single face renders straight to the output with no mask pass.
                    if (size == 1) {
                        renderMouth(0);
                    } else {
                        if (i == 0) {
                            // Set once, on the first face, so every later face adds its mask to
                            // the same faceFramebuffer target.
                            effectMaskFramebuffer.bufferid = faceFramebuffer.getCurrentBufferId();
                            effectMaskFramebuffer.texture.width = effectMaskFramebuffer.full_view_width = faceFramebuffer.getWidth();
                            effectMaskFramebuffer.texture.height = effectMaskFramebuffer.full_view_height = faceFramebuffer.getHeight();
                            effectMaskFramebuffer.texture.textureid = faceFramebuffer.getCurrentTextureId();
                        }
                        // Example with 3 faces: faces 0 and 1 use type 1 (mask only), and face 2
                        // uses type 2, which adds its mask and composites all three.
                        renderMouth(i == size - 1 ? 2 : 1);
                    }
                }
            } else {
                super.onDraw(vertexCoordinateBuf, vertexBuf, offsetX, offsetY, width, height, texCoordinateBuf, texBuf, textureId, outTex);
            }
        }
        // Cleared so that an external face does not carry into the next frame; it must be set
        // again before each draw.
        mFace = null;
    }

    @Override
    public void releaseProgram() {
        // The base release and native release run only while a handle exists, so a second call
        // skips them.
        if (nativeHandle != 0) {
            super.releaseProgram();
            PGLNativeIpl.releaseMakeUpMouthFilter(nativeHandle);
            nativeHandle = 0;
        }

        if (mouthCloseTextureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{mouthCloseTextureId}, 0);
            mouthCloseTextureId = 0;
        }

        if (mouthOpenTextureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{mouthOpenTextureId}, 0);
            mouthOpenTextureId = 0;
        }
        if (lipTextureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{lipTextureId}, 0);
            lipTextureId = 0;
        }
        if (teethWhiteTextureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{teethWhiteTextureId}, 0);
            teethWhiteTextureId = 0;
        }
        if (faceFramebuffer != null) {
            faceFramebuffer.destroy();
            faceFramebuffer = null;
        }
    }

    @Override
    public boolean setMakeUpRes(boolean mResIsChange, RealTimeMakeUpSubRes res) {
        // this.mResIsChange is the field the base call stores; the parameter is the caller's reset
        // flag.
        if (super.setMakeUpRes(mResIsChange, res)) {
            if (mRealTimeMakeUpSubRes != null && this.mResIsChange) {
                // A reset request with mNeedReset forgets the current lip id, so the texture is
                // taken again from slot 5 or from a new load.
                if (mResIsChange && mRealTimeMakeUpSubRes.mNeedReset) {
                    lipTextureId = 0;
                }

                // A cached id in slot 5 is reused directly; 0 queues an asynchronous load of mLip,
                // whose result loadTexture picks up.
                int id = mRealTimeMakeUpSubRes.getTextureId(5);
                if (id == 0) {
                    initTask(0, mRealTimeMakeUpSubRes.mLip);
                } else {
                    mTempTextureId[0] = id;
                }
            }
        }
        // Returns true whether or not the base call accepted the resource.
        return true;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        if (width > 0 && height > 0) {
            // A buffer of a different size is destroyed and rebuilt at the new view size.
            if (faceFramebuffer != null && faceFramebuffer.isDifferentSize(width, height)) {
                faceFramebuffer.destroy();
                faceFramebuffer = null;
            }
            if (faceFramebuffer == null) {
                faceFramebuffer = new GLFramebuffer(1, width, height);
                faceFramebuffer.setDoClearMask(true);
            }
        }
    }

    public void setWhitenTeethParams(float alpha) {
        // Input is clamped to 0..100 and scaled to 0..1, so 150 becomes 1.0 and 35 becomes 0.35.
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 100) {
            alpha = 100;
        }
        whitenTeethStrength = alpha / 100f;

        // Without a native instance the strength is only stored; it still gates rendering in
        // onDraw.
        if (nativeHandle != 0) {
            PGLNativeIpl.MakeUpTeethUpdateParam(nativeHandle, whitenTeethStrength);
        }
    }
}
