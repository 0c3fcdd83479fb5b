/*
 * Holds the size and spacing values for the filter lists, filled in by InitData according to the
 * tablet flag, plus a lock flag, an extra state and a user mode that item views read when styling
 * themselves. tablet must be set before InitData runs, since it picks which set of values is
 * written.
 */
package com.elnenor.camera.recyclerView;

import cn.garmevio.recycleview.AbsExConfig;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.ScreenScaleUtils;

public class RecyclerConfig extends AbsExConfig
{

    public boolean tablet, fullScreen;
    public int containerHeight, sideOffset;
    public AppUserMode userMode;
    private boolean locked = false;
    public int extraState = 0;

    @Override
    public void InitData()
    {
        // Tablet heights use scaleByWidth1920Ratio while widths and gaps still use
        // scaleByWidth1080; the phone branch scales everything with scaleByWidth1080 and uses
        // wider side padding (42 instead of 24).
        if(tablet)
        {
            containerHeight = ScreenScaleUtils.scaleByWidth1920Ratio(348);
            def_item_w = ScreenScaleUtils.scaleByWidth1080(264);
            def_item_h = ScreenScaleUtils.scaleByWidth1920Ratio(264);
            def_sub_w = ScreenScaleUtils.scaleByWidth1080(194);
            def_sub_h = ScreenScaleUtils.scaleByWidth1920Ratio(264);
            def_item_l = ScreenScaleUtils.scaleByWidth1080(24);
            def_sub_l = ScreenScaleUtils.scaleByWidth1080(24);
            // Tablets centre on m_screenRealWidth, phones on m_screenWidth.
            def_parent_center_x = ShareData.m_screenRealWidth / 2;
            def_parent_right_padding = ScreenScaleUtils.scaleByWidth1080(24);
            def_parent_left_padding = ScreenScaleUtils.scaleByWidth1080(24);
            // Centres items vertically: if each scale call returned its argument, (348 - 264) / 2
            // = 42 at top and bottom.
            def_parent_bottom_padding = (int) ((containerHeight - def_item_h) / 2f);
            def_parent_top_padding = def_parent_bottom_padding;
            // With unscaled values this gives 176 - 24 - 24 = 128 on tablets and 176 - 42 - 24 =
            // 110 on phones.
            sideOffset = ScreenScaleUtils.scaleByWidth1080(176) - def_parent_left_padding - def_item_l;
        }
        else
        {
            containerHeight = ScreenScaleUtils.scaleByWidth1080(348);
            def_item_w = ScreenScaleUtils.scaleByWidth1080(264);
            def_item_h = ScreenScaleUtils.scaleByWidth1080(264);
            def_sub_w = ScreenScaleUtils.scaleByWidth1080(194);
            def_sub_h = ScreenScaleUtils.scaleByWidth1080(264);
            def_item_l = ScreenScaleUtils.scaleByWidth1080(24);
            def_sub_l = ScreenScaleUtils.scaleByWidth1080(24);
            def_parent_center_x = ShareData.m_screenWidth / 2;
            def_parent_right_padding = ScreenScaleUtils.scaleByWidth1080(42);
            def_parent_left_padding = ScreenScaleUtils.scaleByWidth1080(42);
            def_parent_bottom_padding = (int) ((containerHeight - def_item_h) / 2f);
            def_parent_top_padding = def_parent_bottom_padding;
            sideOffset = ScreenScaleUtils.scaleByWidth1080(176) - def_parent_left_padding - def_item_l;
        }
    }

    @Override
    public void ClearAll()
    {

    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public AppUserMode getUserMode()
    {
        return userMode;
    }
}
