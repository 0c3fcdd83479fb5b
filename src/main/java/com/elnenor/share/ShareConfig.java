/*
 * Reads the app IDs, keys and secrets for QQ, Sina and WeChat from the app's string resources.
 * Each getter looks the resource up again on every call and caches nothing.
 * ShareManager.initBlogConfig calls all six getters to fill BlogConfig and the ShareLicenses it
 * registers.
 */
package com.elnenor.share;

import android.content.Context;

import com.elnenor.camera21lite.R;

public class ShareConfig {

    //QQ
    public static String getTencentAppId(Context context) {
        return context.getResources().getString(R.string.tencent_app_id);
    }

    public static String getTencentAppSecret(Context context) {
        return context.getResources().getString(R.string.tencent_app_secret);
    }

    //新浪
    public static String getSinaAppKey(Context context) {
        return context.getResources().getString(R.string.sina_app_key);
    }

    public static String getSinaAppSecret(Context context) {
        return context.getResources().getString(R.string.sina_app_secret);
    }

    //微信
    public static String getWeixinAppId(Context context) {
        return context.getResources().getString(R.string.weixin_app_id);
    }

    public static String getWeixinAppSecret(Context context) {
        return context.getResources().getString(R.string.weixin_app_secret);
    }
}
