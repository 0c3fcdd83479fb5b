/*
 * Head cell of the filter list showing two icons, one pinned to the top and one to the bottom,
 * whose images switch between white and black variants by the config's lock state. SetData stores
 * the bound HeadItemInfo and, like onClick, redraws both icons from scratch and tints whichever of
 * isSelectBlur and isSelectDark is set with the theme's soft gray. onClick reads the stored info,
 * so SetData must have run first.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.AbsExConfig;
import cn.garmevio.recycleview.BaseItem;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import app.theme.ThemeColors;

public class HeadItem extends BaseItem
{

    private FilterAdapter.HeadItemInfo info;
    public ImageView blurView, darkView;

    public HeadItem(@NonNull Context context, AbsExConfig config)
    {
        super(context, config);
        initViews();
    }

    /**
     * White variant while a RecyclerConfig is locked; black otherwise, including for any other
     * config type.
     */
    @DrawableRes
    private int getBlurIcon()
    {
        if(mConfig instanceof RecyclerConfig)
        {
            RecyclerConfig config = (RecyclerConfig) mConfig;
            if(config.isLocked())
            {
                return R.drawable.ic_liquefaction_white;
            }
        }
        return R.drawable.ic_liquefaction_black;
    }

    /**
     * Same lock rule as getBlurIcon, for the lower icon.
     */
    @DrawableRes
    private int getDarkIcon()
    {
        if(mConfig instanceof RecyclerConfig)
        {
            RecyclerConfig config = (RecyclerConfig) mConfig;
            if(config.isLocked())
            {
                return R.drawable.ic_darkcorners_white;
            }
        }
        return R.drawable.ic_darkcorners_black;
    }

    private void initViews()
    {
        blurView = new ImageView(getContext());
        blurView.setImageResource(getBlurIcon());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        if(mConfig instanceof RecyclerConfig)
        {
            if(((RecyclerConfig) mConfig).tablet)
            {
                // On tablets the icon moves down by a scaled 42 minus the list's bottom padding;
                // RecyclerConfig makes top and bottom padding equal, so the icon ends up a scaled
                // 42 from the list's top edge.
                params.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(42) - mConfig.def_parent_bottom_padding;
            }
        }
        addView(blurView, params);

        darkView = new ImageView(getContext());
        darkView.setImageResource(getDarkIcon());
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if(mConfig instanceof RecyclerConfig)
        {
            if(((RecyclerConfig) mConfig).tablet)
            {
                // Mirrors the top icon's tablet offset at the bottom edge.
                params.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(42) - mConfig.def_parent_bottom_padding;
            }
        }
        addView(darkView, params);
    }

    @Override
    public void SetData(AbsAdapter.ItemInfo itemInfo, int pos)
    {
        if(itemInfo instanceof FilterAdapter.HeadItemInfo)
        {
            info = (FilterAdapter.HeadItemInfo) itemInfo;

            // Filters and images are reset first because the view is recycled and the lock state
            // may have changed since the last bind.
            blurView.clearColorFilter();
            darkView.clearColorFilter();
            blurView.setImageResource(getBlurIcon());
            darkView.setImageResource(getDarkIcon());
            // A selected option is tinted soft gray; an unselected one keeps the untinted icon.
            if(info.isSelectBlur)
            {
                ImageUtils2.setImageColorFilter(getContext(), blurView, ThemeColors.getSoftGray());
            }
            else
            {
                blurView.clearColorFilter();
            }

            if(info.isSelectDark)
            {
                ImageUtils2.setImageColorFilter(getContext(), darkView, ThemeColors.getSoftGray());
            }
            else
            {
                darkView.clearColorFilter();
            }
        }
    }

    @Override
    public void onSelected()
    {

    }

    @Override
    public void onUnSelected()
    {

    }

    @Override
    public void onClick()
    {
        // Repeats SetData's refresh against the stored info, picking up any change to its flags or
        // to the lock state since binding.
        blurView.clearColorFilter();
        darkView.clearColorFilter();
        blurView.setImageResource(getBlurIcon());
        darkView.setImageResource(getDarkIcon());

        if(info.isSelectBlur)
        {
            ImageUtils2.setImageColorFilter(getContext(), blurView, ThemeColors.getSoftGray());
        }
        else
        {
            blurView.clearColorFilter();
        }

        if(info.isSelectDark)
        {
            ImageUtils2.setImageColorFilter(getContext(), darkView, ThemeColors.getSoftGray());
        }
        else
        {
            darkView.clearColorFilter();
        }
    }
}
