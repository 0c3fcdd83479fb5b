/*
 * Holds the left and right blusher resources, two colours, a colour type and an alpha in public
 * fields, which the IMakeUpBlusher getters return; only the colour getter chooses between fields.
 */
package com.elnenor.gl.filter.data.makeup.sub;

import com.elnenor.gl.filter.data.makeup.IMakeUpBlusher;

public class MakeUpBlusher implements IMakeUpBlusher {
    private static final long serialVersionUID = -1535235666592159050L;
    public Object mBlusherLeftRes;
    public Object mBlusherRightRes;
    public int mBlusherColor;
    public float mBlusherAlpha = 1f;
    public int mBlusherColorType;
    public int mBlusherColor2;

    @Override
    public Object getBlusherLeftRes() {
        return mBlusherLeftRes;
    }

    @Override
    public Object getBlusherRightRes() {
        return mBlusherRightRes;
    }

    @Override
    public int getBlusherColor() {
        // Any nonzero mBlusherColorType returns mBlusherColor2; the default of 0 returns
        // mBlusherColor.
        if (mBlusherColorType != 0) {
            return mBlusherColor2;
        }
        return mBlusherColor;
    }

    @Override
    public float getBlusherAlpha() {
        return mBlusherAlpha;
    }
}
