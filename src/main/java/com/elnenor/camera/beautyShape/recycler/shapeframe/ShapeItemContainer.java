/*
 * Manages one expandable group in the shape strip, with a ShapeGroupView as its head and
 * ShapeMultiItemView children. While the group is open it widens the head's layout weight and the
 * running width mMaxW by a fixed extra amount. onOpen, onClose and setState(true) all use 131 + 4
 * + 131 - def_item_l, which is 166 at design scale. setItemInfo reads isDrawLine to decide whether
 * addItemViews appends a separator after the children and whether its width is counted into mMaxW.
 */
package com.elnenor.camera.beautyShape.recycler.shapeframe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

public class ShapeItemContainer extends BaseItemContainer {
    private View lineView;
    /**
     * Changes only in setItemInfo, and only for ShapeAdapter.ItemInfo; addItemViews and
     * removeItemViews both read it.
     */
    private boolean drawLine = false;
    private int lineLeftMargin;
    private int lineRightMargin;

    public ShapeItemContainer(Context context, AbsExConfig config) {
        super(context, config);
    }

    /**
     * The separator is added after the base class adds the item views, so it is the last child.
     * The unchecked cast requires a ShapeFrameConfig.
     */
    @Override
    public void addItemViews() {
        super.addItemViews();
        if (drawLine) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ShareData.PxToDpi_xxhdpi(4), ShareData.PxToDpi_xxhdpi(50));
            lp.leftMargin = lineLeftMargin;
            lp.rightMargin = lineRightMargin;
            lp.topMargin = ScreenScaleUtils.scaleByWidth1080(49);
            lineView = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            boolean isDarkMode = ((ShapeFrameConfig)mConfig).isDarkMode();
            // Uses the same colors as ShapeGroupView.addLine: opaque white in dark mode, black at
            // alpha 51 in light mode.
            shape.setColor(isDarkMode?Color.WHITE:ColorUtils.setAlphaComponent(Color.BLACK,51));
            shape.setCornerRadius(ShareData.PxToDpi_xxhdpi(2));
            lineView.setBackground(shape);
            addView(lineView, lp);
        }
    }

    @Override
    public void onClose() {
        // Sets the head's weight back to the plain item width, then reduces mMaxW by the same
        // 166-at-design-scale amount that onOpen added, before handing off to the base class.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mGroupItem.getLayoutParams();
        param.weight = mConfig.def_item_w;
        mGroupItem.setLayoutParams(param);
        mMaxW -= ScreenScaleUtils.scaleByWidth1080(131) + ScreenScaleUtils.scaleByWidth1080(4) + ScreenScaleUtils.scaleByWidth1080(131) - mConfig.def_item_l;
        super.onClose();
    }

    @Override
    public void onOpen() {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mGroupItem.getLayoutParams();
        param.weight = mConfig.def_item_w + ScreenScaleUtils.scaleByWidth1080(131) + ScreenScaleUtils.scaleByWidth1080(4) + ScreenScaleUtils.scaleByWidth1080(131) - mConfig.def_item_l;
        mGroupItem.setLayoutParams(param);
        mMaxW += ScreenScaleUtils.scaleByWidth1080(131) + ScreenScaleUtils.scaleByWidth1080(4) + ScreenScaleUtils.scaleByWidth1080(131) - mConfig.def_item_l;
        super.onOpen();
    }

    @Override
    public void removeItemViews() {
        super.removeItemViews();
        if (drawLine) {
            removeView(lineView);
        }
    }

    @Override
    public BaseGroup initGroupView() {
        return new ShapeGroupView(getContext(), mConfig);
    }

    @Override
    public BaseItem initItemView() {
        return new ShapeMultiItemView(getContext(), (ShapeFrameConfig) mConfig);
    }

    @Override
    public void setItemInfo(BaseExAdapter.ItemInfo item, int index) {
        super.setItemInfo(item, index);
        removeItemViews();
        if(item instanceof ShapeAdapter.ItemInfo) {
            drawLine = ((ShapeAdapter.ItemInfo) item).isDrawLine;
        }

        if(drawLine) {
            lineLeftMargin = ShareData.PxToDpi_xxhdpi(136) - mConfig.def_sub_padding_r;
            lineRightMargin = ShareData.PxToDpi_xxhdpi(136) - mConfig.def_item_l;
            mMaxW += lineLeftMargin + lineRightMargin + ShareData.PxToDpi_xxhdpi(4);
        }
    }

    @Override
    public void setState(boolean sel) {
        if(sel) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mGroupItem.getLayoutParams();
            param.weight = mConfig.def_item_w + ScreenScaleUtils.scaleByWidth1080(131) + ScreenScaleUtils.scaleByWidth1080(4) + ScreenScaleUtils.scaleByWidth1080(131) - mConfig.def_item_l;
            mGroupItem.setLayoutParams(param);
            mMaxW += ScreenScaleUtils.scaleByWidth1080(131) + ScreenScaleUtils.scaleByWidth1080(4) + ScreenScaleUtils.scaleByWidth1080(131) - mConfig.def_item_l;
        }
        super.setState(sel);
    }
}
