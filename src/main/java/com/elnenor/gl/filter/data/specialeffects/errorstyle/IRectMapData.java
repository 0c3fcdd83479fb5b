/*
 * Pairs a source RectF and a destination RectF with a strength value and the region filter used
 * for that area.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle;

import android.graphics.RectF;

public interface IRectMapData extends IErrorStyleSubData {

    IErrorFiltersData getErrorFiltersData();

    RectF getRectSrc();

    RectF getRectDst();

    float getStrength();
}
