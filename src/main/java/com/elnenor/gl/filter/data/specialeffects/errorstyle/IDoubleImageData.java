/*
 * A filter entry whose fixed offset comes from a single channel sampling setting.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle;

public interface IDoubleImageData extends IBaseFiltersData {

    IChannelData getChannel();

}
