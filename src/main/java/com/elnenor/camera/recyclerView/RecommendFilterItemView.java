/*
 * Builds a recommended-filter cell. It shows a stretched background image, a bottom name strip, a
 * hidden mask and close icon over the area above the strip, and a star in the top-right corner.
 * Sizes use the 1920-based tablet scaling or PxToDpi_xxhdpi, depending on config.tablet. SetData
 * first resets the overlays through initPaints, then binds text, colors and the image from a
 * FilterAdapter.RecommendItemInfo. The selection callbacks change nothing visually.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.bumptech.glide.Glide;

public class RecommendFilterItemView extends RoundCornerItem
{

    private ImageView bgImage;
    /**
     * Holds the info from the most recent SetData call. It stays null until a RecommendItemInfo
     * has been bound.
     */
    private FilterAdapter.RecommendItemInfo itemInfo;
    private TextView nameText;
    private View maskView;
    private ImageView closeIcon;
    private ImageView starIcon;
    private RecyclerConfig config;

    public RecommendFilterItemView(@NonNull Context context, RecyclerConfig config)
    {
        // Unlike the other item views shown, this one also hands config to the RoundCornerItem
        // constructor.
        super(context, config);
        this.config = config;
        initViews();
    }

    private void initViews()
    {
        bgImage = new ImageView(getContext());
        // FIT_XY stretches the image to the full cell, ignoring aspect ratio, and the name strip
        // is drawn over its bottom.
        bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params1.gravity = Gravity.TOP;
        addView(bgImage, params1);


        maskView = new View(getContext());
        maskView.setVisibility(GONE);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params2.gravity = Gravity.TOP;
        params2.bottomMargin = (config.tablet) ? ScreenScaleUtils.scaleByWidth1920Ratio(70) : ShareData.PxToDpi_xxhdpi(70);
        addView(maskView, params2);


        nameText = new TextView(getContext());
        nameText.setGravity(Gravity.CENTER);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        nameText.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (config.tablet) ? ScreenScaleUtils.scaleByWidth1920Ratio(70) : ShareData.PxToDpi_xxhdpi(70));
        params3.gravity = Gravity.BOTTOM;
        addView(nameText, params3);

        // This container spans the area above the name strip, so the close icon centered in it is
        // centered in that area.
        FrameLayout main = new FrameLayout(getContext());
        FrameLayout.LayoutParams parama = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        parama.bottomMargin=(config.tablet) ? ScreenScaleUtils.scaleByWidth1920Ratio(70) : ShareData.PxToDpi_xxhdpi(70);
        addView(main,parama);
        closeIcon = new ImageView(getContext());
        closeIcon.setImageResource(R.drawable.ic_filter_close);
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params4.gravity = Gravity.CENTER;
        main.addView(closeIcon, params4);


        // No method here changes the star's visibility, so it is shown on every recommend cell.
        starIcon = new ImageView(getContext());
        starIcon.setImageResource(R.drawable.ic_recommend_star);
        FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params5.gravity = Gravity.TOP|Gravity.RIGHT;
        params5.topMargin = (config.tablet) ? ScreenScaleUtils.scaleByWidth1920Ratio(6) : ShareData.PxToDpi_xxhdpi(6);
        params5.rightMargin = (config.tablet) ? ScreenScaleUtils.scaleByWidth1080(6) : ShareData.PxToDpi_xxhdpi(6);
        addView(starIcon, params5);
    }

    @Override
    public void SetData(AbsAdapter.ItemInfo info, int position)
    {
        if (info instanceof FilterAdapter.RecommendItemInfo)
        {
            // Resets the close icon and mask to GONE on every bind, so a recycled view does not
            // carry over overlay state from the item it showed before.
            initPaints();
            itemInfo = (FilterAdapter.RecommendItemInfo) info;
            // Only element 0 of the names and logos arrays is used. The position argument plays no
            // part in what is shown.
            nameText.setText(itemInfo.m_names[0]);
            // The name strip and the mask both use the item's color at 0.6 alpha.
            nameText.setBackgroundColor(ImageUtils2.withAlpha(itemInfo.m_bkColor, 0.6f));
            maskView.setBackgroundColor(ImageUtils2.withAlpha(itemInfo.m_bkColor, 0.6f));

            Glide.with(getContext()).load(itemInfo.m_logos[0]).into(bgImage);
        }
    }

    public void initPaints()
    {
        closeIcon.setVisibility(GONE);
        maskView.setVisibility(GONE);
    }

    @Override
    public void onClick()
    {

    }

    /**
     * Selection callbacks are empty, so selecting this cell gives no visual change here.
     */
    @Override
    public void onSelected()
    {
    }

    @Override
    public void onUnSelected()
    {
    }
}
