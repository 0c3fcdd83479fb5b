/*
 * Animates separate radius, angle and alpha offsets for the red, green and blue channels. All
 * three channels share one go and back duration and one clock, and each update() computes the
 * three triples in turn and passes all nine values to the listener in a single callback.
 */
package com.elnenor.gl.filter.specialeffects.errorstyle.animhelper;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IRGBDislocateAnimData;

public class RGBDislocateAnimHelper extends DislocateAnimHelper {


    /**
     * Supplies the shared durations and the three per-channel data sets.
     */
    private IRGBDislocateAnimData animData;


    //<editor-fold desc = "Construction">
    //************************************************  构造函数  *******************************************************

    /**
     * @param animData 手机颜色值的动画数据
     */
    public RGBDislocateAnimHelper(IRGBDislocateAnimData animData) {

        if (animData == null) {
            throw new IllegalArgumentException("data can not be null");
        }

        this.animData = animData;
    }

    /**
     * 获取去的时间
     *
     * @return
     */
    @Override
    public long getAnimGoDuration() {
        return animData.getGoDuration();
    }

    /**
     * 获取返回的时间
     *
     * @return
     */
    @Override
    public long getAnimBackDuration() {
        return animData.getBackDuration();
    }

    /**
     * 设置变化参数
     * <b>1。设置颜色偏移半径</b>
     * <b>2。设置颜色偏移角度</b>
     * <b>3。设置颜色偏移Alpha</b>
     * <p>
     * 其中每个值由 起始值、结束值、当前耗时时间、动画时长、插值类型
     */
    @Override
    public void update() {
        // Advancing the clock first means all three channel calls below read the same elapsedTime.
        super.update();
        if (mDislocateAnimListener == null) {
            return;
        }
        // Channels share the parent's interpolator cache, so a type code used by both red and blue
        // builds only one instance.
        float[] RData = updatedValueRadiusAngleAlpha(animData.getRAnimData());
        float[] GData = updatedValueRadiusAngleAlpha(animData.getGAnimData());
        // The listener set must implement RGBDislocateAnimListener; any other listener type makes
        // the cast below throw ClassCastException.
        float[] BData = updatedValueRadiusAngleAlpha(animData.getBAnimData());

        ((RGBDislocateAnimListener) mDislocateAnimListener)
                .onAnimatorUpdate(RData[0], RData[1], RData[2],
                        GData[0], GData[1], GData[2],
                        BData[0], BData[1], BData[2]);
    }

    /***********************************************************************************************************/
    //</editor-fold>

    //********************************************  参数监听  ***************************************************
    public interface RGBDislocateAnimListener extends DislocateAnimListener {
        /**
         * Values arrive grouped by channel, each as radius, angle as a fraction of a turn, then
         * alpha.
         */
        void onAnimatorUpdate(
                float RRadius, float RAngle, float RAlpha,
                float GRadius, float GAngle, float GAlpha,
                float BRadius, float BAngle, float BAlpha
        );
    }
}
