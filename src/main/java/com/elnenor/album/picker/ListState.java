/*
 * Plain mutable snapshot of limit, offset, count and position. PagingState, RecentIdStore and
 * ListStateHolder fill it in save and read it back in restore. limit starts at 100, matching their
 * reset defaults.
 */
package com.elnenor.album.picker;

public class ListState
{
    private int limit = 100;
    private int offset;
    private int count;
    private int position;

    public int getLimit()
    {
        return limit;
    }

    public int getOffset()
    {
        return offset;
    }

    public int getCount()
    {
        return count;
    }

    public int getPosition()
    {
        return position;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }
}
