/*
 * Supplies each tab's icon, its two-colour pair (index 0 unselected, 1 selected), and the tab
 * count.
 */
package com.elnenor.camera.widget.viewpagerIndicator;

import androidx.annotation.DrawableRes;
import androidx.annotation.Size;

public interface TabAdapter {

    @DrawableRes
    int getTabIconRes(int position);

    @Size(2)
    int[] getTabTextColors(int position);

    int getCount();
}
