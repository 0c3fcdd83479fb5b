/*
 * Runtime wrapper around a sticker sub-resource that tracks its drawing state: whether its image
 * must be loaded from storage, which sprite frame and meta entry is current, draw start and end
 * times, and the aspect ratio type. It needs a Context to load bitmaps and can be reset with a new
 * blend type.
 */
package com.elnenor.gl.filter.data.sticker;

import android.content.Context;
import android.graphics.Bitmap;

public interface IStickerSubResWrap {
    boolean isActionRes();

    int getAction();
    int getActionResDrawState();

    /**
     * 该subres是否能一次性画完
     * @return
     */
    boolean canDraw();

    /**
     * 是否需要从外部存储读取图像数据
     * @return
     */
    boolean canLoadBitmap();

    /**
     * 如果该subres可以不需要解码图像数据
     * 以上三种判断用于动作素材的图像解码交给MediaScheduler以后
     * 这样保证获取准备好的解码数据的准确性
     */
    void checkData();
    Bitmap loadBitmap();
    void setCanLoadBitmap(boolean canLoadBitmap);



    int checkIsNeedLoadNext(boolean needCheck);
    void loadNextMeta();

    boolean isDrawActionRes();
    int getSpriteIndex();
    void reset(int blendType);
    String getTypeName();
    int getStickerMetaOffset();
    void setStickerMetaOffset(int offset);

    int getNextSubResMetaOffset();
    float getOriginScale();
    int getAllFrameCount();
    void setDrawStartTime(long startTime);
    void setDrawEndTime(long endTime);
    boolean isNeedResetWhenLostFace();
    void setRatioType(int ratioType);
    void setContext(Context context);
    void setHasAction(boolean hasAction);
}
