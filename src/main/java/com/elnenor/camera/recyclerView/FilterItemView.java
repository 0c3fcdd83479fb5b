/*
 * Builds and binds one filter cell in a list: a cover image loaded with Glide, a tinted selection
 * mask, an optional name strip along the bottom, a centered adjust icon and a corner star. The
 * constructor builds all child views once from the RecyclerConfig. SetData fills them from a
 * FilterAdapter.ItemInfo at a given index. onSelected and onUnSelected only toggle the visibility
 * of the mask and the adjust icon. config.extraState decides whether the name strip exists.
 * config.fullScreen decides whether the adjust icon is used.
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
import com.bumptech.glide.Glide;

public class FilterItemView extends RoundCornerItem
{
    private ImageView coverImage;
    private TextView nameText;
    private ImageView adjustIcon;
    private ImageView starIcon;
    private View maskView;
    /**
     * Read at build time, where extraState decides which children exist and their margins, and
     * again at bind and selection time, where extraState picks the mask alpha and fullScreen gates
     * the adjust icon.
     */
    private RecyclerConfig config;

    public FilterItemView(@NonNull Context context, @NonNull RecyclerConfig config)
    {
        super(context);
        this.config = config;
        initPaints();
    }

    private void initPaints()
    {
        coverImage = new ImageView(getContext());
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Unless extraState is 2, the cover stops 70 (converted by PxToDpi_xxhdpi) above the
        // bottom, leaving exactly the height of the name strip below it. With extraState 2 the
        // cover fills the item.
        if(config.extraState!=2)
            layoutParams1.bottomMargin =  ShareData.PxToDpi_xxhdpi(70);
        layoutParams1.gravity = Gravity.TOP;
        addView(coverImage, layoutParams1);


        maskView = new View(getContext());
        maskView.setVisibility(GONE);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams2.gravity =  Gravity.TOP;
        if(config.extraState!=2)
            layoutParams2.bottomMargin =  ShareData.PxToDpi_xxhdpi(70);
        addView(maskView, layoutParams2);

        // With extraState 2, nameText is never created and stays null, so every later use of it
        // must sit behind the same check, as SetData does.
        if(config.extraState!=2)
        {
            nameText = new TextView(getContext());
            nameText.setGravity(Gravity.CENTER);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            nameText.setTextColor( Color.WHITE);
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xxhdpi(70));
            layoutParams3.gravity = Gravity.BOTTOM;
            addView(nameText, layoutParams3);
        }

        adjustIcon = new ImageView(getContext());
        adjustIcon.setImageResource(R.drawable.ic_filter_adjust);
        adjustIcon.setVisibility(GONE);
        FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams4.gravity = Gravity.CENTER;
        // With CENTER gravity, FrameLayout subtracts the bottom margin from the centered top, so
        // the icon sits 20 (converted) above the middle of the item.
        layoutParams4.bottomMargin =  ShareData.PxToDpi_xxhdpi(20);
        addView(adjustIcon, layoutParams4);

        starIcon = new ImageView(getContext());
        starIcon.setImageResource(R.drawable.ic_filter_star);
        starIcon.setVisibility(GONE);
        FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams5.gravity = Gravity.TOP|Gravity.RIGHT;
        layoutParams5.topMargin = ShareData.PxToDpi_xxhdpi(6);
        layoutParams5.rightMargin = ShareData.PxToDpi_xxhdpi(6);
        addView(starIcon, layoutParams5);
    }

    @Override
    public void SetData(AbsAdapter.ItemInfo itemInfo, int iPos)
    {
        if (itemInfo instanceof FilterAdapter.ItemInfo)
        {
            FilterAdapter.ItemInfo origin = (FilterAdapter.ItemInfo) itemInfo;
            // A true entry at iPos makes adjustEnabled false and switches the adjust icon to the
            // original-camera drawable. A null array, or one with no entry at iPos, leaves it
            // true. Example: {false, true} with iPos 1 gives false.
            boolean[] notAdjustAlpha = origin.m_notAdjustAlpha;
            boolean adjustEnabled = true;
            if(config.extraState!=2){
                this.nameText.setText(origin.m_names[iPos]);
                this.nameText.setBackgroundColor(origin.m_bkColor);

                if (notAdjustAlpha != null && notAdjustAlpha.length > iPos)
                {
                    adjustEnabled = !notAdjustAlpha[iPos];
                }
                // The drawable is only chosen outside full screen, matching onSelected, which only
                // shows the icon in that case.
                if(isAdjustEnabled()){
                    if (adjustEnabled)
                    {
                        adjustIcon.setImageResource(R.drawable.ic_filter_adjust);
                    }
                    else
                    {
                        adjustIcon.setImageResource(R.drawable.ic_filter_original_camera_sel);
                    }
                }
            }

            // The mask reuses the item's background color: 0.9 alpha when extraState is 0, 0.8 for
            // any other value.
            if(config.extraState == 0){
                this.maskView.setBackgroundColor(ImageUtils2.withAlpha(origin.m_bkColor, 0.9f));
            }else{
                this.maskView.setBackgroundColor(ImageUtils2.withAlpha(origin.m_bkColor, 0.8f));
            }

            // m_names, m_logos and m_notAdjustAlpha are read as parallel arrays indexed by the
            // same iPos. Glide loads the logo into the cover asynchronously.
            Glide.with(getContext()).load(origin.m_logos[iPos]).into(coverImage);
        }
    }

    @Override
    public void onClick()
    {
    }

    @Override
    public void onSelected()
    {
        // onUnSelected hides both the mask and the icon with no condition, so a leftover icon from
        // an earlier full-screen change is cleared as well.
        this.maskView.setVisibility(VISIBLE);
        if(isAdjustEnabled())
            this.adjustIcon.setVisibility(VISIBLE);
    }

    @Override
    public void onUnSelected()
    {
        this.maskView.setVisibility(GONE);
        this.adjustIcon.setVisibility(GONE);
    }

    /**
     * A null config counts as not enabled, so the icon stays hidden.
     */
    private boolean isAdjustEnabled(){
        return config!=null&&!config.fullScreen;
    }
}
