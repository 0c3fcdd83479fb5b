/*
 * Single-set variant of the dislocate animation: both durations and the radius, angle and alpha
 * data come from the one nested data object, and each update hands one triple to this class's own
 * listener type.
 */
package com.elnenor.gl.filter.specialeffects.errorstyle.animhelper;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IDoubleImageAnimData;

public class DoubleImageAnimHelper extends DislocateAnimHelper{

    private IDoubleImageAnimData animData;

    public DoubleImageAnimHelper(IDoubleImageAnimData animData) {
        if(animData == null) {
            throw new IllegalArgumentException("data can not be null");
        }
        this.animData = animData;
    }

    @Override
    protected long getAnimGoDuration() {
        return animData.getAnimData().getGoDuration();
    }

    @Override
    protected long getAnimBackDuration() {
        return animData.getAnimData().getBackDuration();
    }

    @Override
    public void update() {
        super.update();
        // Repeats the parent's guard, since super.update() only returns from itself and the
        // callback below needs a listener.
        if (mDislocateAnimListener == null) {
            return;
        }
        // The listener set must implement this class's nested listener, otherwise the cast below
        // throws ClassCastException.
        float[] RData = updatedValueRadiusAngleAlpha(animData.getAnimData());
        ((DislocateAnimListener) mDislocateAnimListener)
                .onAnimatorUpdate(RData[0], RData[1], RData[2]);
    }

    public interface DislocateAnimListener extends IDislocateAnimHelper.DislocateAnimListener {
        void onAnimatorUpdate(float radius, float angle, float alpha);
    }
}
