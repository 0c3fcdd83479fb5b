/*
 * Scales and translates, in place, the 4x4 matrix starting at offset; scaling also multiplies the
 * translation entries 12–14.
 */
package com.elnenor.video.save.matrix;

public class MatrixUtils {
    public static void scaleMatrix(float[] matrix, int offset, float sx, float sy, float sz) {
        matrix[offset] *= sx;
        matrix[offset + 5] *= sy;
        matrix[offset + 10] *= sz;

        matrix[offset + 12] *= sx;
        matrix[offset + 12 + 1] *= sy;
        matrix[offset + 12 + 2] *= sz;
    }

    public static void translateMatrix(float[] matrix, int offset, float dx, float dy, float dz) {
        matrix[offset + 12] += dx;
        matrix[offset + 12 + 1] += dy;
        matrix[offset + 12 + 2] += dz;
    }
}
