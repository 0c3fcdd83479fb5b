/*
 * Horizontal strip of music theme names: the selected name is black, the others are faded, and a
 * small ring dot beside a name marks a theme flagged as new. setSelectedPosition clears the new
 * flag of both the old and the new selection, in memory and through ThemeMusicManager, then
 * redraws both rows. Item views are built in code by createItemView and filled by bindItem.
 */
package com.elnenor.camera.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera.adapter.base.HorizontalRecyclerViewAdapter;
import com.elnenor.camera.adapter.base.ViewHolder;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.circle.RingView;
import com.elnenor.framework.MyApplication;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.resource2.cache.ThemeMusicManager;
import com.elnenor.utils.ScreenScaleUtils;

import app.theme.ThemeColors;

import java.util.List;

public class MusicThemeRecyclerViewAdapter extends HorizontalRecyclerViewAdapter<ThemeMusicRes, ViewHolder>
{
    /**
     * Index of the selected theme, starting at the first item; setSelectedPosition skips a
     * previous value of -1.
     */
    private int selectedPosition = 0;

    public MusicThemeRecyclerViewAdapter(Context context, List<ThemeMusicRes> list)
    {
        super(context, list);
    }

    /**
     * True only when an item exists at that index and carries the new flag.
     */
    public boolean hasNewRes(int id)
    {
        ThemeMusicRes res = getItem(id);
        return !(res == null || !res.isNewRes());
    }

    public void clearNewFlag(int id)
    {
        if (isValidPosition(id))
        {
            ThemeMusicRes res = getItem(id);
            if (res != null && res.isNewRes())
            {
                res.setNewRes(false);
                // After the flag is cleared on the item, the theme's id is passed to
                // ThemeMusicManager together with the application context.
                ThemeMusicManager.getInstance().markAsNew(MyApplication.getInstance(), res.getId(), true);
            }
        }
    }

    /**
     * Example: with 0 selected, setSelectedPosition(2) clears the new flags of items 0 and 2 and
     * rebinds both rows, so 0 turns faded and 2 turns black.
     */
    public void setSelectedPosition(int id)
    {
        int tempSelectedItem = selectedPosition;
        selectedPosition = id;

        if (tempSelectedItem != -1)
        {
            clearNewFlag(tempSelectedItem);
            notifyItemChanged(tempSelectedItem);
        }

        clearNewFlag(selectedPosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public View createItemView()
    {
        RelativeLayout itemView = new RelativeLayout(context);
        TextView titleView;
        RelativeLayout.LayoutParams titleParams;
        titleView = new TextView(context);
        titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setId(R.id.item_line_theme);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        itemView.addView(titleView, titleParams);

        int size = ScreenScaleUtils.scaleByWidth1920Ratio(20);
        // The ring dot is 20 units square; its left margin of -10 pulls it half over the title's
        // right edge, and the top margin of 4 nudges it down from the title's top.
        View dotView = new RingView(context, size, size, true, size, ThemeColors.getSoftGray(), 0, 0);
        RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(size, size);
        dotParams.addRule(RelativeLayout.ALIGN_TOP, R.id.item_line_theme);
        dotParams.addRule(RelativeLayout.RIGHT_OF, R.id.item_line_theme);
        dotParams.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(4);
        dotParams.bottomMargin = -ScreenScaleUtils.scaleByWidth1920Ratio(20);
        dotParams.leftMargin = -ScreenScaleUtils.scaleByWidth1920Ratio(10);
        dotView.setId(R.id.item_line_tip);
        itemView.addView(dotView, dotParams);

        //宽度自适应，高度填满
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return itemView;
    }

    @Override
    public void bindItem(@NonNull ViewHolder holder, ThemeMusicRes item, int position)
    {
        if (item != null)
        {
            holder.setText(R.id.item_line_theme, item.m_name);
            holder.setVisible(R.id.item_line_tip, item.isNewRes());
            // The colour depends only on selectedPosition, so rows must be rebound after it
            // changes, as setSelectedPosition does.
            holder.setTextColor(R.id.item_line_theme, position == selectedPosition ? context.getResources().getColor(R.color.black) : context.getResources().getColor(R.color.black_30));
        }
    }

    @Override
    public int getLayoutId()
    {
        return 0;
    }

}
