/*
 * Base activity that gates startup on runtime permissions, refreshes screen metrics on
 * configuration changes and applies status bar or fullscreen flags on start.
 * checkAndRequestPermissions either runs the caller's action at once, or shows a holder view, asks
 * the framework to request permissions and then runs the action or finishes the activity. The
 * nested PermissionTipHandler supplies the explanation and settings dialogs for that request.
 * Subclasses can act before framework creation through onPreCreate and opt out of fullscreen
 * through needsFullScreen.
 */
package com.elnenor.framework;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import permission.dialog.PermissionDialog;
import permission.dialog.SimplePermissionDialog;
import app.startup.FrameHolderFactory;
import app.storage.AppPreferences;
import cn.garmevio.framework2.BaseActivitySite;
import cn.garmevio.framework2.BaseFrameworkActivity;
import cn.garmevio.framework2.permission.IPermission;
import cn.garmevio.framework2.permission.PermissionFactory;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.utils.MediaUtils;

/**
 * 框架activity，负责框架初始化、权限申请等相关操作
 **/
public abstract class BaseFwActivity<T extends BaseActivitySite> extends BaseFrameworkActivity<T> {

    protected void checkAndRequestPermissions(@NonNull String[] must, @NonNull String[] optional, @NonNull Runnable action) {
        // The run-prompt flag is read and then cleared, so a later call sees false even if the
        // permission request that follows is denied.
        boolean isFirstRun = AppPreferences.isRunPromptEnabled(this);
        if (isFirstRun) {
            AppPreferences.setRunPromptEnabled(this, false);
        }
        // On the first run every must and optional permission has to be granted to skip the
        // request; afterwards only must permissions matter. Example: with must granted and
        // optional denied, the first launch goes to the request, while later launches run action
        // directly.
        if ((PermissionFactory.CheckState(this, must) && PermissionFactory.CheckState(this, optional))
                || (!isFirstRun && PermissionFactory.CheckState(this, must))) {
            action.run();
        } else {
            // Screen data is initialised and a holder view is set so the activity has a content
            // view while permissions are requested.
            ShareData.InitData(this);
            setContentView(FrameHolderFactory.createHolder(this, null).view);
            FwStartAppRequestPermissions(isFirstRun, must, optional, new PermissionTipHandler() {
                @Override
                public void OnResult(@NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    // Only must permissions decide the outcome; denied optional ones still let
                    // action run.
                    if (PermissionFactory.CheckState(permissions, grantResults, must)) {
                        action.run();
                    } else {
                        // finish is posted rather than called directly, so it runs after this
                        // result callback has returned.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        });
                    }
                }
            });
        }
    }

    protected void initFramework() {
        MyApplication.initCaches(this);
    }

    @Override
    protected String getAppPackName(Context context) {
        return "com.elnenor.camera21lite";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after super, recomputing screen data with the true flag and then updating media
        // density for the new configuration.
        ShareData.InitData(this, true);
        MediaUtils.updateDensity(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The hook runs before super.onCreate, so overrides must not rely on anything the
        // framework sets up there.
        onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    public void onPreCreate(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // With a notch only the status bar color is set to 0 and fullscreen is never added;
        // needsFullScreen is consulted only on devices without a notch.
        if (ShareData.m_HasNotch) {
            ShareData.setStatusBarColor(this, 0);//statusBar是否遮盖activity
        } else {
            if (needsFullScreen()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public final boolean isFirstRun() {
        // True until the run-once flag stored under this class's hash code is set, so all
        // instances of one subclass share the answer.
        return !sRunOnceFlags.get(getClass().hashCode());
    }

    public boolean needsFullScreen() {
        return true;
    }

    /**
     * Subclasses implement only OnResult; confirming either dialog calls Ok, and cancelling the
     * settings dialog calls Cancel.
     */
    public abstract static class PermissionTipHandler implements IPermission {
        @Override
        public void ShowPermissionTipDialog(@NonNull final Activity activity, @NonNull String[] permissions
                , @NonNull final IOk callback) {
            new PermissionDialog(activity, permissions, new PermissionDialog.PermissionCallback() {
                @Override
                public void onConfirmed() {
                    callback.Ok();
                }
            });
        }

        @Override
        public void ShowSettingTipDialog(@NonNull final Activity activity, @NonNull String[] permissions
                , @NonNull final ICancelOk callback) {
            new SimplePermissionDialog(activity, permissions, new SimplePermissionDialog.SettingsCallback() {
                @Override
                public void onConfirmed() {
                    callback.Ok();
                }

                @Override
                public void cancel() {
                    callback.Cancel();
                }
            });
        }
    }
}
