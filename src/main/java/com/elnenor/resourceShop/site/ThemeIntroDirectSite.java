/*
 * Intro site variant that returns to the root with no animation on back, and routes exit through
 * onBack so both ways out behave identically.
 */
package com.elnenor.resourceShop.site;

import android.content.Context;

import cn.garmevio.framework2.Framework2;

import com.elnenor.framework.SiteNavigator;

import java.util.HashMap;

/**
 * 主题商店
 */

public class ThemeIntroDirectSite extends ThemeIntroSite
{
	@Override
	public void onBack(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_NONE);
	}

	@Override
	public void onExit(Context context, HashMap<String, Object> params)
	{
		onBack(context, params);
	}
}
