/*
 * Elastic ease-out curve: a decaying sine is added to 1, so progress overshoots, then settles at
 * 1, oscillating once per period.
 */
package com.elnenor.edit.preview;

import android.view.animation.Interpolator;

import androidx.annotation.FloatRange;

public class ElasticOutInterpolator implements Interpolator {
    /**
     * 动画周期
     */
    private float period;

    public ElasticOutInterpolator() {
        setPeriod(0.4f);
    }

    /**
     * 设置动画周期
     */
    public void setPeriod(@FloatRange(from = 0, to = 2) float period) {
        this.period = period;
    }

    @Override
    public float getInterpolation(float input) {
        // At input 0 the sine phase is -π/2, so the result is 0. At input 1 the factor 2^-10 keeps
        // the result within 0.001 of 1.
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - period / 4F) * (2D * Math.PI) / period) + 1D);
    }
}
