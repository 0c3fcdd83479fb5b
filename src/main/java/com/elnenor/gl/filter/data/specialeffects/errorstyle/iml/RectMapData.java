/*
 * Mutable bean that pairs a source RectF and a destination RectF with a strength value and the
 * region filter applied there.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle.iml;

import android.graphics.RectF;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IErrorFiltersData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IRectMapData;

public class RectMapData implements IRectMapData {
    private static final long serialVersionUID = 2905329997982727394L;
    /**
     * RectF is a mutable platform class stored here by reference, so changing the passed rectangle
     * later also changes what getRectSrc and getRectDst return.
     */
    private RectF rectSrc;
    private RectF rectDst;
    private float strength;
    /**
     * Any IErrorFiltersData subtype, such as the mosaic or wind data, can be set here, and it
     * stays null until setErrorFiltersData is called.
     */
    private IErrorFiltersData errorFiltersData;

    @Override
    public IErrorFiltersData getErrorFiltersData() {
        return errorFiltersData;
    }

    @Override
    public RectF getRectSrc() {
        return rectSrc;
    }

    @Override
    public RectF getRectDst() {
        return rectDst;
    }

    @Override
    public float getStrength() {
        return strength;
    }

    public void setErrorFiltersData(IErrorFiltersData errorFiltersData) {
        this.errorFiltersData = errorFiltersData;
    }

    public void setRectDst(RectF rectDst) {
        this.rectDst = rectDst;
    }

    public void setRectSrc(RectF rectSrc) {
        this.rectSrc = rectSrc;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }
}
