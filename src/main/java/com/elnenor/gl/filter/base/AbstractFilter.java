/*
 * Holds the state the render chain sets on every pass (view size, render scale, enable flag, draw
 * type and framebuffer ring) and leaves drawing and program release to subclasses. The hooks for
 * sub-filter groups, blending, per-face reset and texture loading do nothing here, and a pass
 * overrides them where it needs them.
 */
package com.elnenor.gl.filter.base;

import android.content.Context;

import java.nio.FloatBuffer;

/**
 * A pass of the render chain as the render managers see it: its size and scale, whether it is on,
 * whether it blends, the framebuffer ring it may draw extra passes into, and the groups of
 * sub-filters it delegates to.
 */
public abstract class AbstractFilter implements IFilter {
    protected Context mContext;
    protected int mWidth;
    protected int mHeight;
    /**
     * Starts at 1, the unscaled size, until setRenderScale changes it.
     */
    protected float mRenderScale = 1f;
    protected boolean mFilterEnable = true;
    protected boolean mDrawType;
    /**
     * Null until setFramebuffer is called.
     */
    protected GLFramebuffer mGLFramebuffer;

    public AbstractFilter(Context context) {
        mContext = context;
    }

    @Override
    public abstract void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                                int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer,
                                int textureId, int texStride);

    @Override
    public void setViewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void setRenderScale(float renderScale) {
        mRenderScale = renderScale;
    }

    @Override
    public abstract void releaseProgram();

    public void setFramebuffer(GLFramebuffer framebuffer) {
        mGLFramebuffer = framebuffer;
    }

    /**
     * Takes any number of groups, including none; the base keeps none of them.
     */
    public void setFilterGroups(IFilterGroup... groups) {
    }

    public boolean isFilterEnable() {
        return mFilterEnable;
    }

    public void setFilterEnable(boolean enable) {
        mFilterEnable = enable;
    }

    /**
     * Defaults to false, so a pass counts as not blending unless it overrides this.
     */
    public boolean isNeedBlend() {
        return false;
    }

    public void setDrawType(boolean drawType) {
        mDrawType = drawType;
    }

    /** Drops per-face state kept from earlier frames. */
    public void resetFilterData() {
    }

    /** Loads the texture that waits for the GL thread (all = every pending one). */
    public void loadNextTexture(boolean all) {
    }
}
