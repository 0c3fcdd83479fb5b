/*
 * Process-wide static holder for the application context, the resource config and a normalized app
 * directory path, plus fixed SharedPreferences file names. init must run before the context or
 * path are used: it keeps the application context rather than the passed one, builds the path and
 * sets the initialized flag. setResourceConfig is a separate step, so getResourceConfig returns
 * null until it is called.
 */
package com.elnenor.config;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.resource.ResListUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppConfigHolder {

        private static Context appContext;

        private static IResourceConfig resourceConfig;

        private static AtomicBoolean initialized = new AtomicBoolean(false);

        private static String appPath = "";

        /**
         * 注入 context
         *
         * @param context app context
         * @param appPath app主文件路径
         */
        public static synchronized void init(@NonNull Context context, @NonNull String appPath) {
            appContext = context.getApplicationContext();

                // The path is replaced only when the stored one does not already contain the new
                // value. On the first call the stored path is "", so any non-empty path is taken,
                // while an empty appPath leaves it "".
                if (!AppConfigHolder.appPath.contains(appPath)) {
                    if (appPath.startsWith(File.separator)) {
                        AppConfigHolder.appPath = appPath;
                    } else {
                        // A relative path gets a leading separator, so "photos" becomes "/photos"
                        // before toDirPath normalizes it.
                        AppConfigHolder.appPath = File.separator + appPath;
                    }
                }
            AppConfigHolder.appPath = ResListUtils.toDirPath(AppConfigHolder.appPath);

            initialized.set(true);
        }

        public static Context getAppContext() {
            return appContext;
        }

        public static IResourceConfig getResourceConfig() {
            return resourceConfig;
        }


        public static synchronized void setResourceConfig(@NonNull IResourceConfig resourceConfig) {
            AppConfigHolder.resourceConfig = resourceConfig;
        }


        /**
         * 预热
         */
        public static void prewarm() {
            Runnable r = () -> {

            };
            // From the UI thread the work runs on a new thread; from any other thread it runs
            // inline on the caller.
            if (CommonUtils.IsUiThread()) {
                new Thread(r).start();
            } else {
                r.run();
            }
        }



        public static String getAppConfigSpName() {
            return "app_config_sp";
        }

        public static String getOtherConfigSpName() {
            return "other_config_sp";
        }

        public static String getSettingSpName() {
            return "setting_sp";
        }

        public static String getSystemConfigSpName() {
            return "system_config_sp";
        }
    }
