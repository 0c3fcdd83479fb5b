/*
 * Registers page id 10, which builds a HeightenPageV2; open goes back to the root with no
 * animation, and openCrop shows CropSite as a popup.
 */
package com.elnenor.edit.page;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.edit.HeightenPageV2;
import com.elnenor.framework.SiteNavigator;

import java.util.HashMap;

public class HeightenSite extends BaseSite 
{
	public HeightenSite()
	{
		super(10);
	}

	@Override
	public IPage MakePage(Context context) 
	{
		return new HeightenPageV2(context, this);
	}

	public void open(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_NONE);
	}

	/**
	 * Unlike open, this keeps the current page underneath and slides CropSite in from the left.
	 */
	public void openCrop(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.showPopup(context, CropSite.class, params, Framework2.ANIM_TRANSLATION_LEFT);
	}
}
