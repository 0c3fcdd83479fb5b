/*
 * Mutable bean that holds one frame's array of rect map indexes.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle.iml;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IFrameMapData;

public class FrameMapData implements IFrameMapData {
    private static final long serialVersionUID = -239738073824592050L;
    private int[] rectMapIndexes;

    public FrameMapData() {
    }

    @Override
    public int[] getRectMapIndexes() {
        return this.rectMapIndexes;
    }

    /**
     * The array itself is stored, not copied, so later changes to the caller's array show through
     * getRectMapIndexes.
     */
    public void setRectMapIndexes(int[] rectMapIndexes) {
        this.rectMapIndexes = rectMapIndexes;
    }
}
