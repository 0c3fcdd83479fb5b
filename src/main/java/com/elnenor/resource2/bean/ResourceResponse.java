/*
 * A generic Gson envelope holding a status code, a message and a typed payload. It also has two
 * extra keys, so a cached copy read back from disk keeps its version and save time beside the
 * response itself.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

/**
 * {"code", "message", "data"} as GsonResponseBodyConverter hands it on; the caches add their
 * version code and save time when they write it to disk.
 */
public class ResourceResponse<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private T data;
    /**
     * Gson leaves this 0 when the key is absent, so a response straight from the network reads 0
     * here until a cache sets it.
     */
    @SerializedName("version_code")
    private int versionCode;
    /**
     * This is also 0 when the key is absent. It is compared only against values written the same
     * way.
     */
    @SerializedName("cache_time")
    private long cacheTime;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }
}
