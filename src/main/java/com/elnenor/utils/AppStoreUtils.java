package com.elnenor.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's store page: it hands the page to whatever app on the device takes market://
 * links, and reports false when there is none.
 */
public class AppStoreUtils
{
	public static boolean openAppStore(Activity activity, String packageName)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			activity.startActivity(intent);
			return true;
		}
		catch(ActivityNotFoundException e)
		{
			return false;
		}
	}
}
