/*
 * Concrete resource configuration for this app. The constructor fills two maps. One maps page-type
 * strings to bundled asset locations. The other maps page types to the page groups they show.
 * Identity getters return constants or read from CommonUtils, SettingStorage and AppPreferences
 * through MyApplication.getInstance(), so that singleton must exist before they are called.
 * Version code and app path come from DefaultConfig.
 */
package com.elnenor.config;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.tianutils.CommonUtils;

import app.storage.AppPreferences;

import com.elnenor.framework.MyApplication;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;

import java.util.EnumSet;
import java.util.HashMap;

public class Camera21LiteModuleConfig extends DefaultConfig {
    /**
     * Keys are ConfigPageType.getType() strings; each pair holds a JSON list URI first and an
     * asset data folder second.
     */
    private volatile HashMap<String, Pair<String, String>> mResourceLocalDataMap = new HashMap<>();

    private volatile HashMap<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>> mResourcePageTypeMap;

    public Camera21LiteModuleConfig(@NonNull Context context, @NonNull String appPath) {
        super(context, appPath);

        mResourceLocalDataMap.put(ConfigPageType.BelriNor_Female.getType(),new Pair<>("file:///android_asset/data_json/teach_line.json", "file:///android_asset/teach_line_data"));
        // The female and male variants share one data folder and differ only in their JSON list.
        mResourceLocalDataMap.put(ConfigPageType.BelriNor_Male.getType(),new Pair<>("file:///android_asset/data_json/teach_line_male.json", "file:///android_asset/teach_line_data"));

        mResourceLocalDataMap.put(ConfigPageType.Filter_Female.getType(),new Pair<>("file:///android_asset/data_json/filter.json", "file:///android_asset/filter_data"));
        mResourceLocalDataMap.put(ConfigPageType.Filter_Male.getType(),new Pair<>("file:///android_asset/data_json/filter_male.json", "file:///android_asset/filter_data"));




        mResourcePageTypeMap = new HashMap<>();
        // This one EnumSet instance is stored under all five page types, so changing the set for
        // one type changes it for every type.
        EnumSet<ConfigKey.Page.Group> allSet = EnumSet.of(ConfigKey.Page.Group.Local, ConfigKey.Page.Group.Recommend, ConfigKey.Page.Group.Download);
        mResourcePageTypeMap.put(ConfigPageType.BelriNor_Female, allSet);
        mResourcePageTypeMap.put(ConfigPageType.BelriNor_Male, allSet);
        mResourcePageTypeMap.put(ConfigPageType.Filter_Female, allSet);
        mResourcePageTypeMap.put(ConfigPageType.Filter_Male, allSet);
        // Music gets groups here but has no entry in the local data map.
        mResourcePageTypeMap.put(ConfigPageType.Music, allSet);
    }

    @Override
    public String getAppName() {
        return "21camera_android";
    }

    @Override
    public String getProjectName() {
        return "21camera";
    }

    @NonNull
    @Override
    public AppUserMode getAppUserMode() {
        return SettingStorage.getAppUserMode();
    }


    @Override
    public String getAppVersionName() {
        return CommonUtils.GetAppVer(MyApplication.getInstance());
    }

    @Override
    public String getIMEI() {
        return CommonUtils.GetIMEI(MyApplication.getInstance());
    }

    @Nullable
    @Override
    public String getUniqueCode() {
        // Uses the same value as getIMEI.
        return CommonUtils.GetIMEI(MyApplication.getInstance());
    }

    @Override
    public boolean isDebug() {
        return AppPreferences.isDebug(MyApplication.getInstance());
    }

    @Nullable
    @Override
    public HashMap<String, Pair<String, String>> getResourceLocalData() {
        // Returns the field itself, so changes made by a caller change this config.
        return mResourceLocalDataMap;
    }

    @NonNull
    @Override
    public HashMap<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>> getResourcePageTypeMap() {
        return mResourcePageTypeMap;
    }
}
