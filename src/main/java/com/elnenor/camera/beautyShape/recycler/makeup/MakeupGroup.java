/*
 * Draws the header of an expandable makeup group and tracks two flags, selected and opened, which
 * decide whether the logo or a background image shows in the same spot. SetData resets both flags,
 * then shows the first name and logo of the group's item info, loading the logo through Glide.
 * Opening swaps the logo for the background and rebuilds the content with a thin separator line on
 * the left. Closing restores the logo, drops the line, and reapplies the selected styling only
 * while selected is set. onSelected and onUnSelected branch on opened, so the order of open and
 * select calls changes what the header looks like.
 */
package com.elnenor.camera.beautyShape.recycler.makeup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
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

import app.theme.ThemeColors;
import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.AbsConfig;
import cn.garmevio.recycleview.BaseGroup;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera.beautyShape.recycler.StyleCircleView;
import com.elnenor.camera21lite.R;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.bumptech.glide.Glide;

public class MakeupGroup extends BaseGroup {
    private RelativeLayout contentLayout;
    private RelativeLayout itemLayout;
    private ImageView bgImage;
    private ImageView circleImage;
    public TextView nameText;
    private ImageView pointImage;
    /**
     * Cleared by resetState. onClose reapplies the selected colors and bold text only while this
     * is true.
     */
    private boolean selected = false;
    /**
     * Set by onOpen and cleared by onClose and resetState. The selection callbacks read it to
     * choose between the background and the logo.
     */
    private boolean opened = false;

    private MakeupAdapter.ItemInfo itemInfo;

    /**
     * Held as AbsConfig. addLineView casts it to MakeupAdapterConfig, so opening or selecting an
     * open group requires that config type.
     */
    private AbsConfig config;

    public MakeupGroup(@NonNull Context context, AbsConfig config) {
        super(context, config);
        this.config = config;
        initViews();
    }

    /**
     * itemLayout holds the dot, the label and an icon box. The box holds circleImage and bgImage
     * in the same top-aligned spot. bgImage is added later, so it draws on top, and the two are
     * switched by visibility.
     */
    private void initViews() {
        contentLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(contentLayout, contentParams);

        itemLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(config.def_item_w, RelativeLayout.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        itemLayout.setId(View.generateViewId());
        // Added here with match-parent params. addLineView later re-adds it right-aligned at the
        // configured item width.
        contentLayout.addView(itemLayout, contentParams);

        pointImage = new ImageView(getContext());
        pointImage.setImageResource(R.drawable.ic_beauty_shape_circle_point);
        pointImage.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(15), ScreenScaleUtils.scaleByWidth1920Ratio(15));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(16);
        itemLayout.addView(pointImage, layoutParams);

        nameText = new TextView(getContext());
        nameText.setId(View.generateViewId());
        nameText.setTextColor(ColorUtils.setAlphaComponent(Color.WHITE, (int)(255 * 0.8f)));
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        nameText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        nameText.setSingleLine();
        RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvParam.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(40);
        itemLayout.addView(nameText, tvParam);

        RelativeLayout iconItem = new RelativeLayout(getContext());
        iconItem.setId(View.generateViewId());
        // The icon box spans the configured item width and 108 scaled units in height, and sits
        // above the label with a 13-unit gap.
        tvParam = new RelativeLayout.LayoutParams(config.def_item_w, ScreenScaleUtils.scaleByWidth1080(108));
        tvParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvParam.addRule(RelativeLayout.ABOVE, nameText.getId());
        tvParam.bottomMargin = ScreenScaleUtils.scaleByWidth1080(13);
        itemLayout.addView(iconItem, tvParam);

        circleImage = new StyleCircleView(getContext());
        circleImage.setId(View.generateViewId());
        circleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tvParam = new RelativeLayout.LayoutParams(config.def_item_w, ScreenScaleUtils.scaleByWidth1080(108));
        tvParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconItem.addView(circleImage, tvParam);

        bgImage = new ImageView(getContext());
        bgImage.setImageResource(R.drawable.tailor_made_grounpback);
        tvParam = new RelativeLayout.LayoutParams(config.def_item_w, ScreenScaleUtils.scaleByWidth1080(108));
        tvParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconItem.addView(bgImage, contentParams);
    }

    private void setTitleFakeBoldText(boolean fakeBoldText) {
        nameText.getPaint().setFakeBoldText(fakeBoldText);
    }

    @Override
    public void onClick() {

    }

    @Override
    public void SetData(AbsAdapter.ItemInfo info, int pos) {
        // Other info types leave the header untouched. resetState runs first so that a recycled
        // view does not keep the open or selected look of its previous group.
        if (info instanceof MakeupAdapter.ItemInfo) {
            resetState();
            itemInfo = (MakeupAdapter.ItemInfo) info;
            nameText.setText(itemInfo.m_names[0]);
            setPointVisible(itemInfo.isShowTips);
            // Only index 0 of the names and logos is used for the header. pos is not read.
            Object logoObj = itemInfo.m_logos[0];
            // Asset paths are handed to Glide as a Uri
            if (logoObj instanceof String && logoObj != null && !TextUtils.isEmpty((String)logoObj)) {
                if (((String) logoObj).startsWith("file:///android_asset")) {
                    logoObj = Uri.parse((String) logoObj);
                }
            }
            Glide.with(getContext()).load(logoObj).into(circleImage);
        }

    }

    // Rebuilds the content with a separator line placed before the item layout
    public void addLineView() {
        // Clearing first stops repeated calls from stacking several lines. itemLayout is detached
        // here and re-added last, after the line.
        contentLayout.removeAllViews();
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ShareData.PxToDpi_xxhdpi(4), ShareData.PxToDpi_xxhdpi(50));
        // The left margin is 160 scaled units minus def_item_l, floored at zero. For example, with
        // a scaled 160 and def_item_l of 200 the result is -40, so 0 is used.
        int margin = ScreenScaleUtils.scaleByWidth1080(160) - config.def_item_l;
        param.leftMargin = margin > 0 ? margin : 0;
        param.rightMargin = ScreenScaleUtils.scaleByWidth1080(160);
        param.topMargin = ScreenScaleUtils.scaleByWidth1080(43);
        lineView = new View(getContext());
        lineView.setId(View.generateViewId());
        GradientDrawable lineBackground = new GradientDrawable();
        // Night mode gives a solid white line. Day mode gives black at 20% alpha, (int)(255 * 0.2)
        // = 51.
        lineBackground.setColor(((MakeupAdapterConfig)config).getNightMode() ? Color.WHITE : ColorUtils.setAlphaComponent(Color.BLACK, (int)(255 * 0.2)));
        lineBackground.setCornerRadius(ShareData.PxToDpi_xxhdpi(2));
        lineView.setBackground(lineBackground);
        contentLayout.addView(lineView, param);
        param = new RelativeLayout.LayoutParams(config.def_item_w, RelativeLayout.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentLayout.addView(itemLayout, param);
    }

    /**
     * Shows the background and the line, and gives both images and the label the unselected colors
     * with regular weight, whatever the selected flag says.
     */
    @Override
    public void onOpen() {
        opened = true;
        bgImage.setVisibility(View.VISIBLE);
        circleImage.setVisibility(View.GONE);
        addLineView();
        ImageUtils2.setImageColorFilter(getContext(), circleImage, getTintColor(false));
        ImageUtils2.setImageColorFilter(getContext(), bgImage, getTintColor(false));
        nameText.setTextColor(getTextColor(false));
        setTitleFakeBoldText(false);
    }

    /**
     * When the group is not selected, the colors set while it was open stay in place.
     */
    @Override
    public void onClose() {
        opened = false;
        bgImage.setVisibility(View.GONE);
        circleImage.setVisibility(View.VISIBLE);
        removeLineView();
        if (selected) {
            ImageUtils2.setImageColorFilter(getContext(), circleImage, getTintColor(true));
            ImageUtils2.setImageColorFilter(getContext(), bgImage, getTintColor(true));
            nameText.setTextColor(getTextColor(true));
            setTitleFakeBoldText(true);
        }
    }

    /**
     * Clears both flags and shows the logo. Colors, bold weight and the line stay as they were.
     */
    public void resetState() {
        selected = false;
        opened = false;
        bgImage.setVisibility(View.GONE);
        circleImage.setVisibility(View.VISIBLE);
    }

    /**
     * When open, the background stays and the line is rebuilt. When closed, the logo shows with a
     * bold label. Colors are left as they are here.
     */
    @Override
    public void onSelected() {
        selected = true;
        if (opened) {
            bgImage.setVisibility(View.VISIBLE);
            circleImage.setVisibility(View.GONE);
            setTitleFakeBoldText(false);
            addLineView();
        } else {
            bgImage.setVisibility(View.GONE);
            circleImage.setVisibility(View.VISIBLE);
            setTitleFakeBoldText(true);
        }
    }

    public void removeLineView() {
        contentLayout.removeView(lineView);
    }

    /**
     * When closed, the line is removed as well. In either case both images and the label take the
     * unselected colors.
     */
    @Override
    public void onUnSelected() {
        selected = false;
        if (opened) {
            bgImage.setVisibility(View.VISIBLE);
            circleImage.setVisibility(View.GONE);
            setTitleFakeBoldText(false);
        } else {
            bgImage.setVisibility(View.GONE);
            circleImage.setVisibility(View.VISIBLE);
            setTitleFakeBoldText(false);
            removeLineView();
        }
        ImageUtils2.setImageColorFilter(getContext(), circleImage, getTintColor(false));
        ImageUtils2.setImageColorFilter(getContext(), bgImage, getTintColor(false));
        nameText.setTextColor(getTextColor(false));
    }

    /**
     * Selected text is soft gray. Unselected text is white at night and black by day. Any other
     * config type gives white.
     */
    @ColorInt
    private int getTextColor(boolean selected) {
        if (config instanceof MakeupAdapterConfig) {
            MakeupAdapterConfig adapterConfig = (MakeupAdapterConfig) config;
            if (selected) {
                return ThemeColors.getSoftGray();
            } else {
                return adapterConfig.getNightMode() ? Color.WHITE : Color.BLACK;
            }
        }
        return Color.WHITE;
    }

    /**
     * Unlike the text color, the selected tint depends on night mode: soft gray at night, mid gray
     * by day.
     */
    @ColorInt
    private int getTintColor(boolean selected) {
        if (config instanceof MakeupAdapterConfig) {
            MakeupAdapterConfig adapterConfig = (MakeupAdapterConfig) config;
            if (selected) {
                return adapterConfig.getNightMode() ? ThemeColors.getSoftGray() : ThemeColors.getMidGray();
            } else {
                return adapterConfig.getNightMode() ? Color.WHITE : Color.BLACK;
            }
        }
        return Color.WHITE;
    }
    /**
     * Assigned anew on each addLineView call. removeLineView removes whichever view this holds.
     */
    private View lineView;

    /**
     * GONE, so the hidden dot takes no space inside itemLayout.
     */
    public void setPointVisible(boolean isVisible) {
        pointImage.setVisibility(isVisible ? VISIBLE : GONE);
    }
}
