/*
 * Gives each RecyclerView item a left gap, with a separate width for the first item, and adds a
 * right gap after the last item.
 */
package com.elnenor.setting.CustomView;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerSpacesItem extends RecyclerView.ItemDecoration {
    private int firstSpace = 0;
    private int space = 0;

    public RecyclerSpacesItem(int firstSpace, int space) {
        this.firstSpace = firstSpace;
        this.space = space;
    }

    @Override

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildPosition(view) == 0) {
            outRect.left = firstSpace;
        } else {
            outRect.left = space;
        }
        // With firstSpace 20, space 10 and three items, the left gaps are 20, 10 and 10, and the
        // third item also gets a right gap of 10. A single item gets both 20 on the left and 10 on
        // the right.
        if (parent.getChildPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.right = space;
        }
    }
}
