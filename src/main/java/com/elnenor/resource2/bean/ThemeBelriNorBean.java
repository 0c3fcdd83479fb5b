/*
 * Gson-mapped theme bean that adds the JSON "group" array, as a list of BelriNorBean entries, to
 * ThemeBean.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThemeBelriNorBean extends ThemeBean {
    @SerializedName("group")
    private List<BelriNorBean> group;

    public List<BelriNorBean> getGroup() {
        return group;
    }

    public void setGroup(List<BelriNorBean> group) {
        this.group = group;
    }
}
