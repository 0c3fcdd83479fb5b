/*
 * Theme resource base that groups a list of child resources of type S with display data (tags,
 * icon, tag colour, description), search and group keys, and the ids of related filters,
 * belriNorIds entries and music. It adds two checks on the inherited unlock string that classify a
 * theme as free or recommended.
 */
package com.elnenor.resource2;

import android.text.TextUtils;

import cn.garmevio.resource.BaseRes;

import com.elnenor.resource2.data.IData;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsThemeRes<S extends BaseRes> extends AbsBaseRes {
    /**
     * Every theme is marked new on creation until setNewRes clears it.
     */
    public boolean isNewRes = true; // 是否为新资源
    public List<Tag> tags;
    public String icon;
    public String tagColor;
    public String desc;
    public int searchKey;
    public int group;
    /**
     * Child resources of the theme; the list is stored and returned by reference, so callers share
     * it.
     */
    public ArrayList<S> mResArr;
    public String themeType;

    /**
     * Id arrays are kept as given with no copy; null means none were set.
     */
    public int[] filterIds;
    public int[] belriNorIds;
    public int[] musicIds;

    public AbsThemeRes(int type) {
        super(type);
    }

    public boolean isNewRes() {
        return isNewRes;
    }

    public void setNewRes(boolean newRes) {
        isNewRes = newRes;
    }


    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTagColor() {
        return tagColor;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(int searchKey) {
        this.searchKey = searchKey;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public ArrayList<S> getResArr() {
        return mResArr;
    }

    public void setResArr(ArrayList<S> resArr) {
        mResArr = resArr;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public int[] getFilterIds() {
        return filterIds;
    }

    public void setFilterIds(int[] filterIds) {
        this.filterIds = filterIds;
    }

    public int[] getBelriNorIds() {
        return belriNorIds;
    }

    public void setBelriNorIds(int[] belriNorIds) {
        this.belriNorIds = belriNorIds;
    }


    public int[] getMusicIds() {
        return musicIds;
    }

    public void setMusicIds(int[] musicIds) {
        this.musicIds = musicIds;
    }

    /**
     * 标签类
     */
    public static class Tag implements IData {
        /**
         * A tag pairs a numeric id with display text and is serializable through IData.
         */
        private static final long serialVersionUID = -5318522493512814739L;
        public String content;

        public int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * 是否免费
     */
    public boolean isUnlockFree() {
        // Only the exact string "free" counts; a null or empty unlock returns false, as does any
        // other value.
        return !TextUtils.isEmpty(unlock) && "free".equals(unlock);
    }

    /**
     * 是否推荐
     */
    public boolean isUnlockRecommend() {
        // True only for "share_weixin" or "5star"; a null or empty unlock returns false before the
        // comparisons run.
        return (!TextUtils.isEmpty(unlock)) && ("share_weixin".equals(unlock) || "5star".equals(unlock));
    }
}
