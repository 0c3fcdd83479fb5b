/*
 * Shows one makeup entry as a style circle above a centered label, with a tip dot at the bottom.
 * It can be filled two ways: SetData takes the first name and logo from a MakeupItemInfo, and
 * setData takes a logo and name from a ShapeEntry. Selection only recolors the views: the circle
 * gets a color filter, and the label gets a color and fake bold weight, both chosen by the
 * config's night-mode flag, with white used when the config is another type.
 */
package com.elnenor.camera.beautyShape.recycler.makeup;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.beauty.shape.ShapeContainer;
import app.theme.ThemeColors;
import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.BaseItem;

import com.elnenor.camera.beautyShape.recycler.StyleCircleView;
import com.elnenor.camera21lite.R;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.bumptech.glide.Glide;

public class MakeupItemView extends BaseItem {
    public ImageView circleImage;
    public TextView nameText;
    private ImageView pointImage;

    private MakeupAdapter.MakeupItemInfo itemInfo;

    /**
     * The layout matches the circle item, except the label wraps its own width and is centered,
     * and the circle sits 15 scaled units above it.
     */
    public MakeupItemView(@NonNull Context context, MakeupAdapterConfig itemConfig) {
        super(context, itemConfig);

        RelativeLayout contentLayout = new RelativeLayout(getContext());
        addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        pointImage = new ImageView(getContext());
        pointImage.setImageResource(R.drawable.ic_beauty_shape_circle_point);
        pointImage.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(15), ScreenScaleUtils.scaleByWidth1920Ratio(15));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(16);
        contentLayout.addView(pointImage, layoutParams);

        nameText = new TextView(getContext());
        nameText.setId(View.generateViewId());
        nameText.setTextColor(ColorUtils.setAlphaComponent(Color.WHITE, (int)(255 * 0.8f)));
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        nameText.setSingleLine();
        RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvParam.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(40);
        contentLayout.addView(nameText, tvParam);

        circleImage = new StyleCircleView(getContext());
        circleImage.setId(View.generateViewId());
        circleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tvParam = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(108), ScreenScaleUtils.scaleByWidth1920Ratio(108));
        tvParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvParam.addRule(RelativeLayout.ABOVE, nameText.getId());
        tvParam.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(15);
        contentLayout.addView(circleImage, tvParam);
    }

    /**
     * Selected tint is soft gray at night and mid gray by day. Unselected tint is white at night
     * and black by day.
     */
    @ColorInt
    private int getTintColor(boolean selected) {
        if (mConfig instanceof MakeupAdapterConfig) {
            MakeupAdapterConfig adapterConfig = (MakeupAdapterConfig) mConfig;
            if (selected) {
                return adapterConfig.getNightMode() ? ThemeColors.getSoftGray() : ThemeColors.getMidGray();
            } else {
                return adapterConfig.getNightMode() ? Color.WHITE : Color.BLACK;
            }
        }
        return Color.WHITE;
    }

    /**
     * Only the unselected text color depends on night mode. Selected text is always soft gray.
     */
    @ColorInt
    private int getTextColor(boolean selected) {
        if (mConfig instanceof MakeupAdapterConfig) {
            MakeupAdapterConfig adapterConfig = (MakeupAdapterConfig) mConfig;
            if (selected) {
                return ThemeColors.getSoftGray();
            } else {
                return adapterConfig.getNightMode() ? Color.WHITE : Color.BLACK;
            }
        }
        return Color.WHITE;
    }

    /**
     * Other info types are ignored. pos is not read; only index 0 of the names and logos is used.
     */
    @Override
    public void SetData(AbsAdapter.ItemInfo info, int pos) {
        if (info instanceof MakeupAdapter.MakeupItemInfo) {
            clearState();
            itemInfo = (MakeupAdapter.MakeupItemInfo) info;
            nameText.setText(itemInfo.m_names[0]);
            setPointVisible(itemInfo.isShowTips);
            Glide.with(getContext()).load(itemInfo.m_logos[0]).into(circleImage);
        }
    }

    public void setPointVisible(boolean isVisible) {
        pointImage.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void onClick() {

    }

    /**
     * Empty, so SetData keeps the previous selection colors until onSelected or onUnSelected runs.
     */
    public void clearState() {
    }

    /**
     * Tint, text color and bold weight are applied together, and onUnSelected reverses all three.
     */
    @Override
    public void onSelected() {
        ImageUtils2.setImageColorFilter(getContext(), circleImage, getTintColor(true));
        nameText.setTextColor(getTextColor(true));
        nameText.getPaint().setFakeBoldText(true);
    }

    /**
     * Restores the unselected tint, text color and regular weight.
     */
    @Override
    public void onUnSelected() {
        ImageUtils2.setImageColorFilter(getContext(), circleImage, getTintColor(false));
        nameText.setTextColor(getTextColor(false));
        nameText.getPaint().setFakeBoldText(false);
    }

    /**
     * A null entry leaves the view unchanged. This path does not touch the tip dot, unlike
     * SetData.
     */
    public void setData(ShapeContainer.ShapeEntry shapeEntry) {
        if (shapeEntry != null) {
            Glide.with(getContext()).load(shapeEntry.logo).into(circleImage);
            nameText.setText(shapeEntry.name);
        }
    }
}
