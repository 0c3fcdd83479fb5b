/*
 * Static helpers that ask the system connectivity service for the active network on every call, so
 * each result reflects the moment of the call and nothing is cached.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetState
{
	public static final int NET_NONE = -1;

	public static int GetConnectNet(Context context)
	{
		// Stays -1, equal to NET_NONE, when no network is active; otherwise it becomes the
		// platform's connectivity type constant, such as the Wi-Fi or mobile type.
		int ret = -1;
		//判断NetWork
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if(activeNetwork != null) {
			ret = activeNetwork.getType();

		}
		return ret;
	}

	public static NetworkInfo GetConnectNetInfo(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}

	public static boolean IsConnectNet(Context context)
	{
		boolean ret = false;
		//判断NetWork
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if(activeNetwork != null) {
			// A network that is present but not available still yields false.
			ret = activeNetwork.isAvailable();
		}
		return ret;
	}
}
