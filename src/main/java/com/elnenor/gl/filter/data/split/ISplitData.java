/*
 * Describes a multi-cell split-screen composition: a cell count, per-cell layouts, mask data and
 * draw order. It is Serializable, so it can be stored or passed around as a whole.
 */
package com.elnenor.gl.filter.data.split;

import java.io.Serializable;

public interface ISplitData extends Serializable {
    // 组合个数
    int getCount();

    // 是否包含背景图
    int getFrom();

    // 组合每格的布局信息
    Layout[] getLayouts();

    ISplitMaskData[] getSplitMaskData();

    // 组合每格的渲染层级
    int[] getMaskIndex();

}
