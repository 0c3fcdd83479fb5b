/*
 * Holds the one rectangle every pass draws, as direct float buffers that the GL calls read, plus
 * the counts and byte strides that go with them.
 */
package com.elnenor.gl.filter.base;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The full-view rectangle every filter pass draws: four vertices as a triangle strip with their
 * texture coordinates.
 */
public class Drawable2d {
    private static final int SIZEOF_FLOAT = 4;
    /**
     * Corners in strip order: bottom-left, bottom-right, top-left, top-right, so the strip forms
     * two triangles that share the diagonal.
     */
    private static final float[] RECTANGLE_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Each pair matches the corner at the same index, which maps the whole texture onto the view.
     */
    private static final float[] RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    private final FloatBuffer vertexArray = createFloatBuffer(RECTANGLE_COORDS);
    private final FloatBuffer texCoordArray = createFloatBuffer(RECTANGLE_TEX_COORDS);
    private final int coordsPerVertex = 2;

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // The buffer is direct and in native byte order because GL reads the memory outside the
        // Java heap. The position is reset to 0 so an attribute pointer starts at the first float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords);
        buffer.position(0);
        return buffer;
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    /**
     * 8 coordinates / 2 per vertex = 4 vertices.
     */
    public int getVertexCount() {
        return RECTANGLE_COORDS.length / coordsPerVertex;
    }

    public int getCoordsPerVertex() {
        return coordsPerVertex;
    }

    public int getVertexStride() {
        return coordsPerVertex * SIZEOF_FLOAT;
    }

    public int getTexCoordStride() {
        return 2 * SIZEOF_FLOAT;
    }
}
