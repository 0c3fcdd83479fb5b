/*
 * Describes one AR sub-resource entry by a type string and an integer min/max range.
 */
package com.elnenor.gl.filter.data.ar;

public interface IARSubResDesc {
    String getType();
    int getMaxRange();
    int getMinRange();
}
