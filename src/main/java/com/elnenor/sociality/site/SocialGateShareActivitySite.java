/*
 * Framework site entry that names SocialGateShareActivity as its screen and gives it a cancel
 * exit.
 */
package com.elnenor.sociality.site;

import android.app.Activity;
import android.content.Context;

import cn.garmevio.framework2.BaseActivitySite;

import com.elnenor.framework.SiteNavigator;
import com.elnenor.sociality.activity.SocialGateShareActivity;

public class SocialGateShareActivitySite extends BaseActivitySite {
    private static final long serialVersionUID = 4960489617578482661L;
    private static final String TAG = "SocialGateShareActivitySite";

    @Override
    public Class<? extends android.app.Activity> getActivityClass() {
        return SocialGateShareActivity.class;
    }

    /**
     * 用户离开页面 (分享操作被取消)
     * @param context 上下文
     */
    public void onBack(Context context) {
        // Reports RESULT_CANCELED with no data through SiteNavigator, the same call the activity
        // uses to finish with its results.
        SiteNavigator.finishWithResult(context, Activity.RESULT_CANCELED, null);
    }
}
