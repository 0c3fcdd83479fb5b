/*
 * Builds the theme intro page for this site and handles leaving it. Back returns to the root with
 * a left-slide animation, while exit does nothing at this level, so leaving by exit depends on a
 * subclass override.
 */
package com.elnenor.resourceShop.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.framework.SiteNavigator;
import com.elnenor.resourceShop.ThemeIntroPage;

import java.util.HashMap;

/**
 * 主题商店
 */

public class ThemeIntroSite extends BaseSite
{
	public ThemeIntroSite()
	{
		super(73);
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new ThemeIntroPage(context, this);
	}

	public void onBack(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_TRANSLATION_LEFT);
	}

	/**
	 * Empty here; the Default, Direct and Redirect intro sites override it to call onBack.
	 */
	public void onExit(Context context, HashMap<String, Object> params)
	{

	}
}
