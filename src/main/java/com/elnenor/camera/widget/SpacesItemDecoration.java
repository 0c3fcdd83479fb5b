/*
 * Reserves the same gap on all four sides of every item. Two neighbouring items therefore end up
 * twice the space apart.
 */
package com.elnenor.camera.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around every item of a list; callers override getItemOffsets for their own gaps.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration
{
    private final int space;

    public SpacesItemDecoration()
    {
        // Zero space adds no gaps unless a subclass overrides getItemOffsets.
        this(0);
    }

    public SpacesItemDecoration(int space)
    {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.set(space, space, space, space);
    }
}
