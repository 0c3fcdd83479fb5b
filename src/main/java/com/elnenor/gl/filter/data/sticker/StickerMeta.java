/*
 * Plain mutable IStickerMeta that also stores an image file name. Every field starts at Java
 * defaults (0, false, null), and no setter checks its argument.
 */
package com.elnenor.gl.filter.data.sticker;

public class StickerMeta implements IStickerMeta {
    private int frameCount;
    /**
     * Stays false until a caller sets it; setImg does not change it.
     */
    private boolean hasDecodeImg;
    /**
     * Typed as Object, so callers must cast it back to whatever image type they stored.
     */
    private Object img;
    private int imgHeight;
    private String imgName;
    private int imgWidth;
    private int startIndex;

    public int getFrameCount() {
        return frameCount;
    }

    public Object getImg() {
        return img;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public String getImgName() {
        return imgName;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public boolean isHasDecodeImg() {
        return hasDecodeImg;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setHasDecodeImg(boolean hasDecodeImg) {
        this.hasDecodeImg = hasDecodeImg;
    }

    public void setImg(Object img) {
        this.img = img;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
}
