/*
 * Holds a queued back-and-open request: the site class to return to, whether to clear its back
 * link, the site to open with its parameters, and the transition holder.
 */
package cn.garmevio.framework2.data;

import android.content.Context;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;

import java.util.HashMap;

public class BackAndOpenData extends SiteJumpData
{
	public final Class<? extends BaseSite> mBackClass;
	public final boolean mClearBack;
	public final Class<? extends BaseSite> mOpenClass;
	/**
	 * Stored as passed, not copied, so later changes the caller makes to the map show at replay.
	 */
	public final HashMap<String, Object> mOpenParams;
	public final AnimatorHolder mHolder;

	public BackAndOpenData(Context context, Class<? extends BaseSite> backClass, boolean clearBack, Class<? extends BaseSite> openClass, HashMap<String, Object> openParams, AnimatorHolder holder)
	{
		super(Type.backAndOpen, context);
		mBackClass = backClass;
		mClearBack = clearBack;
		mOpenClass = openClass;
		mOpenParams = openParams;
		mHolder = holder;
	}
}
