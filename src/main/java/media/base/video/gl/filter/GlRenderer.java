/*
 * Draws a textured quad with one GL program. initProgram builds the program from two raw shader
 * resources, caches the position, texture-coordinate and matrix locations, and then lets the
 * subclass look up its own uniforms. drawFrame binds the program, lets the subclass set per-frame
 * state and bind its texture, uploads both matrices, feeds the quad's vertex and
 * texture-coordinate arrays, and draws a triangle strip. It then disables the arrays and unbinds
 * the program. initProgram must run on the GL thread before any drawFrame, and release deletes the
 * program at most once.
 */
package media.base.video.gl.filter;

import android.content.Context;
import android.opengl.GLES20;

import app.media.gles.QuadDrawable;
import app.media.video.render.gl.ShaderLoader;

/**
 * Base of the video code's single-pass GL renderers: a program from raw shaders that draws a quad
 * through a model and a projection matrix (attributes aPosition and aTextureCoord, uniforms
 * uModelMatrix and uProjectionMatrix). Subclasses bind their source texture and uniforms.
 */
public abstract class GlRenderer {
    protected final Context context;
    /**
     * Stays 0 until initProgram runs and returns to 0 after release, which is how release knows
     * not to delete a second time.
     */
    protected int program;
    private int positionHandle;
    private int texCoordHandle;
    private int modelMatrixHandle;
    private int projectionMatrixHandle;
    private final QuadDrawable quad = new QuadDrawable();

    public GlRenderer(Context context) {
        this.context = context;
    }

    protected void initProgram(int vertexRes, int fragmentRes) {
        program = ShaderLoader.createProgram(context, vertexRes, fragmentRes);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        modelMatrixHandle = GLES20.glGetUniformLocation(program, "uModelMatrix");
        projectionMatrixHandle = GLES20.glGetUniformLocation(program, "uProjectionMatrix");
        // Called last, so that subclasses look up their uniforms against the program that was just
        // linked.
        fetchUniformLocations(program);
    }

    protected abstract void fetchUniformLocations(int program);

    protected abstract void bindSourceTexture(int textureIndex);

    protected abstract void onBeforeDraw();

    public void drawFrame(int textureIndex, float[] modelMatrix, float[] projectionMatrix) {
        GLES20.glUseProgram(program);
        // Runs after glUseProgram, so any uniforms the subclass sets here go to this program and
        // not to whatever was bound before.
        onBeforeDraw();
        bindSourceTexture(textureIndex);
        GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(projectionMatrixHandle, 1, false, projectionMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, quad.getCoordsPerVertex(), GLES20.GL_FLOAT, false, quad.getVertexStride(), quad.getVertexArray());
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        // Texture coordinates are always two floats per vertex here, whatever coordsPerVertex the
        // quad reports for positions.
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, quad.getTexCoordStride(), quad.getTexCoordArray());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, quad.getVertexCount());
        // Disabling both arrays and binding program 0 keeps this pass's attribute and program
        // state from carrying over into other GL code on the same context.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
