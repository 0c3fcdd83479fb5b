/*
 * Drives a looping out-and-back animation and turns its clock into radius, angle and alpha values
 * for glitch effects. update() starts the clock on its first call with a listener set, and keeps
 * elapsedTime as the position inside one cycle of go plus back duration. Subclasses call
 * super.update() first and then updatedValueRadiusAngleAlpha once per data set, so every set read
 * in one update sees the same time. Interpolators are built lazily from an integer type code and
 * cached in one map that both phases share. destroy() drops the cache and the listener, so it has
 * to be the last call.
 */
package com.elnenor.gl.filter.specialeffects.errorstyle.animhelper;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IDislocateAnimData;

import java.util.HashMap;

public abstract class DislocateAnimHelper implements IDislocateAnimHelper {


    /**
     * Sentinel for "not yet started"; update() replaces it with the wall clock on its first run
     * with a listener, and the cycle is timed from that moment.
     */
    private long startTime = -1000;//开始动画的时间 新建时为无效值-1000

    private long currentTime = 0; //当前时间

    /**
     * Milliseconds into the current cycle, kept in the range from 0 up to go plus back duration.
     */
    private float elapsedTime = 0;// 耗时


    protected DislocateAnimListener mDislocateAnimListener;

    /**
     * Keyed by interpolator type code, so each code builds one instance, reused across both
     * phases, all data sets and later updates.
     */
    private HashMap<Integer, TimeInterpolator> interpolatorCache = new HashMap<>();

    /**
     * Codes 0 to 7 select linear, accelerate, decelerate, accelerate-decelerate, anticipate,
     * overshoot, anticipate-overshoot and bounce; any other code, such as 9 or -1, falls back to
     * linear.
     */
    private TimeInterpolator createInterpolator(int type) {
        TimeInterpolator interpolator = null;
        switch (type) {
            case 0:
                interpolator = new LinearInterpolator();
                break;
            case 1:
                interpolator = new AccelerateInterpolator();
                break;
            case 2:
                interpolator = new DecelerateInterpolator();
                break;
            case 3:
                interpolator = new AccelerateDecelerateInterpolator();
                break;
            case 4:
                interpolator = new AnticipateInterpolator();
                break;
            case 5:
                interpolator = new OvershootInterpolator();
                break;
            case 6:
                interpolator = new AnticipateOvershootInterpolator();
                break;
            case 7:
                interpolator = new BounceInterpolator();
                break;
            default:
                interpolator = new LinearInterpolator();
                break;
        }
        return interpolator;
    }

    @Override
    public void destroy() {
        if (interpolatorCache != null) {
            interpolatorCache.clear();
            interpolatorCache = null;
        }

        if (mDislocateAnimListener != null) {
            mDislocateAnimListener = null;
        }
    }

//    上面是公用的======================================================================================================================================================================================================

    @Override
    public void setDislocateAnimListener(DislocateAnimListener mDislocateAnimListener) {
        this.mDislocateAnimListener = mDislocateAnimListener;
    }

    /**
     * 设置变化参数及初始值
     */
    @Override
    public void update() {
        // Without a listener nothing advances, so the start time is not taken until a listener
        // exists.
        if (mDislocateAnimListener == null) {
            return;
        }
        //检查状态
        if(startTime == -1000) {
            // After this, elapsedTime is the float remainder of the time since start over go plus
            // back: with go 300 and back 200, 1250 ms since start gives 250, still in the go
            // phase; if both durations are 0 the remainder is NaN.
            startTime = System.currentTimeMillis();
        }

        //更新当前时间
        currentTime = System.currentTimeMillis();

        //计算已经耗时（一个周期为去程加返程）
        elapsedTime = (float) (currentTime - startTime) % (getAnimGoDuration() + getAnimBackDuration());
    }

//    下面是子类实现======================================================================================================================================================================================================

    /**
     * 获取去的时间
     *
     * @return
     */
    protected abstract long getAnimGoDuration();

    /**
     * 获取返回的时间
     *
     * @return
     */
    protected abstract long getAnimBackDuration();

    /**
     * 获取当前变化的半径、角度、透明度
     *
     * @param animData 手机颜色值的动画数据
     * @return 动画回调值<br> [0]：float 半径 <br>[1]：float 角度 <br>[2]：float 透明度 <br>
     */
    protected float[] updatedValueRadiusAngleAlpha(IDislocateAnimData animData) {
        // A flag of 0 returns zeros for all three values without touching the interpolator cache.
        if (animData.getNeedAnimator() == 0) {
            //不需要偏移效果，返回零偏移
            return new float[]{0, 0, 0};
        }
        float startRadius, endRadius, startAngle, endAngle, startAlpha, endAlpha, radius, angle, alpha;
        float y, t, d; //插值曲线的输入参数
        float interpolate;//根据计算出的t值，来获得对应的插值
        // An elapsed time exactly equal to the go duration still counts as go, giving y of 1 and
        // the end values.
        if (elapsedTime <= getAnimGoDuration()) {
            //在去的时间段内

            d = getAnimGoDuration();
            t = elapsedTime;
            // y is the fraction of the go phase done, from 0 to 1: go 300 and elapsed 150 give
            // 0.5.
            y = t / d;

            //根据y获得对应的插值
            int goInterpolation = animData.getGoInterpolation();
            // Fetch the go interpolator for this type code, building and caching it on first use.
            if (interpolatorCache.containsKey(goInterpolation)) {
                interpolate = interpolatorCache.get(goInterpolation).getInterpolation(y);
            } else {
                TimeInterpolator interpolator = createInterpolator(goInterpolation);
                interpolatorCache.put(goInterpolation, interpolator);
                interpolate = interpolator.getInterpolation(y);
            }

            startRadius = animData.getStartRadius();
            endRadius = animData.getEndRadius();
            startAngle = animData.getStartAngle();
            endAngle = animData.getEndAngle();
            startAlpha = animData.getStartAlpha();
            endAlpha = animData.getEndAlpha();

            // Linear blend by the interpolated fraction: start radius 0, end 10 and fraction 0.5
            // give 5; anticipate, overshoot and bounce-style curves can leave 0 to 1, so values
            // can pass beyond either end.
            radius = startRadius * (1 - interpolate) + endRadius * interpolate;
            angle = startAngle * (1 - interpolate) + endAngle * interpolate;
            // Degrees become a fraction of a full turn, e.g. 90 becomes 0.25.
            angle /= 360;
            alpha = startAlpha * (1 - interpolate) + endAlpha * interpolate;

        } else {
            //在返回的时间断内

            t = elapsedTime - getAnimGoDuration();
            d = getAnimBackDuration();
            // t restarts at 0 when the back phase begins, so y again runs from 0 to 1 over the
            // back duration.
            y = t / d;

            //根据y获得对应的插值
            float backInterpolate;
            if (interpolatorCache.containsKey(animData.getBackInterpolation())) {
                backInterpolate = interpolatorCache.get(animData.getBackInterpolation()).getInterpolation(y);
            } else {
                TimeInterpolator interpolator = createInterpolator(animData.getBackInterpolation());
                interpolatorCache.put(animData.getBackInterpolation(), interpolator);
                backInterpolate = interpolator.getInterpolation(y);
            }
            // Flipping the curve makes the back phase start at the end values and return to the
            // start: y 0 gives fraction 1, y 1 gives fraction 0.
            interpolate = 1 - backInterpolate;

            startRadius = animData.getStartRadius();
            endRadius = animData.getEndRadius();
            startAngle = animData.getStartAngle();
            endAngle = animData.getEndAngle();
            startAlpha = animData.getStartAlpha();
            endAlpha = animData.getEndAlpha();

            radius = startRadius * (1 - interpolate) + endRadius * interpolate;
            angle = startAngle * (1 - interpolate) + endAngle * interpolate;
            angle /= 360;
            alpha = startAlpha * (1 - interpolate) + endAlpha * interpolate;
        }

        // Order is radius, angle, alpha, which subclasses read as indexes 0, 1 and 2.
        return new float[]{radius, angle, alpha};
    }
}
