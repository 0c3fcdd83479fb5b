package com.elnenor.gl.filter.data.makeup;

/**
 * Shared by highlight, shadow and nose shadow. getShadowId tells them apart: 0 for highlight, 1
 * for either shadow.
 */
public interface IMakeUpShadow extends IBeautyMakeUpsSubData {

    /**
     * 阴影测试资源
     *
     * @return
     */
    Object getShadowRes();

    /**
     * 阴影的透明度，0到1
     *
     * @return
     */
    float getShadowAlpha();

    /**
     * 阴影blend模式
     *
     * @return
     */
    int getShadowType();

    /**
     * 类型,高光 0，阴影/鼻阴影 1
     *
     * @return
     */
    int getShadowId();
}
