/*
 * Drives navigation out of the camera settings screen. The framework gets a CameraSettingPage from
 * MakePage, and that page calls the methods here. Most of them open a popup site over the
 * settings, either the detail page, a watermark page or a ListSite showing a page address.
 * openNormalCamera leaves the site stack and starts an activity. backToHome pops everything back
 * to the root.
 */
package com.elnenor.setting.sites;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.BaseActivitySite;
import cn.garmevio.framework2.Framework2;

import com.elnenor.album.sites.ListSite;
import com.elnenor.camera21lite.SocialGoMainActivity;
import com.elnenor.camera21lite.site.activity.SocialGoMainActivitySite;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.setting.CameraSettingPage;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.MediaUtils;

import app.share.ShareConfig;

import java.util.HashMap;

/**
 *  设置
 */

public class SettingSite extends BaseSite {

    public SettingSite() {
        super(47);
    }

    /**
     * 创建设置页面
     *
     * @param context
     * @return
     */
    @Override
    public IPage MakePage(Context context) {
        return new CameraSettingPage(context, this);
    }

    /**
     * 回到主界面
     *
     * @param context
     */
    public void backToHome(Context context) {
        // Returns to the root site without animation, so every popup opened from here is dropped
        // with it.
        SiteNavigator.backToRoot(context, null, Framework2.ANIM_NONE);
    }

    /**
     * 打开设置详情页
     *
     * @param context
     */
    public void openSettingDetail(Context context) {
        // Opens the detail popup with the same leftward slide that SettingDetailSite.backToSetting
        // uses when it closes.
        SiteNavigator.showPopup(context, SettingDetailSite.class, null, Framework2.ANIM_TRANSLATION_LEFT);
    }

    /**
     * 跳到普通相机
     *
     * @param context
     */
    public void openNormalCamera(@NonNull Context context) {
        Intent intent = new Intent(context, SocialGoMainActivity.class);
        // The action string selects the normal camera mode in SocialGoMainActivity, and the
        // boolean extra lets that activity tell that this launch came from settings.
        intent.setAction("com.elnenor.camera21lite.sociality.action.normal_camera");
        //标志-从设置页进入补拍
        intent.putExtra("key_setting_to_patch_camera", true);
        // Ties the intent to SocialGoMainActivitySite before the launch so the framework knows
        // which site the new activity hosts.
        BaseActivitySite.setClass(intent, context, SocialGoMainActivitySite.class);
        context.startActivity(intent);
    }

    /**
     * 隐私声明,显示url
     *
     * @param context
     */
    public void openPrivacy(Context context) {
        // ListSite reads the address to show from the single key_show_url entry, so capacity 1 is
        // enough.
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("key_show_url", ShareConfig.privacyUrl);

        SiteNavigator.showPopup(context, ListSite.class, params, Framework2.ANIM_NONE);
    }

    /**
     * 协议声明,有网络时显示url,否则显示本地页面
     *
     * @param context
     */
    public void openAgreement(Context context) {
        HashMap<String, Object> params = new HashMap<>(1);
        // The network is checked once, when the method is called. Offline, the bundled
        // agreement.html is turned into an asset URL so that the popup still has a page to show.
        if (MediaUtils.NetworkUtils.isAnyNetworkConnected(context)) {
            params.put("key_show_url", ShareConfig.agreementUrl);
        } else {
            params.put("key_show_url", FileUtils2.toAssetUrl("agreement.html"));
        }
        SiteNavigator.showPopup(context, ListSite.class, params, Framework2.ANIM_NONE);
    }

    /**
     * 水印设置
     *
     * @param context
     */
    public void openWaterMark(Context context) {
        SiteNavigator.showPopup(context, WaterMarkSite.class, null, Framework2.ANIM_TRANSLATION_LEFT);
    }

    /**
     * 视频水印设置
     * @param context context
     */
    public void openVideoWaterMark(Context context) {
        SiteNavigator.showPopup(context, VideoWaterMarkSite.class, null, Framework2.ANIM_TRANSLATION_LEFT);
    }
}
