/*
 * Top-level description of one sticker effect: its sub-resources grouped by name, optional sound,
 * split-screen, color filter and makeup resources, an AR flag, a face count, a filter position and
 * the image ratios used by AR effects.
 */
package com.elnenor.gl.filter.data.sticker;

import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.makeup.IRealTimeMakeUpRes;
import com.elnenor.gl.filter.data.split.ISplitScreenRes;

import java.util.ArrayList;
import java.util.HashMap;

public interface IStickerRes {
    int SUB_RES_SETS_NUM = 5;
    int getAction();

    /**
     * StickerRes throws NullPointerException from this method; code holding that class reads its
     * ordered list through getOrderStickerRes instead.
     */
    HashMap<String,? extends ArrayList<IStickerSubRes>> getStickerRes();

    IStickerSound getSoundRes();
    ISplitScreenRes getSplitScreenRes();
    IColorFilterRes getColorFilterRes();
    IRealTimeMakeUpRes getRealTimeMakeUpRes();
    String getName();
    int getId();
    boolean isARRes();
    int getFaceNum();
    String getFilterPos();

    /**
     * 获取AR特效使用的图片比例
     */
    String[] getRatios();
}
