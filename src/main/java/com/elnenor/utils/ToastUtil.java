/*
 * Shows toasts from text or string resources, always through the application context; a null
 * context does nothing.
 */
package com.elnenor.utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class ToastUtil {

    public static void show(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, @StringRes int msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence msg, int duration) {
        if (context == null) return;
        // Using the application context means the toast holds no reference to the caller's
        // activity.
        Toast toast = makeToast(context.getApplicationContext());
        if (toast != null) {
            toast.setText(msg);
            toast.setDuration(duration);
            toast.show();
        }
    }


    public static void show(Context context, @StringRes int msg, int duration) {
        if (context == null) return;
        try {
            // Resource lookup failures, such as an unknown id, are caught and only printed, so no
            // toast appears.
            show(context, context.getResources().getString(msg), duration);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns an empty short toast; the caller sets the text and duration before showing it.
     */
    private static Toast makeToast(Context context) {
        Context application = context.getApplicationContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return Toast.makeText(application, "", Toast.LENGTH_SHORT);
        } else {
            return Toast.makeText(application, "", Toast.LENGTH_SHORT);
        }
    }


}
