/*
 * Item container for the filter list that builds FilterItemView children and a FilterGroup header,
 * and can append a thin vertical separator after its items. setItemInfo reads isDrawLine from the
 * bound item, works out the separator's side gaps and widens mMaxW to fit it; addItemViews then
 * adds the separator with those gaps, and removeItemViews takes it away again.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.garmevio.recycleview.AbsExConfig;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.BaseGroup;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.BaseItemContainer;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;

public class FilterItemContainer extends BaseItemContainer
{

    private boolean drawLine = false;
    private View lineView;
    private int leftGap, rightGap;

    public FilterItemContainer(Context context, AbsExConfig mConfig)
    {
        super(context, mConfig);
    }

    @Override
    public BaseItem initItemView()
    {
        return new FilterItemView(getContext(), (RecyclerConfig) mConfig);
    }

    @Override
    public BaseGroup initGroupView()
    {
        return new FilterGroup(getContext(), mConfig);
    }

    @Override
    public void addItemViews()
    {
        super.addItemViews();
        if(drawLine)
        {
            // 3 units wide and 136 high, matching the 3 units added to mMaxW in setItemInfo.
            int lineWidth = ShareData.PxToDpi_xxhdpi(3);
            int lineHeight = ShareData.PxToDpi_xxhdpi(136);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lineWidth, lineHeight);
            params.leftMargin = leftGap;
            params.rightMargin = rightGap;
            params.gravity = Gravity.CENTER;
            lineView = new View(getContext());
            lineView.setBackgroundColor(getResources().getColor(R.color.white_20));
            addView(lineView, params);
        }
    }

    @Override
    public void removeItemViews()
    {
        super.removeItemViews();
        if(drawLine)
        {
            removeView(lineView);
        }
    }

    @Override
    public void setItemInfo(BaseExAdapter.ItemInfo item, int pos)
    {
        super.setItemInfo(item, pos);
        // Runs while drawLine still holds the previous item's value, so a separator added for that
        // item is removed before the flag changes.
        removeItemViews();
        if(item instanceof FilterAdapter.ItemInfo)
        {
            drawLine = ((FilterAdapter.ItemInfo) item).isDrawLine;
        }

        if(drawLine)
        {
            leftGap = ShareData.PxToDpi_xxhdpi(46) - mConfig.def_sub_padding_r;
            rightGap = ShareData.PxToDpi_xxhdpi(46) - mConfig.def_item_l;
            // Grows the width by both gaps plus the separator's own width so the separator fits
            // beside the items.
            mMaxW += (leftGap + rightGap + ShareData.PxToDpi_xxhdpi(3));
        }
    }
}
