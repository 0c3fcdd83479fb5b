/*
 * Adds a fixed gap before each item except the first. The gap goes above the item in vertical
 * lists and to its left in horizontal ones, as RecyclerView item offsets.
 */
package cn.garmevio.recycleview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ListItemDecoration extends RecyclerView.ItemDecoration
{
    public static final int VERTICAL   = 0;
    public static final int HORIZONTAL = 1;
    private             int divideSpace;
    private             int orientation;

    public ListItemDecoration(int divideSpace, int orientation)
    {
        this.divideSpace = divideSpace;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
    {
        int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();
        // a tag, when set, takes the place of the layout position
        if(view.getTag() != null)
        {
            // The tag must be an Integer, or this cast throws a ClassCastException.
            position = ((Integer)view.getTag());
        }
        int divide = divideSpace;
        // 第一个Item不需要分割线
        if(position == 0)
        {
            divide = 0;
        }
        // With divideSpace 10 and VERTICAL, item 0 gets a top offset of 0 and item 3 a top offset
        // of 10; any other orientation value leaves outRect unchanged.
        if(orientation == VERTICAL)
        {
            outRect.set(0, divide, 0, 0);
        }
        else if(orientation == HORIZONTAL)
        {
            outRect.set(divide, 0, 0, 0);
        }
    }

    /**
     * Takes effect only the next time RecyclerView asks for item offsets, such as on the next
     * layout.
     */
    public void setDivideSpace(int divideSpace)
    {
        this.divideSpace = divideSpace;
    }
}
