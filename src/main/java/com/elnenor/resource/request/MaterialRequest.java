/*
 * Builds the JSON request string sent to the material platform. buildParams pairs page parameters
 * (beta flag, page type, comma-joined groups) with app identity info and passes both to
 * buildEnvelope. The envelope holds fixed version and OS fields, a timestamp, an encryption flag,
 * the page parameters and a signature derived from them, with the come_from block spliced in as
 * the first key. Each builder catches and prints its own exceptions, so a failure yields partly
 * filled output rather than a thrown error.
 */
package com.elnenor.resource.request;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.config.ConfigKey;
import com.elnenor.framework.MyApplication;

import app.storage.AppPreferences;

import org.json.JSONObject;

/**
 * 素材平台 请求参数构建器
 */
public class MaterialRequest {

    public static String buildParams(Context context, int pageType, int[] group) {
        // Protocol version and encryption flag are fixed here; with isEnc false the envelope
        // reports is_enc 0.
        String version = "3.0.0";
        boolean isEnc = false;
        JSONObject page_params = buildPageParams(pageType, group);
        JSONObject fromInfo = buildAppInfo(context);
        return buildEnvelope(version, isEnc, page_params, fromInfo);
    }

    /**
     * 构建请求参数
     */
    private static String buildEnvelope(String version, boolean isEnc, JSONObject params, JSONObject fromInfo) {
        JSONObject root = new JSONObject();
        StringBuilder envelope = new StringBuilder();
        try {
            String os = "android";
            String appName = "material_platform_android";

            if (params == null) {
                params = new JSONObject();
            }

            if (fromInfo == null) {
                fromInfo = new JSONObject();
            }

            String param = params.toString();
            // The signature hashes the page-parameter JSON wrapped as poco_<json>_app, then keeps
            // the characters from index 5 up to eight before the end; a 32-character digest leaves
            // 19.
            param = CommonUtils.Encrypt("MD5", "poco_" + param + "_app");
            param = param.substring(5, param.length() - 8);

            String fi = "\"come_from\":" + fromInfo.toString() + ",";
            root.put("version", version);
            root.put("os_type", os);
            root.put("ctime", System.currentTimeMillis());
            root.put("app_name", appName);

            if (isEnc) {
                root.put("is_enc", 1);
            } else {
                root.put("is_enc", 0);
            }

            root.put("sign_code", param);
            root.put("param", params);
            envelope.append(root.toString());
            // Splices come_from in right after the opening brace of the serialized root; the
            // trailing comma in fi joins it to the keys that follow, which holds because root
            // already has entries at this point.
            envelope.insert(1, fi);
            root.put("come_from", fromInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return envelope.toString();
    }

    private static JSONObject buildPageParams(int pageType, int... group) {
        JSONObject params = new JSONObject();
        try {
            params.put("is_beta", AppPreferences.isDebug(MyApplication.getInstance()));
            params.put("page_type", pageType);
            params.put("group", joinGroups(group));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return params;
    }

    private static JSONObject buildAppInfo(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("app_name", "21camera_android");
            params.put("project_name", "21camera");
            params.put("version", CommonUtils.GetAppVer(context));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return params;
    }

    public static String joinGroups(int... groups) {
        if (groups == null || groups.length == 0) {
            // A null or empty group list falls back to the Download group alone; groups {3, 7}
            // produce "3,7" once the trailing comma is cut.
            groups = new int[]{ConfigKey.Page.Group.Download.getValue()};
        }
        StringBuilder result = new StringBuilder();
        for (int p : groups) {
            result.append(p);
            result.append(",");
        }
        String json = result.toString();
        if (!TextUtils.isEmpty(json)) {
            json = json.substring(0, json.length() - 1).trim();
        } else {
            json = "-2";
        }
        return json;
    }
}
