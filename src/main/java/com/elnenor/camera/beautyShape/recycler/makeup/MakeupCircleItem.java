/*
 * Builds one round entry of the makeup list: a circle-cropped logo above a single-line label, with
 * a small dot near the bottom that marks a tip. SetData reads the type, label, tip flag and logo
 * at the given position from parallel arrays in the adapter's item info, and loads the logo
 * through Glide with a circle crop. onSelected and onUnSelected restyle these same views from the
 * stored type and tip flag, so SetData has to run first for them to act on current data. All
 * colors follow the night-mode flag of MakeupAdapterConfig, with white as the fallback for any
 * other config type.
 */
package com.elnenor.camera.beautyShape.recycler.makeup;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.theme.ThemeColors;
import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.BaseItem;

import com.elnenor.camera.beautyShape.recycler.CropCircleTransformation;
import com.elnenor.camera21lite.R;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.bumptech.glide.Glide;

public class MakeupCircleItem extends BaseItem {
    public TextView nameText;
    public MakeupCircleView circleView;
    private ImageView pointImage;
    /**
     * Tip flag from the last SetData. Only onSelected reads it; onUnSelected hides the dot
     * regardless.
     */
    private boolean showTips = false;
    /**
     * Type from the last SetData. The starting value of -1 makes selection take the ring branch
     * until data arrives.
     */
    private int itemType = -1;

    public MakeupCircleItem(@NonNull Context context, MakeupAdapterConfig itemConfig) {
        super(context, itemConfig);
        initViews(context);
    }

    /**
     * Views are stacked from the bottom up: the dot sits 16 scaled units from the bottom, the
     * label 40 units, and the circle is placed above the label through the label's generated id.
     * The label must get its id before the circle's ABOVE rule is built.
     */
    private void initViews(@NonNull Context context) {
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
        // The starting color is white at 80% alpha, (int)(255 * 0.8) = 204. The selection
        // callbacks later replace it.
        nameText.setTextColor(ColorUtils.setAlphaComponent(Color.WHITE, (int)(255 * 0.8f)));
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        nameText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        nameText.setSingleLine();
        RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvParam.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(40);
        contentLayout.addView(nameText, tvParam);

        circleView = new MakeupCircleView(getContext());
        circleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tvParam = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(108), ScreenScaleUtils.scaleByWidth1920Ratio(108));
        tvParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvParam.addRule(RelativeLayout.ABOVE, nameText.getId());
        tvParam.bottomMargin = ScreenScaleUtils.scaleByWidth1080(9);
        contentLayout.addView(circleView, tvParam);
    }

    @Override
    public void SetData(AbsAdapter.ItemInfo info, int pos) {
        // Any other info type leaves the views untouched. pos indexes every parallel array, so
        // each array needs an entry at pos.
        if (info instanceof MakeupAdapter.ItemInfo) {
            MakeupAdapter.ItemInfo itemInfo = (MakeupAdapter.ItemInfo) info;
            itemType = itemInfo.m_uris[pos];
            nameText.setText(itemInfo.m_names[pos]);
            showTips = itemInfo.m_isShowTips[pos];
            Glide.with(getContext()).asBitmap().load(itemInfo.m_logos[pos]).transform(new CropCircleTransformation(getContext())).into(circleView);
        }

    }

    @Override
    public void onClick() {

    }

    // Item type 35 is tinted instead of getting a ring
    @Override
    public void onSelected() {
        if (itemType == 35) {
            ImageUtils2.setImageColorFilter(getContext(), circleView, getTintColor(true));
            circleView.hideRing();
        } else {
            circleView.clearColorFilter();
            circleView.showRing();
        }
        // Redraws the circle so the changed ring and filter show.
        circleView.invalidate();
        nameText.setTextColor(getTextColor(true));
        nameText.getPaint().setFakeBoldText(true);
        // The dot comes back only when the current entry carries a tip.
        setPointVisible(showTips);
    }

    @Override
    public void onUnSelected() {
        // Both branches leave the ring hidden. Only type 35 also gets the unselected tint.
        if (itemType == 35) {
            ImageUtils2.setImageColorFilter(getContext(), circleView, getTintColor(false));
            circleView.hideRing();
        } else {
            circleView.hideRing();
        }
        circleView.invalidate();
        nameText.setTextColor(getTextColor(false));
        nameText.getPaint().setFakeBoldText(false);
        setPointVisible(false);
    }

    /**
     * For a selected entry the tint is the theme's mid gray in both modes. Unselected, it is white
     * at night and black by day.
     */
    @ColorInt
    private int getTintColor(boolean selected) {
        if (mConfig instanceof MakeupAdapterConfig) {
            MakeupAdapterConfig adapterConfig = (MakeupAdapterConfig) mConfig;
            if (selected) {
                return ThemeColors.getMidGray();
            } else {
                return adapterConfig.getNightMode() ? Color.WHITE : Color.BLACK;
            }
        }
        return Color.WHITE;
    }

    /**
     * For a selected entry the text is the theme's soft gray. Unselected, it follows night mode:
     * day mode gives black.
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
     * GONE rather than INVISIBLE, so the hidden dot takes up no layout space.
     */
    public void setPointVisible(boolean isVisible) {
        pointImage.setVisibility(isVisible ? VISIBLE : GONE);
    }
}
