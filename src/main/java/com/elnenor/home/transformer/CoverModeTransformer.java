/*
 * Page transformer that lazily reads its parent pager, shifts each page's position by a
 * padding-based offset and classifies the shifted position as -1, 0 or 1.
 */
package com.elnenor.home.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CoverModeTransformer implements ViewPager.PageTransformer {

    private float pageWidth;
    private float offsetRatio;
    private ViewPager viewPager;

    @Override
    public void transformPage(View page, float position) {
        if (viewPager == null) {
            viewPager = (ViewPager) page.getParent();
        }
        if (offsetRatio == 0) {
            float leftPadding = viewPager.getPaddingLeft();
            float rightPadding = viewPager.getPaddingRight();
            float contentWidth = viewPager.getMeasuredWidth() - leftPadding - rightPadding;
            // offsetRatio is left padding over content width: 100 left and right padding on a
            // 1000-wide pager gives 100 / 800 = 0.125.
            offsetRatio = leftPadding / contentWidth;
        }

        float offsetPosition = position - offsetRatio;

        if (pageWidth == 0) {
            pageWidth = page.getWidth();
        }

        int pagePosition = offsetPosition < -1 ? -1 : offsetPosition == -1 ? 0 : 1;

    }
}
