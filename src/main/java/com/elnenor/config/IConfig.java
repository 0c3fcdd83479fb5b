/*
 * Basic app identity contract covering name, path, project, user mode, version, device identifier
 * and a debug flag; it extends IData.
 */
package com.elnenor.config;

import androidx.annotation.NonNull;

import com.elnenor.resource2.data.IData;
import com.elnenor.setting.AppUserMode;

public interface IConfig extends IData {
    String getAppName();

    String getAppPath();

    String getProjectName();

    @NonNull
    AppUserMode getAppUserMode();

    String getAppVersionName();

    int getAppVersionCode();

    String getIMEI();

    boolean isDebug();
}
