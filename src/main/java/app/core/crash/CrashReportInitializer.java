/*
 * Flags a debuggable build as a development device in CrashReport, using the application info of
 * the given context.
 */
package app.core.crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Crash reporting set-up made before MyApplication starts Bugly: a debuggable build reports as a
 * development device.
 */
public class CrashReportInitializer {
    public void init(Context context) {
        // FLAG_DEBUGGABLE is one bit of the flags mask, so it is tested with a bitwise AND rather
        // than by equality.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        CrashReport.setIsDevelopmentDevice(context, debuggable);
    }
}
