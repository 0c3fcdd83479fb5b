/*
 * Tracks live items in m_arr and keeps removed ones in m_cache for reuse: DelItem removes an item
 * by identity, resets it through RecycleItem and caches it, and GetItem hands back a cached item
 * before making a new one.
 */
package cn.garmevio.tianutils;

import java.util.ArrayList;

public abstract class CacheArr<T>
{
	public CacheArr()
	{
		m_arr = new ArrayList<T>();
		m_cache = new ArrayList<T>();
	}
	protected ArrayList<T> m_arr;
	
	protected ArrayList<T> m_cache;
	public abstract T MakeItem();
	public abstract void RecycleItem(T item);
	
	public void AddItem(T item)
	{
		m_arr.add(item);
	}
	
	public boolean DelItem(T item)
	{
		T t;
		int len = m_arr.size();
		for(int i = 0; i < len; i++)
		{
			t = m_arr.get(i);
			if(t == item)
			{
				m_arr.remove(i);
				RecycleItem(t);
				m_cache.add(t);
				return(true);
			}
		}
		return(false);
	}
	
	/**
	 * The returned item is not added to m_arr; callers pass it to AddItem themselves.
	 */
	public T GetItem()
	{
		int len = m_cache.size();
		if(len > 0)return(m_cache.remove(0));
		else return(MakeItem());
	}
}
