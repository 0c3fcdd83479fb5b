/*
 * Mutable serializable bean for one channel's offset animation, holding start and end radius,
 * angle and alpha, durations for the outgoing and return legs, an interpolator id for each leg,
 * and a needAnimator int. Each setter writes its field directly and checks no range, so values
 * outside the documented [0-1] ranges and negative durations are kept as given. Numeric fields
 * that are never set read as 0, so an empty instance describes an animation that does not move and
 * lasts 0 ms.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle.iml;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IDislocateAnimData;

public class DislocateAnimData implements IDislocateAnimData {
    private static final long serialVersionUID = -2888309885140050716L;
    /**
     * This is stored as an int, not a boolean, and the class gives no meaning to any particular
     * value.
     */
    private int needAnimator;
    private float startRadius;
    private float endRadius;
    private float endAngle;
    private float startAlpha;
    private float endAlpha;
    /**
     * Duration of the outgoing leg in milliseconds, returned exactly as set, including zero or a
     * negative value.
     */
    private long goDuration;
    private long backDuration;
    /**
     * Interpolator resource ids for each leg, as the interface comment describes, which stay 0 if
     * never set.
     */
    private int goInterpolation;
    private int backInterpolation;


    @Override
    public float getStartRadius() {
        return startRadius;
    }

    // The start angle is not stored; it is always 0.
    @Override
    public float getStartAngle() {
        return 0;
    }

    @Override
    public float getEndRadius() {
        return endRadius;
    }

    @Override
    public float getEndAngle() {
        return endAngle;
    }

    @Override
    public float getStartAlpha() {
        return startAlpha;
    }

    @Override
    public float getEndAlpha() {
        return endAlpha;
    }

    @Override
    public long getGoDuration() {
        return goDuration;
    }

    @Override
    public long getBackDuration() {
        return backDuration;
    }

    @Override
    public int getGoInterpolation() {
        return goInterpolation;
    }

    @Override
    public int getBackInterpolation() {
        return backInterpolation;
    }

    @Override
    public int getNeedAnimator() {
        return needAnimator;
    }

    public void setStartRadius(float startRadius) {
        this.startRadius = startRadius;
    }

    public void setStartAngle(float startAngle) {
    }

    public void setEndRadius(float endRadius) {
        this.endRadius = endRadius;
    }

    public void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    public void setStartAlpha(float startAlpha) {
        this.startAlpha = startAlpha;
    }

    public void setEndAlpha(float endAlpha) {
        this.endAlpha = endAlpha;
    }

    public void setGoDuration(long goDuration) {
        this.goDuration = goDuration;
    }

    public void setBackDuration(long backDuration) {
        this.backDuration = backDuration;
    }

    public void setGoInterpolation(int goInterpolation) {
        this.goInterpolation = goInterpolation;
    }

    public void setBackInterpolation(int backInterpolation) {
        this.backInterpolation = backInterpolation;
    }

    public void setNeedAnimator(int needAnimator) {
        this.needAnimator = needAnimator;
    }
}
