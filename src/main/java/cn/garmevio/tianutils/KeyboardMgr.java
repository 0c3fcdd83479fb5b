/*
 * Reports the soft keyboard opening and closing to a Callback, and records the reported height so
 * the callback can read it. The SoftKeyboardWatcher base does the watching, on the given view or,
 * when view is null, on the activity's decor view. ClearAll ends the watching through detach().
 */
package cn.garmevio.tianutils;

import android.app.Activity;
import android.view.View;

import app.util.SoftKeyboardWatcher;

/** Tells its callback when the soft keyboard over a view's window comes up or goes down. */
public class KeyboardMgr extends SoftKeyboardWatcher
{
	public interface Callback
	{
		void OnShowKeyboard(KeyboardMgr keyboard);

		void OnHideKeyboard(KeyboardMgr keyboard);
	}

	protected int m_keyboardHeight;

	public KeyboardMgr(Activity activity, View view, final Callback cb)
	{
		// activity is only used when view is null, so one of the two must be non-null.
		super(view != null ? view : activity.getWindow().getDecorView());
		setCallback(new KeyboardCallback()
		{
			@Override
			public void onKeyboardReset()
			{
			}

			@Override
			public void onKeyboardClosed(int keyboardSize)
			{
				// The height is stored before the callback runs. Inside OnHideKeyboard,
				// GetKeyboardHeight therefore already gives 0, and inside OnShowKeyboard it gives
				// the new size. cb is called with no null check, so it must be non-null.
				m_keyboardHeight = 0;
				cb.OnHideKeyboard(KeyboardMgr.this);
			}

			@Override
			public void onKeyboardOpened(int keyboardSize)
			{
				m_keyboardHeight = keyboardSize;
				cb.OnShowKeyboard(KeyboardMgr.this);
			}
		});
	}

	public int GetKeyboardHeight()
	{
		return m_keyboardHeight;
	}

	public void ClearAll()
	{
		detach();
	}
}
