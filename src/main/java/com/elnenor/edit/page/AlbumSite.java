/*
 * Inherits page creation and the popup openers from BaseEditSite and overrides only open. open
 * replaces the given params with a fixed set of album options and then goes back to the root.
 */
package com.elnenor.edit.page;

import android.content.Context;

import cn.garmevio.framework2.Framework2;

import com.elnenor.framework.SiteNavigator;

import java.util.HashMap;

public class AlbumSite extends BaseEditSite
{	
	@Override
	public void open(Context context, HashMap<String, Object> params)
	{
		// The caller's map is emptied and reused, so any keys the caller put in are lost and the
		// caller's map ends up holding the album options. A null map is replaced with a new one.
		if(params != null)
		{
			params.clear();
		}
		else
		{
			params = new HashMap<String, Object>();
		}
		params.put("album_type", 6);
		params.put("album_restore_status", true);
		params.put("exit_save_and_cover_static_info", true);
		params.put("can_open_camera_when_my_album_empty", true);
		params.put("can_open_camera_when_system_album_empty", true);
		params.put("is_show_my_album_select_btn", true);
		params.put("is_show_top_camera_click_btn", false);
		params.put("load_data_in_main_thread", false);
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_NONE);
	}
}
