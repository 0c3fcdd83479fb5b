/*
 * Site for the photo watermark page: MakePage builds a WaterMarkPageV2, and closePage dismisses
 * the popup with a leftward slide while handing results back.
 */
package com.elnenor.setting.sites;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.framework.SiteNavigator;
import com.elnenor.setting.WaterMarkPageV2;

import java.util.HashMap;

/**
 *  水印设置
 */

public class WaterMarkSite extends BaseSite {

    public WaterMarkSite() {
        super(16);
    }

    @Override
    public IPage MakePage(Context context) {
        return new WaterMarkPageV2(context, this);
    }

    /**
     * 关闭水印
     *
     * @param context
     * @param params
     */
    public void closePage(Context context, HashMap<String, Object> params) {
        // Passes the caller's params to closePopup, so the site underneath can receive values from
        // the page; null is forwarded as is.
        SiteNavigator.closePopup(context, params, Framework2.ANIM_TRANSLATION_LEFT);
    }
}
