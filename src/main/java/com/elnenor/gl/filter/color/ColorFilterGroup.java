/*
 * Picks the colour filter by id and holds the current resource and its strength, so they can be
 * read back and handed on. Id 0 draws the frame through a plain DefaultFilter, and every other
 * valid id uses a DynamicColorFilter. setFilterData and setFilterResAlpha store their values here
 * and pass them on only to the current filter, and only when that filter is a DynamicColorFilter.
 */
package com.elnenor.gl.filter.color;

import android.content.Context;

import com.elnenor.gl.filter.base.AbsFilterGroup;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;

/**
 * Slot 10, colour filters: 0 draws the frame unchanged ("original"); 1..10 (the built-in effect
 * ids 1066300-1066309), 11 (any downloaded filter) and 2000000 draw the resource's lookup table.
 */
public class ColorFilterGroup extends AbsFilterGroup {
    private IColorFilterRes filterRes;
    /**
     * Strength on a 0..100 scale; 100 until a resource or setFilterResAlpha changes it.
     */
    private int alpha = 100;
    private float viewRatio;
    private int orientation;
    private int rotate;

    public ColorFilterGroup(Context context) {
        super(context);
    }

    @Override
    protected boolean isValidId(int id) {
        return (id >= 0 && id <= 11) || id == 2000000;
    }

    @Override
    protected DefaultFilter initFilterById(int id) {
        // Each id other than 0 gets its own DynamicColorFilter, which starts with no resource
        // until setFilterData reaches it.
        return id == 0 ? new DefaultFilter(mContext) : new DynamicColorFilter(mContext);
    }

    /** Gives the resource to the current colour filter. */
    public void setFilterData(IColorFilterRes res) {
        filterRes = res;
        if (res != null) {
            // A null resource keeps the previous alpha here, while the DynamicColorFilter resets
            // its own to 100.
            alpha = res.getAlpha();
        }
        // Filters that are not current keep whatever resource they had, so after switching ids
        // this has to be called again.
        if (mCurrentFilter instanceof DynamicColorFilter) {
            ((DynamicColorFilter) mCurrentFilter).setFilterData(res);
        }
    }

    public IColorFilterRes getFilterData() {
        return filterRes;
    }

    public void setFilterResAlpha(int alpha) {
        this.alpha = alpha;
        if (mCurrentFilter instanceof DynamicColorFilter) {
            ((DynamicColorFilter) mCurrentFilter).setFilterResAlpha(alpha);
        }
    }

    public int getFilterResAlpha() {
        return alpha;
    }

    public void setRatioAndOrientation(float viewRatio, int orientation, int rotate) {
        this.viewRatio = viewRatio;
        this.orientation = orientation;
        this.rotate = rotate;
    }
}
