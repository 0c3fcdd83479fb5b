/*
 * Mutable bean for the mosaic region filter, holding the pixel span width and height, a strength
 * and a filter type, each set on its own.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle.iml;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IMosaicData;

public class MosaicData implements IMosaicData {
    private static final long serialVersionUID = -7181840199405327669L;
    /**
     * Spans that are never set read as 0, and nothing here rejects zero or negative values, so any
     * code that divides by them has to guard against that.
     */
    private int spanPixelWidth;
    private int spanPixelHeight;
    private float strength;
    private int filterType;

    @Override
    public int getSpanPixelWidth() {
        return spanPixelWidth;
    }

    @Override
    public int getSpanPixelHeight() {
        return spanPixelHeight;
    }

    @Override
    public float getStrength() {
        return strength;
    }

    @Override
    public int getFilterType() {
        return filterType;
    }

    public void setSpanPixelWidth(int spanPixelWidth) {
        this.spanPixelWidth = spanPixelWidth;
    }

    public void setSpanPixelHeight(int spanPixelHeight) {
        this.spanPixelHeight = spanPixelHeight;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }
}
