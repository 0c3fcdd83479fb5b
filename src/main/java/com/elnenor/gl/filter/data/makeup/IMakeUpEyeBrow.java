/*
 * Eyebrow makeup settings: an untyped shadow resource and colour, an int colour type, an alpha
 * documented as 0 to 1, and a float array of key points for the mask.
 */
package com.elnenor.gl.filter.data.makeup;

public interface IMakeUpEyeBrow extends IBeautyMakeUpsSubData {
    /**
     * 眉毛阴影资源
     *
     * @return
     */
    Object getEyeBrowRes();

    /**
     * 眉毛颜色
     *
     * @return
     */
    Object getEyeBrowColor();
    int getEyeBrowColorType();

    /**
     * 眉毛阴影的Alpha（0-1）
     *
     * @return
     */
    float getEyeBrowAlpha();

    /**
     * 眉毛遮罩
     *
     * @return
     */
    float[] getEyeBrowKeyPoints();
}
