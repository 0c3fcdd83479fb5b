/*
 * Keeps the app type in one static field that getApp and getAppType both return, starting at 0.
 */
package com.elnenor.gl.filter.base;

import android.content.Context;

/**
 * Which app variant the shape filters tune their strengths for. 0 is this app, which uses the
 * default tuning; 1 and 2 are the variants the filters single out.
 */
public class AppFilterConfig {
    private static int sAppType = 0;

    public static void init(Context context) {
    }

    public static int getApp() {
        return sAppType;
    }

    public static int getAppType() {
        return sAppType;
    }
}
