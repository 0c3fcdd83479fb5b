/*
 * Top-level error-style effect description with an id, a base filter list, rect maps, and frame
 * maps whose int indexes point into the rect map list and are replayed a given number of times.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle;

import com.elnenor.gl.filter.data.specialeffects.ISpecialEffectData;

import java.util.List;

public interface IErrorStyleData extends ISpecialEffectData{

    long getId();

    List<IBaseFiltersData> getBaseFiltersData();

    List<IRectMapData> getRectMapsData();

    /**
     * 获取FrameData随机路径回放的次数
     *
     * @return <=0 代表无限循环
     */
    int getFramesLoop();

    List<IFrameMapData> getFrameMapsData();
}
