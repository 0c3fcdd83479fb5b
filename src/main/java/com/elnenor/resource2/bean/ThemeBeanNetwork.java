/*
 * Extends ThemeBeanImpl with a nested "content" object whose "filters" array Gson reads into
 * FilterBean items. Both have getters only, so only deserialization fills them.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A theme as the server lists it, with its filters under "content".
 */
public class ThemeBeanNetwork extends ThemeBeanImpl {
    @SerializedName("content")
    private Contents contents;

    public Contents getContents() {
        return contents;
    }

    /**
     * contents is null when the JSON has no "content", and filters is null when it has no
     * "filters", so callers check both.
     */
    public static class Contents {
        @SerializedName("filters")
        private List<FilterBean> filters;

        public List<FilterBean> getFilters() {
            return filters;
        }
    }
}
