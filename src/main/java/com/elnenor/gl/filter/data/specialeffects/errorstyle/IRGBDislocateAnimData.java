package com.elnenor.gl.filter.data.specialeffects.errorstyle;

public interface IRGBDislocateAnimData extends IBaseFiltersData {

    /**
     * 获取红色通道的采样偏移动画数据
     *
     * @return
     */
    IDislocateAnimData getRAnimData();

    /**
     * 获取绿色通道的采样偏移动画数据
     *
     * @return
     */
    IDislocateAnimData getGAnimData();

    /**
     * 获取蓝色通道的采样偏移动画数据
     *
     * @return
     */
    IDislocateAnimData getBAnimData();

    /**
     * 偏移的动画时长(去程) 单位ms
     *
     * @return
     */
    long getGoDuration();

    /**
     * 偏移的动画时长(回程) 单位ms
     *
     * @return
     */
    long getBackDuration();
}
