/*
 * Creates the album preview page for this site and turns incoming parameter maps into the keys the
 * target site reads before navigating. Each opener copies selected caller entries under new keys,
 * clears the caller's map and refills it. As a result the same map object is passed on, and every
 * other caller entry is dropped.
 */
package com.elnenor.album.preview.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.album.preview.AlbumPreviewPage;
import com.elnenor.edit.page.AlbumSite;
import com.elnenor.framework.SiteNavigator;

import java.util.HashMap;

public class AlbumPreviewSite extends BaseSite {

	public AlbumPreviewSite() {
		super(18);
	}

	@Override
	public IPage MakePage(Context context) {
		return new AlbumPreviewPage(context, this);
	}

	public void openLocalPreview(Context context, HashMap<String, Object> params) {
		HashMap<String, Object> map = new HashMap<>();
		// The source marker is always present; when params is null the map carries nothing else.
		map.put("key_picture_list_from", "local_db");
		if (params != null) {
			map.put("key_photo_arr", params.get("key_res_list"));
			map.put("key_current_picture_index", params.get("key_click_index_in_res_arr"));
			// Clearing must come after the values are read, since they are read from this same
			// map.
			params.clear();
		}
		if (params == null) {
			params = new HashMap<>();
		}
		params.putAll(map);
		SiteNavigator.openSiteAndClosePopup(context, AlbumSite.class, params, Framework2.ANIM_NONE);
	}

	public void openRestoredPreview(Context context, HashMap<String, Object> param) {
		HashMap<String, Object> map = new HashMap<>();

		// When param is null, navigation back to root still happens, with only the restore flag
		// set.
		map.put("album_restore_status", true);
		if (param != null) {
			map.put("key_media_list", param.get("key_res_list"));
			param.clear();
		}
		if (param == null) {
			param = new HashMap<>();
		}
		param.putAll(map);
		SiteNavigator.backToRoot(context, param, Framework2.ANIM_TRANSLATION_LEFT);

	}
}
