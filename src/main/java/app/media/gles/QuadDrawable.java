/*
 * Keeps two direct float buffers for a quad covering clip space, drawn as a 4-vertex triangle
 * strip. The getters give the layout a caller passes to vertex attribute pointers. The buffers are
 * made per instance but filled from shared constant arrays.
 */
package app.media.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A full-viewport quad as a triangle strip: 2D positions and texture coordinates.
 */
public class QuadDrawable {
    private static final int COORDS_PER_VERTEX = 2;
    private static final int SIZEOF_FLOAT = 4;
    /**
     * Strip order (-1,-1), (1,-1), (-1,1), (1,1) forms two triangles that cover the viewport.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Matches the vertex order, so texture (0,0) lies on the bottom-left corner of clip space.
     */
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final FloatBuffer vertexArray = wrap(VERTICES);
    private final FloatBuffer texCoordArray = wrap(TEX_COORDS);

    private static FloatBuffer wrap(float[] values) {
        // A direct buffer in native byte order, so GL can read it in place; 8 floats take 32
        // bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * SIZEOF_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Position goes back to 0 so a reader starts at the first coordinate rather than after the
        // last put.
        buffer.put(values).position(0);
        return buffer;
    }

    public int getCoordsPerVertex() {
        return COORDS_PER_VERTEX;
    }

    public int getVertexStride() {
        // 2 floats of 4 bytes give an 8-byte stride.
        return COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public int getTexCoordStride() {
        return 2 * SIZEOF_FLOAT;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    public int getVertexCount() {
        // 8 floats / 2 per vertex = 4 vertices.
        return VERTICES.length / COORDS_PER_VERTEX;
    }
}
