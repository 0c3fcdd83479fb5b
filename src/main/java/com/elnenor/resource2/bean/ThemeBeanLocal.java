/*
 * Gson-mapped theme bean that reads the JSON "content" array into a list of ZipData entries. Each
 * entry holds the "id" and "zip" strings of one array element, and the nested class is a plain
 * holder with getters and setters.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThemeBeanLocal extends ThemeBeanImpl {
    @SerializedName("content")
    private List<ZipData> contents;

    public List<ZipData> getContents() {
        return contents;
    }

    public void setContents(List<ZipData> contents) {
        this.contents = contents;
    }

    public static class ZipData {
        @SerializedName("id")
        private String id;
        @SerializedName("zip")
        private String zip;

        public String getId() {
            return id;
        }

        public String getZip() {
            return zip;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setZip(String zip) {
            this.zip = zip;
        }
    }

}
