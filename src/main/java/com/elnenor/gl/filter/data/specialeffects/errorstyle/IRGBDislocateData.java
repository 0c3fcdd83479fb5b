/*
 * Static RGB split filter in which each colour channel gets its own sampling angle, radius and
 * alpha through a separate IChannelData value.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle;

public interface IRGBDislocateData extends IBaseFiltersData {

    /**
     * 获取红色通道的采样数据
     *
     * @return
     */
    IChannelData getR();

    /**
     * 获取绿色通道的采样数据
     *
     * @return
     */
    IChannelData getG();

    /**
     * 获取蓝色通道的采样数据
     *
     * @return
     */
    IChannelData getB();
}
