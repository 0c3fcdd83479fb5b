/*
 * Measures the screen and content-area size for an activity or window, and hands the result to a
 * DataListener. The measurement is posted to the decor view, so it runs later on the UI thread,
 * typically after layout. The decor size is raised to ShareData's real screen size when that is
 * larger. Content sizes that are still zero fall back to ShareData's screen width and height.
 */
package cn.garmevio.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;

import cn.garmevio.tianutils.ShareData;

public class ScreenData {
	private int screenWidth;
	private int screenHeight;
	private int layoutWidth;
	private int layoutHeight;

	public static void getScreenData(final Activity ac, final DataListener listener){
		getScreenData(ac, ac.getWindow(), listener);
	}
	public static void getScreenData(final Context context, Window window, final DataListener listener){
		final View decorView = window.getDecorView();
		decorView.post(new Runnable() {
			@Override
			public void run() {
				ScreenData data = new ScreenData();
				data.screenWidth = decorView.getWidth();
				data.screenHeight = decorView.getHeight();
				// If the content frame is missing or not yet measured, the layout sizes stay 0 and
				// are replaced by the fallback below.
				View v = decorView.findViewById(android.R.id.content);
				if(v != null) {
					data.layoutWidth = v.getWidth();
					data.layoutHeight = v.getHeight();
				}
				// Must run before the ShareData fields and getters below are read.
				ShareData.InitData(context);
				if(ShareData.m_screenRealWidth > data.screenWidth) data.screenWidth = ShareData.m_screenRealWidth;
				if(ShareData.m_screenRealHeight > data.screenHeight) data.screenHeight = ShareData.m_screenRealHeight;
				if(data.layoutWidth <= 0) data.layoutWidth = ShareData.getScreenW();
				if(data.layoutHeight <= 0) data.layoutHeight = ShareData.getScreenH();
				listener.onData(data);
			}
		});
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getLayoutWidth() {
		return layoutWidth;
	}

	public int getLayoutHeight() {
		return layoutHeight;
	}

	public interface DataListener{
		void onData(ScreenData data);
	}
}
