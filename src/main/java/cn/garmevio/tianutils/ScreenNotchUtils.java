/*
 * Reports whether an Activity's window has a display cutout, judged from the insets of its decor
 * view.
 */
package cn.garmevio.tianutils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/** Tells whether the screen has a notch (display cutout). */
public class ScreenNotchUtils
{
	public static boolean hasNotchInScreen(Context context)
	{
		// The context is unwrapped until an Activity is reached, so a themed wrapper around an
		// activity also works.
		while(context instanceof ContextWrapper && !(context instanceof Activity))
		{
			context = ((ContextWrapper)context).getBaseContext();
		}
		// Display cutouts need API 28. Before that, or with no Activity or no window, the answer
		// is false.
		if(!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.P || ((Activity)context).getWindow() == null)
		{
			return false;
		}
		View decor = ((Activity)context).getWindow().getDecorView();
		// The root insets are null until the decor view is attached, so asking too early gives
		// false.
		WindowInsets insets = decor.getRootWindowInsets();
		if(insets == null)
		{
			return false;
		}
		DisplayCutout cutout = insets.getDisplayCutout();
		return cutout != null && !cutout.getBoundingRects().isEmpty();
	}
}
