/*
 * Queued request that opens a site and closes popups, keeping newLink, mLayerNum, the site class,
 * its parameters and the transition holder exactly as passed.
 */
package cn.garmevio.framework2.data;

import android.content.Context;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;

import java.util.HashMap;

public class OpenAndClosePopupData extends SiteJumpData
{
	public final boolean mNewLink;
	public final int mLayerNum;
	public final Class<? extends BaseSite> mSiteClass;
	public final HashMap<String, Object> mParams;
	public final AnimatorHolder mHolder;

	public OpenAndClosePopupData(Context context, boolean newLink, int layerNum, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, AnimatorHolder holder)
	{
		// Tagged openAndClosePopup, so GotoNext can tell it apart by mType.
		super(Type.openAndClosePopup, context);
		mNewLink = newLink;
		mLayerNum = layerNum;
		mSiteClass = siteClass;
		mParams = params;
		mHolder = holder;
	}
}
