/*
 * Registers page id 12, which builds a WebPageView; open goes back to the root with a leftward
 * slide. HeightenSite.openCrop shows this site as a popup.
 */
package com.elnenor.edit.page;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.edit.facecache.WebPageView;
import com.elnenor.framework.SiteNavigator;

import java.util.HashMap;

public class CropSite extends BaseSite
{
	public CropSite()
	{
		super(12);
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new WebPageView(context, this);
	}

	public void open(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_TRANSLATION_LEFT);
	}
}
