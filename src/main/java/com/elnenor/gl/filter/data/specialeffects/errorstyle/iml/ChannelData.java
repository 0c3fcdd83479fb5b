/*
 * Immutable value for one channel: the three numbers are set once in the constructor and read back
 * through the IChannelData getters.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle.iml;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IChannelData;

/**
 * One colour channel's shift of an error-style effect: how far (radius), in which direction
 * (angle) and how strongly (alpha).
 */
public class ChannelData implements IChannelData {
    private static final long serialVersionUID = 1L;

    private final float radius;
    private final float angle;
    private final float alpha;

    /**
     * Values are stored exactly as given, with no range check or unit conversion.
     */
    public ChannelData(float radius, float angle, float alpha) {
        this.radius = radius;
        this.angle = angle;
        this.alpha = alpha;
    }

    @Override
    public float getAngle() {
        return angle;
    }

    @Override
    public float getRadius() {
        return radius;
    }

    @Override
    public float getAlpha() {
        return alpha;
    }
}
