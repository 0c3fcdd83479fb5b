package app.storage;

import android.content.Context;

import app.startup.VersionUtils;

/**
 * App build settings: the version name from the package ("x.y" or "x.y_suffix"), the channel
 * and suffix derived from it, and the debug drawing switches that AppPreferences.isDebug gates.
 */
public class AppConfig {
    public static boolean enabled = true;
    public static boolean faceEnabled = true;

    private static String sAppVersion;

    public static void init(Context context) {
        try {
            sAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String getAppVersion() {
        return sAppVersion;
    }

    public static String getVersionSuffix() {
        return VersionUtils.getVersionSuffix();
    }

    public static String getChannel() {
        return VersionUtils.getVersionName();
    }
}
