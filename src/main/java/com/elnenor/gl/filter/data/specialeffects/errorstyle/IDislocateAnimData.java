package com.elnenor.gl.filter.data.specialeffects.errorstyle;

import java.io.Serializable;

/**
 * One offset animation made of a go pass and a back pass. Each pass has its own duration in ms and
 * its own interpolator resource id. Radius, angle and alpha are documented as lying in [0,1].
 */
public interface IDislocateAnimData extends Serializable {

    /**
     * 获取开始的偏移半径(不做插值) 范围[0-1]
     *
     * @return
     */
    float getStartRadius();

    /**
     * 获取开始的偏移弧度(不做插值) 范围[0-1]
     *
     * @return
     */
    float getStartAngle();

    /**
     * 获取结束的偏移半径(不做插值) 范围[0-1]
     *
     * @return
     */
    float getEndRadius();

    /**
     * 获取结束的偏移弧度(不做插值) 范围[0-1]
     *
     * @return
     */
    float getEndAngle();

    /**
     * 获取开始动画的透明度(不做插值) 范围[0-1]
     *
     * @return
     */
    float getStartAlpha();

    /**
     * 获取结束动画的透明度(不做插值) 范围[0-1]
     *
     * @return
     */
    float getEndAlpha();

    /**
     * 获取偏移的动画时长(去程) 单位ms
     *
     * @return
     */
    long getGoDuration();

    /**
     * 获取偏移的动画时长(回程) 单位ms
     *
     * @return
     */
    long getBackDuration();

    /**
     * 获取偏移动画的插值器 eg@android.R.anim.accelerate_interpolator
     *
     * @return
     */
    int getGoInterpolation();

    /**
     * 获取偏移动画的插值器 eg@android.R.anim.accelerate_interpolator
     *
     * @return
     */
    int getBackInterpolation();

    int getNeedAnimator();
}
