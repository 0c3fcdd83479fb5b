/*
 * Cell showing a full-size icon with a text label strip along the bottom. Its look depends only on
 * the RecyclerConfig given at construction: SetData ignores its arguments and recolours the icon
 * and label from the config's lock state, while the selection and click callbacks do nothing.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import app.theme.ThemeColors;

public class MoreItem extends BaseItem
{
    private RecyclerConfig config;
    private ImageView iconView;
    private TextView labelView;

    public MoreItem(@NonNull Context context, @NonNull RecyclerConfig config)
    {
        super(context);
        // Kept in a field of its own; initViews reads tablet and extraState from it, so it must be
        // set before that call.
        this.config = config;
        initViews();
    }

    private void initViews()
    {
        iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setImageResource(R.drawable.ic_material_center);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        addView(iconView, params);

        labelView = new TextView(getContext());
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

        int defaultHeight = ShareData.PxToDpi_xxhdpi(70);

        int height = defaultHeight;
        // Tablets scale the 70-unit strip by the 1920 ratio instead of the xxhdpi conversion,
        // matching RecyclerConfig's tablet heights.
        if(config.tablet)
        {
            height = ScreenScaleUtils.scaleByWidth1920Ratio(70);
        }

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.BOTTOM;
        addView(labelView, params);

        // Any other extraState leaves the label with no text.
        if(config.extraState == 0)
        {
            labelView.setText(R.string.theme_page_filter_more);
        }
    }

    @Override
    public void SetData(AbsAdapter.ItemInfo info, int pos)
    {
        // Locked: icon tinted white and text white. Unlocked: icon untinted and text soft gray.
        if(config.isLocked())
        {
            ImageUtils2.setImageColorFilter(getContext(), iconView, Color.WHITE);
            labelView.setTextColor(Color.WHITE);
        }
        else
        {
            iconView.clearColorFilter();
            labelView.setTextColor(ThemeColors.getSoftGray());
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

    }
}
