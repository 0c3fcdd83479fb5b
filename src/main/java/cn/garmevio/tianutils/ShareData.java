/*
 * Holds screen figures in static fields. InitData fills them once, and after that they are read
 * anywhere without a context. Width fields always hold the short side and height fields the long
 * one, so the figures do not depend on orientation. The PxToDpi_* scalers and other classes such
 * as AlertDialogV1 and MakeBmpV2 read them. Until InitData runs, the sizes are 0, so every scaled
 * size is also 0. The rest are window helpers that unwrap a context to its Activity.
 */
package cn.garmevio.tianutils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen figures that the pages lay out with: the usable and real screen size, density, the
 * status bar height and whether the screen has a notch. InitData fills them; the PxToDpi_* calls
 * scale a size drawn for a 480/720/1080 wide design to this screen's width.
 */
public class ShareData
{
	public static int m_screenWidth;
	public static int m_screenHeight;
	public static int m_screenRealWidth;
	public static int m_screenRealHeight;
	public static int m_dpi;
	public static float m_resScale = 1f;
	public static float m_ratio;
	public static int m_realStatusBarHeight;
	public static boolean m_HasNotch;
	public static boolean m_HasShowVirtualKey;

	public static void InitData(Context context)
	{
		InitData(context, false);
	}

	/**
	 * @param reset true measures again even when the figures are already set
	 */
	public static void InitData(Context context, boolean reset)
	{
		// Once both widths are set, later calls return at once unless reset is true. Figures taken
		// from an early or non-Activity context therefore stay until a reset call.
		if(context == null || (!reset && m_screenWidth > 0 && m_screenRealWidth > 0))
		{
			return;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		int realW = w;
		int realH = h;
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if(wm != null)
		{
			Display display = wm.getDefaultDisplay();
			DisplayMetrics real = new DisplayMetrics();
			// The real metrics include the system bars that the usable metrics leave out.
			display.getRealMetrics(real);
			if(real.widthPixels > 0 && real.heightPixels > 0)
			{
				realW = real.widthPixels;
				realH = real.heightPixels;
			}
		}
		//portrait figures: the width is the short side
		m_screenWidth = Math.min(w, h);
		m_screenHeight = Math.max(w, h);
		m_screenRealWidth = Math.min(realW, realH);
		m_screenRealHeight = Math.max(realW, realH);
		m_dpi = dm.densityDpi;
		m_resScale = dm.density;
		m_ratio = m_screenRealHeight > 0 ? (float)m_screenRealWidth / m_screenRealHeight : 0;
		m_realStatusBarHeight = GetStatusBarHeight(context);
		// The screen counts as having visible virtual keys when the real height exceeds the usable
		// height. For example, 1080x2340 real against 1080x2160 usable gives true, with m_ratio of
		// about 0.46.
		m_HasShowVirtualKey = m_screenRealHeight > m_screenHeight;
		// This is false when the context is not an Activity or its window is not yet attached.
		// With no reset it is not measured again.
		m_HasNotch = ScreenNotchUtils.hasNotchInScreen(context);
	}

	public static int GetStatusBarHeight(Context context)
	{
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static int GetStatusBarHeight2(Activity activity)
	{
		if(activity != null && activity.getWindow() != null)
		{
			android.graphics.Rect rect = new android.graphics.Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			// The visible frame's top is 0 when the content is laid out under the status bar or
			// not yet laid out. The code then falls back to the system dimension.
			if(rect.top > 0)
			{
				return rect.top;
			}
		}
		return activity != null ? GetStatusBarHeight(activity) : 0;
	}

	public static int getDeviceNavigationBarHeight(Context context)
	{
		Resources res = context.getResources();
		// This reads the system dimension, whether or not a navigation bar is shown; it is 0 when
		// the dimension is absent.
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static int getScreenW()
	{
		return m_screenWidth;
	}

	public static int getScreenH()
	{
		return m_screenHeight;
	}

	/** size on a 480 wide design */
	public static int PxToDpi_hdpi(int size)
	{
		// The size is scaled by the short screen side and rounded half up. For example, 30 on a
		// 480-wide design gives 30*1080/480 + 0.5 = 68 on a 1080-wide screen.
		return (int)(size * m_screenWidth / 480f + 0.5f);
	}

	/** size on a 720 wide design */
	public static int PxToDpi_xhdpi(int size)
	{
		return (int)(size * m_screenWidth / 720f + 0.5f);
	}

	/** size on a 1080 wide design */
	public static int PxToDpi_xxhdpi(int size)
	{
		return (int)(size * m_screenWidth / 1080f + 0.5f);
	}

	/** size on a 1080 wide design, by the real screen width */
	public static int PxToDpi_xxhdpi2(int size)
	{
		return (int)(size * m_screenRealWidth / 1080f + 0.5f);
	}

	public static int getRealPixel_720P(int size)
	{
		return PxToDpi_xhdpi(size);
	}

	public static Window getWindow(Context context)
	{
		while(context instanceof ContextWrapper && !(context instanceof Activity))
		{
			context = ((ContextWrapper)context).getBaseContext();
		}
		return context instanceof Activity ? ((Activity)context).getWindow() : null;
	}

	/** Lets the content draw under a status bar of this colour. */
	public static void setStatusBarColor(Context context, int color)
	{
		Window window = getWindow(context);
		if(window == null)
		{
			return;
		}
		// The status bar colour only takes effect with translucency off and system bar backgrounds
		// drawn by the window.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		View decor = window.getDecorView();
		// LAYOUT_FULLSCREEN lets the content extend under the status bar. LAYOUT_STABLE keeps the
		// insets from jumping when bars show or hide.
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		window.setStatusBarColor(color);
	}

	/**
	 * Shows or hides the status and navigation bars.
	 * @param oldFlags the flags returned by an earlier hide (-1: none); showing restores them
	 * @return the system UI flags that stood before this call
	 */
	public static int showOrHideStatusAndNavigation(Context context, boolean showStatus, int oldFlags, boolean showNavigation, boolean hasNotch)
	{
		Window window = getWindow(context);
		if(window == null)
		{
			return oldFlags;
		}
		View decor = window.getDecorView();
		int before = decor.getSystemUiVisibility();
		// Saved flags are restored only when both bars are shown and a saved value was given.
		// Otherwise the edits start from the current flags.
		int flags = (showStatus && showNavigation && oldFlags != -1) ? oldFlags : before;
		if(showStatus)
		{
			flags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			// With a notch, only the view flag hides the status bar; the window flag is left off.
			if(!hasNotch)
			{
				window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		if(showNavigation)
		{
			flags &= ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		else
		{
			// IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing the hidden
			// state.
			flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}
		decor.setSystemUiVisibility(flags);
		// The flags from before this call are returned, so a hide followed by a show with that
		// value puts them back.
		return before;
	}
}
