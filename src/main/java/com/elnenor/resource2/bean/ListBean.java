/*
 * A Gson bean that wraps a JSON object's "list" array. T is the element type, and list stays null
 * when the key is absent.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "list" object of a resource response's data.
 */
public class ListBean<T> {
    @SerializedName("list")
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
