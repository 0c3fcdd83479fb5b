/*
 * Lists the app's resource page types, each pairing a local key string with the numeric page type
 * used for the server, and exposes both through the ConfigKey.Page.PageType interface.
 */
package com.elnenor.config;

/**
 * The resource page types of this app: the type string keys the local data and page-type maps,
 * the value is the page_type sent to the resource server.
 */
public enum ConfigPageType implements ConfigKey.Page.PageType {
    /**
     * The key strings and numbers must stay unique across constants, since each one identifies a
     * single page in its own map.
     */
    BelriNor_Female("teach_line_female", 1),
    BelriNor_Male("teach_line_male", 2),
    Filter_Female("type_filter_female", 3),
    Filter_Male("type_filter_male", 4),
    Music("type_music", 5),
    Filter_Red_Dot("type_filter_red_dot", 6),
    ;

    private final String type;
    private final int value;

    ConfigPageType(String type, int value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public int getValue() {
        return value;
    }
}
