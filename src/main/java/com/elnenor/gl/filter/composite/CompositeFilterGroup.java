/*
 * Supplies blend passes by id. Every valid id gets its own BlendFilter, which draws through
 * DefaultFilter with standard alpha blending switched on for that draw only. The layer therefore
 * mixes with what is already in the target instead of replacing it.
 */
package com.elnenor.gl.filter.composite;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.gl.filter.base.AbsFilterGroup;
import com.elnenor.gl.filter.base.DefaultFilter;

import java.nio.FloatBuffer;

/**
 * The blend passes the colour filter uses to lay a filter layer over the frame. Every blend id
 * draws the layer with source-over alpha blending.
 */
public class CompositeFilterGroup extends AbsFilterGroup {
    public CompositeFilterGroup(Context context) {
        super(context);
    }

    @Override
    protected boolean isValidId(int id) {
        // Any non-negative id is accepted, and each distinct id gets a separate BlendFilter.
        return id >= 0;
    }

    @Override
    protected DefaultFilter initFilterById(int id) {
        return new BlendFilter(mContext);
    }

    private static class BlendFilter extends DefaultFilter {
        BlendFilter(Context context) {
            super(context);
        }

        @Override
        public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                           int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
            // Result = layer * a + target * (1 - a): a layer pixel with alpha 0.25 keeps 75% of
            // what was drawn before.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            super.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, vertexStride, texMatrix, texBuffer, textureId, texStride);
            // Blending is switched off again so that passes drawn after this one overwrite the
            // target as usual.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }
}
