/*
 * Gson model for one filter resource. Top-level fields carry the display images, title, share and
 * unlock texts and a download link. The res list holds the filter's data entries as nested Res
 * objects, each with an image, an int parameter array and its own skipFace flag. Numeric and
 * boolean fields are primitives, so an absent key reads as 0 or false rather than null, whereas
 * strings and lists read as null. Nothing is computed here; getters and setters expose the fields
 * as parsed.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FilterBean {

    @SerializedName("id")
    private String id; //滤镜ID
    /**
     * Primitive int: Gson accepts a JSON number or a numeric string such as "2", fails the whole
     * parse on other text, and leaves 0 when the key is absent.
     */
    @SerializedName("resType")
    private int resType;
    @SerializedName("cover")
    private String cover; //封面
    @SerializedName("thumb")
    private String thumb; //缩略图,icon
    @SerializedName("title")
    private String title; //名称
    /**
     * Stored as raw text with no parsing, apart from the separate unlock_* fields below, which are
     * read from their own keys.
     */
    @SerializedName("unlock")
    private String unlock;
    @SerializedName("unlock_img")
    private String unlockImg; //解锁分享图
    /**
     * Distinct from unlockImg: share_img and unlock_img are separate keys, so one being present
     * says nothing about the other.
     */
    @SerializedName("share_img")
    private String shareImg;//分享图
    @SerializedName("unlock_str")
    private String unlockStr;
    @SerializedName("unlock_url")
    private String unlockUrl; //分享链接地址
    @SerializedName("unlock_title")
    private String unlockTitle;//分享标题
    @SerializedName("share_str")
    private String shareStr;//分享文案
    @SerializedName("share_url")
    private String shareUrl;
    @SerializedName("share_title")
    private String shareTitle; //分享标题
    @SerializedName("download_url")
    private String downloadUrl; //下载链接
    @SerializedName("res")
    private List<Res> res; //滤镜数据
    @SerializedName("stat_id")
    private String statId;
    @SerializedName("stat_share_id")
    private String statShareId;
    @SerializedName("camera")
    private boolean camera;
    /**
     * Primitive int, so a missing alpha key reads as 0 and cannot be told apart from an explicit
     * 0.
     */
    @SerializedName("alpha")
    private int alpha;
    /**
     * Filter-wide skipFace flag; each Res entry also reads its own skipFace key, and nothing here
     * combines the two.
     */
    @SerializedName("skipFace")
    private boolean skipFace;
    @SerializedName("vignette")
    private boolean vignette;
    /**
     * Boolean read from its own key; watermarkPic below is filled independently, so it can be null
     * even when this is true.
     */
    @SerializedName("watermark")
    private boolean watermark;
    @SerializedName("watermark_pic")
    private String watermarkPic;

    public int getAlpha() {
        return alpha;
    }

    public String getCover() {
        return cover;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored list, or null when res was absent; changes made through it change this
     * bean.
     */
    public List<Res> getRes() {
        return res;
    }

    public int getResType() {
        return resType;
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

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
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

    public String getWatermarkPic() {
        return watermarkPic;
    }

    public boolean isCamera() {
        return camera;
    }

    public boolean isSkipFace() {
        return skipFace;
    }

    public boolean isVignette() {
        return vignette;
    }

    public boolean isWatermark() {
        return watermark;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRes(List<Res> res) {
        this.res = res;
    }

    public void setResType(int resType) {
        this.resType = resType;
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

    public void setSkipFace(boolean skipFace) {
        this.skipFace = skipFace;
    }

    public void setStatId(String statId) {
        this.statId = statId;
    }

    public void setStatShareId(String statShareId) {
        this.statShareId = statShareId;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public void setVignette(boolean vignette) {
        this.vignette = vignette;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public void setWatermarkPic(String watermarkPic) {
        this.watermarkPic = watermarkPic;
    }

    public static class Res {

        @SerializedName("img")
        private String img;
        /**
         * Each element must be a JSON number or a numeric string; the array keeps the JSON length
         * and is null when params is absent.
         */
        @SerializedName("params")
        private int[] params;
        @SerializedName("skipFace")
        private boolean skipFace;//是否脸部

        public String getImg() {
            return img;
        }

        /**
         * Returns the array itself, so writing into it changes the parsed entry.
         */
        public int[] getParams() {
            return params;
        }

        public boolean isSkipFace() {
            return skipFace;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setParams(int[] params) {
            this.params = params;
        }

        public void setSkipFace(boolean skipFace) {
            this.skipFace = skipFace;
        }
    }
}
