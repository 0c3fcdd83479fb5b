/*
 * Abstract Gson model for a theme: name, description, icon and cover, tags, share and unlock
 * texts, tracking ids, a tag color, and the id arrays that link the theme to entries of the other
 * beans. It holds no logic. Subclasses supply the concrete type that Gson builds, and Gson still
 * fills the private fields declared here because it reads superclass fields too. Strings and
 * arrays stay null when their keys are absent, and has_tips reads as false.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson cannot instantiate an abstract class, so a response must be parsed into a concrete
 * subclass.
 */
public abstract class ThemeBean {

    /**
     * Reads art_id, or id when art_id is missing; if a JSON object carries both keys, whichever
     * Gson processes last sets the field.
     */
    @SerializedName(value = "art_id", alternate = "id")
    private String artId;//主页主题ID
    @SerializedName("name")
    private String name; //名称
    @SerializedName("desc")
    private String desc; //描述
    @SerializedName("icon")
    private String icon;
    @SerializedName("thumb")
    private String thumb; //主页主题封面,详情顶部封面
    /**
     * Elements are the nested Tag declared at the end of this class, not BelriNorBean.Tag.
     */
    @SerializedName("tags")
    private List<Tag> tags; //标签
    /**
     * Both id arrays are ints, although FilterBean.id and BelriNorBean.id are strings. A
     * non-numeric element fails the whole parse, and an absent key leaves null.
     */
    @SerializedName("belrinor_ids")
    private int[] belrinorIds; //教学线ID
    @SerializedName("filter_ids")
    private int[] filterIds; //滤镜ID
    /**
     * share_img here and unlock_img below are independent keys, so one may be present without the
     * other.
     */
    @SerializedName("share_img")
    private String shareImg;//图片链接地址。
    @SerializedName("share_str")
    private String shareStr;//分享文字
    @SerializedName("share_url")
    private String shareUrl;
    @SerializedName("share_title")
    private String shareTitle;
    @SerializedName("unlock")
    private String unlock;
    @SerializedName("unlock_img")
    private String unlockImg; //解锁分享图
    @SerializedName("unlock_str")
    private String unlockStr;
    @SerializedName("unlock_url")
    private String unlockUrl; //分享链接地址
    @SerializedName("unlock_title")
    private String unlockTitle; //分享标题
    @SerializedName("search_key")
    private String searchKey;
    @SerializedName("tag_color")
    private String tagColor;//标签 16进制颜色
    /**
     * Kept as text with no mapping to a fixed set, so any value the server sends is accepted.
     */
    @SerializedName("theme_type")
    private String themeType;// 主题类型
    @SerializedName("stat_id")
    private String statId;//统计ID
    @SerializedName("stat_share_id")
    private String statShareId;//分享统计ID
    /**
     * Primitive boolean: an absent key reads as false, and a JSON string is parsed so that only
     * "true", in any letter case, gives true.
     */
    @SerializedName("has_tips")
    private boolean has_tips;//是否提示


    public String getArtId() {
        return artId;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns the parsed array itself, or null when filter_ids was absent; callers must check
     * before iterating.
     */
    public int[] getFilterIds() {
        return filterIds;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public String getShareImg() {
        return shareImg;
    }

    public String getShareStr() {
        return shareStr;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getStatId() {
        return statId;
    }

    public String getStatShareId() {
        return statShareId;
    }

    public String getTagColor() {
        return tagColor;
    }

    public List<Tag> getTags() {
        return tags;
    }

    /**
     * Same as getFilterIds: the stored array or null, never a copy.
     */
    public int[] getBelrinorIds() {
        return belrinorIds;
    }

    public String getThemeType() {
        return themeType;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUnlock() {
        return unlock;
    }

    public String getUnlockImg() {
        return unlockImg;
    }

    public String getUnlockStr() {
        return unlockStr;
    }

    public String getUnlockTitle() {
        return unlockTitle;
    }

    public String getUnlockUrl() {
        return unlockUrl;
    }

    public boolean isHas_tips() {
        return has_tips;
    }

    public void setArtId(String artId) {
        this.artId = artId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFilterIds(int[] filterIds) {
        this.filterIds = filterIds;
    }

    public void setHas_tips(boolean has_tips) {
        this.has_tips = has_tips;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public void setShareStr(String shareStr) {
        this.shareStr = shareStr;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setStatId(String statId) {
        this.statId = statId;
    }

    public void setStatShareId(String statShareId) {
        this.statShareId = statShareId;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setBelrinorIds(int[] belrinorIds) {
        this.belrinorIds = belrinorIds;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUnlock(String unlock) {
        this.unlock = unlock;
    }

    public void setUnlockImg(String unlockImg) {
        this.unlockImg = unlockImg;
    }

    public void setUnlockStr(String unlockStr) {
        this.unlockStr = unlockStr;
    }

    public void setUnlockTitle(String unlockTitle) {
        this.unlockTitle = unlockTitle;
    }

    public void setUnlockUrl(String unlockUrl) {
        this.unlockUrl = unlockUrl;
    }

    /**
     * Same keys as BelriNorBean.Tag but a separate class, so the two can diverge.
     */
    public static class Tag {
        /**
         * Reads only id and content; other keys in the tag object are skipped.
         */
        @SerializedName("id")
        private String id;
        @SerializedName("content")
        private String content;

        public String getContent() {
            return content;
        }

        public String getId() {
            return id;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
