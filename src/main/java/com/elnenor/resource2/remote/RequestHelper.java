/*
 * Builds signed request parameters for the resource API, chooses its base URL, declares the
 * Retrofit endpoints and converts responses. buildArtParams and buildPagedTemplateParams fill a
 * business parameter map and a come_from extra map from IResourceConfig, then hand both to
 * ParamBuilder, whose build returns a map with the single key req for an ApiService @QueryMap.
 * Responses flow through CallbackAdapter, which sorts them by code into a ResultCallback. The
 * static Gson helpers turn JSON strings or bytes into ResourceResponse beans and back, returning
 * null instead of throwing.
 */
package com.elnenor.resource2.remote;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.elnenor.config.ConfigKey;
import com.elnenor.config.IResourceConfig;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.bean.ThemeBeanNetwork;
import com.elnenor.resource2.bean.ThemeMusicBean;
import com.elnenor.resource2.bean.ThemeBelriNorBean;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public abstract class RequestHelper implements ThemeResourceContract {

    /**
     * json反序列化
     *
     * @param json json
     * @param type type
     * @param <T>  泛型
     * @return 返回T对象
     */
    @Nullable
    public static <T> T fromJson2(String json, Type type) {
        T res = null;
        // Null or empty input skips Gson and returns null; any parse failure is printed and also
        // yields null, so callers must null-check the result.
        if (json != null && !json.isEmpty()) {
            try {
                Gson gson = new Gson();
                res = gson.fromJson(json, type);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * json序列化
     *
     * @param m   对象
     * @param <T> 类型
     * @return 返回json
     */
    @Nullable
    public static <T extends ResourceResponse> String toJson2(T m) {
        String json = null;
        // A null response gives a null string rather than the JSON literal null.
        if (m != null) {
            Gson gson = new Gson();
            json = gson.toJson(m);
        }
        return json;
    }

    /**
     * 从本地byte数据中构造bean对象
     *
     * @param bytes bytes
     * @param type  type
     * @param <T>   泛型
     * @return 返回构造好的bean对象
     */
    @Nullable
    public static <T extends ResourceResponse> T fromBytes(byte[] bytes, Type type) {
        if (bytes == null || bytes.length == 0)
            return null;

        T t = null;
        try {
            // The bytes are decoded with the platform default charset before Gson parses them;
            // null or empty arrays return null without any parsing.
            String str = new String(bytes);
            Gson gson = new Gson();
            t = gson.fromJson(str, type);
        } catch (Throwable e) {
            e.printStackTrace();

        }
        return t;
    }

    /**
     * 判断请求数据是否成功
     *
     * @param resourceResponse resourceResponse
     * @return 成功，返回true, 否则，返回false.
     */
    public static boolean isSuccess(ResourceResponse resourceResponse) {
        if (resourceResponse == null) {
            return false;
        }

        // Success needs both code 0 and a non-null data payload; a code-0 response with no data
        // still counts as failure.
        return 0 == resourceResponse.getCode() && resourceResponse.getData() != null;
    }

    public static String getBaseUrl(@NonNull IResourceConfig config) {
        String baseUrl;
        if (config.isDebug()) {
            baseUrl = "http://test.resource-api.example/";
        } else {
            baseUrl = "http://api.resource-api.example/";
        }
        // app.server.url (a setting) points the host at another server, e.g. the loopback stand-in
        String server = System.getProperty("app.server.url");
        // When the property is set it wins over the debug/release choice, and a slash is appended
        // because Retrofit needs a base URL that ends in a slash.
        if (server != null) baseUrl = server + "/";

        return baseUrl;
    }

    static Map<String, String> buildArtParams(@NonNull IResourceConfig config, @Nullable String uniqueCode, //
                                              Pair<Integer, Integer> pair) {

        // A missing pair sends both art_id and search_key as "0".
        if (pair == null) {
            pair = new Pair<>(0, 0);
        }

        Map<String, Object> paramMap = new HashMap<>();
        // The values go in as strings, so the signed JSON carries "12" rather than 12 for an art
        // id of 12.
        paramMap.put("art_id", Integer.toString(pair.first));
        paramMap.put("search_key", Integer.toString(pair.second));
        // is_beta is "1" for debug configs and "2" otherwise, the same rule as in
        // buildPagedTemplateParams.
        paramMap.put("is_beta", config.isDebug() ? "1" : "2");
        // A null unique code is sent as an empty string so the key is always present.
        paramMap.put("unique_code", uniqueCode == null ? "" : uniqueCode);

        Map<String, Object> comeFrom = new HashMap<>();
        comeFrom.put("app_name", config.getAppName());
        comeFrom.put("version", config.getAppVersionName());
        comeFrom.put("project_name", config.getProjectName());

        Map<String, Object> extraParamMap = new HashMap<>();
        extraParamMap.put("come_from", comeFrom);

        ParamBuilder builder = new ParamBuilder();
        builder.setEncrypt(true);
        builder.setAppName(config.getReqServerName());
        builder.setAppVersion(config.getReqServerVersion());
        builder.setParams(paramMap);
        builder.setExtraParams(extraParamMap);

        return builder.build();
    }

    static Map<String, String> buildTemplateParams(@NonNull IResourceConfig config, int pageType,//
                                                   @Nullable EnumSet<ConfigKey.Page.Group> groups) {
        return buildPagedTemplateParams(config, pageType, groups, null);
    }

    static Map<String, String> buildPagedTemplateParams(@NonNull IResourceConfig config, int pageType,//
                                                        @Nullable EnumSet<ConfigKey.Page.Group> groups,//
                                                        @Nullable @Size(value = 2) int[] pageArray) {

        // -1 is rejected up front; buildTemplateParams passes pageType through unchanged, so a -1
        // from either entry point throws IllegalStateException.
        if (pageType == -1) {
            throw new IllegalStateException("request material template page type error, please check!!!");
        }

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("is_beta", config.isDebug() ? "1" : "2");
        // Unlike the values in buildArtParams, page_type stays an Integer, so it appears unquoted
        // in the signed JSON.
        paramMap.put("page_type", pageType);

        String group = joinGroups(groups);
        // A null group set leaves the group key out entirely; an empty set still sends a value
        // (see joinGroups).
        if (group != null) {
            paramMap.put("group", group);
        }

        // Paging is all-or-nothing: the array must hold two entries and neither may be -1, e.g.
        // {2, 20} adds page=2 and page_size=20, while {2, -1} or null adds neither.
        if (pageArray != null && pageArray.length == 2
            && pageArray[0] != -1 && pageArray[1] != -1) {
            paramMap.put("page", pageArray[0]);
            paramMap.put("page_size", pageArray[1]);
        }

        Map<String, Object> comeFrom = new HashMap<>();
        comeFrom.put("app_name", config.getAppName());
        comeFrom.put("version", config.getAppVersionName());
        comeFrom.put("project_name", config.getProjectName());

        Map<String, Object> customParamMap = new HashMap<>();
        customParamMap.put("come_from", comeFrom);

        ParamBuilder builder = new ParamBuilder();
        builder.setEncrypt(true);
        builder.setAppName(config.getReqServerName());
        builder.setAppVersion(config.getReqServerVersion());
        builder.setParams(paramMap);
        builder.setExtraParams(customParamMap);

        return builder.build();
    }

    /**
     * Joins the group values with commas: for values a and b the builder holds "a,b," and the
     * trailing comma is cut to give "a,b". An empty set produces no text and returns "-2"; a null
     * set returns null so the caller omits the key.
     */
    @Nullable
    private static String joinGroups(@Nullable EnumSet<ConfigKey.Page.Group> groups) {
        StringBuilder sBuilder = new StringBuilder();
        if (groups != null) {
            for (ConfigKey.Page.Group group : groups) {
                sBuilder.append(group.getValue());
                sBuilder.append(",");
            }

            String result = sBuilder.toString();
            if (!TextUtils.isEmpty(result)) {
                result = result.substring(0, result.length() - 1).trim();
            } else {
                result = "-2";
            }
            return result;
        }

        return null;
    }

    /**
     * Adapts Retrofit's Callback to ResultCallback. The target is held only weakly, so if nothing
     * else references the ResultCallback it may be collected, and every outcome is then silently
     * dropped; each branch re-reads the reference and null-checks it.
     */
    protected static final class CallbackAdapter<T extends ResourceResponse> implements Callback<T> {

        private WeakReference<ResultCallback<T>> callbackRef;

        CallbackAdapter(ResultCallback<T> callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
            ResultCallback<T> callback = callbackRef.get();
            if (callback != null)
                callback.onFailure(call, t);
        }

        @Override
        public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
            // Retrofit leaves body() null for non-2xx HTTP responses, and that case ends in
            // onError(-1, ...) below.
            T body = response.body();

            if (body != null) {
                // Code 205 is checked before the success test and goes to onExpired, not onError;
                // 0 goes to onSuccess; any other code is passed to onError with the server
                // message.
                if (body.getCode() == 205) {
                    ResultCallback<T> callback = callbackRef.get();
                    if (callback != null) {
                        callback.onExpired();
                    }

                } else {
                    if (body.getCode() == 0) { //请求成功
                        ResultCallback<T> callback = callbackRef.get();
                        if (callback != null) {
                            callback.onSuccess(body);
                        }
                    } else { //请求失败
                        ResultCallback<T> callback = callbackRef.get();
                        if (callback != null) {
                            callback.onError(body.getCode(), body.getMessage());
                        }
                    }
                }
            } else {
                ResultCallback<T> callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(-1, "parse data error!");
                }
            }
        }
    }

    /**
     * Each feed has a beta and a prod method that differ only in path. All take the route in query
     * parameter r and spread the map from ParamBuilder.build, which holds a single req entry, as
     * query parameters.
     */
    public interface ApiService {

        @GET("app_source/biz/prod/api/public/index.php")
        Call<ResourceResponse<ListBean<ThemeBeanNetwork>>> getArticleInfo(@Query("r") String r, //
                                                                                @QueryMap Map<String, String> paramMap);

        @GET("beauty/app/api/app_source/biz/beta/api/public/index.php")
        Call<ResourceResponse<ListBean<ThemeBeanNetwork>>> getArticleInfoDebug(@Query("r") String r, //
                                                                                @QueryMap Map<String, String> paramMap);

        //辅助线
        @GET("beauty/app/api/app_source/biz/beta/api/public/index.php")
        Call<ResourceResponse<ListBean<ThemeBelriNorBean>>> getBetaTeachLines(@Query("r") String r, //
                                                                               @QueryMap Map<String, String> paramMap);

        @GET("app_source/biz/prod/api/public/index.php")
        Call<ResourceResponse<ListBean<ThemeBelriNorBean>>> getProdTeachLines(@Query("r") String r, //
                                                                                      @QueryMap Map<String, String> paramMap);

        @GET("beauty/app/api/app_source/biz/beta/api/public/index.php")
        Call<ResourceResponse<ListBean<ThemeBeanNetwork>>> getTemplateListDebug(@Query("r") String r, //
                                                                                  @QueryMap Map<String, String> paramMap);

        @GET("app_source/biz/prod/api/public/index.php")
        Call<ResourceResponse<ListBean<ThemeBeanNetwork>>> getTemplateList(@Query("r") String r, //
                                                                                  @QueryMap Map<String, String> paramMap);

        //音乐
        @GET("beauty/app/api/app_source/biz/beta/api/public/index.php")
        Call<ResourceResponse<ListBean<ThemeMusicBean>>> getBetaMusic(@Query("r") String r, //
                                                                                    @QueryMap Map<String, String> paramMap);

        @GET("app_source/biz/prod/api/public/index.php")
        Call<ResourceResponse<ListBean<ThemeMusicBean>>> getProdMusic(@Query("r") String r, //
                                                                                    @QueryMap Map<String, String> paramMap);
    }

    /**
     * Builds the signed request. The setters collect version, name, params and extras. build then
     * validates them, wraps params with header fields and sign_code in one JSON string, prepends
     * each extra entry as a top-level field, optionally Base64-encodes the whole string and
     * returns it under the key req.
     */
    protected static final class ParamBuilder {


        private boolean encrypt, encrypted;
        private String appVersion, appName, osType = "android", device;
        private Map<String, Object> params, extraParams;

        private String getDeviceModel() {
            String model = Build.MODEL;
            // All whitespace is removed, e.g. a model "Model X 2" becomes "ModelX2"; a null model
            // yields "".
            return model != null ? model.trim().replaceAll("\\s*", "") : "";
        }

        private String md5(String s) {
            String ret = s;
            // Empty input is returned unchanged without hashing.
            if (!TextUtils.isEmpty(s)) {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    messageDigest.update(s.getBytes(StandardCharsets.UTF_8));
                    byte[] bytes = messageDigest.digest();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (byte b : bytes) {
                        int v = b & 0xFF;
                        // Single-digit bytes are padded so every byte gives two hex chars, e.g.
                        // 0x0a becomes "0a", and a full digest is 32 chars.
                        if (Integer.toHexString(v).length() == 1) {
                            stringBuilder.append("0").append(Integer.toHexString(v));
                        } else {
                            stringBuilder.append(Integer.toHexString(v));
                        }
                    }
                    ret = stringBuilder.toString();
                } catch (Exception e) {
                    // falls back to the unhashed input
                }
            }
            return ret;
        }

        ParamBuilder setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        ParamBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        ParamBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        ParamBuilder setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        private void validate() {
            // osType and device defaults are filled before the required fields are checked; device
            // has no setter, so it always comes from getDeviceModel here.
            if (TextUtils.isEmpty(osType)) {
                osType = "android";
            }
            if (TextUtils.isEmpty(device)) {
                device = getDeviceModel();
            }
            // A missing version, name or params map throws IllegalArgumentException, so build
            // never returns on incomplete input.
            if (TextUtils.isEmpty(appVersion)) {
                throw new IllegalArgumentException("AppVer can't be null or empty");
            }
            if (TextUtils.isEmpty(appName)) {
                throw new IllegalArgumentException("AppName can't be null or empty");
            }
            if (params == null) {
                throw new IllegalArgumentException("ParamMap can't be null");
            }
        }

        // 签名：取加盐参数 json 的 MD5 中间一段
        private String signCode(String param) {
            String md5 = md5("SIGN_SALT_PREFIX" + param + "SIGN_SALT_SUFFIX");
            // For a 32-char hex digest this drops the first 5 and last 8 chars, keeping the 19
            // chars at indices 5 to 23.
            return md5.substring(5, md5.length() - 8);
        }

        ParamBuilder setExtraParams(Map<String, Object> extraParams) {
            this.extraParams = extraParams;
            return this;
        }

        Map<String, String> build() {
            // validate must run first, since it fills device and rejects a null params map before
            // JSONObject reads it.
            validate();
            Map<String, String> headerMap = new LinkedHashMap<>();
            String param = "";
            try {
                // If params can't be turned into JSON, param stays "", and both the signature and
                // the param field are built from that empty string.
                param = new JSONObject(params).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            headerMap.put("os_type", osType);
            headerMap.put("version", appVersion);
            headerMap.put("app_name", appName);
            headerMap.put("sign_code", signCode(param));
            headerMap.put("ctime", (System.currentTimeMillis()) + "");
            headerMap.put("is_enc", (encrypted ? 1 : 0) + "");
            headerMap.put("device", device);
            JSONObject paramJSON = new JSONObject(headerMap);
            String head = paramJSON.toString();
            // The closing brace of the header object is dropped so the param JSON can be spliced
            // in as one more field: {"os_type":...,"device":"X"} becomes
            // {"os_type":...,"device":"X", "param":{...}}.
            head = head.substring(0, head.length() - 1);
            String req = head + ", \"param\":" + param + "}";
            if (extraParams != null && !extraParams.isEmpty()) {
                StringBuilder mutable = new StringBuilder();
                // Each extra entry is spliced in front of the existing fields by writing
                // {"key":value, followed by req minus its opening brace, so with several extras
                // the last one iterated ends up first. Empty keys are skipped, and values that are
                // neither String nor Map throw IllegalArgumentException.
                for (Map.Entry<String, Object> extra : extraParams.entrySet()) {
                    String key = extra.getKey();
                    if (TextUtils.isEmpty(key))
                        continue;

                    Object value = extra.getValue();
                    if (value instanceof String) {
                        if (mutable.length() > 0) {
                            mutable.setLength(0);
                        }
                        mutable.append("{\"");
                        mutable.append(key);
                        mutable.append("\":");
                        mutable.append(extra.getValue());
                        mutable.append(",");
                        mutable.append(req.substring(1, req.length()));

                        String tmp = mutable.toString();
                        req = tmp;
                    } else if (value instanceof Map) {
                        if (mutable.length() > 0) {
                            mutable.setLength(0);
                        }
                        mutable.append("{\"");
                        mutable.append(key);
                        mutable.append("\":");
                        // Map values are serialized with JSONObject, so come_from becomes a nested
                        // object such as {"app_name":...,"version":...,"project_name":...}.
                        mutable.append(new JSONObject((Map) extra.getValue()));
                        mutable.append(",");
                        mutable.append(req.substring(1, req.length()));

                        String tmp = mutable.toString();
                        req = tmp;
                    } else {
                        throw new IllegalArgumentException("Data type of ExtraMap only support String or Map");
                    }
                }
            }

            if (encrypt) {
                // NO_WRAP keeps the Base64 text on one line, so the query value has no line breaks
                // inside it.
                req = new String(Base64.encode(req.getBytes(), Base64.NO_WRAP));
            }
            // The header map is cleared and reused as the return value, so callers get only the
            // req entry, and the header fields travel inside req.
            headerMap.clear();
            headerMap.put("req", req);
            return headerMap;
        }
    }
}
