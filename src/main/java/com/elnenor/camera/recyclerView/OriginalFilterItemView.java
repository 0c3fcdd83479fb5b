/*
 * Builds the fixed "original" cell of the filter list. It layers a thumbnail, a gray mask, a
 * centered icon and a bottom label reading the original string. initPaints picks colors and sizes
 * from config.tablet once, at construction. SetData only swaps in a thumbnail bitmap, and only
 * outside full screen. Selection swaps the icon between the selected and normal drawables.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;

public class OriginalFilterItemView extends RoundCornerItem
{
    private View backgroundView;
    private TextView nameText;
    private ImageView originalIcon;
    private ImageView thumbView;
    private int labelBgColor;
    private int maskColor;
    private RecyclerConfig config;


    public OriginalFilterItemView(@NonNull Context context, @NonNull RecyclerConfig config)
    {
        super(context);
        this.config = config;
        initPaints();
    }

    private void initPaints()
    {
        // On tablets the mask is an opaque gray parsed from a hex string. On phones it is a
        // half-transparent dark gray (alpha 0x7F).
        if (config.tablet)
        {
            maskColor = Color.parseColor("#B7B6B6");
            // The label color is white at alpha 40 of 255, composited over the mask color, so the
            // label strip reads slightly lighter than the mask above it.
            labelBgColor = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(Color.WHITE, 40), maskColor);
        }
        else
        {
            maskColor = 0x7F434343;
            labelBgColor = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(Color.WHITE, 40), maskColor);
        }

        // Children are added back to front: thumbnail, mask, icon container, then the label, which
        // therefore draws over the bottom of the thumbnail.
        thumbView = new ImageView(getContext());
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams thumbViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        thumbViewLayoutParams.gravity = Gravity.TOP;
        addView(thumbView, thumbViewLayoutParams);

        backgroundView = new View(getContext());
        backgroundView.setBackgroundColor(maskColor);
        FrameLayout.LayoutParams backgroundViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        backgroundViewLayoutParams.gravity = Gravity.TOP;
        // Tablets scale by the 1920-based ratio, phones by PxToDpi_xxhdpi. The same 70 is used for
        // this margin, the icon container's margin and the label height, so the three meet at one
        // edge.
        backgroundViewLayoutParams.bottomMargin = (config.tablet) ? ScreenScaleUtils.scaleByWidth1920Ratio(70) : ShareData.PxToDpi_xxhdpi(70);
        addView(backgroundView, backgroundViewLayoutParams);

        // This container covers the same area as the mask, so the icon centered inside it sits in
        // the middle of the region above the label, not in the middle of the whole item.
        FrameLayout bottomContainer = new FrameLayout(getContext());
        FrameLayout.LayoutParams bottomViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        bottomViewLayoutParams.bottomMargin = (config.tablet) ? ScreenScaleUtils.scaleByWidth1920Ratio(70) : ShareData.PxToDpi_xxhdpi(70);
        addView(bottomContainer, bottomViewLayoutParams);

        originalIcon = new ImageView(getContext());
        originalIcon.setImageResource(R.drawable.ic_filter_original);
        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.gravity = Gravity.CENTER;
        bottomContainer.addView(originalIcon, imageLayoutParams);

        nameText = new TextView(getContext());
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        nameText.setGravity(Gravity.CENTER);
        nameText.setTextColor(Color.WHITE);
        nameText.setText(getResources().getString(R.string.original));
        nameText.setBackgroundColor(labelBgColor);
        FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (config.tablet) ? ScreenScaleUtils.scaleByWidth1920Ratio(70) : ShareData.PxToDpi_xxhdpi(70));
        textLayoutParams.gravity = Gravity.BOTTOM;
        addView(nameText, textLayoutParams);
    }

    @Override
    public void SetData(AbsAdapter.ItemInfo itemInfo, int iPos)
    {
        // In full screen, or with another ItemInfo type, nothing is bound and the cell keeps
        // whatever thumbnail it showed before.
        if (!config.fullScreen)
        {
            if (itemInfo instanceof FilterAdapter.OriginalItemInfo)
            {
                Bitmap thumb = ((FilterAdapter.OriginalItemInfo) itemInfo).m_thumb;
                // A null thumbnail also leaves the previous bitmap in place rather than clearing
                // it.
                if (thumb != null)
                {
                    thumbView.setImageBitmap(thumb);
                }
            }
        }
    }

    @Override
    public void onClick()
    {
    }

    @Override
    public void onSelected()
    {
        // Both branches clear any color filter before swapping to the selected drawable. The phone
        // branch also forces the mask visible.
        if (config.tablet){
            originalIcon.clearColorFilter();
            originalIcon.setImageResource(R.drawable.ic_filter_original_camera_sel);
            originalIcon.setVisibility(VISIBLE);
        }else{
            originalIcon.clearColorFilter();
            originalIcon.setImageResource(R.drawable.ic_filter_original_camera_sel);
            originalIcon.setVisibility(VISIBLE);

            backgroundView.setVisibility(VISIBLE);
        }

    }

    @Override
    public void onUnSelected()
    {
        if (config.tablet) {
            originalIcon.clearColorFilter();
            // Unselecting restores the normal drawable and keeps the icon visible, so the icon is
            // shown in both states and only its image differs.
            originalIcon.setImageResource(R.drawable.ic_filter_original);
            originalIcon.setVisibility(VISIBLE);
        }
        else{
            originalIcon.clearColorFilter();
            originalIcon.setImageResource(R.drawable.ic_filter_original);
            originalIcon.setVisibility(VISIBLE);
            backgroundView.setVisibility(VISIBLE);

        }
    }
}
