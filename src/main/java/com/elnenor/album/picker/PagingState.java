/*
 * Process-wide paging state for the album list, held in static volatile fields that
 * AlbumListSource reads and writes directly. position picks the album; limit is how many items a
 * full load fetches. A recent-id list keeps ids in insertion order without duplicates, and
 * save/restore snapshot the four paging fields into a single ListState slot; restore before any
 * save changes nothing.
 */
package com.elnenor.album.picker;

import java.util.ArrayList;

public class PagingState
{
    private static volatile ArrayList<Integer> recentIds = new ArrayList<>();
    private static ListState state;

    public static volatile int position = 0;
    public static volatile int limit = 100;
    public static volatile int offset = 0;
    public static volatile int count = 0;

    /**
     * Re-adding an existing id moves it to the end, so getLatestId returns the most recently added
     * id.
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
        // -1 means the list is empty.
        return -1;
    }

    public static void reset()
    {
        position = 0;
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
        position = state.getPosition();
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
        state.setPosition(position);
        state.setCount(count);
        state.setOffset(offset);
        state.setLimit(limit);
    }
}
