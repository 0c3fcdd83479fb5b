/*
 * Mutable bean for the base filter contract, whose setters fill the type and the animation flag,
 * which read as 0 and false until they are set.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle.iml;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IBaseFiltersData;

public class BaseFiltersData implements IBaseFiltersData {
    private static final long serialVersionUID = 148598416159359579L;

    private int filterType;
    private boolean anim;

    @Override
    public int getFilterType() {
        return this.filterType;
    }

    @Override
    public boolean isAnim() {
        return this.anim;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /**
     * This setter is named setIsAnim, while sibling classes use setAnim for the same flag.
     */
    public void setIsAnim(boolean anim) {
        this.anim = anim;
    }
}
