/*
 * Provides a base RecyclerView adapter that keeps a list of ItemInfo records keyed by an integer
 * uri and tracks one selected position. It turns touches on item views into click, down, up and
 * long-press callbacks. Each item view carries its adapter position as an Integer tag.
 * getAdapterPosition reads that tag back, and every handler maps it to an ItemInfo before calling
 * a listener. Inserts, deletes, reorders and selection changes keep m_currentSel pointing at the
 * same item and send the matching notify calls. Centring uses the AbsConfig geometry and m_parent,
 * which attaching or setRecyclerView sets; it must use a LinearLayoutManager before any scroll or
 * position helper runs. A scroll listener blocks clicks while the list is moving.
 */
package cn.garmevio.recycleview;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.utils.OnAnimLongClickListener;
import cn.garmevio.utils.OnAnimationClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsAdapter extends RecyclerView.Adapter
{
    /*----------------------------需复写中部分（与泛型相关的）----------------------------*/
    public static abstract class ItemInfo implements Serializable, Cloneable
    {
        /**
         * Default uri for an item whose uri was never set. GetIndex compares it like any other
         * value, so if several items keep this default, only the first one is found.
         */
        public static final int URI_NONE = -16;

        public int m_uri = URI_NONE;
        public boolean m_scrollToCenter = true; //列表项点击后，是否将项居中滚动
    }

    public interface OnItemClickListener<T extends ItemInfo>
    {
        void OnItemClick(T info, int position);

        void OnItemDown(T info, int position);

        void OnItemUp(T info, int position);
    }

    public interface OnItemLongClickListener
    {
        boolean onItemLongClick(ItemInfo info, int position);
    }

    /**
     * The config's InitData runs here, so its geometry is ready before any centring math runs. A
     * null config fails at this call.
     */
    public AbsAdapter(AbsConfig config)
    {
        m_config = config;
        m_config.InitData();
    }

    /**
     * 点击时的监听类
     */
    @Deprecated
    protected OnAnimationClickListener mOnClickListener = new OnAnimationClickListener()
    {
        @Override
        public void onAnimationClick(View v)
        {
            // Clicks are dropped while the list is scrolling (m_uiEnabled) or after
            // setClickEnabled(false). Down and up events still reach the adapter either way.
            if(m_uiEnabled && clickEnabled)
                AbsAdapter.this.onClick(v);
        }

        @Override
        public void onRelease(View v)
        {
            AbsAdapter.this.onUp(v);
        }

        @Override
        public void onTouch(View v)
        {
            AbsAdapter.this.onDown(v);
        }

    };

    /**
     * Uses the same click gating as the older listener and also routes long presses to
     * onLongClick. The boolean that onLongClick returns decides whether the long press is
     * consumed.
     */
    protected OnAnimLongClickListener mOnEventListener = new OnAnimLongClickListener()
    {
        @Override
        public void onAnimationClick(View v)
        {
            if(m_uiEnabled && clickEnabled)
                AbsAdapter.this.onClick(v);
        }

        @Override
        protected boolean onLongClick(View v)
        {
            return AbsAdapter.this.onLongClick(v);
        }

        @Override
        public void onRelease(View v)
        {
            AbsAdapter.this.onUp(v);
        }

        @Override
        public void onTouch(View v)
        {
            AbsAdapter.this.onDown(v);
        }
    };

    /*----------------------------静态方法----------------------------*/
    public static <T extends ItemInfo> int GetIndex(ArrayList<T> list, int uri)
    {
        // Linear scan that returns the first match, so with duplicate uris only the first item is
        // found. A null list or no match gives -1. Example: uris [5, 9, 9] with uri 9 gives 1.
        if(list != null)
        {
            int size = list.size();
            for(int i = 0; i < size; i++)
            {
                if(list.get(i).m_uri == uri)
                    return i;
            }
        }

        return -1;
    }

    public static <T extends ItemInfo> T GetItemInfoByUri(ArrayList<T> list, int uri)
    {
        int index = GetIndex(list, uri); //index若未-1，则为null
        return (index >= 0) ? list.get(index) : null;
    }

    /*----------------------------变量----------------------------*/
    public AbsConfig m_config;
    /**
     * Backing list for all positions. getInfoList returns this same instance, so anyone who
     * changes it from outside must send the matching notify call.
     */
    protected ArrayList<ItemInfo> m_infoList = new ArrayList<>();

    protected RecyclerView m_parent;
    protected OnItemClickListener m_onItemClickListener;
    protected OnItemLongClickListener m_onItemLongClickListener;
    /**
     * Selected position, or -1 for none. Inserts, deletes, moves and reorders all adjust it so
     * that it keeps naming the same item.
     */
    protected int m_currentSel = -1;
    private boolean clickEnabled = true;

    protected boolean m_uiEnabled = true;
    protected boolean m_isSmoothScroll = true; //点击列表项时是否将其平滑滚动到中心位置

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            // Only the idle state re-enables clicks, so taps during a fling or a drag-scroll are
            // ignored until the list settles.
            m_uiEnabled = (newState == RecyclerView.SCROLL_STATE_IDLE);

            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /*----------------------------方法----------------------------*/
    public void AddItem(int index, ItemInfo info)
    {
        // The index is clamped: zero or less inserts at the front, and size or more appends. The
        // selection moves forward by one when the new item lands at or before it. Example: size 4
        // with selection 2; AddItem(2, x) puts x at 2 and the selection becomes 3, while
        // AddItem(9, x) appends at 4 and leaves the selection alone.
        if(m_infoList != null && info != null)
        {
            if(index <= 0)
            {
                index = 0;
                m_infoList.add(0, info);
                if(m_currentSel >= 0)
                    ++m_currentSel;
            }
            else if(index < m_infoList.size())
            {
                m_infoList.add(index, info);
                if(m_currentSel >= index)
                    ++m_currentSel;
            }
            else
            {
                index = m_infoList.size();
                m_infoList.add(info);
            }
            notifyItemInserted(index);
            // Every row from index to the end now has a new position, so those rows are marked
            // changed as well as inserted.
            notifyItemRangeChanged(index, m_infoList.size() - index);
        }
    }

    public void CancelSelect()
    {
        if(m_currentSel >= 0)
        {
            // The selection is cleared before the old row is notified, so when that row is rebound
            // it already sees no selection.
            int position = m_currentSel;
            m_currentSel = -1;
            notifyItemChanged(position);
        }
    }

    /**
     * 清除数据和事件
     */
    public void ClearAll()
    {
        // No notify call is made here and m_currentSel is left as it is, so the caller must
        // refresh the view. The long-click listener is kept.
        m_infoList.clear();
        m_onItemClickListener = null;
        if(m_config != null)
            m_config.ClearAll();
    }

    public int DeleteItemByIndex(int index)
    {
        // A selection after the removed item moves back by one, and removing the selected item
        // leaves nothing selected. Example: selection 3 and delete 1 gives selection 2. An
        // out-of-range index changes nothing and returns -1; otherwise the removed index is
        // returned.
        if(m_infoList != null && m_infoList.size() > index && index >= 0)
        {
            if(m_currentSel > index)
                --m_currentSel;
            else if(m_currentSel == index)
                m_currentSel = -1;

            m_infoList.remove(index);

            notifyItemRemoved(index);
            notifyItemRangeChanged(index, m_infoList.size() - index);
        }
        else
            index = -1; //用于返回负数

        return index;
    }

    public int DeleteItemByUri(int uri)
    {
        int index = GetIndex(m_infoList, uri);
        return DeleteItemByIndex(index); //index若未-1，则不作处理，并返回-1
    }


    public ItemInfo GetItemInfoByIndex(int index)
    {
        return (m_infoList != null && index >= 0 && index < m_infoList.size()) ?
                m_infoList.get(index) : null;
    }



    /**
     * 获取选中列表项下标
     * @return
     */
    public int GetSelectIndex()
    {
        return m_currentSel;
    }

    /**
     * 获取选中列表项的对象
     * @return
     */
    public ItemInfo GetSelectedItemInfo()
    {
        return GetItemInfoByIndex(m_currentSel);
    }

    public int GetUriByIndex(int index)
    {
        if(m_infoList != null)
        {
            int size = m_infoList.size();
            if(index >= 0 && index < size)
                return m_infoList.get(index).m_uri;
        }
        return -1;
    }


    public boolean HasId(int uri)
    {
        // Same lookup as the static GetIndex, applied to this adapter's own list.
        return GetIndex(uri) != -1;
    }

    /**
     * Copies the references into the existing list instead of keeping the caller's list. No notify
     * is sent and the selection index is not touched.
     */
    public void SetData(List<? extends ItemInfo> list)
    {
        m_infoList.clear();
        if(list != null)
            m_infoList.addAll(list);
    }

    /**
     * 设置选中列表项
     * @param index 列表项下标
     * @param needScroll 是否将该列表项滚动到中心位置
     * @param notifyListener 是否调用onItemClickListener事件
     * @return 返回选中列表项的下标，若未被选中，返回-1
     */
    public int SetSelectByIndex(int index, boolean needScroll, boolean notifyListener)
    {
        CancelSelect(); //用于更新选中view的UI

        if(m_infoList != null)
        {
            int size = m_infoList.size();
            // Because CancelSelect has already run, an invalid index still clears the selection
            // and then returns -1.
            if(size > index && index >= 0)
            {
                m_currentSel = index;
                if(needScroll)
                {
                    // Offset from the parent's left edge that places the item's centre at
                    // def_parent_center_x. Example: centre 540, spacing 10, width 200 and padding
                    // 20 give 540 - (10 + 100 + 20) = 410.
                    int dx = m_config.def_parent_center_x - (m_config.def_item_l + m_config.def_item_w / 2 + m_config.def_parent_left_padding);
                    // Needs m_parent attached with a LinearLayoutManager; with needScroll true and
                    // no parent, this call throws.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) m_parent.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(m_currentSel, dx);
                }
                // The listener runs before notifyDataSetChanged. It already sees the new selection
                // index, but the rows have not been rebound yet.
                if(notifyListener && m_onItemClickListener != null)
                    m_onItemClickListener.OnItemClick(m_infoList.get(m_currentSel), m_currentSel);
                notifyDataSetChanged();
            }
            else
                index = -1;
        }
        else
            index = -1;
        return index;
    }

    /**
     * 设置选中列表项
     * @param uri 列表项uri
     * @param needScroll 是否将该列表项滚动到中心位置
     * @param notifyListener 是否调用onItemClickListener事件
     * @return 返回选中列表项的下标，若未被选中，返回-1
     */
    public int SetSelectByUri(int uri, boolean needScroll, boolean notifyListener)
    {
        int index = GetIndex(m_infoList, uri);
        return SetSelectByIndex(index, needScroll, notifyListener);
    }

    /**
     * 更新列表显示顺序
     * @param order 排序后的顺序
     */
    public void UpdateOrder(int[] order)
    {
        if(m_infoList != null && order != null && order.length > 0)
        {
            // The selection is remembered by uri because positions change during the reorder. It
            // is looked up again at the end.
            Integer selectedUri = null;

            if(m_currentSel > -1 && m_currentSel < m_infoList.size())
            {
                ItemInfo info = m_infoList.get(m_currentSel);
                selectedUri = info.m_uri;

            }

            ArrayList<ItemInfo> list = new ArrayList<>();

            // Each listed uri pulls its item out of the list in the given order, and uris not
            // found are skipped. The pulled items are then put back at the front, and unlisted
            // items keep their relative order after them. Example: uris [1, 2, 3, 4] with order
            // [3, 1] gives [3, 1, 2, 4].
            for(int i = 0; i < order.length; i++)
            {
                int index = GetIndex(m_infoList, order[i]);
                if(index >= 0)
                    list.add(m_infoList.remove(index));
            }

            m_infoList.addAll(0, list);

            if(selectedUri != null)
                m_currentSel = GetIndex(m_infoList, selectedUri);

            notifyDataSetChanged();
        }
    }

    /*----------------------------辅助方法----------------------------*/
    protected int getAdapterPosition(View item)
    {
        // The tag must be an Integer position. A null view or a missing tag gives -1, which every
        // handler treats as no item.
        return (item != null && item.getTag() != null) ? (int) item.getTag() : -1;
    }

    public ArrayList<ItemInfo> getInfoList()
    {
        return m_infoList;
    }

    @Override
    public int getItemCount()
    {
        return m_infoList.size();
    }

    /**
     * 获取列表项的中心位置在整个屏幕中的矩形坐标
     * @param position 列表中的位置
     * @return
     * //TODO 需要换算出列表项的中心位置，而现在仅仅为范围的左顶部坐标
     */
    public int[] getItemScreenPosition(int position)
    {
        // For a visible row the real screen location is used. Otherwise x is estimated from the
        // parent's location, plus padding, plus position times (spacing + width), minus the
        // estimated scroll. Example: padding 20, spacing 10, width 200, position 3 and scroll 100
        // give parent x + 20 + 630 - 100 = parent x + 550.
        int[] location = new int[2];

        View item = getVisibleItem(position);

        if(item != null)
            item.getLocationOnScreen(location);
        else
        {
            m_parent.getLocationOnScreen(location);

            int offset = m_config.def_parent_left_padding + position * (m_config.def_item_l + m_config.def_item_w) - getScrollX();

            location[0] += offset;
        }

        return location;
    }


    /**
     * Estimates horizontal scroll as if every item had the first visible item's width: that item's
     * position times its width, minus its left edge. Example: first visible item 4, width 150 and
     * left -30 give 630. With no visible item it returns 0.
     */
    public int getScrollX()
    {
        LinearLayoutManager layoutManager = (LinearLayoutManager) m_parent.getLayoutManager();

        int firstItemPos = layoutManager.findFirstVisibleItemPosition();

        View firstView = layoutManager.findViewByPosition(firstItemPos);

        if(firstView != null)
            return firstItemPos * firstView.getWidth() - firstView.getLeft();
        else
            return 0;
    }

    /**
     * Vertical counterpart of getScrollX, using the first visible item's height and top edge.
     */
    public int getScrollY()
    {
        LinearLayoutManager layoutManager = (LinearLayoutManager) m_parent.getLayoutManager();

        int firstItemPos = layoutManager.findFirstVisibleItemPosition();

        View firstView = layoutManager.findViewByPosition(firstItemPos);

        if(firstView != null)
            return firstItemPos * firstView.getHeight() - firstView.getTop();
        else
            return 0;
    }

    /**
     * Checks only the children currently attached and matches them by the RecyclerView's adapter
     * position, not by the tag. Returns null when the row is off screen.
     */
    public View getVisibleItem(int position)
    {
        LinearLayoutManager layoutManager = (LinearLayoutManager) m_parent.getLayoutManager();

        for(int i = 0; i < layoutManager.getChildCount(); i++)
        {
            if(m_parent.getChildAdapterPosition(layoutManager.getChildAt(i)) == position)
                return layoutManager.getChildAt(i);
        }

        return null;
    }

    /**
     * 获取index列表项的m_scrollToCenter字段值
     * @param index
     * @return
     */
    protected boolean isItemScrollToCenter(int index)
    {
        ItemInfo info = GetItemInfoByIndex(index);
        return (info != null) ? info.m_scrollToCenter : false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);

        // Removing before adding keeps the listener registered only once, even if setRecyclerView
        // already added it to the same view.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);

        m_parent = recyclerView;
    }

    protected void onClick(View v)
    {
        // Views whose tag does not map to an item are ignored. The steps run in this order: the
        // BaseItem's own onClick, then the selection swap (the old row and the new row are both
        // redrawn), then optional smooth centring, then the listener.
        int index = getAdapterPosition(v);
        if(GetItemInfoByIndex(index) != null)
        {
            if(v instanceof BaseItem)
            {
                ((BaseItem) v).onClick();
            }

            if(m_currentSel != index)
            {
                int pre = m_currentSel;
                m_currentSel = index;
                if(pre != -1)
                    notifyItemChanged(pre); //更新上一个选中的item
                notifyItemChanged(m_currentSel);
            }

            // Centring needs both the adapter-wide flag and the item's own m_scrollToCenter.
            if(m_isSmoothScroll && isItemScrollToCenter(index))
                scrollByCenter(v);

            if(m_onItemClickListener != null)
                m_onItemClickListener.OnItemClick(GetItemInfoByIndex(index), index);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);

        recyclerView.removeOnScrollListener(scrollListener);

        // Once m_parent is null, the scroll and position helpers that cast its layout manager must
        // not run until the adapter is attached again.
        m_parent = null;
    }

    protected void onDown(View v)
    {
        // Forwards the press to OnItemDown only when the tag maps to an item.
        int adapterPosition = getAdapterPosition(v);
        ItemInfo info = GetItemInfoByIndex(adapterPosition);
        if(info != null)
        {
            if(m_onItemClickListener != null)
                m_onItemClickListener.OnItemDown(info, adapterPosition);
        }
    }


    protected boolean onLongClick(View v)
    {
        // With no long-click listener registered, the event is never consumed. A BaseItem view
        // gets its own onLongClick only after the listener consumed the event. If that call
        // returns false, mOnEventListener's press state is restored through onReStore.
        int adapterPosition = getAdapterPosition(v);
        ItemInfo info = GetItemInfoByIndex(adapterPosition);
        boolean consumeEvent = false; //标志是否消费此事件

        if(info != null)
        {
            //若监听器注册，则其优先处理长按事件
            if(m_onItemLongClickListener != null)
                consumeEvent = m_onItemLongClickListener.onItemLongClick(info, adapterPosition);

            // item在长按事件中不消费事件时，恢复普通点击状态
            if(consumeEvent && v instanceof BaseItem)
            {
                boolean result = ((BaseItem) v).onLongClick();
                if(result == false)
                    mOnEventListener.onReStore();
            }
        }

        return consumeEvent;
    }

    protected void onUp(View v)
    {
        // Forwards the release to OnItemUp only when the tag maps to an item.
        int adapterPosition = getAdapterPosition(v);
        ItemInfo info = GetItemInfoByIndex(adapterPosition);
        if(info != null)
        {
            if(m_onItemClickListener != null)
                m_onItemClickListener.OnItemUp(info, adapterPosition);
        }

    }

    /**
     * 将View视图滚动到RecycleView中心位置
     * @param v 滚动View
     */
    protected void scrollByCenter(View v)
    {
        // Compares the view's centre in screen x with def_parent_center_x, which defaults to half
        // the screen width. Example: view left 700 and width 200 give centre 800; with centre 540
        // the list scrolls by 260 px.
        if(v != null && m_parent != null)
        {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            float dx = location[0] + (v.getWidth() / 2f) - m_config.def_parent_center_x; //目标为v的中心点到中心点之间的距离
            m_parent.smoothScrollBy((int) dx, 0); //滚动到中心点
        }
    }

    public void scrollToCenterByIndex(int index)
    {
        scrollToCenterByIndex(index, false);
    }


    /**
     * 居中滚动到index项对应的View
     * @param index
     * @param byVisibleViewPosition 为true当指定位置项可见时，直接将其滚动到中心位置，否则直接居中到滚动位置
     */
    public void scrollToCenterByIndex(int index, boolean byVisibleViewPosition)
    {
        ArrayList<ItemInfo> infoList = m_infoList;
        if(infoList != null && infoList.size() > index && index >= 0)
        {
            // When byVisibleViewPosition is set and the row is on screen, the list smooth-scrolls
            // it to the centre and returns early. Otherwise it jumps with the same offset formula
            // that SetSelectByIndex uses.
            if(byVisibleViewPosition)
            {
                View view = getVisibleItem(index);
                if(view != null)
                {
                    scrollByCenter(view);
                    return;
                }
            }


            int dx = m_config.def_parent_center_x - (m_config.def_item_l + m_config.def_item_w / 2 + m_config.def_parent_left_padding);
            LinearLayoutManager layoutManager = (LinearLayoutManager) m_parent.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(m_currentSel, dx); //注意是m_currentSel
        }
    }


    /**
     * 滚到到uri对应的列表项，并将其定位到中心位置
     * @param uri
     */
    public void scrollToCenterByUri(int uri)
    {
        // A missing uri gives -1, which the range check in scrollToCenterByIndex silently ignores.
        int index = GetIndex(m_infoList, uri);
        scrollToCenterByIndex(index);
    }


    /*----------------------------set/get方法----------------------------*/
    public void setAminScale(float scale)
    {
        // Both touch listeners get the same value, so either listener style shows the same press
        // animation.
        if(mOnClickListener != null)
            mOnClickListener.setTouchScale(scale);
        if(mOnEventListener != null)
            mOnEventListener.setTouchScale(scale);
    }

    public void setAnimDuration(int time)
    {
        if(mOnClickListener != null)
            mOnClickListener.setAnimDuration(time);
        if(mOnEventListener != null)
            mOnEventListener.setAnimDuration(time);
    }

    public void setClickEnabled(boolean enable)
    {
        // Only gates onClick; down, up and long-press events still fire.
        clickEnabled = enable;
    }

    public void setLongDuration(int time)
    {
        // Only mOnEventListener handles long presses, so only that listener takes the duration.
        if(mOnEventListener != null)
            mOnEventListener.setLongClickDuration(time);
    }

    public <T extends ItemInfo> void setOnItemClickListener(OnItemClickListener<T> listener)
    {
        // T is not checked against the stored items; the listener receives whichever ItemInfo sits
        // at the clicked position.
        m_onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener)
    {
        m_onItemLongClickListener = listener;
    }

    public void setRecyclerView(RecyclerView recyclerView)
    {
        // Lets the adapter use a RecyclerView before it is attached. The remove-then-add step
        // keeps a single scroll listener on the view.
        m_parent = recyclerView;

        m_parent.removeOnScrollListener(scrollListener);
        m_parent.addOnScrollListener(scrollListener);

    }


    public int GetIndex(int uri)
    {
        return GetIndex(m_infoList, uri);
    }

    public ItemInfo GetItemInfoByUri(int uri)
    {
        int index = GetIndex(uri); //index若未-1，则为null
        return (index >= 0 && index < m_infoList.size()) ? m_infoList.get(index) : null;
    }

    public int SetSelectByUri(int uri)
    {
        // Convenience overloads that both centre the item and notify the click listener.
        return SetSelectByUri(uri, true, true);
    }



    public int SetSelectByIndex(int index)
    {
        return SetSelectByIndex(index, true, true);
    }
}
