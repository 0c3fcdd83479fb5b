/*
 * Holds a queued back-to request with its target site class, parameters and transition holder, all
 * stored as passed without copying.
 */
package cn.garmevio.framework2.data;

import android.content.Context;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;

import java.util.HashMap;

public class BackToData extends SiteJumpData
{
	public final Class<? extends BaseSite> mSiteClass;
	public final HashMap<String, Object> mParams;
	public final AnimatorHolder mHolder;

	public BackToData(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, AnimatorHolder holder)
	{
		super(Type.backTo, context);
		mSiteClass = siteClass;
		mParams = params;
		mHolder = holder;
	}
}
