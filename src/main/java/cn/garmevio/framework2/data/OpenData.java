/*
 * Queued open request holding newLink, the site class, its parameters and the transition holder;
 * the map is kept by reference, so caller changes made before replay are seen.
 */
package cn.garmevio.framework2.data;

import android.content.Context;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;

import java.util.HashMap;

public class OpenData extends SiteJumpData
{
	public final boolean mNewLink;
	public final Class<? extends BaseSite> mSiteClass;
	public final HashMap<String, Object> mParams;
	public final AnimatorHolder mHolder;

	public OpenData(Context context, boolean newLink, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, AnimatorHolder holder)
	{
		super(Type.open, context);
		mNewLink = newLink;
		mSiteClass = siteClass;
		mParams = params;
		mHolder = holder;
	}
}
