/*
 * Maps ids to filters lazily: getFilterById checks an id, has the subclass build the filter once,
 * gives it the stored scale and size, and caches it. changeFilterById marks a new current filter
 * and raises a flag that getFilter clears, so callers must test filterIsChange before they read
 * the filter. Size and scale are stored here so that filters built later start with the values
 * already set.
 */
package com.elnenor.gl.filter.base;

import android.content.Context;
import android.util.SparseArray;

/**
 * Filters created on demand by id (initFilterById) and kept; one of them is current. The render
 * managers take the current filter into their chain when it has changed (filterIsChange).
 */
public abstract class AbsFilterGroup implements IFilterGroup {
    protected Context mContext;
    /**
     * Owns every built filter; release deletes their programs and empties it, so the next lookup
     * builds them anew.
     */
    protected final SparseArray<DefaultFilter> mFilters = new SparseArray<>();
    protected int mCurrentId = -1;
    protected DefaultFilter mCurrentFilter;
    protected boolean mFilterChanged;
    protected int mWidth;
    protected int mHeight;
    protected float mRenderScale = 1f;

    public AbsFilterGroup(Context context) {
        mContext = context;
    }

    protected abstract boolean isValidId(int id);

    protected abstract DefaultFilter initFilterById(int id);

    /** The filter of that id, created and sized on first use; null for an invalid id. */
    public DefaultFilter getFilterById(int id) {
        if (!isValidId(id)) {
            return null;
        }
        DefaultFilter filter = mFilters.get(id);
        if (filter == null) {
            filter = initFilterById(id);
            if (filter != null) {
                filter.setRenderScale(mRenderScale);
                // Until a positive size is known the filter keeps its default size; setViewSize
                // reaches it later through the cache loop.
                if (mWidth > 0 && mHeight > 0) {
                    filter.setViewSize(mWidth, mHeight);
                }
                mFilters.put(id, filter);
            }
        }
        return filter;
    }

    /** Makes the filter of that id current; false when there is none. */
    @Override
    public boolean changeFilterById(int id) {
        DefaultFilter filter = getFilterById(id);
        if (filter == null) {
            return false;
        }
        // Selecting the id that is already current leaves the flag alone, so it is not reported as
        // a change a second time.
        if (id != mCurrentId || filter != mCurrentFilter) {
            mCurrentId = id;
            mCurrentFilter = filter;
            mFilterChanged = true;
        }
        return true;
    }

    /** The current filter; reading it clears the changed flag. */
    @Override
    public DefaultFilter getFilter() {
        mFilterChanged = false;
        return mCurrentFilter;
    }

    public int getCurrentId() {
        return mCurrentId;
    }

    public boolean filterIsChange() {
        return mFilterChanged;
    }

    @Override
    public void setViewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        for (int i = 0; i < mFilters.size(); i++) {
            mFilters.valueAt(i).setViewSize(width, height);
        }
    }

    @Override
    public void setRenderScale(float renderScale) {
        mRenderScale = renderScale;
        for (int i = 0; i < mFilters.size(); i++) {
            mFilters.valueAt(i).setRenderScale(renderScale);
        }
    }

    /** Releases the programs of the filters and forgets them. */
    @Override
    public void release(boolean all) {
        // Every cached filter is released whatever all says; the selection is dropped too, so
        // getFilter returns null until an id is chosen again.
        for (int i = 0; i < mFilters.size(); i++) {
            mFilters.valueAt(i).releaseProgram();
        }
        mFilters.clear();
        mCurrentFilter = null;
        mCurrentId = -1;
        mFilterChanged = false;
    }
}
