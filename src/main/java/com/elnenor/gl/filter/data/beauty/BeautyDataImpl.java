/*
 * Concrete beauty settings holder that adds four public float fields to the makeup data it
 * inherits. Each field is returned unchanged by one IBeautyData getter.
 */
package com.elnenor.gl.filter.data.beauty;

import com.elnenor.gl.filter.data.makeup.BeautyMakeUpsData;

public class BeautyDataImpl extends BeautyMakeUpsData implements IBeautyData {
    public float skinBeauty;
    public float whitenTeeth;
    public float clarityAlpha;
    /**
     * Returned by getSkinWhitening, since there is no getter with this field's own name.
     */
    public float skinType;

    /**
     * 肤质匹配
     *
     * @return
     */
    @Override
    public float getSkinWhitening() {
        return skinType;
    }

    /**
     * 磨皮
     *
     * @return
     */
    @Override
    public float getSmoothSkin() {
        return skinBeauty;
    }

    /**
     * 美白牙齿
     *
     * @return
     */
    @Override
    public float getTeethWhitening() {
        return whitenTeeth;
    }

    /**
     * 磨皮掩膜
     *
     * @return
     */
    @Override
    public float getClarityAlpha() {
        return clarityAlpha;
    }
}
