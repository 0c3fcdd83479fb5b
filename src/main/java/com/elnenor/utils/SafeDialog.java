/*
 * A Dialog whose show() does nothing unless its context is, or directly wraps, an Activity that is
 * neither finishing nor destroyed, so late calls to show are silently dropped.
 */
package com.elnenor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

public class SafeDialog extends Dialog {
    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 判断 Activity 是否 finish 或者已经 destory
     *
     * @return 是否可用
     */
    public final boolean isContextAlive() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !(activity.isFinishing() || activity.isDestroyed());
        } else if (context instanceof ContextWrapper) {
            // Only one level of wrapping is looked through; a context wrapped twice, or one with
            // no Activity behind it, counts as not alive.
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                Activity activity = (Activity) baseContext;
                return !(activity.isFinishing() || activity.isDestroyed());
            }
        }
        return false;
    }

    @Override
    public void show() {
        if (isContextAlive()) {
            super.show();
        }
    }
}
