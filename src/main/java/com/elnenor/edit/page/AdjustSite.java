/*
 * Registers page id 7, which builds an AdjustPageV2; open goes back to the root with no animation.
 * BaseEditSite opens this site as a popup.
 */
package com.elnenor.edit.page;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.edit.AdjustPageV2;
import com.elnenor.framework.SiteNavigator;

import java.util.HashMap;

public class AdjustSite extends BaseSite 
{	
	public AdjustSite()
	{
		super(7);
	}

	@Override
	public IPage MakePage(Context context) 
	{
		return new AdjustPageV2(context, this);
	}

	public void open(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_NONE);
	}

}
