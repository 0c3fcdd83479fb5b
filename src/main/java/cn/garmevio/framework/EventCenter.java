/*
 * Broadcasts integer-typed events with loose parameters to registered listeners, always delivering
 * on the main thread through a posted Runnable. Registration order decides delivery order, and the
 * same listener is never stored twice.
 */
package cn.garmevio.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class EventCenter
{
	private static final ArrayList<OnEventListener> listeners = new ArrayList<>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void addListener(OnEventListener listener)
	{
		addListener(listener, false);
	}

	public static void removeAllListener()
	{
		synchronized(listeners)
		{
			listeners.clear();
		}
	}

	public static void removeListener(OnEventListener listener)
	{
		synchronized(listeners)
		{
			listeners.remove(listener);
		}
	}

	public static void sendEvent(final int type, final Object... params)
	{
		// Type 0 is dropped, so it cannot serve as an event type.
		if(type != 0)
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					ArrayList<OnEventListener> listenersCopy;
					synchronized(listeners)
					{
						// Iterating a clone lets a listener add or remove listeners during onEvent
						// without disturbing this loop; the lock is reentrant, so such calls from
						// the same thread do not block.
						listenersCopy = (ArrayList<OnEventListener>)listeners.clone();
						for(OnEventListener listener : listenersCopy)
						{
							if(listener != null)
							{
								listener.onEvent(type, params);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * When first is true the listener goes to the front and hears events before earlier
	 * registrants; a duplicate is ignored even if its position would differ.
	 */
	public static void addListener(OnEventListener listener, boolean first)
	{
		synchronized(listeners)
		{
			if(!listeners.contains(listener))
			{
				if(first)
				{
					listeners.add(0, listener);
				}
				else
				{
					listeners.add(listener);
				}
			}
		}
	}

	public interface OnEventListener
	{
		void onEvent(int type, Object[] params);
	}
}
