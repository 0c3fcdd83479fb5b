/*
 * Describes a navigable site: a numeric id, incoming and own parameter maps, and a factory for its
 * page.
 */
package cn.garmevio.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class BaseSite
{
	public int m_id;
	//传递数据来源
	public HashMap<String, Object> m_inParams;
	public HashMap<String, Object> m_myParams;

	public BaseSite(int id)
	{
		m_myParams = new HashMap<>();
		m_id = id;
	}

	/**
	 * Needs an accessible no-argument constructor on cls; any failure is printed and null is
	 * returned.
	 */
	public static BaseSite MakeSite(Class<? extends BaseSite> cls)
	{
		BaseSite site = null;
		try
		{
			site = cls.newInstance();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		return site;
	}

	public int GetID()
	{
		return m_id;
	}

	public abstract IPage MakePage(Context context);

	public PopupType GetPopupType()
	{
		return PopupType.remove;
	}

	public enum PopupType
	{
		remove, gone
	}
}
