/*
 * Stores per-theme unlock flags in the app_config_sp preferences file through AbsPropertyStorage.
 * A theme counts as unlocked when its key "theme_unlock_id_<id>" has any stored value, and
 * unlockTheme writes "1" under that key. The static methods synchronize on the class and share one
 * lazily created instance.
 */
package com.elnenor.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garmevio.framework2.AbsPropertyStorage;

public class ThemeUnlockStorage extends AbsPropertyStorage {
    private static ThemeUnlockStorage instance;

    private SharedPreferences preferences;

    private ThemeUnlockStorage() {
    }

    @Override
    protected SharedPreferences GetSp(Context context) {
        // The preferences are looked up once, from the first context passed, and reused for later
        // calls.
        if (this.preferences == null) {
            this.preferences = context.getSharedPreferences(AppConfigHolder.getAppConfigSpName(), Context.MODE_PRIVATE);
        }
        return this.preferences;
    }

    /**
     * True means no value is stored for the key, and a null key also gives true.
     */
    public static synchronized boolean CheckTag(Context context, Object key) {
        return GetTagValue(context, key) == null;
    }


    public synchronized static String GetTagValue(Context context, Object key) {
        if (key != null) {
            return getInstance().GetString(context, key.toString(), null);
        } else {
            return null;
        }
    }
    public static synchronized void SaveIn(Context context) {
        getInstance().Save(context);
    }

    public static synchronized void SetTag(Context context, Object key) {
        SetTagValue(context, key, "1");
    }


    public static synchronized void SetTagValue(Context context, Object key, String v) {
        // A null key or value is ignored and nothing is written.
        if (key != null && v != null) {
            getInstance().PutString(context, key.toString(), v);
        }
    }

    public static synchronized boolean isThemeUnlocked(Context context, int themeId) {
        // For themeId 7 the key is "theme_unlock_id_7"; any non-null stored value counts as
        // unlocked.
        return !CheckTag(context, "theme_unlock_id_" + themeId);
    }

    public static synchronized void unlockTheme(Context context, int themeId) {
        SetTag(context, "theme_unlock_id_" + themeId);
        // SaveIn follows the put so that the base class's Save runs for the new flag.
        SaveIn(context);
    }

    public static ThemeUnlockStorage getInstance() {
        if (instance == null) {
            instance = new ThemeUnlockStorage();
        }
        return instance;
    }
}
