/*
 * Infers the soft keyboard's state from changes in the window's visible height, checked on every
 * global layout of the watched view. It reports these changes to a callback set with setCallback.
 * The listener is registered in the constructor and stays until detach, which also drops the view
 * and the callback.
 */
package app.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardWatcher
{
	private View view;
	private int fullHeight = 0;
	private int lastVisibleHeight;
	private KeyboardCallback callback;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	public interface KeyboardCallback
	{
		void onKeyboardReset();

		void onKeyboardClosed(int keyboardSize);

		void onKeyboardOpened(int keyboardSize);
	}

	public SoftKeyboardWatcher(View view)
	{
		this.view = view;
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				Rect rect = new Rect();
				SoftKeyboardWatcher.this.view.getWindowVisibleDisplayFrame(rect);
				int currentVisibleDisplayFrameHeight = rect.height();

				// The first layout only records a baseline, and fullHeight is taken from the
				// second layout.
				if (lastVisibleHeight == 0)
				{
					lastVisibleHeight = currentVisibleDisplayFrameHeight;
					return;
				}
				if (fullHeight == 0)
				{
					fullHeight = currentVisibleDisplayFrameHeight;
				}

				// Only a change of more than 200 px counts, and it then moves the baseline. For
				// example, going from 1800 to 1000 reports opened with 800. Smaller changes leave
				// lastVisibleHeight unchanged.
				if (lastVisibleHeight - currentVisibleDisplayFrameHeight > 200)
				{
					// keyboard is opened
					if (callback != null)
					{
						callback.onKeyboardOpened(lastVisibleHeight - currentVisibleDisplayFrameHeight);
					}
					lastVisibleHeight = currentVisibleDisplayFrameHeight;
					return;
				}
				else if (currentVisibleDisplayFrameHeight - lastVisibleHeight > 200)
				{
					// keyboard is closed
					if (callback != null)
					{
						callback.onKeyboardClosed(currentVisibleDisplayFrameHeight - lastVisibleHeight);
					}
					lastVisibleHeight = currentVisibleDisplayFrameHeight;
					return;
				}
				else if (lastVisibleHeight == fullHeight)
				{
					if (callback != null)
					{
						callback.onKeyboardReset();
					}
				}
			}
		};
		this.view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}


	private void bindCallback(KeyboardCallback callback)
	{
		this.callback = callback;
	}

	public void detach()
	{
		if (layoutListener != null)
		{
			view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			layoutListener = null;
			callback = null;
			view = null;
		}
	}

	public void setCallback(KeyboardCallback callback)
	{
		bindCallback(callback);
	}
}
