/*
 * Applies a resource's lookup table with the resource's strength. setFilterData only records the
 * resource and raises resChanged. The GL work happens in loadTable, which onDraw calls before
 * drawing, so the texture is made on the thread that draws. loadTable swaps in a texture built
 * from layer 0 and hands its id to Lut64Filter through setTableId. releaseProgram deletes that
 * texture and raises the flag again, so the next draw rebuilds it.
 */
package com.elnenor.gl.filter.color;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.gl.filter.base.IFilterGroup;
import com.elnenor.gl.filter.composite.CompositeFilterGroup;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.filter.IFilterData;

import java.nio.FloatBuffer;

/**
 * The colour filter of a downloaded or built-in filter resource: the lookup table of its first
 * filter layer, loaded on the GL thread before the next draw, applied at the resource's alpha.
 */
public class DynamicColorFilter extends Lut64Filter {
    private IColorFilterRes filterRes;
    private boolean resChanged;
    private boolean needInitAllBeforeDraw;
    private int tableTextureId;
    private int alpha = 100;
    private CompositeFilterGroup compositeGroup;

    public DynamicColorFilter(Context context) {
        super(context);
    }

    public void setFilterData(IColorFilterRes res) {
        filterRes = res;
        // A null resource resets the strength to full (100) rather than keeping the old one.
        alpha = res != null ? res.getAlpha() : 100;
        // Defers the texture upload to the next draw, where loadTable runs with a GL context
        // current.
        resChanged = true;
    }

    public IColorFilterRes getFilterData() {
        return filterRes;
    }

    public void setFilterResAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getFilterResAlpha() {
        return alpha;
    }

    /** Load every layer before the next draw instead of one per frame. */
    public void setNeedInitAllBeforeDraw(boolean need) {
        needInitAllBeforeDraw = need;
    }

    @Override
    public void setFilterGroups(IFilterGroup... groups) {
        if (groups != null && groups.length > 0 && groups[0] instanceof CompositeFilterGroup) {
            compositeGroup = (CompositeFilterGroup) groups[0];
        }
    }

    private void loadTable() {
        // Without a change, the texture built earlier is kept, so the table is uploaded once per
        // resource and not once per frame.
        if (!resChanged) {
            return;
        }
        resChanged = false;
        // The old table is deleted before a new one is built, so switching resources leaves no
        // stale texture behind.
        if (tableTextureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{tableTextureId}, 0);
            tableTextureId = 0;
        }
        IFilterData[] layers = filterRes != null ? filterRes.getFilterData() : null;
        // Only layer 0 is used. With a null resource, no layers or a null first layer,
        // tableTextureId stays 0 and 0 is passed to setTableId.
        if (layers != null && layers.length > 0 && layers[0] != null && layers[0].getRes() != null) {
            tableTextureId = getBitmapTextureId(layers[0].getRes());
        }
        setTableId(tableTextureId);
    }

    @Override
    public void onDraw(float[] matrix, FloatBuffer vertexBuffer, int verTexDrawOrderIndex, int verTexDrawNum,
                       int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer,
                       int textureId, int texStride) {
        // Must run before super.onDraw, so that the table id set here is the one bound for this
        // frame's draw.
        loadTable();
        super.onDraw(matrix, vertexBuffer, verTexDrawOrderIndex, verTexDrawNum, coordsPerVertex, vertexStride,
                texMatrix, texBuffer, textureId, texStride);
    }

    /** The resource's alpha (0..100) is the strength of the lookup. */
    @Override
    protected void bindGLSLValues(float[] matrix, FloatBuffer vertexBuffer, int coordsPerVertex,
                                  int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texStride) {
        super.bindGLSLValues(matrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, texStride);
        // Looked up by name on every draw. alpha is clamped to 0..100 and scaled, so 60 gives 0.6
        // and 150 gives 1.0.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgramHandle, "strength"), Math.max(0, Math.min(100, alpha)) / 100f);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        if (tableTextureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{tableTextureId}, 0);
            tableTextureId = 0;
        }
        // The table texture is gone along with the program, so the flag is raised whenever a
        // resource is still held, forcing the next draw to rebuild it.
        resChanged = filterRes != null;
    }
}
