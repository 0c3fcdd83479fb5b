/*
 * Draws a child cell inside an opened shape group: a round icon on a translucent disc, above a
 * one-line title, with a tips dot at the bottom. ShapeItemContainer creates it and passes the
 * position. SetData uses that position as an index into the group's name, tip-flag and logo
 * arrays, then recolors the disc for dark or light mode. onSelected and onUnSelected tint the icon
 * and change the title's color and weight, with colors from the ShapeFrameConfig dark-mode flag.
 */
package com.elnenor.camera.beautyShape.recycler.shapeframe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera.beautyShape.recycler.StyleCircleView;
import com.elnenor.camera21lite.R;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.bumptech.glide.Glide;

import app.theme.ThemeColors;

public class ShapeMultiItemView extends BaseItem {
    private ImageView pointImage;
    public ImageView circleImage;
    public TextView titleText;

    /**
     * The disc behind the icon; only SetData recolors it.
     */
    private View bgView;

    public ShapeMultiItemView(@NonNull Context context, ShapeFrameConfig config) {
        super(context, config);
        initViews(context);
    }

    /**
     * Children are added in this order: a content layout filling the frame, then the dot, the
     * title, and a 108 box above the title that holds the disc and the icon.
     */
    private void initViews(@NonNull Context context) {
        RelativeLayout contentLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentLayout, fParams);

        pointImage = new ImageView(getContext());
        pointImage.setVisibility(View.VISIBLE);
        pointImage.setImageResource(R.drawable.ic_beauty_shape_circle_point);
        // Dot is 15 design units, centered at the bottom with a 12-unit margin.
        RelativeLayout.LayoutParams pointLayout = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(15), ScreenScaleUtils.scaleByWidth1920Ratio(15));
        pointLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pointLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pointLayout.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(12);
        contentLayout.addView(pointImage, pointLayout);

        titleText = new TextView(getContext());
        titleText.setId(View.generateViewId());
        // Starts white at alpha 204 of 255 until a selection callback sets the real color.
        titleText.setTextColor(ColorUtils.setAlphaComponent(Color.WHITE, 204));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        titleText.setSingleLine();
        RelativeLayout.LayoutParams keyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        keyParams.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(37);
        contentLayout.addView(titleText, keyParams);

        RelativeLayout circleBgLayout = new RelativeLayout(getContext());
        circleBgLayout.setId(View.generateViewId());
        // The box is centered above the title with a 7-unit gap; it stacks the disc under the
        // icon.
        RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(108), ScreenScaleUtils.scaleByWidth1920Ratio(108));
        subParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        subParams.addRule(RelativeLayout.ABOVE, titleText.getId());
        subParams.bottomMargin = ScreenScaleUtils.scaleByWidth1080(7);
        contentLayout.addView(circleBgLayout, subParams);

        bgView = new View(getContext());
        GradientDrawable shape = new GradientDrawable();
        // A corner radius of 108 converted units on a 108-unit box rounds the square into a disc.
        shape.setCornerRadius(ShareData.PxToDpi_xxhdpi(54 * 2));
        // This starting alpha is overwritten by SetData: 25 in dark mode, 15 in light mode.
        shape.setAlpha(25);
        bgView.setBackground(shape);
        // The disc is centered in the box at the box's own 108 size.
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(54 * 2), ScreenScaleUtils.scaleByWidth1920Ratio(54 * 2));
        bgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        circleBgLayout.addView(bgView, bgParams);

        circleImage = new StyleCircleView(getContext());
        circleImage.setId(View.generateViewId());
        circleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams imParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(108), ScreenScaleUtils.scaleByWidth1920Ratio(108));
        // The icon is the same size as the box and is added after the disc, so it draws over the
        // disc.
        imParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        circleBgLayout.addView(circleImage, imParams);
    }

    @ColorInt
    private int getTitleColor(boolean isSelect) {
        int color = Color.WHITE;
        if (mConfig instanceof ShapeFrameConfig) {
            ShapeFrameConfig frameConfig = (ShapeFrameConfig) mConfig;
            if (isSelect) {
                color = ThemeColors.getSoftGray();
            } else {
                if (!frameConfig.isDarkMode()) {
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

    @Override
    public void SetData(AbsAdapter.ItemInfo info, int index) {
        if (info instanceof ShapeAdapter.ItemInfo) {
            ShapeAdapter.ItemInfo itemInfo = (ShapeAdapter.ItemInfo) info;
            titleText.setText(itemInfo.m_names[index]);
            setPointVisible(itemInfo.m_isShowTips[index]);
            Glide.with(getContext()).load(itemInfo.m_logos[index]).into(circleImage);
        }

        // The disc is recolored on every bind, so a reused cell picks up the current dark-mode
        // flag.
        Drawable bg = bgView.getBackground();
        if (bg instanceof GradientDrawable) {
            if (mConfig instanceof ShapeFrameConfig) {
                ShapeFrameConfig frameConfig = (ShapeFrameConfig) mConfig;
                boolean isDarkMode = frameConfig.isDarkMode();
                // Dark mode gives a white disc at alpha 25 of 255 (about 10%); light mode gives a
                // black disc at 15 (about 6%). The alpha is set after the color, so both are
                // applied.
                if (isDarkMode) {
                    ((GradientDrawable) bg).setColor(Color.WHITE);
                    ((GradientDrawable) bg).setAlpha(25);
                } else {
                    ((GradientDrawable) bg).setColor(Color.BLACK);
                    ((GradientDrawable) bg).setAlpha(15);
                }
            }
        }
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
     * GONE hides the dot and frees its space in the layout.
     */
    public void setPointVisible(boolean visible) {
        if (visible) {
            pointImage.setVisibility(VISIBLE);
        } else {
            pointImage.setVisibility(GONE);
        }
    }

    /**
     * Returns false unless the config is a ShapeFrameConfig with dark mode on.
     */
    private boolean isConfigDark() {
        boolean isDarkMode = false;
        if (mConfig instanceof ShapeFrameConfig) {
            isDarkMode = ((ShapeFrameConfig) mConfig).isDarkMode();
        }
        return isDarkMode;
    }
}
