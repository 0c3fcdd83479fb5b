/*
 * Mutable bean for an animated filter entry that holds one dislocation animation record, a filter
 * type and an animation flag.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle.iml;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IDislocateAnimData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IDoubleImageAnimData;

public class DoubleImageAnimData implements IDoubleImageAnimData {
    private static final long serialVersionUID = -3576660860781519865L;
    private boolean anim;
    /**
     * This record is held by reference as passed to setAnimData and stays null until that setter
     * runs, so callers must check it before reading its fields.
     */
    private IDislocateAnimData animData;
    private int filterType;

    @Override
    public IDislocateAnimData getAnimData() {
        return this.animData;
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

    public void setAnimData(IDislocateAnimData animData) {
        this.animData = animData;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }
}
