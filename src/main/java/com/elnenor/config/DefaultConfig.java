/*
 * Base config that reads version name and code from the package manager when it is built. It falls
 * back to "1.0.0" and 1 when the lookup fails or gives nothing. It also stores the app path, fixes
 * the request server name and version, and reports no local resource data unless a subclass
 * overrides that.
 */
package com.elnenor.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public abstract class DefaultConfig implements IConfig, IResourceConfig {

    public DefaultConfig(@NonNull Context context, @NonNull String appPath) {
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            if (pm != null) {
                PackageInfo packageInfo = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                if (packageInfo != null) {
                    this.versionName = packageInfo.versionName;
                    this.versionCode = packageInfo.versionCode;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (this.versionName == null) {
            this.versionName = "1.0.0";
        }
        // A reported versionCode of 0 is also treated as missing and becomes 1.
        if (this.versionCode == 0) {
            this.versionCode = 1;
        }


        this.appPath = appPath;
    }


    private String versionName;

    private int versionCode;

    private String appPath;


    @Override
    public String getAppPath() {
        return this.appPath;
    }


    @Override
    public int getAppVersionCode() {
        return this.versionCode;
    }

    @Override
    public String getReqServerName() {
        return "material_platform_android";
    }

    @Override
    public String getReqServerVersion() {
        return "3.0.0";
    }

    @Nullable
    @Override
    public HashMap<String, Pair<String, String>> getResourceLocalData() {
        return null;
    }


    /**
     * Being private, this cannot be used by subclasses, so each one must pass a context and an app
     * path.
     */
    private DefaultConfig() {
    }


}
