/*
 * Keeps global settings in one SharedPreferences file named by AppConfigHolder, read and written
 * through the AbsPropertyStorage helpers, which obtain it via GetSp. Flags are encoded by
 * presence. Debug mode is on whenever the IS_DEBUG key exists. The run-prompt flag defaults to
 * true, and enabling it removes the key. The SD-card root and app folder name fall back to
 * external storage and a built-in name when unset or empty, and getAppRootDir joins them for
 * AppPaths.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.garmevio.framework2.AbsPropertyStorage;
import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.config.AppConfigHolder;

import java.io.File;

/**
 * 全局参数保存工具类.
 */
public class AppPreferences extends AbsPropertyStorage {
    private static AppPreferences instance;
    private SharedPreferences prefs;

    // SharedPreferences.Key
    private static final String S_IS_DEBUG                = "IS_DEBUG";       // 是否是调试模式
    private static final String B_RUN_PROMPT_ENABLED      = "I_F_R_P";
    private static final String S_SDCARD_PATH             = "SDCARD_PATH";    // SDCard根目录
    private static final String S_APP_FILE_NAME           = "APP_FILE_NAME";  // SDCard下APP根目录的名称

    private AppPreferences() {
    }

    /**
     * 获取App的sdcard中的文件夹名字
     *
     * @param context context
     * @return 文件夹名字
     */
    public static String getAppFileName(Context context) {
        String name = getInstance().GetString(context, S_APP_FILE_NAME, null);
        if (name == null || name.length() <= 0) {
            name = "Camera21Lite";
        }
        return name;
    }

    /**
     * APP的sd卡路径：<sdCardPath>/<appFileName>.
     *
     * @return APP的sd卡路径.
     */
    public static String getAppRootDir(Context context) {
        return new StringBuilder(getSdCardPath(context))
                .append(File.separator).append(getAppFileName(context))
                .toString();
    }

    /**
     * SD卡路径.
     */
    public static String getSdCardPath(Context context) {
        String path = getInstance().GetString(context, S_SDCARD_PATH, null);
        if (path == null || path.length() <= 0) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return path;
    }

    /**
     * 是否是调试模式.
     */
    public static synchronized boolean isDebug(Context context) {
        // Only the key's existence is checked, so any stored value counts. setDebug writes "1" to
        // enable and removes the key to disable.
        return getInstance().GetString(context, S_IS_DEBUG, null) != null;
    }

    /**
     * In debug mode this returns a fixed version. Otherwise it returns the installed version plus
     * AppConfig's suffix when there is one. With a null context, or if GetAppVer throws, the
     * result is null. If only the suffix lookup throws, the result is the unsuffixed version.
     */
    public static String getFullAppVersion(Context context) {
        String version = null;
        if (isDebug(context)) {
            version = "88.8.8";
        } else if (context != null) {
            try {
                version = CommonUtils.GetAppVer(context);
                String appendString = AppConfig.getVersionSuffix();
                if (appendString != null) {
                    version += appendString;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * Unlike getFullAppVersion, this adds no suffix, has no null-context branch and catches no
     * exceptions.
     */
    public static String getAppVersion(Context context) {
        return isDebug(context) ? "88.8.8" : CommonUtils.GetAppVer(context);
    }

    public static synchronized boolean isRunPromptEnabled(Context context) {
        return getInstance().GetBoolean(context, B_RUN_PROMPT_ENABLED, true);
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    @Override
    protected SharedPreferences GetSp(Context context) {
        // The first Context passed decides which SharedPreferences object is cached. Later
        // contexts are not consulted.
        if (prefs == null) {
            prefs = context.getSharedPreferences(AppConfigHolder.getSystemConfigSpName(), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Enabling removes the key so the read default of true applies. Only false is ever written.
     */
    public static synchronized void setRunPromptEnabled(Context context, boolean isRun) {
        if (isRun) {
            getInstance().Remove(context, B_RUN_PROMPT_ENABLED);
        } else {
            getInstance().PutBoolean(context, B_RUN_PROMPT_ENABLED, isRun);
        }
    }

    public static synchronized void setDebug(Context context, boolean isDebug) {
        if (isDebug) {
            getInstance().PutString(context, S_IS_DEBUG, "1");
        } else {
            getInstance().Remove(context, S_IS_DEBUG);
        }
    }
}
