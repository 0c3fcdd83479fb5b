/*
 * Entry activity that only opens the patch camera when the settings page asks for it. That needs
 * both the specific action and the setting-patch extra set to true. Any other start goes back home
 * through the activity site, or simply finishes when there is none. Restored sites are resumed as
 * in the main activity.
 */
package com.elnenor.camera21lite;

import android.content.Context;
import android.os.Bundle;

import com.elnenor.camera21lite.site.activity.SocialGoMainActivitySite;
import com.elnenor.framework.BaseFwActivity;

import java.util.ArrayList;

import app.nav.site.BackSite;
import app.nav.site.DefaultConfig2;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework2.Framework2;

/**
 * 从设置页进入补拍的相机
 */
public class SocialGoMainActivity extends BaseFwActivity<SocialGoMainActivitySite> {

    @Override
    protected void onAppMapGate(Context context, Bundle savedInstanceState, boolean isCreate) {
        ArrayList<BaseSite> sites = mFramework.GetCurrentSiteList();
        if (sites != null && sites.size() > 0) {
            if (isCreate) {
                mFramework.onCreate(context, savedInstanceState);
            }
            return;
        }
        // The extra defaults to false, so an intent carrying the action but not the flag does not
        // open the camera.
        if (getIntent() != null && "com.elnenor.camera21lite.sociality.action.normal_camera".equals(getIntent().getAction())
                && getIntent().getBooleanExtra("key_setting_to_patch_camera", false)) {
            SITE_Open(context, BackSite.class, DefaultConfig2.defaultTabsWithSettingPatch(), Framework2.ANIM_NONE);
        } else if (getActivitySite() != null) {
            getActivitySite().SiteFinishAndBackHome(context);
        } else {
            finish();
        }
    }
}
