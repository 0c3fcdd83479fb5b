/*
 * Keeps a static list of WXCallListener objects and sends one result code to every non-null
 * listener, with each call posted to the main looper so that callbacks run on the UI thread.
 */
package cn.garmevio.shareActivity;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class SendWXAPI
{
	private static ArrayList<WXCallListener> listeners = new ArrayList<>();

	public interface WXCallListener {
		void onCallFinish(int code);
	}

	public static void addListener(WXCallListener listener)
	{
		listeners.add(listener);
	}

	public static void dispatchResult(final int code)
	{
		synchronized(listeners) {
			if(listeners.size() > 0) {
				Handler handler = new Handler(Looper.getMainLooper());
				for(final WXCallListener listener : listeners) {
					if(listener != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onCallFinish(code);
							}
						});
					}
				}
			}
		}
	}

	public static void removeAllListener()
	{
		synchronized(listeners) {
			listeners.clear();
		}
	}

	public static void removeListener(WXCallListener listener)
	{
		if(listeners.size() > 0) {
			for(int i = 0; i < listeners.size(); i++) {
				if(listener == listeners.get(i)) {
					listeners.remove(i);
					// Stepping i back after a removal stops the loop from skipping the element
					// that shifts into slot i, so duplicate registrations are all removed.
					i--;
				}
			}
		}
	}
}
