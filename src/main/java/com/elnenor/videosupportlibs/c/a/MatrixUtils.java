/*
 * Static 4x4 matrix helpers over android.opengl.Matrix, sharing one 32-float static scratch array.
 * Its first 16 floats hold an intermediate and its last 16 a result, which is then copied out.
 * Every call writes that same array.
 */
package com.elnenor.videosupportlibs.c.a;

import android.opengl.Matrix;

public class MatrixUtils {
    private static float[] tempMatrix = new float[16 * 2];

    /**
     * @param matrix      要旋转的矩阵
     * @param srcIndex    矩阵在数组中的偏移
     * @param srcDegrees  旋转角度
     */
    public static void rotateMatrix(float[] matrix, int srcIndex, int srcDegrees) {
        // Normalises inputs from -360 upward into 0..359, e.g. -90 becomes 270. Angles other than
        // 0, 90, 180 and 270 leave the scratch as identity, so the matrix comes back unchanged.
        int degrees = (srcDegrees + 360) % 360;
        if (degrees == 0) {
            // same, save our time
            return;
        }

        Matrix.setIdentityM(tempMatrix, 0);
        switch (degrees) {
        case 90:
            // Entries 0, 1, 4 and 5 rotate x and y, and entries 12 and 13 translate, keeping the
            // unit square in place. For 90, (x, y) becomes (1-y, x).
            tempMatrix[0] = 0;
            tempMatrix[1] = 1;
            tempMatrix[4] = -1;
            tempMatrix[5] = 0;
            tempMatrix[12] = 1;
            tempMatrix[13] = 0;
            break;
        case 180:
            tempMatrix[0] = -1;
            tempMatrix[1] = 0;
            tempMatrix[4] = 0;
            tempMatrix[5] = -1;
            tempMatrix[12] = 1;
            tempMatrix[13] = 1;
            break;
        case 270:
            tempMatrix[0] = 0;
            tempMatrix[1] = -1;
            tempMatrix[4] = 1;
            tempMatrix[5] = 0;
            tempMatrix[12] = 0;
            tempMatrix[13] = 1;
            break;
        }
        // Computes matrix * rotation, so the rotation is applied to a vector first. The result
        // goes into the scratch's upper half so it does not overwrite the rotation being read,
        // then is copied back.
        Matrix.multiplyMM(tempMatrix, 16, matrix, srcIndex, tempMatrix, 0);
        System.arraycopy(tempMatrix, 16, matrix, srcIndex, 16);
    }

    public static void multiplyMatrices(float[] product,
                                        int productOffset,
                                        float[] left,
                                        int leftOffset,
                                        float[] right,
                                        int rightOffset
    ) {
        // Matrix.multiplyMM() doesn't seem to allow passing in output as one of the inputs.
        // Make sure we're not accidentally trying to do that.
        Matrix.setIdentityM(tempMatrix, 0);
        // Writes to scratch first, so product may be the same array as left or right; the result
        // is left * right.
        Matrix.multiplyMM(tempMatrix, 0, left, leftOffset, right, rightOffset);
        System.arraycopy(tempMatrix, 0, product, productOffset, 16);
    }

}
