/*
 * Adds drag-to-reorder and delete handling to the base adapter through the IItemTouchHelperAdapter
 * methods. A long press that the base handling does not consume starts a drag, but only when the
 * item allows dragging and the parent is a DragRecycleView. Each move swaps list entries, adjusts
 * the selection and rewrites the position tags of affected visible rows, so click handling keeps
 * mapping views to the right items. An optional OnDragCallBack hears every drag event; the move
 * and delete callbacks fire before the list changes.
 */
package cn.garmevio.recycleview;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AbsDragAdapter extends AbsAdapter implements IItemTouchHelperAdapter
{

    public AbsDragAdapter(AbsConfig config)
    {
        super(config);
    }

    /**
     * 移动跨越多个列表项时，更新可见列表项中被移动范围内的下标tag
     */
    private void updateTagsForMove(int startPos, int endPos)
    {
        // Finds the child slots that hold the start and end positions by reading tags, which must
        // be Integers. If the start row is off screen, the edge slot it came from is used. The
        // rows between start and end, including end, then shift by one toward the start. Example:
        // visible tags 0..5 and a move from 1 to 4 turn slots 2, 3, 4 into 1, 2, 3.
        int start = -1;
        int end = -1;

        LinearLayoutManager layoutManager = (LinearLayoutManager) m_parent.getLayoutManager();

        //获取该view下标
        for(int i = 0; i < layoutManager.getChildCount(); i++)
        {
            View child = layoutManager.getChildAt(i);
            int position = (int) child.getTag();

            if(position == endPos)
                end = i;
            else if(position == startPos)
                start = i;
        }

        if(start == -1)
        {
            if(startPos < endPos)
                start = 0;
            else
                start = layoutManager.getChildCount() - 1;
        }

        int min, max, position2;

        if(startPos < endPos)
        {
            min = start + 1; //从startView+1开始
            max = end; //到endView结束

            position2 = -1;
        }
        else
        {
            min = end;
            max = start - 1; //从end到startView-1

            position2 = 1;
        }

        for(int i = min; i <= max; i++)
        {
            View child = layoutManager.getChildAt(i);
            int position = (int) child.getTag();
            child.setTag(position + position2);
        }
    }

    //********************************************************************
    protected OnDragCallBack m_onDragCallBack;

    public void setOnDragCallBack(OnDragCallBack onDragCallBack)
    {
        m_onDragCallBack = onDragCallBack;
    }

    public boolean isLongClickable()
    {
        // Reads the long-press flag from the same listener that setLongClickable writes to.
        return mOnEventListener.isLongClickable();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Resets visibility on every bind so a recycled row does not stay hidden.
        holder.itemView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onDragEnd(RecyclerView.ViewHolder viewHolder)
    {

        // A position outside the list, such as -1 for a detached holder, skips the callback.
        int pos = viewHolder.getAdapterPosition();
        if(m_onDragCallBack != null && pos >= 0 && pos < m_infoList.size())
        {
            ItemInfo info = (ItemInfo) m_infoList.get(pos);
            m_onDragCallBack.onDragEnd(info, pos);
        }

    }

    @Override
    public boolean onDragStart(RecyclerView.ViewHolder viewHolder)
    {
        // m_parent is cast to DragRecycleView here; onLongClick checks that type before calling
        // this method. Returning false for a stale holder leaves the long press unconsumed.
        int pos = viewHolder.getAdapterPosition();
        if(pos >= 0 && pos < m_infoList.size())
        {
            if(m_onDragCallBack != null)
            {

                ItemInfo info = (ItemInfo) m_infoList.get(pos);
                m_onDragCallBack.onDragStart(info, pos);
            }

            ((DragRecycleView)m_parent).onDragStart(viewHolder);

            return true;
        }
        else
            return false;
    }

    @Override
    public void onItemDelete(RecyclerView.ViewHolder viewHolder)
    {
        // DeleteItemByIndex runs even for an invalid position, where it only returns -1. For a
        // valid position it also fixes the selection and sends the remove notifications.
        int pos = viewHolder.getAdapterPosition();
        if(pos >= 0 && pos < m_infoList.size())
        {
            if(m_onDragCallBack != null)
            {
                ItemInfo info = (ItemInfo) m_infoList.get(pos);
                m_onDragCallBack.onItemDelete(info, pos);
            }
        }
        DeleteItemByIndex(pos);
    }

    @Override
    public boolean onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
    {
        int startPos = source.getAdapterPosition();
        int endPos = target.getAdapterPosition();

        // An adjacent move just swaps the two tags. A longer jump re-tags the rows in between
        // through updateTagsForMove, and then the source row takes endPos.
        int dis = Math.abs(startPos - endPos);
        if(dis <= 1)
        {
            source.itemView.setTag(endPos);
            target.itemView.setTag(startPos);
        }
        else
        {
            updateTagsForMove(startPos, endPos);
            source.itemView.setTag(endPos);
        }

        if(m_onDragCallBack != null)
        {
            // The callback receives the item and positions before the list is changed.
            ItemInfo info = (ItemInfo) m_infoList.get(startPos);
            m_onDragCallBack.onItemMove(info, startPos, endPos);
        }

        AbsAdapter.ItemInfo item = m_infoList.remove(startPos);
        m_infoList.add(endPos, item);

        // The selection follows the moved item, or shifts one step when the move crosses it.
        // Example: moving 1 to 4 with selection 3 slides items 2..4 back, so the selection becomes
        // 2.
        if(m_currentSel == startPos)
            m_currentSel = endPos;
        else if(m_currentSel > startPos && m_currentSel <= endPos)
            --m_currentSel;
        else if(m_currentSel < startPos && m_currentSel >= endPos)
            ++m_currentSel;

        notifyItemMoved(startPos, endPos);

        return true;
    }

    @Override
    protected boolean onLongClick(View v)
    {
        // A drag is tried only when the base long-click handling did not consume the press.
        // onDragStart's result then decides whether the long press is consumed.
        boolean isLongClicked = super.onLongClick(v);
        if(!isLongClicked)
        {
            int adapterPosition = getAdapterPosition(v);
            AbsAdapter.ItemInfo itemInfo = GetItemInfoByIndex(adapterPosition);
            // Only items of this class's own ItemInfo type can be dragged; other ItemInfo kinds
            // fall through unconsumed.
            if(itemInfo instanceof ItemInfo)
            {
                // 表示进入了拖动事件
                if(((ItemInfo) itemInfo).canDrag() && m_parent instanceof DragRecycleView)
                    isLongClicked = onDragStart(m_parent.getChildViewHolder(v));
            }
        }
        return isLongClicked;
    }

    /**
     * 设置item是否可以长按
     * @param longClickable
     */
    public void setLongClickable(boolean longClickable)
    {
        mOnEventListener.setLongClickable(longClickable);
    }

    /*----------------------------私有类或接口---------------------------*/
    public interface OnDragCallBack<T extends ItemInfo>
    {
        void onDragStart(T info, int position);

        void onDragEnd(T info, int position);

        void onItemDelete(T info, int position);

        void onItemMove(T info, int startIndex, int endIndex);
    }

    /*----------------------------子类需重写的部分----------------------------*/
    public static abstract class ItemInfo extends AbsAdapter.ItemInfo
    {
        /**
         * canDrag and canDrop read these fields, and subclasses can override those getters instead
         * of using the fields.
         */
        @Deprecated
        public boolean m_canDrag = false; //指定list中的项是否可以被拖动
        @Deprecated
        public boolean m_canDrop = false; //指定列表项是否能够替换

        public boolean canDrag()
        {
            return m_canDrag;
        }

        public boolean canDrop()
        {
            return m_canDrop;
        }

        public void setCanDrag(boolean canDrag)
        {
            m_canDrag = canDrag;
        }

        public void setCanDrop(boolean canDrop)
        {
            m_canDrop = canDrop;
        }
    }
}
