/*
 * Builds the theme page for this site and sends both back and exit to the root with a left-slide
 * animation. Subclasses reuse the page creation and either keep this navigation or override both
 * methods to return without animation.
 */
package com.elnenor.resourceShop.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.framework.SiteNavigator;
import com.elnenor.resourceShop.ThemePage;

import java.util.HashMap;

/**
 * 主题
 */

public class ThemeSite extends BaseSite
{
	public ThemeSite()
	{
		super(74);
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new ThemePage(context, this);
	}

	public void onBack(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_TRANSLATION_LEFT);
	}

	public void onExit(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_TRANSLATION_LEFT);
	}
}
