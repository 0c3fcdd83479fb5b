/*
 * Abstract album site that builds an AlbumPageV2 bound to itself and sends video detail requests
 * to a ShopSite popup. Subclasses supply the SiteNavigator methods and real goBack and goHome.
 */
package com.elnenor.album.sites;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import app.site.ShopSite;

import com.elnenor.album.AlbumPageV2;
import com.elnenor.framework.SiteRouter;

import java.util.HashMap;

public abstract class AlbumBaseSite extends BaseSite implements SiteNavigator {

    public AlbumBaseSite() {
        super(20);
    }

    public void goBack(Context context, HashMap<String, Object> params) {

    }

    public void goHome(Context context, HashMap<String, Object> params) {

    }

    @Override
    public IPage MakePage(Context context) {
        return new AlbumPageV2(context, this);
    }

    /**
     * Values are read before param.clear(), so the caller's map ends up holding only the two video
     * keys, with null for an absent key. A null param sends an empty map.
     */
    public void openVideoDetail(Context context, HashMap<String, Object> param) {
        HashMap<String, Object> targetParams = new HashMap<>();
        if (param != null) {
            targetParams.put("key_video_bean", param.get("key_video_bean"));
            targetParams.put("key_video_info_list", param.get("key_video_info_list"));
            param.clear();
        }
        if (param == null) {
            param = new HashMap<>();
        }
        param.putAll(targetParams);
        SiteRouter.showPopup(context, ShopSite.class, param, 0);
    }
}
