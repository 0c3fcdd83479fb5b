/*
 * Registers page id 8, which builds a ModifiedFacePageV2; open goes back to the root with no
 * animation.
 */
package com.elnenor.edit.page;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.edit.ModifiedFacePageV2;
import com.elnenor.framework.SiteNavigator;

import java.util.HashMap;

public class ModifiedFaceSite extends BaseSite 
{	
	public ModifiedFaceSite()
	{
		super(8);
	}

	@Override
	public IPage MakePage(Context context) 
	{
		return new ModifiedFacePageV2(context, this);
	}

	public void open(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_NONE);
	}

	/**
	 * Makes the same call as open: it goes back to the root with no animation and passes params
	 * through.
	 */
	public void openPreview(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_NONE);
	}
}
