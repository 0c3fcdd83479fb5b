/*
 * Tracks device connectivity through one lazily created shared instance. startMonitor registers a
 * receiver for connectivity broadcasts on the given context and records the current active network
 * type, or -1 when none is usable. Each later broadcast refreshes that stored type and passes it
 * to every registered listener. stopMonitor unregisters through the context the receiver saved at
 * registration, and getType reads the last stored value.
 */
package cn.garmevio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetworkMonitor
{
	/**
	 * 获取当前网络状态 ，联网状态：联网网络类型，ConnectivityManager.TYPE_*  <br>
	 * 非联网状态 ：-1<br>
	 * 
	 * @param context
	 * @return
	 */
	private static int getActiveNetworkType(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo aNet = cm.getActiveNetworkInfo();
		// Gives -1 both when no network is active and when the active one reports itself
		// unavailable; a usable Wi-Fi network gives ConnectivityManager.TYPE_WIFI.
		return (aNet != null) && aNet.isAvailable() ? aNet.getType() : -1;
	}

	private static NetworkMonitor instance;

	public interface NetworkListener
	{
		/**
		 * 网络类型改变的回调
		 * 
		 * @param type
		 */
		public abstract void onNetworkChanged(int type);
	}

	private ArrayList<NetworkListener> listeners = new ArrayList<NetworkMonitor.NetworkListener>();
	private NetworkBroadcastReceiver receiver = new NetworkBroadcastReceiver();
	private int networkType;

	public static NetworkMonitor getInstance()
	{
		if (instance == null)
		{
			instance = new NetworkMonitor();
		}
		return instance;
	}

	public void addNetworkListener(NetworkListener listener)
	{
		// Duplicates are ignored, so a listener added twice is still called once per change.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	/**
	 * 获取当前的网络连接方式
	 * 
	 * @return ConnectivityManager.TYPE_*, -1代表不联网
	 */
	public int getType()
	{
		return networkType;
	}

	public void removeNetworkListener(NetworkListener listener)
	{
		listeners.remove(listener);
	}

	public void startMonitor(Context context)
	{
		// With a null context nothing is registered and the stored type stays as it was.
		if (context != null)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// The receiver keeps this context so stopMonitor can unregister without being given
			// one.
			receiver.registerReceiver(context, filter);

			// Seeds the stored type so getType has a value before the first broadcast arrives.
			networkType = getActiveNetworkType(context);
		}
	}

	public void stopMonitor()
	{
		receiver.unregisterReceiver();
	}

	private class NetworkBroadcastReceiver extends BroadcastReceiver
	{
		private Context context;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				int type = getActiveNetworkType(context);
				// Stored before listeners run, so a listener that calls getType sees the new type.
				networkType = type;
				for (int i = 0; i < listeners.size(); i++)
				{
					NetworkListener listener = listeners.get(i);
					if (listener != null)
					{
						listener.onNetworkChanged(type);
					}
				}
			}
		}

		public void registerReceiver(Context context, IntentFilter filter)
		{
			this.context = context;
			this.context.registerReceiver(this, filter);
		}

		public void unregisterReceiver()
		{
			// Calling stopMonitor twice, or before startMonitor, does nothing here instead of
			// unregistering a receiver that is not registered, which the platform rejects with an
			// exception.
			if (context != null)
			{
				context.unregisterReceiver(this);
				context = null;
			}
		}
	}
}
