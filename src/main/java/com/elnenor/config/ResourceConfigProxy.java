/*
 * Forwarding wrapper that passes every IResourceConfig call to a wrapped instance and returns its
 * result unchanged. clear() drops that instance. None of the forwarding methods checks for null,
 * so any call made after clear() throws a NullPointerException. getResourceConfig exposes the
 * current target, which is null once cleared.
 */
package com.elnenor.config;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.setting.AppUserMode;

import java.util.EnumSet;
import java.util.HashMap;

public class ResourceConfigProxy implements IResourceConfig {
    private static final long serialVersionUID = -3445342364317322394L;

    /**
     * Not final, because clear() sets it to null.
     */
    private IResourceConfig resourceConfig;

    public ResourceConfigProxy(@NonNull IResourceConfig resourceConfig) {
        this.resourceConfig = resourceConfig;
    }

    public IResourceConfig getResourceConfig() {
        return this.resourceConfig;
    }


    public void clear() {
        resourceConfig = null;
    }


    @Override
    public String getAppName() {
        return resourceConfig.getAppName();
    }

    @Override
    public String getAppPath() {
        return resourceConfig.getAppPath();
    }

    @Override
    public String getProjectName() {
        return resourceConfig.getProjectName();
    }

    @NonNull
    @Override
    public AppUserMode getAppUserMode() {
        return resourceConfig.getAppUserMode();
    }

    @Override
    public String getAppVersionName() {
        return resourceConfig.getAppVersionName();
    }

    @Override
    public int getAppVersionCode() {
        return resourceConfig.getAppVersionCode();
    }

    @Override
    public String getIMEI() {
        return resourceConfig.getIMEI();
    }

    @Override
    public boolean isDebug() {
        return resourceConfig.isDebug();
    }

    @Nullable
    @Override
    public HashMap<String, Pair<String, String>> getResourceLocalData() {
        // May be null, as the wrapped config allows.
        return resourceConfig.getResourceLocalData();
    }

    @Override
    public String getReqServerName() {
        return resourceConfig.getReqServerName();
    }

    @Override
    public String getReqServerVersion() {
        return resourceConfig.getReqServerVersion();
    }

    @Nullable
    @Override
    public String getUniqueCode() {
        return resourceConfig.getUniqueCode();
    }

    @NonNull
    @Override
    public HashMap<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>> getResourcePageTypeMap() {
        // Returns whatever map object the wrapped config hands out.
        return resourceConfig.getResourcePageTypeMap();
    }
}
