/*
 * One frame's choice of rect maps, given as int indexes into the rect map list of IErrorStyleData.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle;

import java.io.Serializable;

public interface IFrameMapData extends Serializable {
    /**
     * 视频中每一帧对应的应该是哪几个RectMap
     *
     * @return RectMapData的索引数组
     */
    int[] getRectMapIndexes();
}
