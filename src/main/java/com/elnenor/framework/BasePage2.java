/*
 * Base page that keeps a copy of the user mode, refreshes it through an EventBus broadcast,
 * forwards click and page statistics, and offers helpers for page parameters and keeping the
 * screen on. postUserModeChanged posts code 104; every page registered through registerEventBus
 * receives it on the main thread and rereads the mode from SettingStorage into
 * onAppUserModeChanged.
 */
package com.elnenor.framework;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.statisticlibs.BeautyStat;

import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.AppUserModeListener;
import com.elnenor.setting.SettingStorage;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 对IPage的改进(嵌入EventBus)
 */
public abstract class BasePage2<S extends BaseSite> extends IPage implements AppUserModeListener{
    public S site;

    public AppUserMode appUserMode;

    public BasePage2(Context context, BaseSite site) {
        super(context, site);
        // The cast is unchecked, so a site of the wrong type fails only where site is later used
        // as S.
        this.site = (S) site;
        // A snapshot taken at construction; it changes only through onAppUserModeChanged.
        this.appUserMode = SettingStorage.getAppUserMode();
    }

    public boolean isMale() {
        return this.appUserMode == AppUserMode.male;
    }

    public void postUserModeChanged(){
        // The event carries no mode, so SettingStorage must already hold the new mode when this is
        // posted.
        EventBus.getDefault().post(new MessageEvent(104));
    }

    public void registerEventBus() {
        // The isRegistered checks make repeated register and unregister calls harmless; a page
        // receives events only between the two.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Overrides must call super, or appUserMode and isMale keep the old mode.
     */
    @CallSuper
    @Override
    public void onAppUserModeChanged(@NonNull AppUserMode userMode) {
        this.appUserMode = userMode;
    }

    /**
     * 点击事件统计
     */
    public void onClickStat(@StringRes int eventId) {
        BeautyStat.onClickByRes(getContext(), eventId);
    }

    /**
     * onPageEnd统计
     */
    public void onPageEndStat(@StringRes int pageId) {
        BeautyStat.onPageEndByRes(getContext(), pageId);
    }

    /**
     * onPageStart统计
     */
    public void onPageStartStat(@StringRes int pageId) {
        BeautyStat.onPageStartByRes(getContext(), pageId);
    }

    public AppUserMode getAppuserMode() {
        return appUserMode;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppUserModeChangeEventReceive(MessageEvent event) {
        if (event != null && event.getCode() == 104) {
            onAppUserModeChanged(SettingStorage.getAppUserMode());
        }
    }

    public static <T> T getMapValue(HashMap<String, Object> params, @NonNull String key, T def, @NonNull Class<T> tClass) {
        if (params == null) {
            return def;
        }
        try {
            Object ret = params.get(key);
            if (ret == null) {
                return def;
            }
            // The stored value's runtime class must be tClass or a subtype. Example: an Integer 3
            // read with Integer.class returns 3, but read with Long.class or int.class returns
            // def.
            if (tClass.isAssignableFrom(ret.getClass())) {
                return (T) ret;
            }
            return def;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return def;
    }

    public void setKeepScreenOn(boolean isKeep) {
        // getContext must be an Activity, otherwise the cast throws.
        if (isKeep) { // 保持屏幕常亮
            ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
