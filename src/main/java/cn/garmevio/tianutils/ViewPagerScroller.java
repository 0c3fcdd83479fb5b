/*
 * A Scroller whose scrolls always last its own duration, 800 ms unless changed, or jump at once
 * after setZero(true), whatever duration the caller asks for.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ViewPagerScroller extends Scroller
{
	private int scrollDuration = 800;
	private boolean zeroDuration;

	public int getScrollDuration()
	{
		return scrollDuration;
	}

	public boolean isZero()
	{
		return zeroDuration;
	}

	public void setScrollDuration(int duration)
	{
		scrollDuration = duration;
	}

	public void setZero(boolean zero)
	{
		zeroDuration = zero;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{		
		// The duration argument is ignored, so a call asking for 250 ms still lasts
		// scrollDuration.
		super.startScroll(startX, startY, dx, dy, zeroDuration ? 0 : scrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy)
	{
		super.startScroll(startX, startY, dx, dy, zeroDuration ? 0 : scrollDuration);
	}

	public ViewPagerScroller(Context context)
	{
		super(context);
	}

	public ViewPagerScroller(Context context, Interpolator interpolator)
	{
		super(context, interpolator);
	}
}
