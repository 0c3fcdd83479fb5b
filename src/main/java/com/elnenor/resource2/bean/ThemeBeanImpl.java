/*
 * Extends ThemeBean with the "group" key read by Gson. The group is null when the JSON lacks that
 * key.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A theme of a list page: ThemeBean plus the page group it belongs to.
 */
public class ThemeBeanImpl extends ThemeBean {
    @SerializedName("group")
    private String group;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
