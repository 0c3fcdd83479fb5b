/*
 * Intro site variant whose exit runs the inherited back action, returning to root with a left
 * slide.
 */
package com.elnenor.resourceShop.site;

import android.content.Context;

import java.util.HashMap;

/**
 * 主题商店
 */

public class ThemeIntroRedirectSite extends ThemeIntroSite
{
	@Override
	public void onExit(Context context, HashMap<String, Object> params)
	{
		onBack(context, params);
	}
}
