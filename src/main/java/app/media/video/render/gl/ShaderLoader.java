/*
 * Static helpers that compile and link programs from raw shader resources or strings, make
 * textures clamped to the edge with linear filtering, and upload bitmaps. All GLES20 calls here
 * need a current GL context on the calling thread. Failures to compile or link are logged and
 * reported as 0. A failure to read a resource throws a RuntimeException. The identity matrix is
 * built once in the static block and shared.
 */
package app.media.video.render.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * GL helpers of the video code: programs from raw shader resources, textures, and the identity
 * matrix its quads draw with.
 */
public class ShaderLoader {
    private static final String TAG = "ShaderLoader";

    /** Identity, shared: don't write into it. */
    public static final float[] DEFAULT_MATRIX = new float[16];
    /**
     * Another name for the same array as DEFAULT_MATRIX, not a copy.
     */
    public static final float[] matrix = DEFAULT_MATRIX;

    static {
        Matrix.setIdentityM(DEFAULT_MATRIX, 0);
    }

    public static String readRaw(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException("can't read shader " + resId, e);
        }
    }

    /** Links the two raw shaders; 0 when compiling or linking fails. */
    public static int createProgram(Context context, int vertexRes, int fragmentRes) {
        return createProgram(readRaw(context, vertexRes), readRaw(context, fragmentRes));
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // If either shader failed, no program is made and 0 is returned.
        if (vertex == 0 || fragment == 0) return 0;
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Shaders still attached to a program are only flagged for deletion by GL and freed when
        // the program goes, so deleting them here, after linking, is allowed.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // A failed link deletes the program and returns 0, the same failure value as a failed
        // compile.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // Status 0 is GL_FALSE, meaning compilation failed.
        if (status[0] == 0) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** A new texture of the given target (GL_TEXTURE_2D or the external OES one), linear and clamped. */
    public static int createTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Unbinds afterwards, so the new texture isn't left bound to the caller's target.
        GLES20.glBindTexture(target, 0);
        return ids[0];
    }

    /** Uploads the bitmap into textureId, or into a new texture when textureId is -1; returns the id. */
    public static int loadTexture(int textureId, Bitmap bitmap) {
        // A null or recycled bitmap leaves things as they were and returns the id given, which may
        // still be -1.
        if (bitmap == null || bitmap.isRecycled()) return textureId;
        // -1 means "no texture yet"; a GL_TEXTURE_2D texture is made and its id returned for later
        // calls to reuse.
        if (textureId == -1) textureId = createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Re-uploads level 0 at the bitmap's own size, replacing the earlier contents.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureId;
    }
}
