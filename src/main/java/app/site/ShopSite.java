/*
 * Site whose page is a VideoBeautifyPage and whose methods navigate away from it. It can go back
 * to the root, open resource list or detail popups with the left-translation animation, or move to
 * CameraSite.
 */
package app.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.framework.SiteNavigator;
import com.elnenor.resourceShop.site.ThemeDefaultSite;
import com.elnenor.resourceShop.site.ThemeIntroDefaultSite;
import com.elnenor.video.page.VideoBeautifyPage;

import app.nav.site.CameraSite;

import java.util.HashMap;

public class ShopSite extends BaseSite
{
	public ShopSite()
	{
		super(57);
	}

	@Override
	public PopupType GetPopupType()
	{
		return PopupType.gone;
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new VideoBeautifyPage(context, this);
	}

	public void openShop(Context context)
	{
		SiteNavigator.backToRootAnimated(context, null, null);
	}

	public void openResourceList(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.showPopup(context, ThemeIntroDefaultSite.class, params, Framework2.ANIM_TRANSLATION_LEFT);
	}

	public void openResourceDetail(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.showPopup(context, ThemeDefaultSite.class, params, Framework2.ANIM_TRANSLATION_LEFT);
	}

	/**
	 * When backToCamera is true, it returns to an existing CameraSite through backToSite. When
	 * false, it opens CameraSite and closes the current popup. Both paths pass params along and
	 * use no animation.
	 */
	public void openMaterial(Context context, HashMap<String, Object> params, boolean backToCamera)
	{
		if (backToCamera)
		{
			SiteNavigator.backToSite(context, CameraSite.class, params, Framework2.ANIM_NONE);
		} else
		{
			SiteNavigator.openSiteAndClosePopup(context, CameraSite.class, params, Framework2.ANIM_NONE);
		}
	}
}
