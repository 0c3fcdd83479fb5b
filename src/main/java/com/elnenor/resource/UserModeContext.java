/*
 * Cache key that carries an AppUserMode: the base CacheKey constructor gets null, and the mode
 * passed in is returned by getAppUserMode.
 */
package com.elnenor.resource;

import androidx.annotation.NonNull;

import app.cache.CacheKey;

import com.elnenor.setting.AppUserMode;

public class UserModeContext extends CacheKey
{
    protected AppUserMode appUserMode;

    public UserModeContext(@NonNull final AppUserMode appUserMode)
    {
        super(null);
        this.appUserMode = appUserMode;
    }

    @NonNull
    public AppUserMode getAppUserMode()
    {
        return appUserMode;
    }
}
