/*
 * A filter entry whose offset is driven by a single dislocation animation record.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle;

public interface IDoubleImageAnimData extends IBaseFiltersData {

    IDislocateAnimData getAnimData();

}
