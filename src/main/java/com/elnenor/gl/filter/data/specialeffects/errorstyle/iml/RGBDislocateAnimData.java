/*
 * Mutable bean for the animated RGB split filter, holding one dislocation animation record per
 * colour channel plus shared outgoing and return durations, a type and an animation flag. Each
 * channel record also carries durations of its own, and this class does not reconcile the two
 * sets, returning both exactly as set.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle.iml;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IDislocateAnimData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IRGBDislocateAnimData;

public class RGBDislocateAnimData implements IRGBDislocateAnimData {
    private static final long serialVersionUID = 2659307958366623631L;
    /**
     * Durations in milliseconds, as the interface describes, kept apart from the durations inside
     * each channel record.
     */
    private long goDuration;
    private long backDuration;
    private boolean anim;
    private int filterType;
    /**
     * Each channel record is stored by reference and stays null until its setter runs, so a partly
     * filled instance can return null for some channels.
     */
    private IDislocateAnimData rAnimData;
    private IDislocateAnimData gAnimData;
    private IDislocateAnimData bAnimData;


    @Override
    public IDislocateAnimData getRAnimData() {
        return rAnimData;
    }

    @Override
    public IDislocateAnimData getGAnimData() {
        return gAnimData;
    }

    @Override
    public IDislocateAnimData getBAnimData() {
        return bAnimData;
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
    public int getFilterType() {
        return filterType;
    }

    @Override
    public boolean isAnim() {
        return anim;
    }

    public void setGoDuration(long goDuration) {
        this.goDuration = goDuration;
    }

    public void setBackDuration(long backDuration) {
        this.backDuration = backDuration;
    }

    public void setAnim(boolean anim) {
        this.anim = anim;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setRAnimData(IDislocateAnimData rAnimData) {
        this.rAnimData = rAnimData;
    }

    public void setGAnimData(IDislocateAnimData gAnimData) {
        this.gAnimData = gAnimData;
    }

    public void setBAnimData(IDislocateAnimData bAnimData) {
        this.bAnimData = bAnimData;
    }
}
