/*
 * Theme site variant whose back and exit both go straight to the root with no animation, replacing
 * the left-slide transition the parent uses for both.
 */
package com.elnenor.resourceShop.site;

import android.content.Context;

import cn.garmevio.framework2.Framework2;

import com.elnenor.framework.SiteNavigator;

import java.util.HashMap;

/**
 * 主题
 */

public class ThemeDirectSite extends ThemeSite
{
	@Override
	public void onBack(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_NONE);
	}

	@Override
	public void onExit(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_NONE);
	}
}
