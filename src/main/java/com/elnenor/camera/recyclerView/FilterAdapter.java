/*
 * Adapts the expandable filter list so it can also show four kinds of single rows beside the
 * expandable theme groups. The row type comes from the item info's class. Each single type gets
 * its own view, sized to the config's default item size. Single rows are bound and clicked here,
 * while everything else goes to BaseExAdapter. Selection lives in the base adapter's m_currentSel,
 * m_currentSubSel and m_hasOpen, and a single-row click closes any open theme. Clicks reach the
 * listener as OnItemClick(info, position, code): the code is 0 for a single-row click and -1 for a
 * toggle on the head row.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.recycleview.AbsExConfig;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.BaseItemContainer;

/**
 * Filter list: theme groups (ItemInfo, opened into their filters by FilterItemContainer) and four
 * single rows, told apart by their uri: the dark/blur head (-13), the original (0), a theme to
 * download (-15) and the shop entry (-14).
 */
public class FilterAdapter extends BaseExAdapter
{
    /**
     * These types must differ from the base adapter's VIEW_TYPE_EX, which onBindViewHolder uses to
     * hand a row back to the base class.
     */
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_ORIGINAL = 2;
    private static final int TYPE_RECOMMEND = 3;
    private static final int TYPE_DOWNLOAD = 4;

    public static class ItemInfo extends BaseExAdapter.ItemInfo
    {
        public enum Style
        {
            NORMAL, NEW, NEED_DOWNLOAD
        }

        public Style m_style = Style.NORMAL;
        public Object[] m_logos;
        public String[] m_names;
        public Object m_ex;
        public int m_bkColor;
        public boolean[] m_notAdjustAlpha;
        public boolean isDrawLine = true;

        /** uris[0] and logos[0]/names[0] are the theme, the rest its filters. */
        public void setData(int[] uris, Object[] logos, String[] names, Object ex, int bkColor)
        {
            m_uris = uris;
            // The theme's own uri is the first entry, so an empty uris array throws here.
            m_uri = uris[0];
            m_logos = logos;
            m_names = names;
            m_ex = ex;
            m_bkColor = bkColor;
        }

        public void setNotAdjustAlpha(boolean[] notAdjustAlpha)
        {
            m_notAdjustAlpha = notAdjustAlpha;
        }

        protected void setUri(int uri)
        {
            // A single row holds exactly one uri, in both m_uri and m_uris, so code that reads
            // either field sees the same value.
            m_uri = uri;
            m_uris = new int[]{uri};
        }
    }

    public static class HeadItemInfo extends ItemInfo
    {
        /**
         * Both flags are toggled independently by the head's blur and dark views and rebound
         * through onHeadChanged.
         */
        public boolean isSelectBlur;
        public boolean isSelectDark;

        public HeadItemInfo()
        {
            setUri(-13);
        }
    }

    public static class OriginalItemInfo extends ItemInfo
    {
        public Bitmap m_thumb;

        public OriginalItemInfo()
        {
            setUri(0);
        }
    }

    public static class RecommendItemInfo extends ItemInfo
    {
        public int[] m_resIds;

        public RecommendItemInfo()
        {
            setUri(-15);
        }

        public void setLogo(Object[] logos, String[] names, int bkColor)
        {
            m_logos = logos;
            m_names = names;
            m_bkColor = bkColor;
        }

        public void setResIds(int[] resIds)
        {
            m_resIds = resIds;
        }
    }

    public static class DownloadItemInfo extends ItemInfo
    {
        public DownloadItemInfo()
        {
            setUri(-14);
        }
    }

    /** The list's sizes and user mode; the camera page rebuilds the panel when the mode changed. */
    public final RecyclerConfig filterConfig;

    public FilterAdapter(RecyclerConfig config)
    {
        super(config);
        filterConfig = config;
    }

    @Override
    protected BaseItemContainer initItem(Context context, AbsExConfig config)
    {
        return new FilterItemContainer(context, config);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Subclass checks run before the base call, and each special info extends ItemInfo, so
        // order matters only among these four unrelated classes.
        Object info = GetItemInfoByIndex(position);
        if(info instanceof HeadItemInfo) return TYPE_HEAD;
        if(info instanceof OriginalItemInfo) return TYPE_ORIGINAL;
        if(info instanceof RecommendItemInfo) return TYPE_RECOMMEND;
        if(info instanceof DownloadItemInfo) return TYPE_DOWNLOAD;
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        BaseItem item;
        RecyclerConfig config = filterConfig;
        switch(viewType)
        {
            case TYPE_HEAD: item = new HeadItem(parent.getContext(), config); break;
            case TYPE_ORIGINAL: item = new OriginalFilterItemView(parent.getContext(), config); break;
            case TYPE_RECOMMEND: item = new RecommendFilterItemView(parent.getContext(), config); break;
            case TYPE_DOWNLOAD: item = new MoreItem(parent.getContext(), config); break;
            // Theme groups fall through to the base adapter, which builds them as
            // FilterItemContainer through initItem.
            default: return super.onCreateViewHolder(parent, viewType);
        }
        // Every single row uses the same default width and height from the config, whatever its
        // kind.
        item.setLayoutParams(new RecyclerView.LayoutParams(m_config.def_item_w, m_config.def_item_h));
        return new ExViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position)
    {
        // Theme groups are bound entirely by the base class, including their touch handling.
        if(getItemViewType(position) == VIEW_TYPE_EX)
        {
            super.onBindViewHolder(holder, position);
            return;
        }
        BaseItem item = (BaseItem) holder.itemView;
        item.SetData(m_infoList.get(position), position);
        // The position tag is what onClick later reads to find the row, so a row without it is
        // left to the base class.
        item.setTag(position);
        // The selection is reapplied on every bind, because recycled views keep the look of their
        // previous row.
        if(m_currentSel == position) item.onSelected();
        else item.onUnSelected();
        if(item instanceof HeadItem)
        {
            final HeadItem head = (HeadItem) item;
            // The head row takes its clicks on its two sub-views instead of through
            // mOnEventListener, so it never becomes m_currentSel through onClick.
            head.blurView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    HeadItemInfo info = (HeadItemInfo) m_infoList.get(position);
                    info.isSelectBlur = !info.isSelectBlur;
                    onHeadChanged(head, info, position);
                }
            });
            head.darkView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    HeadItemInfo info = (HeadItemInfo) m_infoList.get(position);
                    info.isSelectDark = !info.isSelectDark;
                    onHeadChanged(head, info, position);
                }
            });
        }
        else
        {
            item.setOnTouchListener(mOnEventListener);
        }
    }

    private void onHeadChanged(HeadItem head, HeadItemInfo info, int position)
    {
        // Rebinding first makes the head show its new blur and dark state before the listener
        // reacts.
        head.SetData(info, position);
        if(m_onItemClickListener instanceof BaseExAdapter.OnItemClickListener)
        {
            ((BaseExAdapter.OnItemClickListener) m_onItemClickListener).OnItemClick(info, position, -1);
        }
    }

    @Override
    protected void onClick(View v)
    {
        // Theme groups and their children, which sit inside a BaseItemContainer, views that are
        // not BaseItems, and untagged views all keep the base adapter's click handling.
        if(v.getParent() instanceof BaseItemContainer || !(v instanceof BaseItem) || v.getTag() == null)
        {
            super.onClick(v);
            return;
        }
        // A single row: it becomes the selection and any open theme closes.
        int position = (int) v.getTag();
        // Only one theme can be open, and m_hasOpen holds its position, with -1 meaning none.
        if(m_hasOpen != -1)
        {
            closeItem(m_hasOpen);
            m_hasOpen = -1;
        }
        m_currentSubSel = -1;
        ((BaseItem) v).onClick();
        // Redraws are done only when the selection moved. Both the old row, if any, and the new
        // one are refreshed so that onBindViewHolder can restyle them. A second click on the
        // selected row still reaches the listener.
        if(m_currentSel != position)
        {
            int pre = m_currentSel;
            m_currentSel = position;
            if(pre != -1) notifyItemChanged(pre);
            notifyItemChanged(position);
        }
        if(m_onItemClickListener instanceof BaseExAdapter.OnItemClickListener)
        {
            ((BaseExAdapter.OnItemClickListener) m_onItemClickListener).OnItemClick((BaseExAdapter.ItemInfo) m_infoList.get(position), position, 0);
        }
    }
}
