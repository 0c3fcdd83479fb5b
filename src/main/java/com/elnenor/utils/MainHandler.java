/*
 * Posts runnables to the main thread's looper through one shared Handler, which init must create
 * first; before init, post drops the runnable silently.
 */
package com.elnenor.utils;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    private static volatile Handler mainHandler;

    public static void init() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }


    public static void post(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }
}
