/*
 * Serializable sampling settings for one colour channel, where an angle and a radius give the
 * offset to sample at and an alpha controls how the channel blends.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle;

import java.io.Serializable;

public interface IChannelData extends Serializable {

    /**
     * 采样的旋转弧度
     *
     * @return
     */
    float getAngle();

    /**
     * 采样的偏移半径(不做插值) 范围[0-1]
     *
     * @return
     */
    float getRadius();

    /**
     * 当前通道的透明度，效果在于和0通道叠加时的透明度关系
     *
     * @return
     */
    float getAlpha();
}
