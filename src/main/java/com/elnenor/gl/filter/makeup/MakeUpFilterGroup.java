/*
 * Builds the three live makeup filters on demand by id, 5 to 7, and returns them to callers.
 * getFilterById builds a filter on first use, so preInitFilter moves that cost ahead of the first
 * frame. Camera size is only stored here.
 */
package com.elnenor.gl.filter.makeup;

import android.content.Context;

import com.elnenor.gl.filter.base.AbsFilterGroup;
import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * The live makeup filters the MakeUpWrapFilter runs in turn: 5 blusher, 6 eyebrow, 7 lips and
 * teeth (also slot 5 of the camera chain, for teeth whitening).
 */
public class MakeUpFilterGroup extends AbsFilterGroup {
    private int cameraWidth;
    private int cameraHeight;

    public MakeUpFilterGroup(Context context) {
        super(context);
    }

    @Override
    protected boolean isValidId(int id) {
        // Only ids 5, 6 and 7 are accepted; initFilterById gives no filter for any other id.
        return id >= 5 && id <= 7;
    }

    @Override
    protected DefaultFilter initFilterById(int id) {
        switch (id) {
            case 5:
                return new BlusherFilterV2(mContext);
            case 6:
                return new EyeBrowFilterV2(mContext);
            case 7:
                return new MouthTeethFilter(mContext);
        }
        return null;
    }

    /** Creates the filter of that id ahead of the first frame. */
    public DefaultFilter preInitFilter(int id) {
        return getFilterById(id);
    }

    public MakeUpsFilter getMakeUpsFilter(int id) {
        DefaultFilter filter = getFilterById(id);
        // Returns null when the id yields no filter, or when its filter is not a MakeUpsFilter.
        return filter instanceof MakeUpsFilter ? (MakeUpsFilter) filter : null;
    }

    public void setCameraSize(int width, int height) {
        cameraWidth = width;
        cameraHeight = height;
    }
}
