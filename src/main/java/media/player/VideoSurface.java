/*
 * Holds two external OES textures as a front and back pair, each wrapped in a SurfaceTexture and a
 * Surface that video can be rendered into. swapBuffers exchanges the whole id, texture and surface
 * set, then tells the SwapListener. A frame arriving on either texture is passed to the
 * FrameListener, either directly on the delivering thread or through the main thread when
 * notifyFrame is used. The constructor creates GL textures, so a GL context must be current;
 * updateTexImage and release also make GL calls.
 */
package media.player;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import app.media.video.render.gl.ShaderLoader;

public class VideoSurface implements SurfaceTexture.OnFrameAvailableListener {

    public interface SwapListener {
        void onSwapped();
    }

    public interface FrameListener {
        void onFrameReady(VideoSurface videoSurface);
    }

    void onTextureAttached(int textureId) {
    }

    void onTextureDetached(int textureId) {
    }

    /**
     * -1 means no texture. release resets the ids to -1, so a second release skips
     * glDeleteTextures.
     */
    private int frontTextureId = -1;
    private SurfaceTexture frontTexture;
    private Surface frontSurface;

    private int backTextureId = -1;
    private SurfaceTexture backTexture;
    private Surface backSurface;
    private SwapListener swapCallback;
    private FrameListener frameListener;
    /**
     * getTransformMatrix fills and returns this same array each time, so a caller that keeps it
     * sees the values from later calls.
     */
    private float[] transformMatrix = new float[16];
    private Handler mainHandler;

    public VideoSurface(SwapListener swapCallback) {
        this.swapCallback = swapCallback;

        //1.创建纹理
        frontTextureId = ShaderLoader.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        backTextureId = ShaderLoader.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        //2.将纹理附加到 SurfaceTexture。
        frontTexture = new SurfaceTexture(frontTextureId);
        frontTexture.setOnFrameAvailableListener(this);
        backTexture = new SurfaceTexture(backTextureId);
        backTexture.setOnFrameAvailableListener(this);
        //3.创建 Surface 对象
        frontSurface = new Surface(frontTexture);
        backSurface = new Surface(backTexture);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public Surface getFrontSurface() {
        return frontSurface;
    }

    public int getFrontTextureId() {
        return frontTextureId;
    }

    public Surface getBackSurface() {
        return backSurface;
    }

    /**
     * Only references move and nothing is copied. If the front id was 5 and the back id was 6, the
     * front becomes 6 and the back becomes 5, and getFrontSurface now returns the former back
     * Surface.
     */
    public void swapBuffers() {
        int tmp = frontTextureId;
        frontTextureId = backTextureId;
        backTextureId = tmp;

        SurfaceTexture t = frontTexture;
        frontTexture = backTexture;
        backTexture = t;

        Surface surface = frontSurface;
        frontSurface = backSurface;
        backSurface = surface;

        swapCallback.onSwapped();
    }

    public void release() {
        swapCallback = null;
        frameListener = null;
        if (frontTexture != null) {
            frontTexture.setOnFrameAvailableListener(null);
            frontTexture.release();
            frontTexture = null;
        }
        if (backTexture != null) {
            backTexture.setOnFrameAvailableListener(this);
            backTexture.release();
            backTexture = null;
        }
        if (frontSurface != null) {
            frontSurface.release();
            frontSurface = null;
        }
        if (backSurface != null) {
            backSurface.release();
            backSurface = null;
        }
        if (frontTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{frontTextureId}, 0);
            frontTextureId = -1;
        }
        if (backTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{backTextureId}, 0);
            backTextureId = -1;
        }
    }

    public void notifyFrame() {
        // Runs the listener on the main looper. onFrameAvailable, by contrast, calls it on
        // whatever thread the SurfaceTexture delivers to.
        mainHandler.post(notifyRunnable);
    }

    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (frameListener != null) {
                frameListener.onFrameReady(VideoSurface.this);
            }
        }
    };

    public void updateTexImage() {
        //这将更新 SurfaceTexture 附加到的纹理图像以显示最新的帧
        frontTexture.updateTexImage();
        // Latches the latest frame into both textures, front first. It must run where their GL
        // context is current. After release both fields are null, so calling this then throws.
        backTexture.updateTexImage();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (frameListener != null) {
            frameListener.onFrameReady(this);
        }
    }

    public float[] getTransformMatrix() {
        // Gives the matrix for the front texture's most recently latched frame, so it is
        // meaningful only after updateTexImage.
        frontTexture.getTransformMatrix(transformMatrix);
        return transformMatrix;
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }
}
