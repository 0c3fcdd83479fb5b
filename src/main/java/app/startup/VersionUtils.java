/*
 * Derives release labels from the piece of the app version after its first underscore. Example:
 * "1.2.0_beta3" gives the name "beta" and the suffix "_beta3"; "1.2.0" gives "r0" and an empty
 * suffix.
 */
package app.startup;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.storage.AppConfig;

public class VersionUtils {
    @Nullable
    public static String getVersionName() {
        String rVersion = AppConfig.getAppVersion();
        // A null version is treated as empty, and an empty string splits into one piece, so the
        // suffix is empty.
        rVersion = rVersion == null ? "" : rVersion;
        String[] values = rVersion.split("_");
        // Only the second piece counts, so "1.2_rc_2" yields "rc".
        String suffix = values.length > 1 ? values[1] : "";
        if (TextUtils.isEmpty(suffix)) {
            return "r0";
        }
        else if (!TextUtils.isEmpty(suffix) && (suffix.contains("beta") || suffix.contains("alpha"))) {
            return "beta";
        }
        return suffix;
    }

    public static String getVersionSuffix() {
        String rVersion = AppConfig.getAppVersion();
        rVersion = rVersion == null ? "" : rVersion;
        String[] values = rVersion.split("_");
        String suffix = values.length > 1 ? values[1] : "";
        return !TextUtils.isEmpty(suffix) ? "_" + suffix : suffix;
    }
}
