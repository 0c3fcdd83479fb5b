package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

public class MusicBean {

    @SerializedName("music_id")
    private String musicId; //配乐ID
    @SerializedName("name")
    private String name; //名称
    @SerializedName("cover")
    private String cover; //封面
    @SerializedName("music_res")
    private String musicRes;//配乐资源
    @SerializedName("desc")
    private String desc; //描述
    /**
     * The JSON key is duration while the field and accessors use seconds; only the annotation ties
     * them, so the key string is what must match the server.
     */
    @SerializedName("duration")
    private String seconds;  //时长
    @SerializedName("download_url")
    private String downloadUrl; //下载链接url
    @SerializedName("copyright")
    private String copyright; //版权归属
    @SerializedName("stat_id")
    private String statId;
    @SerializedName("search_key")
    private String searchKey;
    /**
     * Held as a string while the node flag below is an int, so the two flags are tested in
     * different ways.
     */
    @SerializedName("is_script")
    private String isScript;
    /**
     * Gson takes a number or a numeric string here; any other text fails the whole parse.
     */
    @SerializedName("is_node_music")
    private int isNodeMusic;//是否是带节点的音乐


    public String getCopyright() {
        return copyright;
    }

    public String getCover() {
        return cover;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getIsNodeMusic() {
        return isNodeMusic;
    }

    public String getIsScript() {
        return isScript;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getMusicRes() {
        return musicRes;
    }

    public String getName() {
        return name;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public String getSeconds() {
        return seconds;
    }

    public String getStatId() {
        return statId;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setIsNodeMusic(int isNodeMusic) {
        this.isNodeMusic = isNodeMusic;
    }

    public void setIsScript(String isScript) {
        this.isScript = isScript;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setMusicRes(String musicRes) {
        this.musicRes = musicRes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public void setStatId(String statId) {
        this.statId = statId;
    }
}
