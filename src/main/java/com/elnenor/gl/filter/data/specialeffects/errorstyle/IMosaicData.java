/*
 * Mosaic region filter with a pixel span width and a pixel span height, plus a strength value.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle;

public interface IMosaicData extends IErrorFiltersData {

    int getSpanPixelWidth();

    int getSpanPixelHeight();
    /**
     * 获取马赛克的强度
     *
     * @return
     */
    float getStrength();

}
