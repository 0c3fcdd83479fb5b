/*
 * Mutable bean backing IARSubResDesc. Each getter returns the value last given to its setter, with
 * a null type and zero ranges before any set.
 */
package com.elnenor.gl.filter.data.ar;

public class StickerARSubResDesc implements IARSubResDesc {
    private String type;
    private int minRange;
    private int maxRange;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public int getMaxRange() {
        return maxRange;
    }

    @Override
    public int getMinRange() {
        return minRange;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * No check ties this to minRange, so a max below the min is stored as given.
     */
    public void setMaxRange(int maxRange) {
        this.maxRange = maxRange;
    }

    public void setMinRange(int minRange) {
        this.minRange = minRange;
    }
}
