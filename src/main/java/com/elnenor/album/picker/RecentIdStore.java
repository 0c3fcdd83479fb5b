/*
 * Static paging store like PagingState but without position. PhotoGridSource reads limit as the
 * size of a full photo load and raises it as pages are appended. save and restore copy count,
 * offset and limit through one lazily created ListState, and restore before any save leaves the
 * fields unchanged.
 */
package com.elnenor.album.picker;

import java.util.ArrayList;

public class RecentIdStore
{
    public static volatile int limit = 100;
    public static volatile int offset = 0;
    public static volatile int count = 0;

    private static volatile ArrayList<Integer> recentIds = new ArrayList<>();
    private static ListState state;

    /**
     * An existing id is removed first, so the list holds no duplicates and its last element is the
     * newest.
     */
    public static void addRecentId(int id)
    {
        if (recentIds == null)
        {
            return;
        }
        if (recentIds.contains(id))
        {
            removeRecentId(id);
        }
        recentIds.add(id);
    }

    public static void removeRecentId(int id)
    {
        if (recentIds == null)
        {
            return;
        }
        int index = recentIds.indexOf(id);
        if (index >= 0 && index < recentIds.size())
        {
            recentIds.remove(index);
        }
    }

    public static int getLatestId()
    {
        if (recentIds != null && recentIds.size() > 0)
        {
            return recentIds.get(recentIds.size() - 1);
        }
        return -1;
    }

    public static void reset()
    {
        count = 0;
        offset = 0;
        limit = 100;
    }

    public static void restore()
    {
        if (state == null)
        {
            return;
        }
        count = state.getCount();
        offset = state.getOffset();
        limit = state.getLimit();
    }

    public static void save()
    {
        if (state == null)
        {
            state = new ListState();
        }
        state.setCount(count);
        state.setOffset(offset);
        state.setLimit(limit);
    }
}
