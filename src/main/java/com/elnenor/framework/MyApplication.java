/*
 * Application startup that initialises configuration, tag storage, crash reporting, GL and native
 * libraries and the framework app, then branches on the process. ResourceManager and the file
 * cache start here only when both storage permissions are already granted; otherwise initCaches
 * builds them later. The main process also loads the face tracker, module config, a global event
 * listener and statistics, while other processes only start the file cache with a false flag. The
 * listener reacts to event 400 by starting the update and SDK checks.
 */
package com.elnenor.framework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import app.core.crash.CrashPathProvider;
import app.core.crash.CrashReportInitializer;
import app.core.nativelib.NativeLibInitializer;
import app.share.ShareConfig;
import app.startup.VersionUtils;
import app.storage.AppConfig;
import app.storage.AppPaths;
import app.storage.AppPreferences;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.framework2.permission.PermissionFactory;
import cn.garmevio.pgles.PGLNativeIpl;
import cn.garmevio.statisticlibs.BeautyStat;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.MakeBmpV2;
import cn.garmevio.tianutils.ScreenNotchUtils;

import com.elnenor.config.AppConfigHolder;
import com.elnenor.config.Camera21LiteModuleConfig;
import com.elnenor.config.DefaultConfig;
import com.elnenor.gl.filter.base.GlUtil;
import com.elnenor.resource.ResourceManager;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.MainHandler;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyApplication extends MultiDexApplication {
    protected static MyApplication instance;
    private static AppEventListener eventListener;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so getInstance returns this during every step below.
        instance = this;

        AppConfig.init(this);
        // Runs after AppConfig.init; the tag store's preference name comes from AppConfigHolder.
        TagMgr.Init(AppConfigHolder.getOtherConfigSpName()); // 标签缓存初始化

        try {
            // 预先调用刘海屏判断
            ScreenNotchUtils.hasNotchInScreen(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new CrashReportInitializer().init(getApplicationContext());

        // Both calls share one try, so a failure in initGLMaxTextureSize also skips PGLNativeInit.
        try {
            GlUtil.initGLMaxTextureSize(); // 获取GL_MAX_TEXTURE_SIZE
            PGLNativeIpl.PGLNativeInit(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                       String errorMessage, String errorStack) {
                // Adds a path entry to each crash report; if reading the path throws, null is
                // returned and no extra data is attached.
                try {
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    map.put("path", CrashPathProvider.getCrashPath(MyApplication.this));
                    return map;
                } catch (Throwable e) {
                    // 附加信息获取失败时不附带
                }
                return null;
            }
        });

        String channel = VersionUtils.getVersionName(); // 获取渠道
        // A null version name leaves the strategy's channel unset.
        if (channel != null) {
            strategy.setAppChannel(channel);
        }

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false,
                strategy);

        LiteFrameworkApp.getLiteApp().onCreate(this);
        MainHandler.init();

        NativeLibInitializer.init();

        String[] mustPermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        // Without both storage permissions ResourceManager is not created here; initCaches creates
        // it later.
        if (PermissionFactory.CheckState(this, mustPermissions)) { // 若有存储权限
            ResourceManager.createInstance(this);
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A builder with no detect calls yields a VM policy that checks nothing, replacing
                // any policy set before; failures go to crash reporting.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }

        // Only a process named exactly like the package counts as main; a null process name takes
        // the secondary branch.
        if (isMainProcess(this)) {
            if (PermissionFactory.CheckState(this, mustPermissions)) {
                try {
                    // The main process passes true here, secondary processes pass false.
                    FileCacheMgr.Init(AppPaths.getInstance(this).imgCacheDir, true);
                } catch (Throwable e) {
                    CrashReport.postCatchedException(e);
                    e.printStackTrace();
                }
            }

            try {
                PocoFaceTracker.getInstance().initTracker(this, 5); // 加载人脸引擎
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Runs after the face tracker starts: sets the bitmap memory scale, builds the module
            // config and registers the event listener.
            initEnvironment();


            //statistics
            try {
                BeautyStat.init(this);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else {
            if (PermissionFactory.CheckState(this, mustPermissions)) {
                FileCacheMgr.Init(AppPaths.getInstance(this).imgCacheDir, false);
            }
        }
    }

    /**
     * 判断当前进程是否为主进程
     */
    private static boolean isMainProcess(@NonNull Context context) {
        String currentProcess = CommonUtils.GetProcessName(context);
        String mainPackageName = context.getPackageName();
        return (currentProcess != null && currentProcess.equals(mainPackageName));
    }

    private void initEnvironment() {
        try {
            MakeBmpV2.MEM_SCALE = 0.1f; // 工具内部对图片的缩放比例
        } catch (Throwable e) {
            e.printStackTrace();
        }

        initConfig(this);
        registerEventListener();
    }

    private static void initConfig(Context context) {
        String appPath = AppPreferences.getAppRootDir(context);
        // The config is set on AppConfigHolder before init and prewarm, and init receives the
        // config's own getAppPath value.
        DefaultConfig config = new Camera21LiteModuleConfig(context, appPath);
        AppConfigHolder.setResourceConfig(config);
        AppConfigHolder.init(context.getApplicationContext(), config.getAppPath());
        AppConfigHolder.prewarm();
    }

    private void registerEventListener() {
        // One static listener is shared; removing it before adding keeps it registered once even
        // if this runs again.
        if (eventListener == null) {
            eventListener = new AppEventListener();
        }
        EventCenter.removeListener(eventListener);
        EventCenter.addListener(eventListener);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static void initCaches(Context context) {
        // ResourceManager is created first and outside the try, so only file-cache failures are
        // reported and swallowed; both use the application context.
        Context appContext = context.getApplicationContext();
        ResourceManager.createInstance(appContext);
        try {
            FileCacheMgr.Init(AppPaths.getInstance(appContext).imgCacheDir, true);
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    private static class AppEventListener implements EventCenter.OnEventListener {
        @Override
        public void onEvent(int eventId, Object[] args) {
            // Other event ids are ignored. The activity comes from args[0] when that is an
            // Activity, else from the framework's current activity.
            if (eventId == 400) {
                Activity activity = null;
                if (args != null && args.length > 0) {
                    if (args[0] instanceof Activity) {
                        activity = (Activity) args[0];
                    }
                }
                if (activity == null) {
                    activity = LiteFrameworkApp.getLiteApp().getActivity();
                }
                // compareAndSet lets only the first event that flips each flag start its check,
                // even when events arrive from several threads.
                if (ShareConfig.requestSent.compareAndSet(false, true))
                    ShareConfig.checkAppUpdate(activity);
                if (ShareConfig.configLoaded.compareAndSet(false, true))
                    ShareConfig.checkSdkValidity(activity);
            }
        }
    }
}
