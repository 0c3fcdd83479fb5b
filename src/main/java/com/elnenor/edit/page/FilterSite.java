/*
 * Registers page id 9, which builds a FilterPageV2; open goes back to the root with no animation.
 * Its two shop methods open theme sites as popups that slide in from the left, and each passes
 * params through unchanged.
 */
package com.elnenor.edit.page;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.edit.FilterPageV2;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.resourceShop.site.ThemeIntroRedirectSite;
import com.elnenor.resourceShop.site.ThemeSiteAlt;

import java.util.HashMap;

public class FilterSite extends BaseSite 
{	
	public FilterSite()
	{
		super(9);
	}

	@Override
	public IPage MakePage(Context context) 
	{
		return new FilterPageV2(context, this);
	}

	public void open(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_NONE);
	}

	/**
	 * Opens ThemeIntroRedirectSite over the filter page.
	 */
	public void openShop(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.showPopup(context, ThemeIntroRedirectSite.class, params, Framework2.ANIM_TRANSLATION_LEFT);
	}

	/**
	 * Opens ThemeSiteAlt over the filter page.
	 */
	public void openShopTemplate(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.showPopup(context, ThemeSiteAlt.class, params, Framework2.ANIM_TRANSLATION_LEFT);
	}
}
