/*
 * Queued clear-back-link request; only the site class is kept besides the base type and context.
 */
package cn.garmevio.framework2.data;

import android.content.Context;

import cn.garmevio.framework.BaseSite;

public class ClearBackData extends SiteJumpData
{
	public final Class<? extends BaseSite> mSiteClass;

	public ClearBackData(Context context, Class<? extends BaseSite> siteClass)
	{
		super(Type.clearBack, context);
		mSiteClass = siteClass;
	}
}
