/*
 * Extends the makeup data contract with four float beauty strengths: smoothing, teeth whitening,
 * clarity mask and skin match.
 */
package com.elnenor.gl.filter.data.beauty;

import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;

public interface IBeautyData extends IBeautyMakeUpsData {
    /**
     * 磨皮
     *
     * @return
     */
    float getSmoothSkin();

    /**
     * 美白牙齿
     *
     * @return
     */
    float getTeethWhitening();

    /**
     * 磨皮掩膜
     *
     * @return
     */
    float getClarityAlpha();

    /**
     * 肤质匹配
     *
     * @return
     */
    float getSkinWhitening();
}
