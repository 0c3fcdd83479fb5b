/*
 * Returns the log path the current framework reports for a crash, or null when LiteFrameworkApp
 * holds no framework.
 */
package app.core.crash;

import android.content.Context;

import cn.garmevio.framework2.IFramework;

import com.elnenor.framework.LiteFrameworkApp;

/**
 * The site path attached to a crash report: the current framework's site log (IFramework.GetLog),
 * or null when no framework activity has been resumed.
 */
public class CrashPathProvider {
    public static String getCrashPath(Context context) {
        IFramework framework = LiteFrameworkApp.getLiteApp().getFramework();
        // GetLog is only called on a live framework; a null framework gives null rather than an
        // exception.
        return framework != null ? framework.GetLog(context) : null;
    }
}
