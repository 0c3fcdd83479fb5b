/*
 * Leaves a gap after each item of a list on its right side and paints that gap as a thin bar
 * spanning the child's height. The offset and the drawing use the same width, so the bar exactly
 * fills the space it reserves.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-pixel divider after each item of a horizontal list; subclasses give their own offsets
 * (getItemOffsets by position) and may draw nothing.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    private final Paint paint = new Paint();
    private final int size;

    public DividerItemDecoration(Context context)
    {
        // Width is the screen density rounded, but at least 1 pixel. For example, density 2.75
        // gives 3 pixels and density 0.75 gives 1.
        size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        paint.setColor(0x33000000);
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent)
    {
        outRect.set(0, 0, size, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            // Drawn in onDraw, under the children, starting at each visible child's right edge.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
        }
    }
}
