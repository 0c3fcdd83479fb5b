/*
 * Draws the head cell of one expandable group in the shape strip: a round icon and a background
 * image stacked in one box, a one-line title and a tips dot, all inside a fixed-width column.
 * SetData resets state and binds the first name, tip flag and logo of a ShapeAdapter.ItemInfo.
 * onOpen swaps the icon for the background, inserts a separator line before the column and forces
 * unselected styling; onClose undoes the swap and line and restores selected styling if needed.
 * The selected and opened flags keep the last callbacks, so each handler can match the other
 * state. Colors come from the dark-mode flag of a ShapeFrameConfig and fall back to white for any
 * other config.
 */
package com.elnenor.camera.beautyShape.recycler.shapeframe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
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
import cn.garmevio.recycleview.BaseGroup;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera.beautyShape.recycler.StyleCircleView;
import com.elnenor.camera21lite.R;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.bumptech.glide.Glide;

import app.theme.ThemeColors;

public class ShapeGroupView extends BaseGroup {
    /**
     * The info bound by the last SetData call.
     */
    private ShapeAdapter.ItemInfo itemInfo;

    private ImageView circleImage;
    private ImageView bgImage;
    public TextView titleText;
    private ImageView pointImage;

    private RelativeLayout contentLayout;
    private RelativeLayout itemLayout;
    private View lineView;
    /**
     * Set by onSelected and onUnSelected and read by onClose, which restores selected styling only
     * when this is true.
     */
    private boolean selected = false;
    /**
     * Set by onOpen and onClose and read by the selection callbacks to decide whether the icon or
     * the background is shown.
     */
    private boolean opened = false;

    public ShapeGroupView(@NonNull Context context, AbsConfig config) {
        super(context, config);
        initViews();
    }

    /**
     * Builds contentLayout to fill the frame, with itemLayout inside it holding every other child;
     * addLine later rebuilds contentLayout's children around itemLayout.
     */
    private void initViews() {
        contentLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(contentLayout, contentLp);

        itemLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ShareData.PxToDpi_xxhdpi(108), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        itemLayout.setId(generateViewId());
        contentLayout.addView(itemLayout, contentLp);

        pointImage = new ImageView(getContext());
        pointImage.setImageResource(R.drawable.ic_beauty_shape_circle_point);
        pointImage.setVisibility(View.VISIBLE);
        // Width scales by screen width and height by the 1920 ratio, so the dot is sized by two
        // separate scalings.
        RelativeLayout.LayoutParams pointLayout = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(15), ScreenScaleUtils.scaleByWidth1920Ratio(15));
        pointLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pointLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pointLayout.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(12);
        itemLayout.addView(pointImage, pointLayout);

        titleText = new TextView(getContext());
        titleText.setId(View.generateViewId());
        // Starting color is white with alpha 204 of 255 (about 80%); getTitleColor replaces it in
        // the state callbacks.
        titleText.setTextColor(ColorUtils.setAlphaComponent(Color.WHITE, 204));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        titleText.setSingleLine();
        RelativeLayout.LayoutParams keyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        keyParams.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(37);
        itemLayout.addView(titleText, keyParams);

        // Holds circleImage and bgImage in the same box, so switching their visibility swaps one
        // image for the other in place.
        RelativeLayout circleBgLayout = new RelativeLayout(getContext());
        circleBgLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(108), ScreenScaleUtils.scaleByWidth1920Ratio(108));
        subParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Placing the box above the title ties its vertical position to the title's 37-unit bottom
        // margin and its text height.
        subParams.addRule(RelativeLayout.ABOVE, titleText.getId());
        subParams.bottomMargin = ScreenScaleUtils.scaleByWidth1080(7);
        itemLayout.addView(circleBgLayout, subParams);

        circleImage = new StyleCircleView(getContext());
        circleImage.setId(View.generateViewId());
        circleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams imParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(108), ScreenScaleUtils.scaleByWidth1920Ratio(108));
        imParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        circleBgLayout.addView(circleImage, imParams);

        bgImage = new ImageView(getContext());
        bgImage.setImageResource(R.drawable.tailor_made_grounpback);
        RelativeLayout.LayoutParams bgLayout = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(108), ScreenScaleUtils.scaleByWidth1920Ratio(108));
        bgLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bgLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        circleBgLayout.addView(bgImage, contentLp);
        // Stays hidden until onOpen, or onSelected while opened, makes it visible.
        bgImage.setVisibility(View.GONE);
    }

    /**
     * With a ShapeFrameConfig, a selected title is soft gray in both modes and an unselected title
     * is white in dark mode and black in light mode; any other config gives white.
     */
    @ColorInt
    private int getTitleColor(boolean isSelect) {
        int color = Color.WHITE;
        if (mConfig instanceof ShapeFrameConfig) {
            boolean isDarkMode = isConfigDark();
            if (isSelect) {
                color = ThemeColors.getSoftGray();
            } else {
                if (!isDarkMode) {
                    color = Color.BLACK;
                }
            }
        }
        return color;
    }

    private void setTitleFakeBoldText(boolean fakeBoldText) {
        TextPaint paint = titleText.getPaint();
        paint.setFakeBoldText(fakeBoldText);
    }

    /**
     * With a ShapeFrameConfig, a selected tint is soft gray in dark mode and mid gray in light
     * mode, and an unselected tint is white in dark mode and black in light mode; any other config
     * gives white.
     */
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
     * Returns false when the config is not a ShapeFrameConfig, which sends the color pickers to
     * their light-mode branches.
     */
    private boolean isConfigDark() {
        boolean isDarkMode = false;
        if (mConfig instanceof ShapeFrameConfig) {
            isDarkMode = ((ShapeFrameConfig) mConfig).isDarkMode();
        }
        return isDarkMode;
    }

    @Override
    public void SetData(AbsAdapter.ItemInfo info, int index) {
        if (info instanceof ShapeAdapter.ItemInfo) {
            resetState();
            itemInfo = (ShapeAdapter.ItemInfo) info;

            titleText.setText(itemInfo.m_names[0]);
            setPointVisible(itemInfo.isShowTips);
            Object icon = itemInfo.m_logos[0];
            // asset paths are loaded as a Uri
            if (icon instanceof String && !TextUtils.isEmpty((CharSequence) icon) && ((String) icon).startsWith("file:///android_asset")) {
                icon = Uri.parse((String) icon);
            }
            // Glide loads the icon asynchronously into circleImage, so a later bind can replace a
            // load that is still pending.
            Glide.with(getContext()).load(icon).into(circleImage);
        }
    }

    public void addLine() {
        // Removing all children also detaches itemLayout, so it is re-added last; without that the
        // group would show only the line.
        contentLayout.removeAllViews();

        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ShareData.PxToDpi_xxhdpi(4), ShareData.PxToDpi_xxhdpi(50));
        // The left margin is shortened by the item's left spacing; at design scale 156 - 100 = 56,
        // with a right margin of 156.
        lineParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(156) - mConfig.def_item_l;
        lineParams.rightMargin = ScreenScaleUtils.scaleByWidth1080(156);
        lineParams.topMargin = ScreenScaleUtils.scaleByWidth1080(49);
        lineView = new View(getContext());
        lineView.setId(View.generateViewId());
        GradientDrawable shape = new GradientDrawable();
        // The unchecked cast requires a ShapeFrameConfig; any other config throws
        // ClassCastException here.
        boolean isDarkMode = ((ShapeFrameConfig) mConfig).isDarkMode();
        // Dark mode gives an opaque white line; light mode gives black at alpha 51 of 255 (20%).
        shape.setColor(isDarkMode ? Color.WHITE : ColorUtils.setAlphaComponent(Color.BLACK, 51));
        shape.setCornerRadius(ShareData.PxToDpi_xxhdpi(2));
        lineView.setBackground(shape);
        contentLayout.addView(lineView, lineParams);
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(ShareData.PxToDpi_xxhdpi(108), ViewGroup.LayoutParams.MATCH_PARENT);
        // Same right-aligned 108-wide layout as before, now placed after the line.
        itemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        //添加item layout
        contentLayout.addView(itemLayout, itemParams);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden dot takes no space.
     */
    public void setPointVisible(boolean visible) {
        if (visible) {
            pointImage.setVisibility(VISIBLE);
        } else {
            pointImage.setVisibility(GONE);
        }
    }

    /**
     * Clears both flags and shows the icon but leaves tint, title color, bold and any separator
     * line as they were; the state callbacks set those.
     */
    public void resetState() {
        selected = false;
        opened = false;
        bgImage.setVisibility(GONE);
        circleImage.setVisibility(VISIBLE);
    }

    public void removeLine() {
        contentLayout.removeView(lineView);
    }

    @Override
    public void onClose() {
        opened = false;
        bgImage.setVisibility(GONE);
        circleImage.setVisibility(VISIBLE);
        this.removeLine();
        if (selected) {
            ImageUtils2.setImageColorFilter(getContext(), circleImage, getLogoColor(true));
            ImageUtils2.setImageColorFilter(getContext(), bgImage, getLogoColor(true));
            titleText.setTextColor(getTitleColor(true));
            setTitleFakeBoldText(true);
        }
    }

    @Override
    public void onOpen() {
        opened = true;
        bgImage.setVisibility(VISIBLE);
        circleImage.setVisibility(GONE);
        this.addLine();
        ImageUtils2.setImageColorFilter(getContext(), circleImage, getLogoColor(false));
        ImageUtils2.setImageColorFilter(getContext(), bgImage, getLogoColor(false));
        titleText.setTextColor(getTitleColor(false));
        setTitleFakeBoldText(false);
    }

    @Override
    public void onSelected() {
        selected = true;
        if (opened) { //展开的情况==== 选中时 只 背景深色，文本不用加粗
            setTitleFakeBoldText(false);
            bgImage.setVisibility(VISIBLE);
            circleImage.setVisibility(GONE);

        } else {
            bgImage.setVisibility(GONE);
            circleImage.setVisibility(VISIBLE);
            setTitleFakeBoldText(true);
        }
    }

    @Override
    public void onUnSelected() {
        selected = false;
        if (opened) {
            bgImage.setVisibility(VISIBLE);
            circleImage.setVisibility(GONE);
        } else {
            bgImage.setVisibility(GONE);
            circleImage.setVisibility(VISIBLE);
        }
        ImageUtils2.setImageColorFilter(getContext(), circleImage, getLogoColor(false));
        ImageUtils2.setImageColorFilter(getContext(), bgImage, getLogoColor(false));
        titleText.setTextColor(getTitleColor(false));
        setTitleFakeBoldText(false);
    }

    @Override
    public void onClick() {

    }
}
