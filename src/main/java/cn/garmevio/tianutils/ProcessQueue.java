/*
 * Bounded FIFO buffer whose methods all lock on the object; adding beyond the capacity drops the
 * oldest entry, so only the newest MAX_SIZE items are kept.
 */
package cn.garmevio.tianutils;

import java.util.ArrayList;

public class ProcessQueue
{
	public int MAX_SIZE = 1;

	public synchronized void SetQueueSize(int size)
	{
		// A size of zero or below becomes 1, and shrinking removes the oldest items first: with 5
		// items and a new size of 2, the first 3 are dropped.
		this.MAX_SIZE = size <= 0? 1 : size;
		int num = this.items.size();
		if(num > this.MAX_SIZE)
		{
			for(int i = 0, len = num - this.MAX_SIZE; i < len; i ++)
			{
				this.items.remove(0);
			}
		}
	}

	public synchronized void AddItem(Object item)
	{
		this.items.add(item);
		if(this.items.size() > this.MAX_SIZE)
		{
			this.items.remove(0);
		}
	}

	//FIFO
	public synchronized Object GetItem()
	{
		Object ret = null;
		if(this.items.size() > 0)
		{
			ret = this.items.get(0);
			this.items.remove(0);
		}
		return ret;
	}

	public synchronized void ClearAll()
	{
		this.items.clear();
	}

	public synchronized int GetSize()
	{
		return this.items.size();
	}

	private ArrayList<Object> items =  new ArrayList<Object>();
}
