/*
 * Adds a data-input contract and back-key handling to BasePage. A back press counts only when both
 * the down and up of the back key reach the page; the up then calls onBack.
 */
package cn.garmevio.framework;

import android.content.Context;
import android.view.KeyEvent;

import java.util.HashMap;

public abstract class IPage extends BasePage
{
	/**
	 * Set on a back-key down and cleared by the next key-up, so onBack needs a matching pair.
	 */
	protected boolean m_isBack;

	public IPage(Context context, BaseSite site)
	{
		super(context);
	}

	//数据传递-in
	public abstract void SetData(HashMap<String, Object> params);

	//页面返回
	public void onPageResult(int id, HashMap<String, Object> params)
	{

	}

	public void onBackResult(int id, HashMap<String, Object> params)
	{

	}


	//页面关闭
	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		// Consuming the down keeps the activity from acting on back before the up arrives.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			m_isBack = true;
			return true;
		}
		else
		{
			m_isBack = false;
		}
		return super.onActivityKeyDown(keyCode, event);
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		// An up without a prior back-down, or a different key, clears the flag and falls through
		// to the superclass, which returns false.
		if(m_isBack)
		{
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				m_isBack = false;
				onBack();
				return true;
			}
			else
			{
				m_isBack = false;
			}
		}
		else
		{
			m_isBack = false;
		}
		return super.onActivityKeyUp(keyCode, event);
	}

	public abstract void onBack();
}
