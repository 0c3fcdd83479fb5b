/*
 * Launch activity of the camera app. It gates start-up on the privacy agreement and the permission
 * request. Only after both does it set up the framework and app initialisation and let the
 * start-up step proceed. It then picks the first site from the launching intent: the result site
 * for another app's photo or video capture request, or the camera otherwise. A framework that
 * already holds sites, for example after the activity is recreated, is resumed instead of being
 * sent to a new site.
 */
package com.elnenor.camera21lite;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.elnenor.camera21lite.site.activity.MainActivitySite;
import com.elnenor.framework.BaseFwActivity;

import java.util.ArrayList;
import java.util.HashMap;

import app.nav.site.CameraSite;
import app.nav.site.DefaultConfig2;
import app.nav.site.ResultSite;
import app.share.ShareConfig;
import app.startup.AppInitializer;
import app.ui.privacy.PrivacyDialog;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework2.Framework2;

/**
 * 启动页：隐私协议、权限申请后打开相机
 */
public class MainActivity extends BaseFwActivity<MainActivitySite> {

    /**
     * Requested together with the optional list. Which ones must be granted before the callback
     * runs is decided by checkAndRequestPermissions.
     */
    private static final String[] MUST_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final String[] OPTIONAL_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    protected void onCheckPermissions(final IStep step) {
        // Once the agreement is recorded the dialog is skipped and permissions are asked for right
        // away.
        if (ShareConfig.hasAgreedPrivacy()) {
            requestPermissionsAndProceed(step);
            return;
        }
        ShareConfig.createPrivacyDialog(this, new PrivacyDialog.PrivacyDialogListener() {
            @Override
            public void onAuthorize(PrivacyDialog dialog) {
                requestPermissionsAndProceed(step);
            }

            @Override
            public void onAgreementClick(PrivacyDialog dialog) {
            }

            @Override
            public void onCancel(PrivacyDialog dialog) {
                // Declining the agreement closes the app's entry point without initialising
                // anything.
                finish();
            }

            @Override
            public void onShow(PrivacyDialog dialog) {
            }

            @Override
            public void onDismiss(PrivacyDialog dialog) {
            }
        }).show();
    }

    private void requestPermissionsAndProceed(final IStep step) {
        // The order matters: the framework is created before the app initialiser runs, and both
        // before step.Proceed lets start-up go on to site selection.
        checkAndRequestPermissions(MUST_PERMISSIONS, OPTIONAL_PERMISSIONS, () -> {
            initFramework();
            AppInitializer.start(this);
            step.Proceed();
        });
    }

    @Override
    protected void InitData(Bundle savedInstanceState) {
        super.InitData(savedInstanceState);
        // 其他应用调用拍照时不会带上 site 类
        if (mSite == null) {
            // Falling back to a fresh MainActivitySite gives later site calls, such as OnSave for
            // a capture result, an activity site to use.
            mSite = new MainActivitySite();
        }
    }

    @Override
    protected void onAppMapGate(Context context, Bundle savedInstanceState, boolean isCreate) {
        ArrayList<BaseSite> sites = mFramework.GetCurrentSiteList();
        if (sites != null && sites.size() > 0) {
            if (isCreate) {
                // Existing sites only receive onCreate when the activity is being created. A plain
                // resume leaves them alone.
                mFramework.onCreate(context, savedInstanceState);
            }
            return;
        }
        // 第三方调用拍照/录像时用结果页，否则打开相机
        String action = getIntent() != null ? getIntent().getAction() : null;
        HashMap<String, Object> params = null;
        // Any action other than the two capture actions, including a missing intent, opens the
        // camera with no parameters.
        Class<? extends BaseSite> site = CameraSite.class;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            site = ResultSite.class;
            params = DefaultConfig2.defaultTabsV1();
        } else if (MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) {
            site = ResultSite.class;
            params = DefaultConfig2.defaultTabsV2();
        }
        SITE_Open(context, site, params, Framework2.ANIM_NONE);
    }
}
