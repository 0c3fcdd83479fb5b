/*
 * Fixed description of one frame source (id, name, size, duration, rotation, flip), plus two 4x4
 * matrices that start as identity.
 */
package com.elnenor.videosupportlibs.c.a;

import android.opengl.Matrix;

/**
 * 参数包类，存储帧数据参数
 */
public class FrameParams {
    public final int id;
    public final String name;
    public final int width;
    public final int height;
    public final long duration;
    public final int rotation;
    public final boolean flipped;

    /**
     * Column-major 16-float arrays in the layout of android.opengl.Matrix; they are not final, so
     * callers may replace or edit them.
     */
    public float[] transformMatrix;
    public float[] baseMatrix;

    public FrameParams(int id,
                       String name,
                       int width,
                       int height,
                       long duration,
                       int rotation,
                       boolean flipped) {
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.rotation = rotation;
        this.flipped = flipped;
        this.transformMatrix = new float[16];
        Matrix.setIdentityM(transformMatrix, 0);
        this.baseMatrix = new float[16];
        Matrix.setIdentityM(baseMatrix, 0);
    }
}
