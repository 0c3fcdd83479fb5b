/*
 * Shared base for downloadable resources: it extends BaseRes with a user-mode type, theme id,
 * share and unlock metadata and a tips flag, and exposes BaseRes's id, name, type, thumb and
 * statistics id through plain getters and setters. No logic beyond field access lives here;
 * subclasses supply storage paths and download handling.
 */
package com.elnenor.resource2;

import cn.garmevio.resource.BaseRes;

import com.elnenor.resource2.data.IData;
import com.elnenor.setting.AppUserMode;

public abstract class AbsBaseRes extends BaseRes implements IData {
    /**
     * New resources start in the female user mode until a caller sets another.
     */
    public int appuserModeType = AppUserMode.female.id();
    /**
     * 主题id
     */
    public int themeId;
    public int statShareId;
    public String shareTitle;
    public String shareStr;
    public String shareUrl;
    public String shareImg;

    /**
     * Raw unlock mode string; AbsThemeRes reads it to decide free or recommended unlocking, and
     * FilterRes returns it as its unlock type.
     */
    public String unlock;
    public String unlockTitle;
    public String unlockStr;
    public String unlockUrl;
    public String unlockImg;
    public boolean isHasTips;

    public AbsBaseRes(int type) {
        super(type);
    }


    public int getAppuserModeType() {
        return appuserModeType;
    }

    public void setAppuserModeType(int appuserModeType) {
        this.appuserModeType = appuserModeType;
    }

    /**
     * Returns null here, so a subclass must override it to give a save location; FilterRes and
     * MusicRes build one from their parent directory and id.
     */
    public String GetResSaveFolderPath() {
        return null;
    }

    /**
     * The id, name, type, thumb and statistics id accessors below read and write fields inherited
     * from BaseRes, so they share storage with any BaseRes code using m_id and the like.
     */
    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        this.m_id = id;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public boolean isHasTips() {
        return isHasTips;
    }

    public void setHasTips(boolean hasTips) {
        isHasTips = hasTips;
    }

    public void setStatShareId(int statShareId) {
        this.statShareId = statShareId;
    }

    public int getStatShareId() {
        return statShareId;
    }

    public void setName(String name) {
        this.m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public void setType(int type) {
        this.m_type = type;
    }

    public int getType() {
        return m_type;
    }

    public void setThumb(Object thumb) {
        this.m_thumb = thumb;
    }

    public Object getThumb() {
        return m_thumb;
    }

    public void setTjId(int tj_id) {
        this.m_tjId = tj_id;
    }

    public int getTjId() {
        return m_tjId;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareStr(String shareStr) {
        this.shareStr = shareStr;
    }

    public String getShareStr() {
        return shareStr;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setUnlockTitle(String title) {
        this.unlockTitle = title;
    }

    public void setUnlockStr(String str) {
        this.unlockStr = str;
    }

    public void setUnlockUrl(String url) {
        this.unlockUrl = url;
    }

    public void setUnlockImg(String img) {
        this.unlockImg = img;
    }

    public void setUnlock(String unlock) {
        this.unlock = unlock;
    }

    public String getUnlock() {
        return unlock;
    }

    public String getUnlockTitle() {
        return unlockTitle;
    }

    public String getUnlockUrl() {
        return unlockUrl;
    }

    public String getUnlockImg() {
        return unlockImg;
    }

    public String getUnlockStr() {
        return unlockStr;
    }
}
