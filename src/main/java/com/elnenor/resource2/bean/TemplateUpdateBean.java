/*
 * Holds timestamp and page_type from their JSON keys as raw strings, so no date or number parsing
 * happens here and absent keys leave null.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

public class TemplateUpdateBean {


    @SerializedName("timestamp")
    private String timestamp;//时间戳
    @SerializedName("page_type")
    private String page_type;


    public String getPage_type() {
        return page_type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setPage_type(String page_type) {
        this.page_type = page_type;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
