/*
 * Extends the core view with items identified by an int uri and one selected index, and keeps the
 * selection on the same item across delete, insert and reorder. Each structural change ends with
 * AutoMeasureSize to recompute positions and size, while selection changes only invalidate.
 * Lookups by uri scan linearly and return the first match.
 */
package cn.garmevio.tsv100;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * 支持删除等操作
 */
public class FastItemList100 extends FastHSVCore100
{
    public static abstract class ItemInfo extends FastHSVCore100.ItemInfo
    {
        public static final int URI_NONE = -16;

        /**
         * Items keep URI_NONE until a uri is assigned. Because AddItem rejects duplicate uris, it
         * also rejects a second URI_NONE item.
         */
        public int m_uri = URI_NONE;

        public ItemConfig m_config;

        public ItemInfo(ItemConfig config)
        {
            m_config = config;
        }
    }

    /**
     * -1 means nothing is selected.
     */
    public int m_currentSel = -1;

    /**
     * Returns -1 for a null list or when no item carries the uri.
     */
    public static <T extends ItemInfo> int GetIndex(ArrayList<T> infoList, int uri)
    {
        int ret = -1;

        if (infoList != null)
        {
            ItemInfo info;
            int len = infoList.size();
            for (int i = 0; i < len; ++i)
            {
                info = infoList.get(i);
                if (info.m_uri == uri)
                {
                    ret = i;
                    break;
                }
            }
        }

        return ret;
    }

    public static <T extends ItemInfo> T GetItemInfoByUri(ArrayList<T> infoList, int uri)
    {
        T ret = null;

        int index = GetIndex(infoList, uri);
        if (index >= 0)
        {
            ret = infoList.get(index);
        }

        return ret;
    }

    public FastItemList100(Context context)
    {
        super(context);
    }

    public FastItemList100(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FastItemList100(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * 取消选中
     */
    public void CancelSelect()
    {
        m_currentSel = -1;
        invalidate();
    }

    /**
     * 已知id删除状态
     * @param uri
     * @return 返回被删除项的索引
     */
    public int DeleteItemByUri(int uri)
    {
        int ret = -1;

        // An unknown uri yields -1, which DeleteItemByIndex ignores, so nothing is removed and -1
        // is returned.
        ret = GetIndex((ArrayList)m_infoList, uri);
        DeleteItemByIndex(ret);

        return ret;
    }

    /**
     * 已知索引删除状态
     * @param index
     * @return 返回被删除项的索引
     */
    public int DeleteItemByIndex(int index)
    {
        int ret = -1;

        if (m_infoList != null)
        {
            if (m_infoList.size() > index && index >= 0)
            {
                ret = index;
                // Example: with item 4 selected, deleting item 2 moves the selection to 3.
                // Deleting item 4 clears it, and deleting item 5 leaves it unchanged.
                if (m_currentSel > ret)
                {
                    --m_currentSel;
                }
                else if (m_currentSel == ret)
                {
                    m_currentSel = -1;
                }
                m_infoList.remove(ret);
                AutoMeasureSize();
            }
        }

        return ret;
    }

    /**
     * 设置选中（根据索引）
     * @param index
     * @return 返回被选中项的索引
     */
    public int SetSelectByIndex(int index)
    {
        int ret = -1;

        // The old selection is cleared first, so an out-of-range index leaves nothing selected and
        // returns -1.
        CancelSelect();

        if (m_infoList != null)
        {
            if (m_infoList.size() > index && index >= 0)
            {
                ret = index;
                m_currentSel = ret;
                invalidate();
            }
        }

        return ret;
    }

    /**
     * 设置选中（根据uri）
     * @param uri
     * @return 返回被选中项的索引
     */
    public int SetSelectByUri(int uri)
    {
        int ret = -1;

        // As with the index version, an unknown uri leaves nothing selected.
        CancelSelect();

        ret = GetIndex((ArrayList)m_infoList, uri);
        if (ret >= 0)
        {
            m_currentSel = ret;
            invalidate();
        }

        return ret;
    }

    /**
     * 获取选中的索引
     * @return
     */
    public int GetSelectIndex()
    {
        return m_currentSel;
    }

    /**
     * 根据id排序改动后重新排序
     * @param uris 若uris为null或空，则不重新排序
     */
    public void UpdateOrder(int[] uris)
    {
        if (m_infoList != null && uris != null && uris.length > 0)
        {
            Integer cur_sel_uri = null;
            if (m_currentSel > -1)
            {
                // The selected item's uri is saved because reordering moves it, and the selection
                // is found again by uri afterwards.
                cur_sel_uri = ((ItemInfo)m_infoList.get(m_currentSel)).m_uri;
            }

            FastHSVCore100.ItemInfo info;
            int i, index;
            ArrayList<FastHSVCore100.ItemInfo> list = new ArrayList<>();

            //获取排序后的顺序
            for (i = 0; i < uris.length; ++i)
            {
                // Listed items move to the front in the order of uris, and the rest keep their
                // relative order behind them. For example, uris 1, 2, 3, 4 with {3, 1} become 3,
                // 1, 2, 4. Unknown or repeated uris find nothing and are skipped.
                index = GetIndex((ArrayList)m_infoList, uris[i]);
                if (index >= 0)
                {
                    //移除主要数据
                    info = m_infoList.remove(index);

                    //添加进排序数组
                    list.add(info);
                }
            }

            //合并
            m_infoList.addAll(0, list);

            //找出需要选中项
            if (cur_sel_uri != null)
            {
                m_currentSel = GetIndex((ArrayList)m_infoList, cur_sel_uri);
            }

            AutoMeasureSize();
        }
    }

    public void AddItem(int index, ItemInfo info)
    {
        if (m_infoList != null && info != null)
        {
            // An item whose uri is already present is not added, and the call does nothing.
            if (GetItemInfoByUri(info.m_uri) == null)
            {
                //添加进资源列表
                if (index <= 0)
                {
                    // An index of 0 or less inserts at the front, shifting any selection right by
                    // one.
                    m_infoList.add(0, info);
                    //选中项变动
                    if (m_currentSel >= 0)
                    {
                        ++m_currentSel;
                    }
                }
                else if (index < m_infoList.size())
                {
                    // A selection at or after the insertion point shifts right, so it stays on the
                    // same item.
                    m_infoList.add(index, info);
                    //选中项变动
                    if (m_currentSel >= index)
                    {
                        ++m_currentSel;
                    }
                }
                else
                {
                    // An index at or past the end appends, which leaves the selection unchanged.
                    m_infoList.add(info);
                }

                AutoMeasureSize();
            }
        }
    }

    public ItemInfo GetItemInfoByUri(int uri)
    {
        // The raw cast hands the base-typed list to the generic helper, where each element is read
        // as this class's ItemInfo.
        return GetItemInfoByUri((ArrayList)m_infoList, uri);
    }
}
