/*
 * Adds what resource loading needs to the app identity: request server name and version, an
 * optional unique code, optional bundled local data, and a required map of page groups for each
 * page type.
 */
package com.elnenor.config;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.EnumSet;
import java.util.HashMap;

public interface IResourceConfig extends IConfig {

    String getReqServerName();

    String getReqServerVersion();

    @Nullable
    String getUniqueCode();

    @Nullable
    HashMap<String, Pair<String, String>> getResourceLocalData();

    @NonNull
    HashMap<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>> getResourcePageTypeMap();
}
