/*
 * Gson-mapped theme bean that reads the JSON "content" array into a list of MusicBean entries on
 * top of ThemeBeanImpl.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThemeMusicBean extends ThemeBeanImpl {
    @SerializedName("content")
    private List<MusicBean> contents;

    public List<MusicBean> getContents() {
        return contents;
    }

    public void setContents(List<MusicBean> contents) {
        this.contents = contents;
    }
}
