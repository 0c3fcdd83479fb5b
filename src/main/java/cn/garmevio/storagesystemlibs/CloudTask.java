/*
 * Counts items toward a fixed total and collects path and url pairs for the ones that have them;
 * IsFinish turns true once the count reaches the maximum.
 */
package cn.garmevio.storagesystemlibs;

import java.util.ArrayList;

public class CloudTask
{
	protected ArrayList<String> m_paths = new ArrayList<String>();
	protected ArrayList<String> m_urls = new ArrayList<String>();
	protected int m_max;
	protected int m_current;

	public CloudTask(int max)
	{
		m_max = max;
	}

	/**
	 * Past the maximum, both the count and the pair are ignored.
	 */
	public void AddData(String path, String url)
	{
		if(m_current < m_max)
		{
			m_current++;
			m_paths.add(path);
			m_urls.add(url);
		}
	}

	public void AddData()
	{
		if(m_current < m_max)
		{
			m_current++;
		}
	}

	/**
	 * Returns null, not an empty array, when no pair was added.
	 */
	public String[] GetPaths()
	{
		String[] strings = null;
		if(m_paths.size() > 0)
		{
			strings = new String[m_paths.size()];
			m_paths.toArray(strings);
		}
		return strings;
	}

	public String[] GetUrls()
	{
		String[] strings = null;
		if(m_urls.size() > 0)
		{
			strings = new String[m_urls.size()];
			m_urls.toArray(strings);
		}
		return strings;
	}

	public boolean IsFinish()
	{
		return m_current == m_max;
	}

	public int GetProgress()
	{
		return m_current;
	}
}
