/*
 * Hooks for moving, deleting and dragging RecyclerView items, each identified by its view holder;
 * moving and starting a drag return a boolean result.
 */
package cn.garmevio.recycleview;

import androidx.recyclerview.widget.RecyclerView;

interface IItemTouchHelperAdapter
{
    boolean onItemMove(RecyclerView.ViewHolder fromPosition, RecyclerView.ViewHolder toPosition);

    void onItemDelete(RecyclerView.ViewHolder position);

    boolean onDragStart(RecyclerView.ViewHolder holder);

    void onDragEnd(RecyclerView.ViewHolder holder);
}
