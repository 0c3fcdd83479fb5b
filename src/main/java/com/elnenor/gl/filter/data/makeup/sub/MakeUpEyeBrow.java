/*
 * Holds eyebrow settings in public fields that callers set directly and the getters return; the
 * colour getter switches between two colour objects, and blend type and alpha both start at 1.
 */
package com.elnenor.gl.filter.data.makeup.sub;

import com.elnenor.gl.filter.data.makeup.IMakeUpEyeBrow;

public class MakeUpEyeBrow implements IMakeUpEyeBrow {
    private static final long serialVersionUID = -7799689690755885917L;
    public Object mEyeBrowRes;
    public Object mEyeBrowColor;
    public Object mEyeBrowColor2;
    public int mEyeBrowBlendType = 1;
    public float mEyeBrowAlpha = 1f;
    public float[] mEyeBrowKeyPoints;
    public int mEyeBrowColorType;
    public int mEyeBrowColorIndex;

    @Override
    public Object getEyeBrowRes() {
        return mEyeBrowRes;
    }

    @Override
    public Object getEyeBrowColor() {
        // The switch reads mEyeBrowColorIndex, not mEyeBrowColorType: any nonzero index returns
        // mEyeBrowColor2, and the default of 0 returns mEyeBrowColor.
        if (0 != mEyeBrowColorIndex) {
            return mEyeBrowColor2;
        } else {
            return mEyeBrowColor;
        }
    }

    @Override
    public float getEyeBrowAlpha() {
        return mEyeBrowAlpha;
    }

    public int getEyeBrowBlendType() {
        return mEyeBrowBlendType;
    }

    @Override
    public float[] getEyeBrowKeyPoints() {
        return mEyeBrowKeyPoints;
    }

    @Override
    public int getEyeBrowColorType() {
        return mEyeBrowColorType;
    }
}
