/*
 * Wind region filter, built from a template image path, a twist strength and an overall strength,
 * all of them read-only here.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle;

public interface IWindData extends IErrorFiltersData {

    /**
     * 获取一个扭曲对准的图片路径
     * @return
     */
    String getTemplateMatPath();
    /**
     * 获取风扭曲的强度
     *
     * @return
     */
    float getTwistStrength();

    /**
     * 获取风效果的强度
     *
     * @return
     */
    float getStrength();

}
