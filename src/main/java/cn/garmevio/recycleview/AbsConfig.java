/*
 * Holds the geometry the adapter uses to centre items: item size, spacing, the parent's centre x
 * and its paddings. Subclasses fill these fields in InitData, which AbsAdapter's constructor
 * calls, and release their data in ClearAll. def_parent_center_x reads ShareData.m_screenWidth
 * when the config is created, so that value must already be set.
 */
package cn.garmevio.recycleview;

import android.view.ViewGroup;

import cn.garmevio.tianutils.ShareData;

public abstract class AbsConfig
{
    public abstract void ClearAll();
    public abstract void InitData();

    /**
     * 列表项默认宽度
     */
    public int def_item_w = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * 列表项默认高度
     */
    public int def_item_h = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * 列表项默认水平间距（由左端到右端，包含右端间距）
     */
    public int def_item_l = 0;

    /**
     * RecycleView的中心水平坐标值
     * 该值默认等于屏幕水平中心坐标值
     */
    public int def_parent_center_x = ShareData.m_screenWidth / 2;

    /**
     * 默认列表项的左边填充，用于居中滚动时
     */
    public int def_parent_left_padding;

    /**
     * 默认列表项的顶部填充
     */
    public int def_parent_top_padding;

    /**
     * 默认列表项的右边填充
     */
    public int def_parent_right_padding;

    /**
     * 默认列表项的底部填充
     */
    public int def_parent_bottom_padding;
}
