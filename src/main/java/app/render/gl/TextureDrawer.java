/*
 * Base class for GL drawers that render a Drawable2d quad with a model-view-projection matrix and
 * a texture matrix. A subclass calls loadProgram with raw shader resources; it builds the program,
 * looks up four attributes and uniforms by fixed names, then calls onProgramReady. draw binds the
 * program, runs the subclass hooks prepare and setTransitionType in that order, then uploads the
 * matrices and draws. loadProgram must run before draw.
 */
package app.render.gl;

import android.content.Context;
import android.opengl.GLES20;

import androidx.annotation.RawRes;

import app.media.video.render.gl.ShaderLoader;
import com.elnenor.gl.filter.base.Drawable2d;

public abstract class TextureDrawer {
    /**
     * A value of 0 means no program is loaded; release deletes only a nonzero program and resets
     * it, so a second call does nothing.
     */
    private int program = 0;
    private int aPositionLoc;
    private int aTexCoordLoc;
    private int uMvpLoc;
    private int uTexMatrixLoc;
    private Drawable2d vertexBuffer = new Drawable2d();
    protected Context context;

    public TextureDrawer(Context context) {
        this.context = context;
    }

    protected void loadProgram(@RawRes int vertexRes, @RawRes int fragmentRes) {
        program = ShaderLoader.createProgram(context, vertexRes, fragmentRes);
        aPositionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        aTexCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
        uMvpLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        uTexMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
        onProgramReady(program);
    }

    protected void useProgram() {
        GLES20.glUseProgram(program);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    protected abstract void setTransitionType(int i);

    protected abstract void prepare();

    protected abstract void onProgramReady(int i);

    /**
     * Final so every subclass keeps this order: bind, prepare, set type, then draw.
     */
    public final void draw(int transitionType, float[] mvp, float[] texMatrix) {
        useProgram();
        prepare();
        setTransitionType(transitionType);
        uploadAndDraw(mvp, texMatrix);
    }

    protected void uploadAndDraw(float[] mvp, float[] texMatrix) {
        GLES20.glUniformMatrix4fv(this.uMvpLoc, 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(this.uTexMatrixLoc, 1, false, texMatrix, 0);

        GLES20.glEnableVertexAttribArray(aPositionLoc);
        GLES20.glVertexAttribPointer(aPositionLoc, vertexBuffer.getCoordsPerVertex(), GLES20.GL_FLOAT, false, vertexBuffer.getVertexStride(), vertexBuffer.getVertexArray());

        GLES20.glEnableVertexAttribArray(aTexCoordLoc);
        // Texture coordinates use two floats per vertex, while the position size comes from the
        // Drawable2d.
        GLES20.glVertexAttribPointer(aTexCoordLoc, 2, GLES20.GL_FLOAT, false, vertexBuffer.getTexCoordStride(), vertexBuffer.getTexCoordArray());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexBuffer.getVertexCount());

        // Arrays, texture and program are unbound afterwards so later GL calls start with none of
        // them bound.
        GLES20.glDisableVertexAttribArray(aPositionLoc);
        GLES20.glDisableVertexAttribArray(aTexCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }
}
