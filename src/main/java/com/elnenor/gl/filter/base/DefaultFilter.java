/*
 * Runs one textured draw. The constructor builds the program and looks up its attribute and
 * uniform locations. Each draw uses the program, binds the texture on unit 0, feeds the matrices
 * and the quad's buffers, draws a triangle strip, and then undoes each binding in reverse order.
 * Every location step is skipped when the location is -1, so a subclass program may leave any of
 * them out. Helpers load images from resources, files, assets or bitmaps into 2D textures.
 */
package com.elnenor.gl.filter.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.InputStream;
import java.nio.FloatBuffer;

/**
 * A filter with one GL program that draws its input texture through a full-view quad. Subclasses
 * replace the program (createProgram, mostly from the native renderer), its locations
 * (getGLSLValues) and the steps of a draw.
 */
public class DefaultFilter extends AbstractFilter {
    /** The vertex shader every 2D filter here draws with. */
    protected static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Positive once built; 0 or less when building failed, in which case no locations are read; -1
     * after releaseProgram.
     */
    protected int mProgramHandle;
    protected int maPositionLoc = -1;
    protected int maTextureCoordLoc = -1;
    protected int muMVPMatrixLoc = -1;
    protected int muTexMatrixLoc = -1;
    protected int muTextureLoc = -1;
    protected float mAlpha = 1f;

    public DefaultFilter(Context context) {
        super(context);
        // createProgram is called from this constructor, before a subclass's own field
        // initializers have run, so overrides must not rely on the subclass's fields.
        mProgramHandle = createProgram(context);
        if (mProgramHandle > 0) {
            getGLSLValues();
        }
    }

    /** The program of this filter; the plain one draws a 2D texture unchanged. */
    protected int createProgram(Context context) {
        return createProgram2(context);
    }

    /** The plain program for a 2D texture. */
    protected int createProgram2(Context context) {
        return GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D);
    }

    /** The program for an external (camera) texture. */
    protected int createOESProgram() {
        // The same fragment shader with its sampler type changed, plus the extension line that the
        // external sampler requires at the top.
        return GlUtil.createProgram(VERTEX_SHADER, "#extension GL_OES_EGL_image_external : require\n"
                + FRAGMENT_SHADER_2D.replace("sampler2D", "samplerExternalOES"));
    }

    protected void getGLSLValues() {
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
        muTextureLoc = GLES20.glGetUniformLocation(mProgramHandle, "sTexture");
    }

    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                       int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer,
                       int textureId, int texStride) {
        // Forwards to the nine-argument draw, which always reads two coordinates per vertex.
        onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, vertexStride, texMatrix, texBuffer, textureId, texStride);
    }

    /** The plain draw: the quad with two coordinates per vertex. */
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                       int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        // The unbinding steps after the draw leave unit 0 and the attribute arrays clear for the
        // next pass, which may use another program with other locations.
        useProgram();
        bindTexture(textureId);
        bindGLSLValues(mvpMatrix, vertexBuffer, 2, vertexStride, texMatrix, texBuffer, texStride);
        drawArrays(firstVertex, vertexCount);
        unbindGLSLValues();
        unbindTexture();
        disuseProgram();
    }

    protected void useProgram() {
        GLES20.glUseProgram(mProgramHandle);
    }

    protected void disuseProgram() {
        GLES20.glUseProgram(0);
    }

    protected void bindTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), textureId);
        // The sampler uniform is pointed at unit 0, the unit the texture was just bound on; the
        // target comes from getTextureTarget, so OES subclasses bind there.
        if (muTextureLoc >= 0) {
            GLES20.glUniform1i(muTextureLoc, 0);
        }
    }

    protected void unbindTexture() {
        GLES20.glBindTexture(getTextureTarget(), 0);
    }

    protected void bindGLSLValues(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
                                  float[] texMatrix, FloatBuffer texBuffer, int texStride) {
        if (muMVPMatrixLoc >= 0) {
            // Each matrix is read as 16 column-major floats from offset 0, with no transpose.
            GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        }
        if (muTexMatrixLoc >= 0) {
            GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0);
        }
        if (maPositionLoc >= 0) {
            GLES20.glEnableVertexAttribArray(maPositionLoc);
            // vertexStride and texStride are byte distances between vertices; the buffers are read
            // from their current position.
            GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        }
        if (maTextureCoordLoc >= 0) {
            GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
            GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        }
    }

    protected void unbindGLSLValues() {
        if (maPositionLoc >= 0) {
            GLES20.glDisableVertexAttribArray(maPositionLoc);
        }
        if (maTextureCoordLoc >= 0) {
            GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        }
    }

    protected void drawArrays(int firstVertex, int vertexCount) {
        // A triangle strip: the four quad vertices make two triangles that cover the view.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
    }

    @Override
    public void releaseProgram() {
        // A handle of 0 or less is not deleted; either way the handle becomes -1 afterwards.
        if (mProgramHandle > 0) {
            GLES20.glDeleteProgram(mProgramHandle);
        }
        mProgramHandle = -1;
    }

    /**
     * The image a resource stands for: a drawable id (Integer), a file or asset path (String) or a
     * Bitmap; null when it can't be read. inSampleSize shrinks decoded images.
     */
    protected Bitmap getBitmap(Object res, int inSampleSize) {
        // A Bitmap is returned as given, not decoded, and inSampleSize does not apply to it.
        if (res instanceof Bitmap) {
            return (Bitmap) res;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An inSampleSize below 1 is raised to 1, and a value of 2 decodes a 1000x800 image as
        // 500x400. With inScaled off, resource images keep their pixel size whatever the screen
        // density.
        options.inSampleSize = Math.max(1, inSampleSize);
        options.inScaled = false;
        if (res instanceof Integer) {
            return BitmapFactory.decodeResource(mContext.getResources(), (Integer) res, options);
        }
        if (res instanceof String) {
            String path = (String) res;
            // A path with the asset prefix is cut to what follows it, e.g. the prefix plus a.png
            // becomes a.png. Any other string is decoded as a file when one exists there, and is
            // otherwise tried as an asset path.
            if (path.startsWith("file:///android_asset/")) {
                path = path.substring("file:///android_asset/".length());
            } else if (new java.io.File(path).exists()) {
                return BitmapFactory.decodeFile(path, options);
            }
            try (InputStream in = mContext.getAssets().open(path)) {
                return BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                return null;
            }
        }
        // Any other type, including null, gives null.
        return null;
    }

    /** A texture of the resource's image; 0 when there is none. */
    protected int getBitmapTextureId(Object res) {
        Bitmap bitmap = getBitmap(res, 1);
        return bitmap != null ? GlUtil.createTexture(GLES20.GL_TEXTURE_2D, bitmap) : 0;
    }

    /** {texture id, width, height} of the resource's image; all 0 when there is none. */
    protected int[] getBitmapTextureIdAndSize(Object res, int inSampleSize) {
        Bitmap bitmap = getBitmap(res, inSampleSize);
        if (bitmap == null) {
            return new int[]{0, 0, 0};
        }
        return new int[]{GlUtil.createTexture(GLES20.GL_TEXTURE_2D, bitmap), bitmap.getWidth(), bitmap.getHeight()};
    }
}
