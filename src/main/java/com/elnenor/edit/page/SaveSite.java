/*
 * Edit site that keeps BaseEditSite's page and id and forwards onSave to the activity's main site.
 * open goes back to the root with a leftward slide, and onBack does nothing.
 */
package com.elnenor.edit.page;

import android.content.Context;

import cn.garmevio.framework2.Framework2;

import com.elnenor.camera21lite.MainActivity;
import com.elnenor.camera21lite.site.activity.MainActivitySite;
import com.elnenor.framework.SiteNavigator;

import java.util.HashMap;

public class SaveSite extends BaseEditSite
{
	@Override
	public void open(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_TRANSLATION_LEFT);
	}

	@Override
	public void onSave(Context context, HashMap<String, Object> params)
	{
		// Only a MainActivity context with a non-null main site receives the save; any other
		// context makes the call do nothing.
		if(context instanceof MainActivity)
		{
			MainActivitySite mainSite = ((MainActivity) context).getActivitySite();
			if(mainSite != null)
			{
				// Passes both this site's m_inParams and the save params to the main site.
				mainSite.OnSave(context, m_inParams, params);
			}
		}
	}

	@Override
	public void onBack(Context context, HashMap<String, Object> params)
	{
		
	}

}
