/*
 * Maps consecutive list positions, starting at 0, to filter uri values built from a list of filter
 * items, and answers lookups in both directions. Keys go into a LinkedHashMap in ascending order,
 * so values() and iteration follow position order. After release() nulls the map, reset() must run
 * before buildIndex, which writes to the map directly.
 */
package com.elnenor.camera.recyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FilterIndexMap
{
    private LinkedHashMap<Integer, Integer> indexMap;

    public FilterIndexMap()
    {
        indexMap = new LinkedHashMap<>();
    }

    public int getUriAt(int index)
    {
        // Negative or out-of-range positions, or a released map, give -1.
        if(indexMap != null && indexMap.size() > index && index >= 0)
        {
            Integer i = indexMap.get(index);
            if(i != null)
            {
                return i;
            }
        }
        return -1;
    }

    public void buildIndex(ArrayList<FilterAdapter.ItemInfo> itemInfos)
    {
        if(itemInfos != null)
        {
            // Numbering restarts at 0 on each call and existing keys are overwritten, not removed,
            // so call reset() first when rebuilding.
            int index = 0;
            for(FilterAdapter.ItemInfo itemInfo : itemInfos)
            {
                // Null items and items whose m_uri is one of the three excluded values get no
                // position.
                if(itemInfo != null && itemInfo.m_uri != -13 && itemInfo.m_uri != -14 && itemInfo.m_uri != -15)
                {
                    if(itemInfo.m_uri == 0)
                    {
                        indexMap.put(index, 0);
                        index++;
                    }
                    else if(itemInfo.m_uris != null && itemInfo.m_uris.length > 1)
                    {
                        // every uri after the first one gets its own index
                        int uriCount = itemInfo.m_uris.length - 1;
                        // For example m_uris {10, 11, 12} reached at index 1 yields 1→11 and 2→12;
                        // an item with a non-zero m_uri and fewer than two m_uris adds nothing.
                        for(int i = 0; i < uriCount; i++)
                        {
                            indexMap.put(index, itemInfo.m_uris[i + 1]);
                            index++;
                        }
                    }
                }
            }
        }
    }

    public void reset()
    {
        if(indexMap == null)
        {
            indexMap = new LinkedHashMap<>();
        }
        else
        {
            indexMap.clear();
        }
    }

    public ArrayList<Integer> collectValues(ArrayList<Integer> uris)
    {
        if(uris == null)
        {
            uris = new ArrayList<>();
        }

        if(size() > 0)
        {
            uris.addAll(indexMap.values());
        }
        return uris;
    }

    public void release()
    {
        if(indexMap != null)
        {
            indexMap.clear();
        }
        indexMap = null;
    }

    public int indexOfUri(int uri)
    {
        if(indexMap != null)
        {
            for (Map.Entry<Integer, Integer> entry : indexMap.entrySet())
            {
                if (entry.getValue() == uri)
                {
                    return entry.getKey();
                }
            }
        }
        // Not found also returns 0, which cannot be told apart from a match at position 0.
        return 0;
    }

    public int size()
    {
        return indexMap != null ? indexMap.size() : 0;
    }
}
