/*
 * Sets horizontal gaps for the items of a RecyclerView whose adapter is an
 * EditRecyclerViewAdapter, and leaves items of other adapters with no offsets. Each item gets a
 * left gap, the first item a smaller one, and the last item an extra right gap, with every value
 * passed through ScreenScaleUtils.scaleByWidth1080.
 */
package com.elnenor.edit.widget.portrait;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.edit.adapter.EditRecyclerViewAdapter;
import com.elnenor.utils.ScreenScaleUtils;

public class EditBeautyItemDecoration extends RecyclerView.ItemDecoration
{

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (null != adapter && adapter instanceof EditRecyclerViewAdapter)
        {
            int count = adapter.getItemCount();
            int position = parent.getChildAdapterPosition(view);
            boolean isFirst = 0 == position;
            // count is decremented to the last index, so in a list of 5 items only position 4 is
            // the end.
            boolean isEnd = (--count) == position;

            int left = ScreenScaleUtils.scaleByWidth1080(30 * 3);
            int right = 0;
            // Because the end check sits in the else branch, a list with a single item gets the
            // first-item left gap and no right gap.
            if(isFirst)
            {
                left = ScreenScaleUtils.scaleByWidth1080(20 * 3);
            }
            else
            {
                if(isEnd)
                {
                    right = ScreenScaleUtils.scaleByWidth1080(20 * 3);
                }
            }
            outRect.set(left, 0, right, 0);
        }
    }
}
