/*
 * Renders one filter group cell: a full-size image from the item's first logo, a title bar along
 * the bottom, and a tinted divider and close icon over the area above that bar, plus a badge at
 * the top right for new items. SetData binds an item after resetting all view state through
 * initPaints. Two flags, selected and opened, are set by onSelected/onUnSelected and
 * onOpen/onClose and together decide the overlay: when opened the close icon is ic_filter_close,
 * when only selected it is ic_filter_close_camera, and when neither is set both the divider and
 * the icon are hidden.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.AbsConfig;
import cn.garmevio.resource.BaseRes;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ImageUtils2;
import com.bumptech.glide.Glide;

public class FilterGroup extends RoundCornerGroup
{

    private ImageView imageView, closeView, newBadge;
    private TextView titleView;
    private View dividerView;
    private FilterAdapter.ItemInfo itemInfo;
    /**
     * Each state callback reads the other flag, so that a single change such as closing can
     * restore what the remaining state still needs.
     */
    private boolean selected = false, opened = false;

    public FilterGroup(@NonNull Context context, AbsConfig config)
    {
        super(context, config);
        initViews();
        if(config != null && config instanceof RecyclerConfig)
        {
            boolean tablet = ((RecyclerConfig) config).tablet;
        }
    }

    private void initViews()
    {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        // Children stack in add order, so the image is at the bottom and the badge, added last,
        // draws above everything.
        addView(imageView, params);

        dividerView = new View(getContext());
        dividerView.setVisibility(GONE);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        // Leaves the bottom 70-unit strip, where the title sits, uncovered.
        params.bottomMargin = ShareData.PxToDpi_xxhdpi(70);
        addView(dividerView, params);

        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        titleView.setTextColor(Color.WHITE);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xxhdpi(70));
        params.gravity = Gravity.BOTTOM;
        addView(titleView, params);

        // Shares the divider's area so the close icon is centred over the image part, not over the
        // title.
        FrameLayout bottomBar = new FrameLayout(getContext());
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.bottomMargin = ShareData.PxToDpi_xxhdpi(70);
        addView(bottomBar, params);

        closeView = new ImageView(getContext());
        closeView.setImageResource(R.drawable.ic_filter_close);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        bottomBar.addView(closeView, params1);

        newBadge = new ImageView(getContext());
        newBadge.setImageResource(R.drawable.ic_music_new);
        newBadge.setVisibility(GONE);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        addView(newBadge, params);
    }

    @Override
    public void SetData(AbsAdapter.ItemInfo itemInfo, int pos)
    {
        if(itemInfo instanceof FilterAdapter.ItemInfo)
        {
            // Clears the flags and overlays left over from a previous binding of this recycled
            // view.
            initPaints();

            this.itemInfo = (FilterAdapter.ItemInfo) itemInfo;
            titleView.setText(this.itemInfo.m_names[0]);
            int color = this.itemInfo.m_bkColor;
            // The title and divider both use the item's colour with an alpha factor of 0.6.
            titleView.setBackgroundColor(ImageUtils2.withAlpha(color, 0.6f));
            dividerView.setBackgroundColor(ImageUtils2.withAlpha(color, 0.6f));

            Object uri = this.itemInfo.m_logos[0];
            // Only non-empty strings with the asset prefix are turned into a Uri; other strings
            // and non-string logos go to Glide unchanged.
            if(uri != null && (uri instanceof String) && !TextUtils.isEmpty((CharSequence) uri))
            {
                String str = (String) uri;
                if(str.startsWith("file:///android_asset"))
                {
                    uri = Uri.parse(str);
                }
            }
            Glide.with(getContext()).load(uri).into(imageView);

            // Checked on every bind because onClick changes m_style on the item itself, so a
            // rebind after a click keeps the badge hidden.
            if(this.itemInfo.m_style == FilterAdapter.ItemInfo.Style.NEW)
            {
                newBadge.setVisibility(VISIBLE);
            }
            else
            {
                newBadge.setVisibility(GONE);
            }
        }
    }

    public void initPaints()
    {
        closeView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        newBadge.setVisibility(View.GONE);
        selected = false;
        opened = false;
    }

    @Override
    public void onSelected()
    {
        // Selected but not opened shows the camera close icon; an opened group keeps
        // ic_filter_close.
        selected = true;
        if(opened)
        {
            closeView.setImageResource(R.drawable.ic_filter_close);
            closeView.setVisibility(VISIBLE);
        }
        else
        {
            closeView.setImageResource(R.drawable.ic_filter_close_camera);
            closeView.setVisibility(VISIBLE);
        }
        dividerView.setVisibility(VISIBLE);
    }

    @Override
    public void onUnSelected()
    {
        selected = false;
        // An opened group keeps its overlay even when deselected.
        if(opened)
        {
            dividerView.setVisibility(VISIBLE);
            closeView.setImageResource(R.drawable.ic_filter_close);
            closeView.setVisibility(VISIBLE);
        }
        else
        {
            dividerView.setVisibility(GONE);
            closeView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick()
    {
        // Downgrades the item to NORMAL on its first click, so the badge does not come back when
        // the view is bound again.
        if(itemInfo.m_style == FilterAdapter.ItemInfo.Style.NEW)
        {
            BaseRes res = (BaseRes) itemInfo.m_ex;
            itemInfo.m_style = FilterAdapter.ItemInfo.Style.NORMAL;
            newBadge.setVisibility(GONE);
        }
    }

    @Override
    public void onOpen()
    {
        opened = true;
        closeView.setImageResource(R.drawable.ic_filter_close);
        dividerView.setVisibility(VISIBLE);
        closeView.setVisibility(VISIBLE);
    }

    @Override
    public void onClose()
    {
        opened = false;
        // Falls back to the selected look if still selected, otherwise hides the overlay,
        // mirroring onUnSelected.
        if(selected)
        {
            dividerView.setVisibility(VISIBLE);
            closeView.setImageResource(R.drawable.ic_filter_close_camera);
            closeView.setVisibility(VISIBLE);
        }
        else
        {
            dividerView.setVisibility(GONE);
            closeView.setVisibility(GONE);
        }
    }
}
