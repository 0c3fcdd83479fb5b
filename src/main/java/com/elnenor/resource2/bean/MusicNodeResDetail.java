/*
 * Public-field holder whose outer fields lack @SerializedName, so Gson binds them by exact field
 * name; delay_time parses as a float.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MusicNodeResDetail {
    public int node_length;
    public String second;
    public List<NodeItem> node_item;

    public static class NodeItem {
        @SerializedName("start_time")
        public String start_time;
        @SerializedName("tips")
        public String tips;
        /**
         * 音乐节点延迟时间
         */
        @SerializedName("delay_time")
        public float delay_time;
    }
}
