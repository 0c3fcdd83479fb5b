/*
 * Holds one static key string for share info extras.
 */
package com.elnenor.framework;

public class ShareInfoKeys {
    public static String SHARE_INFO_EXTRA_KEY = "SHARE_INFO_EXTRA";
}
