/*
 * Resolves a color resource to an ARGB int: on API 23 and later it calls Context.getColor, on
 * older versions it calls Resources.getColor(int) through reflection, and any failure gives opaque
 * black.
 */
package com.elnenor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * 通过反射的方法调用context.getResources().getColor()，兼容6.0之后废弃的getColor()方法
 */
@Deprecated
public class CompatColorUtils {
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            try {
                Resources ctxResources = context.getResources();
                Method method = ctxResources.getClass().getMethod("getColor", Integer.TYPE);
                method.setAccessible(true);
                return (Integer) method.invoke(ctxResources, id);
            } catch (Throwable ignore) {
            }
        }
        // Reached only when the reflective call throws.
        return Color.BLACK;
    }
}
