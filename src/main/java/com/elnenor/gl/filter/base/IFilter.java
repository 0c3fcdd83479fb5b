/*
 * Declares the calls the render chain makes on each pass: a draw from matrices, buffers, byte
 * strides and a texture id, plus sizing, scale and program release.
 */
package com.elnenor.gl.filter.base;

import java.nio.FloatBuffer;

/**
 * One pass of the render chain.
 */
public interface IFilter {
    void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex,
                int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride);

    void setViewSize(int width, int height);

    void setRenderScale(float renderScale);

    void releaseProgram();
}
