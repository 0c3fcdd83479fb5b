/*
 * Draws a single shape entry: a round icon above a one-line title, with a tips dot at the bottom.
 * It is filled either by SetData from a ShapeAdapter.ShapeItemInfo or by setData from a
 * ShapeContainer.ShapeEntry. onSelected and onUnSelected tint the icon and change the title's
 * color and weight. Colors follow the dark-mode flag of a ShapeFrameConfig and fall back to white
 * for any other config.
 */
package com.elnenor.camera.beautyShape.recycler.shapeframe;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.AbsConfig;
import cn.garmevio.recycleview.BaseItem;

import com.elnenor.camera.beautyShape.recycler.StyleCircleView;
import com.elnenor.camera21lite.R;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.bumptech.glide.Glide;

import app.beauty.shape.ShapeContainer;
import app.theme.ThemeColors;

public class ShapeItemView extends BaseItem {
    /**
     * The ShapeItemInfo bound by the last SetData call.
     */
    private ShapeAdapter.ShapeItemInfo itemInfo;
    public ImageView circleImage;
    public TextView titleText;
    private ImageView pointImage;

    public ShapeItemView(@NonNull Context context, AbsConfig config) {
        super(context, config);
        // Builds the whole layout in the constructor, with one RelativeLayout filling the frame
        // and holding the dot, title and icon.
        RelativeLayout contentLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentLayout, fParams);

        pointImage = new ImageView(getContext());
        pointImage.setImageResource(R.drawable.ic_beauty_shape_circle_point);
        pointImage.setVisibility(View.VISIBLE);
        // Dot is 15 by 15 design units, pinned to the bottom center 12 units above the edge.
        RelativeLayout.LayoutParams pointLayout = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(15), ScreenScaleUtils.scaleByWidth1920Ratio(15));
        pointLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pointLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pointLayout.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(12);
        contentLayout.addView(pointImage, pointLayout);

        titleText = new TextView(getContext());
        titleText.setId(View.generateViewId());
        // Starting color is white at alpha 204 of 255; the selection callbacks replace it.
        titleText.setTextColor(ColorUtils.setAlphaComponent(Color.WHITE, 204));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        titleText.setSingleLine();
        RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleLP.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(37);
        contentLayout.addView(titleText, titleLP);

        circleImage = new StyleCircleView(getContext());
        circleImage.setId(View.generateViewId());
        circleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon is a 108 box centered above the title, so its height follows the title's
        // 37-unit bottom margin plus its own 15-unit gap.
        RelativeLayout.LayoutParams imParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(108), ScreenScaleUtils.scaleByWidth1920Ratio(108));
        imParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imParams.addRule(RelativeLayout.ABOVE, titleText.getId());
        imParams.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(15);
        contentLayout.addView(circleImage, imParams);
    }

    @ColorInt
    private int getTitleColor(boolean isSelect) {
        int color = Color.WHITE;
        if (mConfig instanceof ShapeFrameConfig) {
            if (isSelect) {
                color = ThemeColors.getSoftGray();
            } else {
                if (!isConfigDark()) {
                    color = Color.BLACK;
                }
            }
        }
        return color;
    }

    @ColorInt
    private int getLogoColor(boolean isSelect) {
        int color = Color.WHITE;
        if (mConfig instanceof ShapeFrameConfig) {
            boolean isDarkMode = isConfigDark();
            if (isSelect) {
                if (isDarkMode) {
                    color = ThemeColors.getSoftGray();
                } else {
                    color = ThemeColors.getMidGray();
                }
            } else {
                if (!isDarkMode) {
                    color = Color.BLACK;
                }
            }
        }
        return color;
    }

    /**
     * GONE removes the dot from layout, so it takes no space when hidden.
     */
    public void setPointVisible(boolean visible) {
        if (visible) {
            pointImage.setVisibility(VISIBLE);
        } else {
            pointImage.setVisibility(GONE);
        }
    }

    @Override
    public void SetData(AbsAdapter.ItemInfo info, int index) {
        if (info instanceof ShapeAdapter.ShapeItemInfo) {
            clearState();
            itemInfo = (ShapeAdapter.ShapeItemInfo) info;

            titleText.setText(itemInfo.m_names[0]);
            setPointVisible(itemInfo.isShowTips);
            Glide.with(getContext()).load(itemInfo.m_logos[0]).into(circleImage);
        }
    }

    private boolean isConfigDark() {
        // False for any config that is not a ShapeFrameConfig, so colors fall back to the
        // light-mode branches.
        boolean isDarkMode = false;
        if (mConfig instanceof ShapeFrameConfig) {
            isDarkMode = ((ShapeFrameConfig) mConfig).isDarkMode();
        }
        return isDarkMode;
    }
    public void clearState() {
    }

    @Override
    public void onSelected() {
        ImageUtils2.setImageColorFilter(getContext(), circleImage, getLogoColor(true));
        titleText.setTextColor(getTitleColor(true));
        TextPaint paint = titleText.getPaint();
        paint.setFakeBoldText(true);

    }

    @Override
    public void onUnSelected() {
        ImageUtils2.setImageColorFilter(getContext(), circleImage, getLogoColor(false));
        titleText.setTextColor(getTitleColor(false));
        TextPaint paint = titleText.getPaint();
        paint.setFakeBoldText(false);
    }

    @Override
    public void onClick() {

    }

    /**
     * A null entry is ignored and leaves the previous icon and title in place; neither branch
     * touches the tips dot or the selection styling.
     */
    public void setData(ShapeContainer.ShapeEntry entry) {
        if (entry != null) {
            Glide.with(getContext()).load(entry.logo).into(circleImage);
            titleText.setText(entry.name);
        }
    }
}
