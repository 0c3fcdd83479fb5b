package com.elnenor.gl.filter.data.makeup;

/**
 * getLipRes holds either a resource or a path, as getLipResType reports: 0 or 1.
 */
public interface IMakeUpLip extends IBeautyMakeUpsSubData {
    /**
     * 口红测试资源
     *
     * @return
     */
    Object getLipRes();

    /**
     * 口红资源类型(0,Resource,1是Path)
     *
     * @return
     */
    int getLipResType();

    /**
     * 口红测试颜色
     *
     * @return
     */
    int getLipColor();

    /**
     * 口红的alpha，0-1
     *
     * @return
     */
    float getLipAlpha();

    /**
     * 口红的blend模式
     *
     * @return
     */
    int getLipBlendType();
}
