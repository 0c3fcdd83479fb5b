/*
 * Sets horizontal gaps between RecyclerView items using one of two fixed schemes, with each value
 * passed through ScreenScaleUtils.scaleByWidth1080. Any other spaceType adds no offset.
 */
package com.elnenor.setting.CustomView;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.utils.ScreenScaleUtils;

public class CommonItemDecoration extends RecyclerView.ItemDecoration {

    private int spaceType;

    /**
     * @param spaceType spacing scheme to apply, 1 or 2
     */
    public CommonItemDecoration(int spaceType) {
        this.spaceType = spaceType;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        switch (spaceType) {
            case 1:
                // Scheme 1 with three items gives position 0 a left gap of 30, position 1 a left
                // gap of 60, and position 2 a left gap of 60 plus a right gap of 30. Position 1 is
                // tested before the last-item case, so a two-item list gets no right gap.
                if (parent.getChildPosition(view) == 0) {
                    outRect.left = ScreenScaleUtils.scaleByWidth1080(30);
                } else if (parent.getChildPosition(view) == 1) {
                    outRect.left = ScreenScaleUtils.scaleByWidth1080(60);
                } else if (parent.getAdapter().getItemCount() - 1 == parent.getChildAdapterPosition(view)) {
                    outRect.right = ScreenScaleUtils.scaleByWidth1080(30);
                    outRect.left = ScreenScaleUtils.scaleByWidth1080(60);
                } else {
                    outRect.left = ScreenScaleUtils.scaleByWidth1080(60);
                }
                break;

            case 2:
                // Scheme 2 puts 40 at both outer edges and 30 between items. A single item gets
                // only the left 40, because the first-item branch is tested first.
                if (parent.getChildPosition(view) == 0) {
                    outRect.left = ScreenScaleUtils.scaleByWidth1080(40);
                } else if (parent.getAdapter().getItemCount() - 1 == parent.getChildAdapterPosition(view)) {
                    outRect.right = ScreenScaleUtils.scaleByWidth1080(40);
                    outRect.left = ScreenScaleUtils.scaleByWidth1080(30);
                } else {
                    outRect.left = ScreenScaleUtils.scaleByWidth1080(30);
                }

                break;
        }

    }

    /**
     * RecyclerView calls the four-argument overload above, so this older form adds no offset.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
    }
}
