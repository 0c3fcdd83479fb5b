/*
 * Colour filter resource that is also a special-effect resource. It exposes filter type, resource
 * id, alpha, face skipping, filter data entries, vignette and a LUT offset with its enable flag.
 */
package com.elnenor.gl.filter.data.filter;

import com.elnenor.gl.filter.data.specialeffects.ISpecialEffectRes;

public interface IColorFilterRes extends ISpecialEffectRes {
    int getFilterType();
    int getResId();
    int getAlpha();
    boolean isSkipFace();
    IFilterData[] getFilterData();
    boolean hasVignette();
    /**
     * 是否开启了lutOffset
     * @return
     */
    boolean isTableOffsetEnable();

    float getTableOffset();
}
