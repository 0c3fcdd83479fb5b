/*
 * Read-only description of a sticker image: frame count, start index, pixel width and height, and
 * the image itself, typed only as Object.
 */
package com.elnenor.gl.filter.data.sticker;

public interface IMetaInfo {
    int getFrameCount();
    Object getImg();
    int getImgHeight();
    int getImgWidth();
    int getStartIndex();
}
