/*
 * Holds one lip makeup setting and a cache of the texture ids loaded for it. The cache is a sparse
 * map from slot to GL texture id.
 */
package com.elnenor.gl.filter.data.makeup;

import android.util.SparseIntArray;

/**
 * The lip makeup of the live camera: the lip lookup image (mLip), its colour and blend values,
 * and the textures already loaded for it, by slot, so a second use needs no reload.
 */
public class RealTimeMakeUpSubRes implements IRealTimeMakeUpSubRes {
    public Object mLip;
    public int mLipColor;
    public float mLipOpaqueness;
    public int mLipCValue;
    public int mLipAValue;
    public int mLipBlendType;
    /** The previous lip lookup must not be shown while the new one loads. */
    public boolean mNeedReset;
    private final SparseIntArray textureIds = new SparseIntArray();

    public int getTextureId(int slot) {
        // Returns 0 for a slot never set, meaning no texture has been recorded there.
        return textureIds.get(slot, 0);
    }

    public void setTextureId(int slot, int textureId) {
        // A second call for the same slot replaces the earlier id; the old texture is not deleted
        // here.
        textureIds.put(slot, textureId);
    }
}
