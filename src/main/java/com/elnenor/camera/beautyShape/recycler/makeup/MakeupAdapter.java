/*
 * Drives a horizontal makeup list that mixes two entry kinds: standalone items (view type 1, built
 * as MakeupItemView from MakeupItemInfo) and expandable groups handled by BaseExAdapter. Each
 * entry's m_ex holds either one ShapeContainer.ShapeEntry (standalone) or an ArrayList of them
 * (group), and binding asks the MakeupListener whether each should show a tip. Clicking a
 * standalone item closes any open group, moves m_currentSel and clears m_currentSubSel. Clicking a
 * group toggles it open or closed, and opening scrolls it into view frame by frame, then selects
 * by the listener's uri. setListener must be called for tips and click callbacks to reach the
 * caller.
 */
package com.elnenor.camera.beautyShape.recycler.makeup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.beauty.shape.ShapeContainer;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.AbsExConfig;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.BaseGroup;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.BaseItemContainer;

import com.elnenor.camera.beautyShape.recycler.shapeframe.ShapeAdapter;
import com.elnenor.utils.ScreenScaleUtils;

import java.util.ArrayList;

public class MakeupAdapter extends BaseExAdapter
{
    /**
     * Typed copy of the config passed to the constructor, kept so onCreateViewHolder can give it
     * to each MakeupItemView.
     */
    private MakeupAdapterConfig provider;


    /**
     * getUri supplies the uri selected after a group finishes opening, and the uri of the
     * ShapeEntry used to decide a group's own tip.
     */
    public static abstract class MakeupListener extends ShapeAdapter.ShapeListener
    {
        public abstract int getUri();
    }

    public MakeupAdapter(MakeupAdapterConfig config)
    {
        super(config);
        this.provider = config;
        // This touch handler is attached to every standalone item in onBindViewHolder and to every
        // sub item when a group opens.
        mOnEventListener.setTouchScale(0.82f);
    }


    public static class ItemInfo extends BaseExAdapter.ItemInfo
    {
        /**
         * Static counter shared by all instances: each MakeupItemInfo takes the current value and
         * advances it, so the first gets 1 and the next gets 2.
         */
        public static int MY_ID = 1;
        public int[] m_ids;
        public Object[] m_logos;
        public String[] m_names;
        /**
         * For view type 1 this must be a ShapeEntry; for groups an ArrayList<ShapeEntry>, because
         * onBindViewHolder and updateTagsForMove cast it that way.
         */
        public Object m_ex;

        public boolean isDrawLine = true; // 是否绘制线
        public boolean isShowTips = false; // 是否显示提示
        /**
         * Parallel to the m_ex list: flag i belongs to entry i, so it must be at least as long as
         * that list.
         */
        public boolean[] m_isShowTips;

        /**
         * The passed arrays are stored as references, so later changes by the caller show through.
         */
        public void setData(int[] uris, Object[] logos, String[] names, boolean[] isShowTipss, Object ex)
        {
            m_uris = uris;
            m_logos = logos;
            m_names = names;
            m_isShowTips = isShowTipss;
            m_ex = ex;
        }
    }

    public static class MakeupItemInfo extends ItemInfo
    {
        /**
         * -15 is used both as m_uri and as the only element of m_uris for every recommend item.
         */
        public static final int RECOMMEND_ITEM_URI = -15;

        public int[] m_resIds = null;

        public MakeupItemInfo()
        {
            this.m_uri = RECOMMEND_ITEM_URI;
            this.m_uris = new int[]{RECOMMEND_ITEM_URI};
            this.m_ids = new int[]{MY_ID++}; //与其它item的id也不能重复
        }
    }


    public int getCurrentSubSel()
    {
        return m_currentSubSel;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 1 must match the checks in onBindViewHolder and onCreateViewHolder; every other
        // info falls through to the base types.
        AbsAdapter.ItemInfo itemInfo = m_infoList.get(position);
        if (itemInfo instanceof MakeupItemInfo)
        {
            return 1;
        }
        return super.getItemViewType(position);
    }


    @Override
    protected BaseItemContainer initItem(Context context, AbsExConfig config)
    {
        return new MakeupItemContainer(context, config);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position)
    {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1)
        {
            MakeupItemView itemView = (MakeupItemView) holder.itemView;
            if (listener != null)
            {
                ItemInfo itemInfo = (ItemInfo) m_infoList.get(position);
                // A null m_ex yields a null entry here, which is passed to shouldShowTips as is.
                ShapeContainer.ShapeEntry shapeEntry = (ShapeContainer.ShapeEntry) itemInfo.m_ex;
                itemInfo.isShowTips = listener.shouldShowTips(shapeEntry, position);
            }
            itemView.SetData(m_infoList.get(position), position);
            itemView.setTag(position);
            if (m_currentSel == position)
            {
                itemView.onSelected();
            }
            else
            {
                itemView.onUnSelected();
            }
            itemView.setOnTouchListener(mOnEventListener);
        }
        else
        {
            if (listener != null)
            {
                ItemInfo itemInfo = (ItemInfo) m_infoList.get(position);
                if (itemInfo != null && itemInfo.m_ex != null)
                {
                    ArrayList<ShapeContainer.ShapeEntry> shapeEntries = (ArrayList<ShapeContainer.ShapeEntry>) itemInfo.m_ex;
                    // Starts at 1, so the flag for the list's first entry is never written by this
                    // loop.
                    for (int i = 1; i < shapeEntries.size(); i++)
                    {
                        ShapeContainer.ShapeEntry shapeEntry = shapeEntries.get(i);
                        boolean isShowTips = listener.shouldShowTips(shapeEntry, position);
                        itemInfo.m_isShowTips[i] = isShowTips;
                    }
                }
                // The group's own tip is judged from a fresh entry carrying only the listener's
                // uri.
                ShapeContainer.ShapeEntry shapeEntry = new ShapeContainer.ShapeEntry();
                shapeEntry.uri = listener.getUri();
                itemInfo.isShowTips = listener.shouldShowTips(shapeEntry, position);
            }
            super.onBindViewHolder(holder, position);
        }
    }


    @Override
    public void onClick(View v)
    {
        // Views inside a BaseItemContainer (group headers and sub items) use the base handling;
        // anything else is a standalone item whose position tag was set in onBindViewHolder.
        if (v.getParent() instanceof BaseItemContainer)
        {
            super.onClick(v);
        }
        else
        {
            BaseItem baseItem = (BaseItem) v;
            if (baseItem != null && baseItem.getTag() != null)
            {
                int position = (int) baseItem.getTag();
                if (baseItem instanceof MakeupItemView)
                {
                    //一级条目点击
                    if (m_hasOpen != -1)
                    {
                        closeItem(m_hasOpen);
                        m_hasOpen = -1;
                    }
                    // -1 marks a top-level selection with no sub item; updateTagsForMove then
                    // reads m_ex as a single ShapeEntry.
                    m_currentSubSel = -1;
                    baseItem.onSelected();
                    if (m_currentSel != position)
                    {
                        // The old position is rebound so it draws unselected; the new item was
                        // already marked selected directly above.
                        notifyItemChanged(m_currentSel);
                        m_currentSel = position;
                    }
                    scrollByCenter(baseItem);
                }
                baseItem.onClick();
                if (m_onItemClickListener != null)
                {
                    ((BaseExAdapter.OnItemClickListener) m_onItemClickListener).OnItemClick((BaseExAdapter.ItemInfo) m_infoList.get(position), position, -1);
                }
            }
        }
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull final ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // The base adapter returns null for a view type it does not know; only then is a
        // MakeupItemView built, sized from the config's default item width and height.
        if (holder == null && viewType == 1)
        {
            MakeupItemView itemView = new MakeupItemView(parent.getContext(), provider);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(m_config.def_item_w, m_config.def_item_h);
            itemView.setLayoutParams(lp);
            holder = new MakeupViewHolder(itemView);
        }
        return holder;
    }

    public MakeupAdapterConfig getProvider()
    {
        return provider;
    }


    @Override
    protected void onGroupClick(BaseGroup item, int pos)
    {
        item.onClick();
        if (m_onItemClickListener != null)
        {
            if (m_onItemClickListener instanceof BaseExAdapter.OnItemClickListener)
            {
                ((BaseExAdapter.OnItemClickListener) m_onItemClickListener).OnItemClick((BaseExAdapter.ItemInfo) m_infoList.get(pos), pos);
            }
        }

        // The clicked header's parent is the container whose isOpen decides whether this click
        // closes or opens the group.
        final BaseItemContainer group = (BaseItemContainer) item.getParent();
        if (group.isOpen)
        {
            //closeGroup
            m_hasOpen = -1;
            group.onClose();
            scrollByCenter(group.mGroupItem);       //重新调整位置居中
        }
        else
        {
            // Opening a different group closes the one already open, keeping at most one open.
            if (m_hasOpen != -1 && m_hasOpen != pos)
            {
                //已有打开的组，关掉这个组
                closeItem(m_hasOpen);
            }
            m_hasOpen = pos;
            // Sub item views are created on each opening, so each needs the touch handler attached
            // again.
            group.addItemViews();
            for (int i = 0; i < group.mSubItems.size(); i++)
            {
                //给新增的二级条目 设置点击事件
                group.mSubItems.get(i).setOnTouchListener(mOnEventListener);
            }
            group.onOpen();
            final BaseItem baseItem;
            // When this group already holds the selected sub item, that selection is restored and
            // the animation callback keeps it in view.
            if (m_currentSel == pos && m_currentSubSel != -1)
            {
                baseItem = group.setSelected(m_currentSubSel);
                group.setAnimationCallBack(new BaseItemContainer.AnimationCallBack()
                {
                    @Override
                    public void onChange(float ratio)
                    {
                        //点击二级条目时，不居中分组，只居中二级。点击分组时居中分组
                        if (isScrollToSubOrGroup && m_currentSubSel != 1)
                        {
                            scrollByCenter(baseItem);
                        }
                        else
                        {
                            //展开的过程中把父布局滑动出来
                            scrollByLeft(group.mGroupItem, ratio);
                        }
                    }
                });
            }
            else
            {
                group.setAnimationCallBack(new BaseItemContainer.AnimationCallBack()
                {
                    @Override
                    public void onChange(float ratio)
                    {
                        //展开的过程中把父布局滑动出来
                        scrollByLeft(group.mGroupItem, ratio);
                        // Selection runs only on the frame reporting exactly 1.0; if that frame
                        // never arrives, nothing is selected.
                        if (ratio == 1.0f)
                        {
                            if (listener != null)
                            {
                                SetSelectByUri(listener.getUri(), false, false, true);
                            }
                            else
                            {
                                // Without a listener, sub item 1 of the opened group is selected.
                                SetSelectByIndex(pos, 1, false, false, true);
                            }
                        }
                    }
                });
            }
        }
    }

    public int getCurrentSel()
    {
        return m_currentSel;
    }


    private MakeupListener listener;

    public void setListener(MakeupListener listener)
    {
        this.listener = listener;
        setOnItemClickListener(listener);
    }


    /**
     * Parameters shadow the fields of the same names. For sel 3 and sub 2, returns entry 2 of info
     * 3's list; for sub -1, info 3's m_ex itself; an out-of-range sel or sub, or a null list,
     * gives null.
     */
    public ShapeContainer.ShapeEntry updateTagsForMove(int m_currentSel, int m_currentSubSel)
    {
        ShapeContainer.ShapeEntry shapeEntry = null;
        if (m_infoList != null && m_infoList.size() > m_currentSel && m_currentSel >= 0)
        {
            if (m_currentSubSel != -1)
            {
                ArrayList<ShapeContainer.ShapeEntry> shapeEntries = (ArrayList<ShapeContainer.ShapeEntry>) ((MakeupAdapter.ItemInfo) m_infoList.get(m_currentSel)).m_ex;
                if (shapeEntries != null && shapeEntries.size() > m_currentSubSel)
                {
                    shapeEntry = shapeEntries.get(m_currentSubSel);
                }
            }
            else
            {
                shapeEntry = (ShapeContainer.ShapeEntry) ((MakeupAdapter.ItemInfo) m_infoList.get(m_currentSel)).m_ex;
            }
        }
        return shapeEntry;
    }



    /**
     * Only m_currentSel is reset; m_currentSubSel keeps its value.
     */
    public void clearSelection()
    {
        int last = m_currentSel;
        m_currentSel = -1;
        if (last != -1)
        {
            notifyItemChanged(last);
        }
    }

    @Override
    protected void scrollByLeft(View item, float ratio)
    {
        if (item != null && m_parent != null)
        {
            float center = m_parent.getLeft();
            int[] loc = new int[2];
            item.getLocationOnScreen(loc);
            // With S the scaled width 138, an item at screen x 500 under a parent whose left is 0
            // gives offset 500 + S; each frame scrolls offset times ratio, and the location is
            // read again each frame as the list moves.
            float offset = loc[0] - center + ScreenScaleUtils.scaleByWidth1080(138);
            m_parent.smoothScrollBy((int) (offset * ratio), 0);
        }
    }



    /**
     * Plain holder for view type 1 views; it adds nothing to the base class.
     */
    public static final class MakeupViewHolder extends RecyclerView.ViewHolder
    {

        public MakeupViewHolder(View itemView)
        {
            super(itemView);
        }
    }

}
