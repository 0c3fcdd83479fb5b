/*
 * Shared state and a texture-load queue for the live lip filters. setMakeUpRes sizes
 * mTempTextureId to mTextureIdCount and records whether the resource changed. initTask may be
 * called from any thread and only queues an index and a resource under a lock. runTask drains the
 * queue on the GL thread and writes each loaded texture id into mTempTextureId at its index.
 * Subclasses set mTextureIdCount before calling setMakeUpRes; loadTexture and onChangeAlpha are
 * hooks for them to fill in.
 */
package com.elnenor.gl.filter.makeup;

import android.content.Context;

import com.elnenor.face.IFace;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.data.makeup.RealTimeMakeUpSubRes;

import java.util.ArrayList;

/**
 * Base of the live lip filters: the face being drawn, the lip resource, and texture loads queued
 * from any thread (initTask) and run on the GL thread (runTask) into mTempTextureId.
 */
public class MakeUpBaseFilter extends DefaultFilter {
    protected IFace mFace;
    protected boolean mUseOtherFaceData;
    protected RealTimeMakeUpSubRes mRealTimeMakeUpSubRes;
    protected boolean mResIsChange;
    /** How many texture slots mTempTextureId has. */
    protected int mTextureIdCount;
    protected int[] mTempTextureId;
    private final ArrayList<Object[]> tasks = new ArrayList<>();

    public MakeUpBaseFilter(Context context) {
        super(context);
    }

    public void setFaceData(IFace face) {
        mFace = face;
    }

    public void setUseOtherFaceData(boolean useOtherFaceData) {
        mUseOtherFaceData = useOtherFaceData;
    }

    /**
     * Takes the lip resource; isChangeRes says it differs from the one shown. False for null.
     */
    public boolean setMakeUpRes(boolean isChangeRes, RealTimeMakeUpSubRes res) {
        if (res == null) {
            return false;
        }
        // Allocated before any task can write into it, with at least one slot; a fresh array drops
        // ids loaded earlier.
        if (mTempTextureId == null || mTempTextureId.length < mTextureIdCount) {
            mTempTextureId = new int[Math.max(1, mTextureIdCount)];
        }
        // True when the caller says so, or when a different object is passed: handing in the same
        // instance with false leaves this false.
        mResIsChange = isChangeRes || res != mRealTimeMakeUpSubRes;
        mRealTimeMakeUpSubRes = res;
        return true;
    }

    /** Queues loading res into mTempTextureId[index]. */
    protected void initTask(int index, Object res) {
        // Guarded because callers may queue from a thread other than the GL thread that drains the
        // list.
        synchronized (tasks) {
            tasks.add(new Object[]{index, res});
        }
    }

    protected int getTaskSize() {
        synchronized (tasks) {
            return tasks.size();
        }
    }

    /** Loads the queued textures; runs on the GL thread. */
    protected void runTask() {
        ArrayList<Object[]> pending;
        synchronized (tasks) {
            // Copies and clears under the lock, so the texture loads, which are GL calls, run
            // outside it; tasks queued meanwhile wait for the next run.
            pending = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Object[] task : pending) {
            int index = (Integer) task[0];
            // Tasks whose index is out of range, or that arrive while the array is null, are
            // dropped without loading.
            if (mTempTextureId != null && index >= 0 && index < mTempTextureId.length) {
                mTempTextureId[index] = getBitmapTextureId(task[1]);
            }
        }
    }

    /** Loads the filter's own textures; runs on the GL thread before drawing. */
    public void loadTexture() {
    }

    /** Recomputes the values that depend on mAlpha. */
    public void onChangeAlpha() {
    }

    public void setAlpha(float alpha) {
        // onChangeAlpha runs right after mAlpha is set, so subclasses recompute from the new
        // value.
        mAlpha = alpha;
        onChangeAlpha();
    }
}
