/*
 * Mutable bean for a static filter entry that holds one channel sampling setting, a filter type
 * and an animation flag.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle.iml;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IChannelData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IDoubleImageData;

public class DoubleImageData implements IDoubleImageData {
    private static final long serialVersionUID = 7674330959203205129L;

    private boolean anim;
    private int filterType;
    private IChannelData channel;

    @Override
    public IChannelData getChannel() {
        return this.channel;
    }

    @Override
    public int getFilterType() {
        return this.filterType;
    }

    @Override
    public boolean isAnim() {
        return this.anim;
    }

    public void setAnim(boolean anim) {
        this.anim = anim;
    }

    /**
     * This setter is named setChannelData while the getter is getChannel; it stores the reference
     * unchanged, and getChannel returns null until it has been called.
     */
    public void setChannelData(IChannelData channel) {
        this.channel = channel;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }
}
