/*
 * Combines the color-filter resource contract with IData and adds setters for alpha, default
 * alpha, blur, filter type, vignette and table offset, plus a few read accessors; it holds no
 * implementation.
 */
package com.elnenor.resource2.data;

import com.elnenor.gl.filter.data.filter.IColorFilterRes;

public interface IFilterRes extends IColorFilterRes, IData {
    void setAlpha(int alpha);

    void setBlur(boolean blur);

    void setDefAlpha(int defaultAlpha);

    void setFilterType(int filterType);

    void setTableOffsetEnable(boolean tableOffsetEnable);

    void setVignette(boolean vignette);

    void setTableOffset(float tableOffset);

    int getDefAlpha();

    boolean getBlur();

    int getTongJiId();

    String getUnlockType();
}
