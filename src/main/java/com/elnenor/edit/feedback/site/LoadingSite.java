/*
 * Registers page id 39, which builds a PreviewPage; open goes back to the root with the transition
 * animation and passes params through.
 */
package com.elnenor.edit.feedback.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.edit.feedback.PreviewPage;
import com.elnenor.framework.SiteNavigator;

import java.util.HashMap;

public class LoadingSite extends BaseSite
{
	public LoadingSite()
	{
		super(39);
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new PreviewPage(context, this);
	}

	public void open(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_TRANSITION);
	}

}
