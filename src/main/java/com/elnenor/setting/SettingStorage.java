/*
 * Holds app settings as a lazily created singleton over SharedPreferences. Static getters and
 * setters read and write through the AbsPropertyStorage helpers, always passing the application
 * context. GetSp opens the preferences file named by AppConfigHolder on first use and reuses it
 * afterwards, and SaveIn calls Save on that same instance. The class also keeps one SettingInfo
 * object that both getSettingInfo variants return.
 */
package com.elnenor.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.garmevio.framework2.AbsPropertyStorage;

import com.elnenor.config.AppConfigHolder;
import com.elnenor.framework.MyApplication;

public class SettingStorage extends AbsPropertyStorage {

    private static SettingStorage instance;
    private SharedPreferences preferences;
    private SettingInfo settingInfo = new SettingInfo();

    private SettingStorage() {
    }

    public static void SaveIn(@NonNull Context context) {
        getInstance().Save(context);
    }

    @Deprecated
    public static SettingInfo getSettingInfoWithContext(Context context) {
        return getInstance().settingInfo;
    }

    public static int getWatermarkValue() {
        int value;
        // The value is kept as a string. A missing key returns 12 and writes 12 back, and an empty
        // string returns 0. Any other text goes through Integer.parseInt, which throws
        // NumberFormatException on non-numeric text.
        String tempStr = getInstance().GetString(MyApplication.getInstance(), "picture_watermark_value", null);
        if (tempStr == null) {
            value = 12;
            setWatermarkValue(12);
        } else {
            if (!TextUtils.isEmpty(tempStr)) {
                value = Integer.parseInt(tempStr);
            } else {
                value = 0;
            }
        }
        return value;
    }

    public static SettingInfo getSettingInfo() {
        return getInstance().settingInfo;
    }

    public static boolean isSyncToAlbum() {
        return getInstance().GetBoolean(MyApplication.getInstance(), "sync_to_my_album", false);
    }

    public static SettingStorage getInstance() {
        if (instance == null) {
            instance = new SettingStorage();
        }
        return instance;
    }

    @Override
    protected SharedPreferences GetSp(Context context) {
        // The first caller's context opens the file, and contexts passed on later calls are not
        // used.
        if (preferences == null) {
            preferences = context.getSharedPreferences(AppConfigHolder.getSettingSpName(), Context.MODE_MULTI_PROCESS);
        }
        return preferences;
    }

    public static void setSyncToAlbum(boolean value) {
        getInstance().PutBoolean(MyApplication.getInstance(), "sync_to_my_album", value);
    }

    public static void setAppUserMode(@NonNull AppUserMode appUserMode) {
        getInstance().PutString(MyApplication.getInstance(), "app_user_mode", appUserMode.mode());
    }

    @NonNull
    public static AppUserMode getAppUserMode() {
        // Female is the default, so a missing, empty or unrecognised value reads as female. Only
        // the exact male mode string returns male.
        AppUserMode appUserMode = AppUserMode.female;
        String mode = getInstance().GetString(MyApplication.getInstance(), "app_user_mode", null);
        if (!TextUtils.isEmpty(mode)) {
            if (AppUserMode.male.mode().equals(mode)) {
                appUserMode = AppUserMode.male;
            }
        }

        return appUserMode;
    }

    public static void setWatermarkValue(int value) {
        getInstance().PutString(MyApplication.getInstance(), "picture_watermark_value", Integer.toString(value));
    }
}
