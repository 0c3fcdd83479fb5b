/*
 * Describes one sticker sub-resource: its action, the aspect ratios it is enabled for, blending,
 * tier, images, frames and metas, AR model and group data, and per-ratio offsets and scale.
 */
package com.elnenor.gl.filter.data.sticker;

import com.elnenor.gl.filter.data.ar.IARGroupItemRes;
import com.elnenor.gl.filter.data.ar.IARSubResDesc;

import java.util.ArrayList;
import java.util.HashMap;

public interface IStickerSubRes {
    // 0--无，1--移动，2--闪烁
    int getAction();

    boolean is3_4Enable();
    boolean is1_1Enable();
    boolean is16_9Enable();


    //0-回字型（无,眉毛等,多个子icon居中叠加）,1-多个独立icon,2-口罩icon,3-nose居中放置
    int getARSubType();

    int getBlendType();
    float getBlendAlpha();
    String getTypeName();
    int getTier();

    ArrayList<String> getImgs();
    /**
     * Keyed by String; each ISubResRatio value also reports its own ratio string through getRatio.
     */
    HashMap<String,ISubResRatio> getRatios();
    ArrayList<? extends IMetaInfo> getStickerMetas();
    ArrayList<String> getFilesName();
    ArrayList<IFrameInfo> getFrames();
    ArrayList<String> getARModelData();
    ArrayList<? extends IARSubResDesc> getARSubResDesc();
    ArrayList<? extends IARGroupItemRes> getARGroupItemRes();

    //三种图片比例下的offset,按1_1,16_9，3_4的顺序
    float[] getOffset();
    float[] get1_1Offset();
    float[] get3_4Offset();
    float[] get16_9Offset();
    float getScale();


}
