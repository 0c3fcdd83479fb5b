/*
 * Backs the settings detail popup: the framework builds an AppUserModePage from this site, and the
 * page calls backToSetting to close the popup with a leftward slide back to the site that opened
 * it.
 */
package com.elnenor.setting.sites;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.framework.SiteNavigator;
import com.elnenor.setting.AppUserModePage;

public class SettingDetailSite extends BaseSite {

    public SettingDetailSite() {
        // Passes 49 to BaseSite; each site in this package passes a different value (49, 47, 76,
        // 16).
        super(49);
    }

    @Override
    public IPage MakePage(Context context) {
        return new AppUserModePage(context, this);
    }

    /**
     * 返回到设置
     *
     * @param context
     */
    public void backToSetting(Context context) {
        SiteNavigator.closePopup(context, null, Framework2.ANIM_TRANSLATION_LEFT);
    }

}
