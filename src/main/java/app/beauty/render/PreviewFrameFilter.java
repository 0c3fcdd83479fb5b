/*
 * The camera thread hands frames to updatePreviewFrame while the GL thread draws; both sides lock
 * on the filter, and the pending frame is uploaded into two textures only at the next onDraw. The
 * luma plane goes to a one-byte texture, the VU plane to a two-byte texture of half width and
 * height bound to unit 1, and the shader recombines them per pixel.
 */
package app.beauty.render;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.GlUtil;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Slot 0 when frames come as NV21 bytes instead of a camera texture: uploads the luma and the
 * interleaved VU planes and converts them to RGB. Draws nothing until the first frame.
 */
public class PreviewFrameFilter extends DefaultFilter {
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform sampler2D sTextureVU;\n" +
            "void main() {\n" +
            "    float y = texture2D(sTexture, vTextureCoord).r;\n" +
            "    vec4 vu = texture2D(sTextureVU, vTextureCoord);\n" +
            "    float v = vu.r - 0.5;\n" +
            "    float u = vu.a - 0.5;\n" +
            "    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}\n";

    /**
     * The last accepted array, kept by reference, so it is read at upload time, not when it was
     * handed over.
     */
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;
    /**
     * Set by each accepted frame and cleared by upload, so one frame is never uploaded twice.
     */
    private boolean frameChanged;
    private final int[] textures = new int[2];
    private int textureVULoc = -1;

    public PreviewFrameFilter(Context context) {
        super(context);
    }

    @Override
    protected int createProgram(Context context) {
        return GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected void getGLSLValues() {
        super.getGLSLValues();
        textureVULoc = GLES20.glGetUniformLocation(mProgramHandle, "sTextureVU");
    }

    /** Keeps the latest NV21 frame; it is uploaded at the next draw. */
    public synchronized void updatePreviewFrame(byte[] data, int width, int height) {
        // A frame shorter than width*height*3/2 is dropped; 1280x720 needs at least 1382400 bytes,
        // 921600 of luma and 460800 of VU.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 3 / 2) {
            return;
        }
        frame = data;
        frameWidth = width;
        frameHeight = height;
        frameChanged = true;
    }

    public synchronized boolean hasFrame() {
        return frame != null;
    }

    private synchronized void upload() {
        if (!frameChanged || frame == null) {
            return;
        }
        frameChanged = false;
        // The textures are created at the first upload, on the GL thread, and reused for every
        // later frame.
        if (textures[0] == 0) {
            GLES20.glGenTextures(2, textures, 0);
        }
        ByteBuffer y = ByteBuffer.wrap(frame, 0, frameWidth * frameHeight);
        ByteBuffer vu = ByteBuffer.wrap(frame, frameWidth * frameHeight, frameWidth * frameHeight / 2);
        loadPlane(textures[0], GLES20.GL_LUMINANCE, frameWidth, frameHeight, y);
        // Each VU texel holds one V and one U byte, so 1280x720 uploads 640x360 texels; slice()
        // makes the buffer begin at the VU plane. The shader reads V from .r and U from .a.
        loadPlane(textures[1], GLES20.GL_LUMINANCE_ALPHA, frameWidth / 2, frameHeight / 2, vu.slice());
    }

    private static void loadPlane(int texture, int format, int width, int height, ByteBuffer data) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, data);
    }

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                       int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        upload();
        // Before any frame has been uploaded there are no textures, so nothing is drawn and the
        // given textureId is never used.
        if (textures[0] == 0) {
            return;
        }
        super.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, vertexStride, texMatrix, texBuffer, textures[0], texStride);
    }

    @Override
    protected void bindTexture(int textureId) {
        super.bindTexture(textureId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        // The VU plane sits on unit 1; unit 0 is made active again so later texture calls act on
        // it.
        GLES20.glUniform1i(textureVULoc, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        if (textures[0] != 0) {
            GLES20.glDeleteTextures(2, textures, 0);
            // Zeroing the names lets the next upload create fresh textures once a new frame
            // arrives.
            textures[0] = textures[1] = 0;
        }
    }
}
