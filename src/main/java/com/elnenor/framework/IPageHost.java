/*
 * Contract for a page host exposing the user mode, a key-value store, extras, its BasePage2
 * implementation and a site of type S.
 */
package com.elnenor.framework;

import androidx.annotation.Nullable;

import cn.garmevio.framework.BaseSite;

import com.elnenor.setting.AppUserMode;

public interface IPageHost<S extends BaseSite> {

    boolean isMale();

    @Nullable
    Object getValue(String key);

    void setValue(String key, Object value);

    Object getExtra(String key);

    AppUserMode getAppuserMode();

    BasePage2 getIPageImpl();

    S getSite();

}
