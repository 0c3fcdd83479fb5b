/*
 * Site descriptor that ties the SocialGoMainActivity screen to the BaseActivitySite base and lets
 * a caller close that screen as cancelled.
 */
package com.elnenor.camera21lite.site.activity;

import android.app.Activity;
import android.content.Context;

import cn.garmevio.framework2.BaseActivitySite;

import com.elnenor.camera21lite.SocialGoMainActivity;
import com.elnenor.framework.SiteNavigator;

public class SocialGoMainActivitySite extends BaseActivitySite {
    private static final long serialVersionUID = -410209702912246459L;

    @Override
    public Class<? extends Activity> getActivityClass() {
        // Returns the concrete Activity class that this site stands for.
        return SocialGoMainActivity.class;
    }

    /**
     * Finishes this page through SiteNavigator with result code RESULT_CANCELED and no result data.
     */
    public void SiteFinishAndBackHome(Context ctx) {
        SiteNavigator.finishWithResult(ctx, Activity.RESULT_CANCELED, null);
    }
}
