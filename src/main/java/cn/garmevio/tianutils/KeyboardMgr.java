package cn.garmevio.tianutils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Watches a view's window for the soft keyboard coming up or going down. */
public class KeyboardMgr
{
	public interface Callback
	{
		void OnShowKeyboard(KeyboardMgr keyboard);

		void OnHideKeyboard(KeyboardMgr keyboard);
	}

	protected View m_view;
	protected Callback m_cb;
	protected int m_keyboardHeight;
	protected boolean m_showing;
	protected ViewTreeObserver.OnGlobalLayoutListener m_listener;

	public KeyboardMgr(Activity activity, View view, Callback cb)
	{
		m_view = view != null ? view : activity.getWindow().getDecorView();
		m_cb = cb;
		m_listener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				Check();
			}
		};
		m_view.getViewTreeObserver().addOnGlobalLayoutListener(m_listener);
	}

	protected void Check()
	{
		if(m_view == null)
		{
			return;
		}
		Rect frame = new Rect();
		m_view.getWindowVisibleDisplayFrame(frame);
		int screenH = m_view.getRootView().getHeight();
		int hidden = screenH - frame.bottom;
		//more than a quarter of the screen covered: the keyboard is up
		boolean showing = screenH > 0 && hidden > screenH / 4;
		if(showing != m_showing || (showing && hidden != m_keyboardHeight))
		{
			m_showing = showing;
			m_keyboardHeight = showing ? hidden : 0;
			if(m_cb != null)
			{
				if(showing)
				{
					m_cb.OnShowKeyboard(this);
				}
				else
				{
					m_cb.OnHideKeyboard(this);
				}
			}
		}
	}

	public int GetKeyboardHeight()
	{
		return m_keyboardHeight;
	}

	public void ClearAll()
	{
		if(m_view != null)
		{
			m_view.getViewTreeObserver().removeOnGlobalLayoutListener(m_listener);
		}
		m_view = null;
		m_cb = null;
	}
}
