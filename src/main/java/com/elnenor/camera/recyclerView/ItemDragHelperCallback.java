/*
 * Lets a list be reordered by dragging in any of the four directions, with swiping turned off.
 * ItemTouchHelper drives the callbacks. Each move over another item is passed as adapter positions
 * to an ItemMoveListener, which must reorder its data itself. View holders that implement
 * DragStateListener hear when they are lifted and when they are put down.
 */
package com.elnenor.camera.recyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a list: a long press lifts an item, moving it tells the adapter
 * (ItemMoveListener) and the lifted holder hears when the drag starts and ends.
 */
public class ItemDragHelperCallback extends ItemTouchHelper.Callback
{
    public interface ItemMoveListener
    {
        void onItemMoved(int fromPosition, int toPosition);
    }

    public interface DragStateListener
    {
        void onDragStarted();

        void onDragFinished();
    }

    private final ItemMoveListener listener;

    public ItemDragHelperCallback(ItemMoveListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Swipe flags are 0, so ItemTouchHelper never swipes and onSwiped is never called.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to)
    {
        // Returning true tells ItemTouchHelper the move happened, so the listener must already
        // have moved its data and notified the adapter. Otherwise the list and its data disagree.
        listener.onItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
    {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the drag state counts. The idle state at the end of a drag is reported through
        // clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragStateListener)
        {
            ((DragStateListener) viewHolder).onDragStarted();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // clearView runs once the lifted holder is released and its animation ends, which makes it
        // the matching end call for onDragStarted.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragStateListener)
        {
            ((DragStateListener) viewHolder).onDragFinished();
        }
    }
}
