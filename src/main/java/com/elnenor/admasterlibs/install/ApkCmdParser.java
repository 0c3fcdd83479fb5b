/*
 * Builds an OpenApp record from a map of string parameters. The three flags (auto, newtask,
 * advert) come out true only when their value is "true" in any letter case. The md5 and pkgname
 * values are copied as they are, and ourl and durl are URL-decoded as UTF-8. decode turns a null
 * input or a failed decode into an empty string.
 */
package com.elnenor.admasterlibs.install;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class ApkCmdParser {
    /**
     * Decodes with the given charset name; a null input or an unsupported charset yields ""
     * instead of throwing.
     */
    static String decode(String str, String enc) {
        if (str == null) {
            return "";
        }
        try {
            return URLDecoder.decode(str, enc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static class OpenApp implements Serializable {
        public boolean auto = false;
        public boolean newTask = false;
        public boolean advert = false;
        public String md5 = "";
        public String pkgname = "";
        public String ourl = "";
        public String durl = "";

        @Nullable
        public static OpenApp of(@Nullable HashMap<String, String> params) {
            if (params == null) {
                return null;
            }
            OpenApp app = new OpenApp();
            String flag = params.get("auto");
            // Any other value, such as "1" or "yes", leaves the flag at false.
            if (!TextUtils.isEmpty(flag) && Boolean.TRUE.toString().equalsIgnoreCase(flag)) {
                app.auto = true;
            }

            flag = params.get("newtask");
            if (!TextUtils.isEmpty(flag) && Boolean.TRUE.toString().equalsIgnoreCase(flag)) {
                app.newTask = true;
            }

            flag = params.get("advert");
            if (!TextUtils.isEmpty(flag) && Boolean.TRUE.toString().equalsIgnoreCase(flag)) {
                app.advert = true;
            }

            // These two are copied without decode, so a missing key sets them to null and replaces
            // the "" defaults, unlike ourl and durl.
            app.md5 = params.get("md5");
            app.pkgname = params.get("pkgname");
            app.ourl = ApkCmdParser.decode(params.get("ourl"), "UTF-8");
            app.durl = ApkCmdParser.decode(params.get("durl"), "UTF-8");
            return app;
        }
    }
}
