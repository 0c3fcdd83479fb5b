/*
 * Subclass of AbsConfig carrying one selected flag, which StyleItemView reads to pick white or
 * black for unselected items. Its init and clear hooks do nothing.
 */
package com.elnenor.camera.beautyShape.recycler;

import cn.garmevio.recycleview.AbsConfig;

public class StyleConfig extends AbsConfig {

    private boolean selected = false;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void InitData() {

    }

    @Override
    public void ClearAll() {

    }
}
