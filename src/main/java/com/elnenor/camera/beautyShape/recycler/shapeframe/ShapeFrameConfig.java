/*
 * Holds the layout sizes and the dark-mode flag for the shape-frame strip. InitData fills the
 * inherited default sizes, each scaled from a 1080-wide design value. The group, item and
 * container views read darkMode whenever they pick line, title or icon colors.
 */
package com.elnenor.camera.beautyShape.recycler.shapeframe;

import cn.garmevio.recycleview.AbsExConfig;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.utils.ScreenScaleUtils;

public class ShapeFrameConfig extends AbsExConfig {
    public int areaHeight;
    /**
     * Starts false and changes only through setDarkMode; views read it when they pick a color, so
     * a change shows on the next bind or state callback.
     */
    private boolean darkMode;

    @Override
    public void InitData() {
        areaHeight = ScreenScaleUtils.scaleByWidth1080(348);
        def_item_w = ScreenScaleUtils.scaleByWidth1080(108);
        def_item_h = ScreenScaleUtils.scaleByWidth1080(212);
        def_sub_w = ScreenScaleUtils.scaleByWidth1080(108 + 40);
        def_sub_h = ScreenScaleUtils.scaleByWidth1080(212);
        def_item_l = ScreenScaleUtils.scaleByWidth1080(100);
        def_sub_l = ScreenScaleUtils.scaleByWidth1080(60);
        def_sub_padding_l = ScreenScaleUtils.scaleByWidth1080(30);

        // The strip's center x is half the screen width stored in ShareData.
        def_parent_center_x = ShareData.m_screenWidth / 2;
        def_parent_right_padding = ScreenScaleUtils.scaleByWidth1080(24);
        def_parent_left_padding = ScreenScaleUtils.scaleByWidth1080(24);
        // Splits the height left over around the item equally between bottom and top, which
        // centers the item vertically; for the design values 348 and 212 this gives (348 - 212) /
        // 2.0 = 68 each.
        def_parent_bottom_padding = (int) ((areaHeight - def_item_h) / 2.0f);
        def_parent_top_padding = def_parent_bottom_padding;
        ScreenScaleUtils.scaleByWidth1080(176);
    }

    @Override
    public void ClearAll() {

    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }
}
