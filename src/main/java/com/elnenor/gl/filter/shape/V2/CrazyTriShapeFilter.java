/*
 * Draws the frame through the base filter, then for each face draws a triangle mesh over it with a
 * second, private GL program. Each face's landmarks are flipped to y up into faceData. Subclasses
 * turn them into two parallel vertex arrays: getOffsetPoint gives where each vertex lands and
 * getSrcPoint gives where it samples. The triangles come from the subclass's setIndexBuffer.
 * Because the mesh samples the same texture at the original spots but places the samples at the
 * moved ones, the covered region appears warped. The program is built in the constructor and
 * deleted in releaseProgram.
 */
package com.elnenor.gl.filter.shape.V2;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.elnenor.face.IFace;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.base.Drawable2d;
import com.elnenor.gl.filter.base.GlUtil;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Base of the mesh warps (eyes, nose, forehead): draws the frame, then for each face a triangle
 * mesh whose vertices sit at getOffsetPoint and sample the frame at getSrcPoint (both normalised
 * 0..1, y up), with the triangles of setIndexBuffer. faceData holds the face's landmarks.
 */
public abstract class CrazyTriShapeFilter extends CrazyShapeBaseFilter {
    /**
     * Maps 0..1 positions to clip space -1..1, so 0.5 lands at the centre; no matrix is applied,
     * unlike the base draw.
     */
    private static final String MESH_VERTEX_SHADER =
            "attribute vec2 aPosition;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = vec4(aPosition * 2.0 - 1.0, 0.0, 1.0);\n" +
            "    vTextureCoord = aTextureCoord;\n" +
            "}\n";
    private static final String MESH_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /** Landmarks of the face being warped, normalised, y up. */
    protected PointF[] faceData;
    /** Triangle indices (shorts) of the mesh. */
    protected ByteBuffer drawIndex;
    protected int mIndexLength;
    private int meshProgram;
    private int meshPositionLoc = -1;
    private int meshTexCoordLoc = -1;
    private int meshTextureLoc = -1;

    public CrazyTriShapeFilter(Context context) {
        super(context);
        // Built in the constructor, so a GL context must be current when the filter is made; a
        // failed build leaves 0 and onDraw then skips the mesh.
        meshProgram = GlUtil.createProgram(MESH_VERTEX_SHADER, MESH_FRAGMENT_SHADER);
        if (meshProgram > 0) {
            meshPositionLoc = GLES20.glGetAttribLocation(meshProgram, "aPosition");
            meshTexCoordLoc = GLES20.glGetAttribLocation(meshProgram, "aTextureCoord");
            meshTextureLoc = GLES20.glGetUniformLocation(meshProgram, "sTexture");
        }
    }

    /** Mesh vertices after the warp. */
    protected abstract float[] getOffsetPoint(PointF[] srcPoints);

    /** Mesh vertices before the warp (where each vertex samples the frame). */
    protected abstract float[] getSrcPoint(PointF[] srcPoints);

    /** Fills drawIndex and mIndexLength; false when the mesh can't be drawn. */
    public abstract boolean setIndexBuffer();

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                       int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        // The unwarped frame is drawn first, so everything outside the mesh keeps the original
        // picture.
        super.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, vertexStride, texMatrix, texBuffer, textureId, texStride);
        // setIndexBuffer runs on every draw; when it returns false only the plain frame is shown.
        if (meshProgram <= 0 || !setIndexBuffer()) {
            return;
        }
        // Draws only mFace from the base class instead of every tracked face.
        if (mUseOtherFaceData) {
            drawFace(mFace, textureId);
            return;
        }
        FaceDataHelper helper = FaceDataHelper.getInstance();
        // One mesh per tracked face, each sampling the same frame texture.
        for (int i = 0; i < helper.getFaceSize(); i++) {
            drawFace(helper.changeFace(i).getFace(), textureId);
        }
    }

    private void drawFace(IFace face, int textureId) {
        float[] points = face != null ? face.getPoints() : null;
        // Fewer than two floats means not even one point, so this face is skipped.
        if (points == null || points.length < 2) {
            return;
        }
        int count = points.length / 2;
        // The PointF array is reused while the landmark count stays the same, avoiding allocation
        // per frame.
        if (faceData == null || faceData.length != count) {
            faceData = new PointF[count];
            for (int i = 0; i < count; i++) {
                faceData[i] = new PointF();
            }
        }
        for (int i = 0; i < count; i++) {
            faceData[i].x = points[i * 2];
            // Flips y to the up direction the mesh uses: a landmark at 0.2 from the top becomes
            // 0.8.
            faceData[i].y = 1 - points[i * 2 + 1];
        }
        // Both vertex buffers are built anew for each face on every draw; they must hold the same
        // number of points in the same order.
        FloatBuffer dst = Drawable2d.createFloatBuffer(getOffsetPoint(faceData));
        FloatBuffer src = Drawable2d.createFloatBuffer(getSrcPoint(faceData));
        GLES20.glUseProgram(meshProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), textureId);
        GLES20.glUniform1i(meshTextureLoc, 0);
        GLES20.glEnableVertexAttribArray(meshPositionLoc);
        // Stride 8 is two 4-byte floats per vertex, matching the x,y pairs from getOffsetPoint and
        // getSrcPoint.
        GLES20.glVertexAttribPointer(meshPositionLoc, 2, GLES20.GL_FLOAT, false, 8, dst);
        GLES20.glEnableVertexAttribArray(meshTexCoordLoc);
        GLES20.glVertexAttribPointer(meshTexCoordLoc, 2, GLES20.GL_FLOAT, false, 8, src);
        // Rewound because glDrawElements reads from the buffer's current position.
        drawIndex.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndexLength, GLES20.GL_UNSIGNED_SHORT, drawIndex);
        GLES20.glDisableVertexAttribArray(meshPositionLoc);
        GLES20.glDisableVertexAttribArray(meshTexCoordLoc);
        GLES20.glBindTexture(getTextureTarget(), 0);
        // The texture and program are unbound after each face, so the next pass must bind its own.
        GLES20.glUseProgram(0);
    }

    protected static float distanceOfPoint(PointF a, PointF b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        // Straight-line distance: points (0,0) and (3,4) give 5.
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Even-odd test of point against the polygon's edges. */
    protected static boolean isPointInsidePolygon(PointF[] polygon, PointF point) {
        boolean inside = false;
        // j trails i by one, so the first pass pairs the last vertex with the first and closes the
        // polygon.
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            PointF a = polygon[i];
            PointF b = polygon[j];
            // Counts an edge when it straddles the horizontal line through the point and crosses
            // that line to the right of it. For the unit square and point (0.5,0.5), only the
            // right edge counts, so the result is inside. The straddle test also keeps b.y - a.y
            // from being 0 in the division.
            if ((a.y > point.y) != (b.y > point.y)
                    && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        // Deleted alongside the base program; once set to 0, onDraw skips the mesh until the
        // filter is made again.
        if (meshProgram > 0) {
            GLES20.glDeleteProgram(meshProgram);
            meshProgram = 0;
        }
    }
}
