/*
 * Fills the inherited layout fields of the recycler config with screen-scaled sizes for main
 * items, sub items, their gaps and the parent paddings, centres on half the screen width, and
 * carries a night-mode flag that the pager sets from its tab before it builds the adapter.
 */
package com.elnenor.camera.beautyShape.recycler.makeup;

import cn.garmevio.recycleview.AbsExConfig;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.utils.ScreenScaleUtils;

public class MakeupAdapterConfig extends AbsExConfig {

    public int containerHeight;
    private boolean nightMode = false;

    @Override
    public void InitData() {
        containerHeight = ScreenScaleUtils.scaleByWidth1080(181);
        //主item
        def_item_w = ScreenScaleUtils.scaleByWidth1080(108);
        def_item_h = ScreenScaleUtils.scaleByWidth1080(212);
        //子item
        def_sub_w = ScreenScaleUtils.scaleByWidth1080(108);
        def_sub_h = ScreenScaleUtils.scaleByWidth1080(213);

        //主边距
        def_item_l = ScreenScaleUtils.scaleByWidth1080(122);
        //子边距
        def_sub_l = ScreenScaleUtils.scaleByWidth1080(99);

        def_sub_padding_l = ScreenScaleUtils.scaleByWidth1080(19);
        def_parent_center_x = ShareData.m_screenWidth / 2;

        //父边距
        def_parent_right_padding = ScreenScaleUtils.scaleByWidth1080(24);
        def_parent_left_padding = ScreenScaleUtils.scaleByWidth1080(24);

        // Vertical padding splits the height difference between container and item evenly; with
        // the unscaled values 181 and 212 it is (181 - 212) / 2f = -15.5, truncated to -15, so the
        // padding is negative.
        def_parent_bottom_padding = (int) ((containerHeight - def_item_h)/2f);
        def_parent_top_padding = def_parent_bottom_padding;

        ScreenScaleUtils.scaleByWidth1080(176);

    }

    public boolean getNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public void ClearAll() {

    }
}
