/*
 * Callback contract for code that sets itself up from a Context.
 */
package com.elnenor.config;

import android.content.Context;

public interface ContextInitializer {
    void onInit(Context context);
}
