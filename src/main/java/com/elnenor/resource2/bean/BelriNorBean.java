/*
 * Gson model for one content entry with its cover, prompt texts, tags and publishing user. Each
 * private field is bound to a JSON key by @SerializedName, and the nested Tag, UserInfo and Prompt
 * classes are filled from the tags, user_info and prompt keys. Every scalar is held as a string,
 * including the flag-like is_hot and is_prompt and the difficulty, so nothing is parsed or
 * validated here and callers interpret the values. A key missing from the JSON leaves its field
 * null, and the getters and setters only read and write the fields.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BelriNorBean {

    @SerializedName("id")
    private String id; //教学线ID
    @SerializedName("name")
    private String name; //教学线名称
    @SerializedName("ratio")
    private String ratio; //尺寸比例
    @SerializedName("cover")
    private String cover; //封面地址
    @SerializedName("prompt_pic")
    private String prompt_pic; //默认文字图片
    @SerializedName("difficulty")
    private String difficulty; //难度系数
    @SerializedName("is_prompt")
    private String is_prompt; //是否有默认文字
    @SerializedName("is_hot")
    private String is_hot; //热门标签
    @SerializedName("source")
    private String source; // 来源
    @SerializedName("tj_id")
    private String tj_id;
    @SerializedName("user_info")
    private UserInfo user_info; //发布作品用户信息
    @SerializedName("tags")
    private List<Tag> tags; //标签
    @SerializedName("prompt")
    private List<Prompt> prompt; //文字提示

    public String getCover() {
        return cover;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getId() {
        return id;
    }

    public String getIs_hot() {
        return is_hot;
    }

    public String getIs_prompt() {
        return is_prompt;
    }

    public String getName() {
        return name;
    }

    /**
     * Hands back the stored list itself, so adding or removing items through it changes this bean.
     */
    public List<Prompt> getPrompt() {
        return prompt;
    }

    public String getPrompt_pic() {
        return prompt_pic;
    }

    public String getRatio() {
        return ratio;
    }

    public String getSource() {
        return source;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public String getTj_id() {
        return tj_id;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_hot(String is_hot) {
        this.is_hot = is_hot;
    }

    public void setIs_prompt(String is_prompt) {
        this.is_prompt = is_prompt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrompt(List<Prompt> prompt) {
        this.prompt = prompt;
    }

    public void setPrompt_pic(String prompt_pic) {
        this.prompt_pic = prompt_pic;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setTj_id(String tj_id) {
        this.tj_id = tj_id;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    /**
     * 标签
     */
    public static class Tag {

        /**
         * Only id and content are read; Gson ignores any other key in a tag object.
         */
        @SerializedName("id")
        private String id; //标签ID
        @SerializedName("content")
        private String content; //标签内容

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

    /**
     * 用户信息
     */
    public static class UserInfo {

        @SerializedName("user_name")
        private String user_name; //用户昵称
        @SerializedName("user_pic")
        private String user_pic; //用户头像

        public String getUser_name() {
            return user_name;
        }

        public String getUser_pic() {
            return user_pic;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public void setUser_pic(String user_pic) {
            this.user_pic = user_pic;
        }
    }

    /**
     * 文字提示
     */
    public static class Prompt {

        /**
         * Each prompt carries its own id, title and content, and each stays null when its key is
         * absent.
         */
        @SerializedName("id")
        private String id; //文字提示ID
        @SerializedName("title")
        private String title; //文字提示标题
        @SerializedName("content")
        private String content; //文字提示内容

        public String getContent() {
            return content;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
