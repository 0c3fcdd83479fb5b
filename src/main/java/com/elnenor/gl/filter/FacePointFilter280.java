/*
 * Draws the incoming frame with the plain textured quad, then draws over it, into the same bound
 * target, one green six-pixel point per landmark of each face the face helper holds. The points go
 * through a second small program built in the constructor; if that build fails, only the frame is
 * drawn. Landmarks are fed as two floats per point, straight into clip space with no matrix
 * applied.
 */
package com.elnenor.gl.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.face.IFace;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.Drawable2d;
import com.elnenor.gl.filter.base.GlUtil;

import java.nio.FloatBuffer;

/**
 * Debug slot 13: draws the frame and, over it, every landmark of every tracked face as a green
 * point (the face-point overlay of debug mode).
 */
public class FacePointFilter280 extends DefaultFilter {
    /**
     * Passes positions through unchanged, so landmark coordinates must already lie in clip space,
     * from -1 to 1 on both axes.
     */
    private static final String POINT_VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    gl_PointSize = 6.0;\n" +
            "}\n";
    private static final String POINT_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "void main() {\n" +
            "    gl_FragColor = vec4(0.0, 1.0, 0.0, 1.0);\n" +
            "}\n";
    /**
     * 0 or less when building failed, and then onDraw skips the overlay; it is set to 0 after
     * releaseProgram.
     */
    private int pointProgram;
    private int pointPositionLoc = -1;

    public FacePointFilter280(Context context) {
        super(context);
        pointProgram = GlUtil.createProgram(POINT_VERTEX_SHADER, POINT_FRAGMENT_SHADER);
        if (pointProgram > 0) {
            pointPositionLoc = GLES20.glGetAttribLocation(pointProgram, "aPosition");
        }
    }

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                       int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        super.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, vertexStride, texMatrix, texBuffer, textureId, texStride);
        if (pointProgram <= 0) {
            return;
        }
        FaceDataHelper helper = FaceDataHelper.getInstance();
        for (int i = 0; i < helper.getFaceSize(); i++) {
            IFace face = helper.changeFace(i).getFace();
            float[] points = face != null ? face.getGLPoints() : null;
            // Fewer than two floats make no whole point; an odd count drops its trailing float
            // through the integer division below, e.g. 11 floats give 5 points.
            if (points == null || points.length < 2) {
                continue;
            }
            FloatBuffer buffer = Drawable2d.createFloatBuffer(points);
            GLES20.glUseProgram(pointProgram);
            GLES20.glEnableVertexAttribArray(pointPositionLoc);
            // Stride 8 is two 4-byte floats per point, matching the size of 2.
            GLES20.glVertexAttribPointer(pointPositionLoc, 2, GLES20.GL_FLOAT, false, 8, buffer);
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, points.length / 2);
            GLES20.glDisableVertexAttribArray(pointPositionLoc);
            GLES20.glUseProgram(0);
        }
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        if (pointProgram > 0) {
            GLES20.glDeleteProgram(pointProgram);
            pointProgram = 0;
        }
    }
}
