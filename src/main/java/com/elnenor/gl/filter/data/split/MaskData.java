/*
 * Plain mutable ISplitMaskData that holds a mask image name, alpha, blend type, and the loaded
 * picture's texture id and width-to-height ratio. reset clears only the texture id and ratio and
 * leaves the image, alpha and blend type intact.
 */
package com.elnenor.gl.filter.data.split;

public class MaskData implements ISplitMaskData {
    /**
     * Defaults to fully opaque.
     */
    private float alpha = 1;

    private int blendType = 0;

    private String img;
    /**
     * Width divided by height; 0 at first and again after reset.
     */
    private float picRatio;


    /**
     * Starts at 0 until it is set; reset puts -1 here instead.
     */
    private int picTextureId;

    public float getAlpha() {
        return alpha;
    }

    public int getBlendType() {
        return blendType;
    }

    public String getImg() {
        return img;
    }


    public float getPicRatio() {
        return picRatio;
    }

    @Override
    public int getPicTextureId() {
        return picTextureId;
    }

    @Override
    public void reset() {
        // -1 marks that no texture is assigned, unlike the field's initial 0.
        this.picTextureId = -1;
        this.picRatio = 0;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setBlendType(int blendType) {
        this.blendType = blendType;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setPicRatio(float picRatio) {
        this.picRatio = picRatio;
    }

    @Override
    public void setPicTextureId(int picTextureId) {
        this.picTextureId = picTextureId;
    }
}
