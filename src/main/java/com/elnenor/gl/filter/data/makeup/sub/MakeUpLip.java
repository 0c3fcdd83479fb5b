/*
 * Holds lip settings in public fields returned by the getters; the resource getter picks one of
 * two resources, and the colour starts at -1 while alpha and blend type start at 1.
 */
package com.elnenor.gl.filter.data.makeup.sub;

import com.elnenor.gl.filter.data.makeup.IMakeUpLip;

public class MakeUpLip implements IMakeUpLip {
    private static final long serialVersionUID = 7459527721048522016L;
    public Object mLipRes;
    public int mLipColor = -1;
    public float mLipAlpha = 1f;
    public int mLipBlendType = 1;
    public Object mLipRes2;
    public int mLipResType;

    @Override
    public Object getLipRes() {
        // Nonzero mLipResType returns mLipRes2; the default of 0 returns mLipRes.
        return mLipResType != 0 ? mLipRes2 : mLipRes;
    }

    @Override
    public int getLipColor() {
        return mLipColor;
    }

    @Override
    public float getLipAlpha() {
        return mLipAlpha;
    }

    @Override
    public int getLipBlendType() {
        return mLipBlendType;
    }

    @Override
    public int getLipResType() {
        return mLipResType;
    }
}
