/*
 * Adds setters for every IMetaInfo value, plus a flag recording whether the image has been
 * decoded, so a meta entry can be filled in after it is created.
 */
package com.elnenor.gl.filter.data.sticker;

public interface IStickerMeta extends IMetaInfo {
    boolean isHasDecodeImg();

    void setFrameCount(int frameCount);

    void setHasDecodeImg(boolean hasDecodeImg);

    void setImg(Object img);

    void setImgHeight(int imgHeight);

    void setImgWidth(int imgWidth);

    void setStartIndex(int startIndex);
}
