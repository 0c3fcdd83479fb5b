/*
 * Mutable bean for the static RGB split filter, holding separate sampling settings for red, green
 * and blue along with a type and an animation flag.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle.iml;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IChannelData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IRGBDislocateData;

public class RGBDislocateData implements IRGBDislocateData {
    private static final long serialVersionUID = 9000668055092832612L;
    /**
     * These are stored by reference as given to setR, setG and setB, and any channel left unset
     * reads as null, so a consumer that reads all three needs each one filled.
     */
    private IChannelData rChannel;
    private IChannelData gChannel;
    private IChannelData bChannel;

    private int filterType;
    private boolean anim;

    @Override
    public IChannelData getR() {
        return rChannel;
    }

    @Override
    public IChannelData getG() {
        return gChannel;
    }

    @Override
    public IChannelData getB() {
        return bChannel;
    }

    @Override
    public int getFilterType() {
        return filterType;
    }

    @Override
    public boolean isAnim() {
        return anim;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setAnim(boolean anim) {
        this.anim = anim;
    }

    public void setR(IChannelData rChannel) {
        this.rChannel = rChannel;
    }

    public void setG(IChannelData gChannel) {
        this.gChannel = gChannel;
    }

    public void setB(IChannelData bChannel) {
        this.bChannel = bChannel;
    }
}
