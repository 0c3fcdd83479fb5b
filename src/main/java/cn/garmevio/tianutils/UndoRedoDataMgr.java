/*
 * Keeps a linear history of data items with a cursor, m_index: AddData drops everything after the
 * cursor and appends, Undo and Redo move the cursor, and item 0 is the origin that Undo never
 * passes. When m_maxSize is positive, entries are removed from the front, or at m_delIndex, to
 * keep the size bounded. Removed entries go to the optional reuse cache, read back by
 * GetReuseData, or else to the Callback.
 */
package cn.garmevio.tianutils;

import java.util.ArrayList;

public class UndoRedoDataMgr
{
	protected ArrayList<Object> m_arr = new ArrayList<Object>();
	protected int m_index = -1;
	protected int m_delIndex = 0;
	protected int m_maxSize;
	protected ArrayList<Object> m_cache;
	
	public int AddData(Object data)
	{
		int i;
		// Example with a maximum of 3: [A,B,C] at index 1, then AddData(D), removes C and gives
		// [A,B,D] at 2. AddData(E) then makes four entries, so the entry at m_delIndex (0 here) is
		// dropped, leaving [B,D,E] at 2.
		int size = m_index + 1;
		for(i = m_arr.size() - size; i > 0; i--)
		{
			Object tmp = m_arr.remove(size);
			if(m_cache != null)
			{
				m_cache.add(tmp);
			}
			else if(m_cb != null)
			{
				m_cb.DeleteData(tmp);
			}
		}
		m_arr.add(data);
		m_index++;
		if(m_maxSize > 0)
		{
			for(i = m_arr.size() - m_maxSize; i > 0; i--)
			{
				int n = 0;
				// An out-of-range delete index falls back to 0.
				if(m_delIndex > -1 && m_delIndex < m_arr.size())
				{
					n = m_delIndex;
				}
				Object tmp = m_arr.remove(n);
				m_index--;
				if(m_cache != null)
				{
					m_cache.add(tmp);
				}
				else if(m_cb != null)
				{
					m_cb.DeleteData(tmp);
				}
			}
		}
		return m_index;
	}
	
	public boolean CanRedo()
	{
		return (m_index + 1) < m_arr.size();
	}
	
	public boolean CanUndo()
	{
		// Index 0 is the floor, so the origin entry is never undone past.
		return m_index > 0;
	}
	
	public void ClearAll()
	{
		// List entries go straight to the callback, never to the cache, and the cache is then
		// emptied the same way. m_delIndex keeps its value.
		if(m_arr != null)
		{
			int n = m_arr.size();
			for(int i = 0; i < n; i++)
			{
				Object tmp = m_arr.remove(0);
				if(m_cb != null)
				{
					m_cb.DeleteData(tmp);
				}
			}
		}
		
		if(m_cache != null)
		{
			int n = m_cache.size();
			for(int i = 0; i < n; i++)
			{
				Object tmp = m_cache.remove(0);
				if(m_cb != null)
				{
					m_cb.DeleteData(tmp);
				}
			}
		}
		
		m_index = -1;
	}
	
	public Object GetCurrentData()
	{
		return GetData(m_index);
	}
	
	public int GetCurrentIndex()
	{
		return m_index;
	}
	
	public Object GetData(int index)
	{
		Object out = null;
		if(index > -1 && index < m_arr.size())
		{
			out = m_arr.get(index);
		}
		return out;
	}
	
	public Object GetReuseData()
	{
		Object data = null;
		if(m_cache != null && m_cache.size() > 0)
		{
			data = m_cache.remove(0);
		}
		return data;
	}
	
	public int GetSize()
	{
		return m_arr.size();
	}
	
	public Object Redo()
	{
		Object out = null;
		if(CanRedo())
		{
			m_index++;
			out = m_arr.get(m_index);
		}
		return out;
	}
	
	public boolean SetDeleteIndex(int n)
	{
		// The index must be below m_maxSize, so with no limit (0 or less) every call fails.
		boolean success = n > -1 && n < m_maxSize;
		if(success)
		{
			m_delIndex = n;
		}
		return success;
	}
	
	public Object SetIndex(int n)
	{
		Object data = null;
		if(-1 < n && n < m_arr.size())
		{
			m_index = n;
			data = m_arr.get(m_index);
		}
		return data;
	}
	
	public Object Undo()
	{
		Object out = null;
		if(CanUndo())
		{
			m_index--;
			out = m_arr.get(m_index);
		}
		return out;
	}

	protected Callback m_cb;
	public UndoRedoDataMgr(int maxSize, boolean createCache, Callback cb)
	{
		m_maxSize = maxSize;
		if(createCache)
		{
			m_cache = new ArrayList<Object>();
		}
		m_cb = cb;
	}
	
	public Object getOrigin()
	{
		Object out = null;
		if(m_arr.size() > 0)
		{
			out = m_arr.get(0);
		}
		return out;
	}

	public interface Callback
	{
		void DeleteData(Object data);
	}
}
