/*
 * Builds signed JSON request envelopes for a server API and makes GET calls with them. getJsonFrom
 * passes the arguments to buildRequest, which for GET Base64-encodes the envelope into a req query
 * parameter through appendQuery. It then fetches the URL with NetCore2 and returns the body text
 * or null. Requests and responses are logged only when the debug preference is on.
 */
package com.elnenor.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import com.elnenor.framework.MyApplication;

import app.storage.AppPreferences;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServerJsonUtil {
    public static String getJson(String url, String version, String appName, JSONObject param) {
        // Same as getJsonFrom with no come-from value.
        return getJsonFrom(url, version, appName, null, param);
    }

    public static String getJsonFrom(String url, String version, String appName, String comefrom, JSONObject param) {
        String ret = null;
        String req = buildRequest(HttpMethod.GET, url, version, appName, comefrom, param);
        if (AppPreferences.isDebug(MyApplication.getInstance())) {
            Log.d("ServerJson", "req:" + req);
        }
        NetCore2 net = new NetCore2();
        NetCore2.NetMsg msg = net.HttpGet(req);
        if (msg != null && msg.m_data != null) {
            // Decoded with the platform default charset; ret stays null when the call returns no
            // message or no data.
            ret = new String(msg.m_data);
        }
        if (AppPreferences.isDebug(MyApplication.getInstance())) {
            Log.d("ServerJson", "resp::" + ret);
        }
        return ret;
    }

    public static String buildRequest(HttpMethod method, String actionUrl, String version, String appName, String comefrom, JSONObject param) {
        String ret = null;
        try {
            JSONObject jsonObj = new JSONObject();
            // A null param becomes an empty JSON object, so both the signed text and the param
            // field use it.
            if (param == null) {
                param = new JSONObject();
            }
            String code = CommonUtils.Encrypt("MD5", "acme_" + param.toString() + "_app");
            // The sign is the digest of the param JSON text between a fixed prefix and suffix,
            // with the first 5 and last 8 characters removed; a 32-character digest leaves 19.
            String signcode = code.substring(5, code.length() - 8);
            jsonObj.put("version", version);
            jsonObj.put("os_type", "android");
            jsonObj.put("ctime", System.currentTimeMillis());
            jsonObj.put("app_name", appName);
            jsonObj.put("is_enc", 0);
            jsonObj.put("sign_code", signcode);
            if (!TextUtils.isEmpty(comefrom)) {
                JSONObject encObj = new JSONObject();
                encObj.put("version", comefrom);
                // The come-from value is wrapped in its own object and stored as that object's
                // JSON text, not as a nested object.
                jsonObj.put("come_from", encObj.toString());
            }

            jsonObj.put("param", param);
            ret = jsonObj.toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // POST returns only the envelope JSON and ignores actionUrl; GET returns the full request
        // URL.
        if (HttpMethod.POST != method) {
            ArrayList<Pair<String, String>> pairs = new ArrayList<>();
            pairs.add(new Pair<>("req", ret));
            ret = appendQuery(actionUrl, pairs, true);
        }
        return ret;
    }

    public enum HttpMethod {
        GET, POST
    }

    private static String appendQuery(String url, ArrayList<Pair<String, String>> pairs, boolean enc64) {
        String ret = url;
        if (pairs != null) {
            // Adds ? when the URL has none, otherwise & unless it already ends with one; a plain
            // URL thus becomes url?req= followed by the Base64 of the envelope.
            if (!url.contains("?")) {
                url = url + "?";
            } else {
                if (!url.substring(url.length() - 1).equals("&")) {
                    url = url + "&";
                }
            }
            ret = url;
            try {
                StringBuilder bd = new StringBuilder(url);
                for (int i = 0; i < pairs.size(); i++) {
                    Pair<String, String> pair = pairs.get(i);
                    if (i != 0) {
                        bd.append("&");
                    }
                    if (enc64) {
                        // NO_WRAP keeps the Base64 text on one line; the bytes come from the
                        // platform default charset.
                        bd.append(pair.first).append("=").append(new String(Base64.encode(pair.second.getBytes(), Base64.NO_WRAP)));
                    } else {
                        bd.append(pair.first).append("=").append(pair.second);
                    }
                }
                ret = bd.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
