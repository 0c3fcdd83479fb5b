/*
 * A pass-through screen that receives the share intent, hands its ShareInfo to ShareHelper, and
 * finishes with a result the caller reads back. onAppMapGate routes the intent action to
 * handleAction, which either starts handleShare or cancels. ShareHelper receives this activity's
 * results and is disposed in onDestroy. For channel 5, shareStep counts onResume calls and
 * finishes the screen with RESULT_OK on the second one.
 */
package com.elnenor.sociality.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.garmevio.framework.BaseSite;

import com.elnenor.framework.BaseFwActivity;
import com.elnenor.framework.ShareInfoKeys;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.share.ShareInfo;
import com.elnenor.sociality.site.SocialGateShareActivitySite;

import app.share2.ShareHelper;

import java.util.ArrayList;

/**
 * 统一分享中间页
 */
public class SocialGateShareActivity extends BaseFwActivity<SocialGateShareActivitySite> {


    protected ShareHelper shareHandler;

    private void handleAction(String action) {
        switch (action) {
            // Only this literal action starts a share; any other action, including the empty
            // string from getIntentAction, cancels.
            case "com.elnenor.camera21lite.sociality.action.share":
                ShareInfo info = getShareInfoFromIntent();
                if (info != null) {
                    handleShare(info);
                    break;
                }
                // no share info: fall through and cancel
            default:
                finishWithResult(Activity.RESULT_CANCELED, null);

                break;
        }
    }

    @Nullable
    private ShareInfo getShareInfoFromIntent() {
        // Returns null unless the extra is present and is a ShareInfo.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(ShareInfoKeys.SHARE_INFO_EXTRA_KEY)) {
            Object object = getIntent().getExtras().get(ShareInfoKeys.SHARE_INFO_EXTRA_KEY);
            if (object instanceof ShareInfo) {
                return (ShareInfo) object;
            }
        }
        return null;
    }

    /**
     * 从intent 中获取用户请求操作类型
     *
     * @return 操作类型
     */
    public String getIntentAction() {
        if (getIntent() != null && getIntent().getAction() != null) {
            return getIntent().getAction();
        }
        return "";
    }

    @Override
    public void finish() {
        super.finish();
        // Zero enter and exit animations make this pass-through screen close at once.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareHandler != null) {
            // Forwarded before super so ShareHelper sees the results of the activities it
            // launched.
            shareHandler.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onAppMapGate(Context context, Bundle savedInstanceState, boolean isFirstRun) {
        // On first run with a non-empty site list, the framework's onCreate runs instead of
        // handleAction; a null or empty list, or any later run, handles the intent action.
        if (isFirstRun) {
            ArrayList<BaseSite> current_sites = mFramework.GetCurrentSiteList();
            if (null != current_sites && current_sites.size() > 0) {
                mFramework.onCreate(context, savedInstanceState);
            } else {
                handleAction(getIntentAction());
            }
        } else {
            handleAction(getIntentAction());
        }
    }

    @Override
    protected void onDestroy() {
        if (shareHandler != null) {
            shareHandler.dispose();
        }
        super.onDestroy();
    }

    /**
     * 0 is idle; handleShare sets 1 for channel 5, the next onResume makes it 2, and the onResume
     * after that finishes with RESULT_OK.
     */
    private int shareStep = 0;


    @Override
    protected void onResume() {
        super.onResume();
        switch (shareStep) {
            case 1:
                shareStep++;
                break;
            case 2:
                // The result carries the launching intent's ShareInfo, or no extra when that is
                // missing.
                ShareInfo info = getShareInfoFromIntent();
                Intent intent = new Intent();
                if (info != null) {
                    intent.putExtra(ShareInfoKeys.SHARE_INFO_EXTRA_KEY, info);
                }
                finishWithResult(Activity.RESULT_OK, intent);
                break;
        }
    }

    private void handleShare(final ShareInfo info) {
        if (info == null) {
            mSite.onBack(this);
            return;
        }
        if (shareHandler == null) {
            shareHandler = new ShareHelper(this);
        }
        // Moves the counter from 0 to 1 before the share starts, so the resume count begins here.
        if (info.share_channel == 5) {
            shareStep++;
        }
        shareHandler.share(this, info, (int shareChannel, int shareState) -> {
            if (shareChannel == 5) {
                shareStep = 1;
            }
            //启动微信分享的时候 需要监听 resume事件
            int resultCode = shareState == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            Intent intent = new Intent();
            intent.putExtra(ShareInfoKeys.SHARE_INFO_EXTRA_KEY, info);
            finishWithResult(resultCode, intent);
        });
        // A video on channel 2 finishes with RESULT_OK right after the share starts, without
        // waiting for the callback.
        if (info.isVideo && info.share_channel == 2) {
            Intent intent = new Intent();
            intent.putExtra(ShareInfoKeys.SHARE_INFO_EXTRA_KEY, info);
            finishWithResult(Activity.RESULT_OK, intent);
        }
    }


    private void finishWithResult(int resultCode, Intent intent) {
        SiteNavigator.finishWithResult(this, resultCode, intent);
    }


}
