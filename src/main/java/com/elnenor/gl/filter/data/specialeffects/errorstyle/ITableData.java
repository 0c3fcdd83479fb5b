/*
 * Base filter entry that names its table by a path string.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle;

public interface ITableData extends IBaseFiltersData {

    String getTableMatPath();
}
