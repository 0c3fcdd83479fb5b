/*
 * Queued popup request: the site class, its parameters and the transition holder, each stored
 * unchanged for replay.
 */
package cn.garmevio.framework2.data;

import android.content.Context;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;

import java.util.HashMap;

public class PopupData extends SiteJumpData
{
	public final Class<? extends BaseSite> mSiteClass;
	public final HashMap<String, Object> mParams;
	public final AnimatorHolder mHolder;

	public PopupData(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, AnimatorHolder holder)
	{
		super(Type.popup, context);
		mSiteClass = siteClass;
		mParams = params;
		mHolder = holder;
	}
}
