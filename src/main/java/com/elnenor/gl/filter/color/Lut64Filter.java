/*
 * Applies a lookup-table colour filter with a shader program supplied by native code, drawing
 * straight through GLES20. getGLSLValues caches the attribute and uniform locations. onDraw then
 * binds the input texture on unit 0 and, when a table id above zero is set, binds the table on
 * unit 1. It sets the vertex data and uniforms, draws a triangle strip, and unbinds. setTableId is
 * the only input that changes the output. setOffset accepts a value but stores nothing.
 */
package com.elnenor.gl.filter.color;

import android.content.Context;
import android.opengl.GLES20;

import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.gl.filter.base.DefaultFilter;

import java.nio.FloatBuffer;

public class Lut64Filter extends DefaultFilter {
    private int lookupTableLoc;
    private int lookupAvailableLoc;
    private int strengthLoc;
    private int inputImageLoc;

    public Lut64Filter(Context context) {
        super(context);
    }

    @Override
    public void onDraw(float[] matrix, FloatBuffer vertexBuffer, int verTexDrawOrderIndex,
                       int verTexDrawNum, int coordsPerVertex, int vertexStride,
                       float[] texMatrix, FloatBuffer texBuffer,
                       int textureId, int texStride) {
        // useProgram must come first, because the glUniform1i calls inside bindTexture and
        // bindGLSLValues write to whichever program is current.
        useProgram();
        bindTexture(textureId);
        bindGLSLValues(matrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, texStride);
        drawArrays(verTexDrawOrderIndex, verTexDrawNum);
        unbindGLSLValues();
        unbindTexture();
        disuseProgram();
    }

    @Override
    protected int createProgram(Context context) {
        // The shader source is owned by the native loader; the uniform names queried in
        // getGLSLValues must match it.
        return PGLNativeIpl.loadLookUp64Program();
    }

    @Override
    protected void getGLSLValues() {
        // A name the shader lacks or optimises away yields -1, and GL ignores attribute or uniform
        // calls made with a -1 location.
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "position");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "inputTextureCoordinate");
        inputImageLoc = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture");
        lookupTableLoc = GLES20.glGetUniformLocation(mProgramHandle, "lookupTableImage");
        lookupAvailableLoc = GLES20.glGetUniformLocation(mProgramHandle, "lookuptableImageAvailable");
        strengthLoc = GLES20.glGetUniformLocation(mProgramHandle, "strength");
    }

    @Override
    protected void bindGLSLValues(float[] matrix, FloatBuffer vertexBuffer, int coordsPerVertex,
                                  int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texStride) {
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);

        // The table flag is 1 only when a positive table id is set; strength is always 1.0 and no setter changes it.
        GLES20.glUniform1i(lookupAvailableLoc, tableTextureId > 0 ? 1 : 0);
        GLES20.glUniform1f(strengthLoc, 1.0f);
    }

    @Override
    protected void bindTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), textureId);
        GLES20.glUniform1i(inputImageLoc, 0);

        // With tableTextureId at 0 (its default) or below, nothing is bound to unit 1 and
        // lookupTableLoc is never set. The shader then relies on the availability flag of 0
        // written in bindGLSLValues.
        if (tableTextureId > 0) {
            int textureIndex = 1;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureIndex);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tableTextureId);
            GLES20.glUniform1i(lookupTableLoc, textureIndex);
        }
    }

    @Override
    protected void unbindTexture() {
        // This clears the 2D binding only on the texture unit that is currently active, which is
        // whichever unit bindTexture selected last.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    protected void drawArrays(int verTexDrawOrderIndex, int verTexDrawNum) {
        // As a strip, 4 vertices starting at index 0 make two triangles covering a quad: vertices
        // 0-1-2 and 1-2-3.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, verTexDrawOrderIndex, verTexDrawNum);
    }

    @Override
    public void releaseProgram() {
        // -1 marks no program, so a second release skips glDeleteProgram.
        if (mProgramHandle != -1) {
            GLES20.glDeleteProgram(mProgramHandle);
            mProgramHandle = -1;
        }
    }

    @Override
    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    public void setOffset(float offset) {
    }

    /**
     * Zero, the default, means no lookup table; only positive ids enable the table path.
     */
    private int tableTextureId;
    public void setTableId(int tableId) {
        tableTextureId = tableId;
    }
}
