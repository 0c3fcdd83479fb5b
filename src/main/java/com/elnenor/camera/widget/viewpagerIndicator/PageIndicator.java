/*
 * Marker type: a page indicator is simply a ViewPager page-change listener.
 */
package com.elnenor.camera.widget.viewpagerIndicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
