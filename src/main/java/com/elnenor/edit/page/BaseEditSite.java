/*
 * Edit site with page id 5 that builds an EditPageV2 and serves as a base for AlbumSite and
 * SaveSite. Neither subclass declares a constructor, so both get id 5 from here. open goes back to
 * the root with a leftward slide. The open methods for the tools show AdjustSite, ClipSite,
 * FilterSite, HeightenSite and ModifiedFaceSite as popups with no animation and pass params
 * through unchanged. onSave and onBack do nothing here, so subclasses override them to react.
 */
package com.elnenor.edit.page;

import android.content.Context;

import androidx.annotation.Nullable;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.edit.EditPageV2;
import com.elnenor.edit.clip.ClipSite;
import com.elnenor.framework.SiteNavigator;

import java.util.HashMap;

public class BaseEditSite extends BaseSite implements SiteCallback
{

	public BaseEditSite()
	{
		super(5);
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new EditPageV2(context, this);
	}

	public void open(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_TRANSLATION_LEFT);
	}

	/**
	 * Empty by default, and params may be null. SaveSite overrides it to forward the save.
	 */
	public void onSave(Context context, @Nullable HashMap<String, Object> params)
	{

	}

	public void onBack(Context context, HashMap<String, Object> params)
	{

	}

	/**
	 * Every open method for a tool shows its site as a popup over the current page rather than
	 * going back to the root.
	 */
	public void openAdjust(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.showPopup(context, AdjustSite.class, params, Framework2.ANIM_NONE);
	}

	public void openTemplate(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.showPopup(context, ClipSite.class, params, Framework2.ANIM_NONE);
	}

	public void openFilter(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.showPopup(context, FilterSite.class, params, Framework2.ANIM_NONE);
	}

	public void openHeighten(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.showPopup(context, HeightenSite.class, params, Framework2.ANIM_NONE);
	}

	public void openModifiedFace(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.showPopup(context, ModifiedFaceSite.class, params, Framework2.ANIM_NONE);
	}
}
