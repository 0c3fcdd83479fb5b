/*
 * Serializable base for region filters referenced by IRectMapData, identified only by a type code
 * and separate from IBaseFiltersData.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle;

import java.io.Serializable;

public interface IErrorFiltersData extends Serializable {
    int getFilterType();
}
