package com.elnenor.videosupportlibs.c.a;

import android.opengl.Matrix;

/**
 * 参数包类，存储帧数据参数
 */
public class FrameParams {
    public final int target;
    public final String name;
    public final int internalFormat;
    public final int format;
    public final long byteSize;
    public final int slot;
    public final boolean flipped;

    public float[] textureMatrix;
    public float[] modelMatrix;

    public FrameParams(int target,
                       String name,
                       int internalFormat,
                       int format,
                       long byteSize,
                       int slot,
                       boolean flipped) {
        this.target = target;
        this.name = name;
        this.internalFormat = internalFormat;
        this.format = format;
        this.byteSize = byteSize;
        this.slot = slot;
        this.flipped = flipped;
        // Both matrices start as identity, so an unset transform leaves coordinates unchanged.
        // Unlike the other fields, they can be replaced.
        this.textureMatrix = new float[16];
        Matrix.setIdentityM(textureMatrix, 0);
        this.modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);
    }
}
