/*
 * Wraps the GL calls the filters share: building programs from shader source, making textures from
 * bitmaps or raw pixel buffers, and caching the largest texture size. Every method must run on the
 * thread that holds the current GL context. Failures return 0.
 */
package com.elnenor.gl.filter.base;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.Buffer;

/**
 * GL helpers of the filters: programs, textures from bitmaps or pixel buffers, and the texture
 * size limit read once from the GL context.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";
    /**
     * Used until initGLMaxTextureSize reads the real limit.
     */
    private static int sMaxTextureSize = 2048;

    /** Reads GL_MAX_TEXTURE_SIZE; keeps 2048 when there is no current context. */
    public static void initGLMaxTextureSize() {
        int[] size = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
        if (size[0] > 0) {
            sMaxTextureSize = size[0];
        }
    }

    public static int getMaxTextureSize() {
        return sMaxTextureSize;
    }

    /** Compiles and links the two shaders; 0 when either fails. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // The shaders are deleted once linked. GL only flags attached shaders for deletion, so
        // they are freed with the program rather than now.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // A failed link is logged with the program's info log and the program is deleted, so no
        // half-built program is returned.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    public static int loadShader(int shaderType, String source) {
        // glCreateShader gives 0 when no shader can be made, e.g. without a current context.
        int shader = GLES20.glCreateShader(shaderType);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // Compile errors go to the log under this class's tag along with the shader type, and then
        // the shader is deleted.
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** A new texture holding the bitmap. */
    public static int createTexture(int target, Bitmap bitmap) {
        int[] textures = new int[1];
        // The new name goes to the overload below, which binds and uploads.
        GLES20.glGenTextures(1, textures, 0);
        return createTexture(target, bitmap, textures[0]);
    }

    /** Uploads the bitmap into the texture textureId and returns it. */
    public static int createTexture(int target, Bitmap bitmap, int textureId) {
        GLES20.glBindTexture(target, textureId);
        setTextureParams(target, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
        // A null or recycled bitmap uploads nothing; the id is still returned, naming a texture
        // that has parameters but no storage.
        if (bitmap != null && !bitmap.isRecycled()) {
            GLUtils.texImage2D(target, 0, bitmap, 0);
        }
        // The target is unbound afterwards, so a caller must bind the id again to use it.
        GLES20.glBindTexture(target, 0);
        return textureId;
    }

    /** A new 2D texture of width x height holding the pixels in data (null leaves it empty). */
    public static int createIndexTexture(int width, int height, int minFilter, int magFilter, int wrapS, int wrapT,
                                         int format, Buffer data) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        setTextureParams(GLES20.GL_TEXTURE_2D, minFilter, magFilter, wrapS, wrapT);
        // data must hold width x height pixels of format in unsigned bytes, e.g. 4 x 2 GL_RGBA
        // needs 32 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, data);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    private static void setTextureParams(int target, int minFilter, int magFilter, int wrapS, int wrapT) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrapT);
    }
}
