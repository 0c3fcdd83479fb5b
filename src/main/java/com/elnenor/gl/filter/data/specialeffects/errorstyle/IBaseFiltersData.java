/*
 * Shared base for error-style filter entries, with an integer filter type and a flag saying
 * whether the entry animates.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle;

public interface IBaseFiltersData extends IErrorStyleSubData {
    int getFilterType();

    boolean isAnim();
}
