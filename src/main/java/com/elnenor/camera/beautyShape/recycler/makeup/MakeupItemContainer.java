/*
 * Lays out one makeup group and its items in a row, building a MakeupGroup header and
 * MakeupCircleItem entries, with an optional vertical separator after the items. setItemInfo reads
 * the line flag from the item info and widens mMaxW by the line's width and margins. addItemViews
 * then appends the line using those margins. Opening the group, through setState(true) or onOpen,
 * sets the header's layout weight to the item width plus the separator span and grows mMaxW by the
 * same span. onClose sets the weight back to the item width and subtracts the span.
 */
package com.elnenor.camera.beautyShape.recycler.makeup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.graphics.ColorUtils;

import cn.garmevio.recycleview.AbsExConfig;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.BaseGroup;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.BaseItemContainer;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.utils.ScreenScaleUtils;

public class MakeupItemContainer extends BaseItemContainer {
    private boolean drawLine = false;
    private int lineLeftMargin;
    private int lineRightMargin;
    private View lineView;

    public MakeupItemContainer(Context context, AbsExConfig itemConfig) {
        super(context, itemConfig);
    }

    @Override
    public BaseItem initItemView() {
        return new MakeupCircleItem(getContext(), (MakeupAdapterConfig) mConfig);
    }

    @Override
    public BaseGroup initGroupView() {
        return new MakeupGroup(getContext(), mConfig);
    }

    /**
     * The superclass sets the info first. The line state and width added here build on that.
     */
    @Override
    public void setItemInfo(BaseExAdapter.ItemInfo itemInfo, int pos) {
        super.setItemInfo(itemInfo, pos);
        // Old views are removed while drawLine still holds the previous info's value, so a line
        // added for that info is removed with them.
        removeItemViews();
        if (itemInfo instanceof MakeupAdapter.ItemInfo) {
            // If the info is another type, drawLine keeps its last value.
            drawLine = ((MakeupAdapter.ItemInfo) itemInfo).isDrawLine;
        }
        if (drawLine) {
            // Each margin is 97 converted units minus a configured padding. mMaxW grows by both
            // margins plus the 3-unit line width.
            lineLeftMargin = ShareData.PxToDpi_xxhdpi(97) - mConfig.def_sub_padding_r;
            lineRightMargin = ShareData.PxToDpi_xxhdpi(97) - mConfig.def_item_l;
            mMaxW += lineLeftMargin + lineRightMargin + ShareData.PxToDpi_xxhdpi(3);
        }
    }

    @Override
    public void addItemViews() {
        super.addItemViews();
        if (drawLine) {
            // The line is 3 units wide and 136 tall, centered in the row after the items.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ShareData.PxToDpi_xxhdpi(3), ShareData.PxToDpi_xxhdpi(136));
            params.leftMargin = lineLeftMargin;
            params.rightMargin = lineRightMargin;
            params.gravity = Gravity.CENTER;
            lineView = new View(getContext());
            boolean nightMode = ((MakeupAdapterConfig)mConfig).getNightMode();
            lineView.setBackgroundColor(nightMode ? Color.WHITE : ColorUtils.setAlphaComponent(Color.BLACK, (int)(255 * 0.2)));
            addView(lineView, params);
        }
    }

    @Override
    public void removeItemViews() {
        super.removeItemViews();
        if (drawLine) {
            removeView(lineView);
        }
    }

    /**
     * Opening here widens the header before the superclass applies the state.
     */
    @Override
    public void setState(boolean open) {
        if (open) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mGroupItem.getLayoutParams();
            // Span example: with def_item_w 150, def_item_l 20 and scaled values equal to their
            // inputs, the weight is 150 + 160 + 4 + 160 - 20 = 454, and mMaxW grows by 304.
            layoutParams.weight = mConfig.def_item_w + ScreenScaleUtils.scaleByWidth1080(160) + ScreenScaleUtils.scaleByWidth1080(4) + ScreenScaleUtils.scaleByWidth1080(160) - mConfig.def_item_l;
            mGroupItem.setLayoutParams(layoutParams);
            mMaxW += ScreenScaleUtils.scaleByWidth1080(160) + ScreenScaleUtils.scaleByWidth1080(4) + ScreenScaleUtils.scaleByWidth1080(160) - mConfig.def_item_l;
        }
        super.setState(open);
    }

    // An open group grows by the width of its separator line and margins
    @Override
    public void onOpen() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mGroupItem.getLayoutParams();
        layoutParams.weight = mConfig.def_item_w + ScreenScaleUtils.scaleByWidth1080(160) + ScreenScaleUtils.scaleByWidth1080(4) + ScreenScaleUtils.scaleByWidth1080(160) - mConfig.def_item_l;
        mGroupItem.setLayoutParams(layoutParams);
        mMaxW += ScreenScaleUtils.scaleByWidth1080(160) + ScreenScaleUtils.scaleByWidth1080(4) + ScreenScaleUtils.scaleByWidth1080(160) - mConfig.def_item_l;

        super.onOpen();
    }

    /**
     * Undoes the widening from opening.
     */
    @Override
    public void onClose() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mGroupItem.getLayoutParams();
        layoutParams.weight = mConfig.def_item_w;
        mGroupItem.setLayoutParams(layoutParams);
        // Subtracts the same span that opening added, so opens and closes must pair up for mMaxW
        // to stay correct.
        mMaxW -= ScreenScaleUtils.scaleByWidth1080(160) + ScreenScaleUtils.scaleByWidth1080(4) + ScreenScaleUtils.scaleByWidth1080(160) - mConfig.def_item_l;

        super.onClose();
    }
}
