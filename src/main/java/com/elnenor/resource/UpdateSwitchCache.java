/*
 * Caches switch entries fetched from a remote switch endpoint, as one lazily created instance
 * built on BaseCache. readDisk calls PocoProtocol.Get on the configured switch URL with the user
 * id and channel. persist saves the raw response bytes to a file in the resource directory, and
 * readMemoryRaw reads that file back. resolve0 turns the bytes into UpdateSwitchRes objects from
 * the sidebar and other arrays. Several hooks are empty or return null, and getExpiryMillis
 * reports five minutes.
 */
package com.elnenor.resource;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.protocol.PocoProtocol;
import cn.garmevio.tianutils.CommonUtils;

import app.cache.BaseCache;
import app.cache.CacheKey;
import app.storage.ApiConfig;
import app.storage.AppConfig;

import com.elnenor.setting.SettingStorage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSwitchCache extends BaseCache<UpdateSwitchRes, ArrayList<UpdateSwitchRes>> {
    /**
     * Created on the first getInstance call and then shared. The private constructor stops other
     * code from making more instances.
     */
    private static UpdateSwitchCache s_instance;
    public static UpdateSwitchCache getInstance() {
        if (s_instance == null) {
            s_instance = new UpdateSwitchCache();
        }
        return s_instance;
    }

    private UpdateSwitchCache() {
    }

    /**
     * Writes the payload as raw bytes to the switch file. A payload that is not a byte[] throws
     * ClassCastException; that and any write failure are caught and only logged.
     */
    @Override
    protected void persist(Context monitor, CacheKey state, Object payload) {
        try {
            CommonUtils.SaveFile(getCacheFilePath(monitor), (byte[]) payload);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected Object readStorage(Context monitor, CacheKey bucket) {
        return null;
    }

    /**
     * Reads back the bytes persist saved, from the same file path. Any failure is logged and gives
     * null.
     */
    @Override
    protected Object readMemoryRaw(Context monitor, CacheKey bucket) {
        byte[] data = null;
        try {
            data = CommonUtils.ReadFile(getCacheFilePath(monitor));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return data;
    }

    /**
     * Requests the switch data from the server. user_id and channel are added to the JSON
     * arguments only when they are non-empty.
     */
    @Override
    protected Object readDisk(Context monitor, CacheKey bucket) {
        byte[] data = null;
        try {
            String user_id = SettingStorage.getSettingInfo().getUserId(false);
            String channel = AppConfig.getChannel();
            JSONObject args = new JSONObject();
            try {
                if (!TextUtils.isEmpty(user_id)) {
                    args.put("user_id", user_id);
                }
                if (!TextUtils.isEmpty(channel)) {
                    args.put("channel", channel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiConfig config = ApiConfig.getInstance(monitor);
            // Any failure in this call or the lines above is swallowed without logging and leaves
            // data null.
            data = PocoProtocol.Get(config.getSwitchUrl(), config.GetAppVer(),config.GetAppName(),false,null,args,null);
        } catch (Throwable t) {
        }
        // A null result becomes a one-byte array, so callers always get a value. resolve0 turns it
        // into an empty list, because it does not parse as a JSON object.
        if (data == null) {
            data = new byte[1];
        }
        return data;
    }

    /**
     * Left empty, so this hook never stores the parsed list itself.
     */
    @Override
    protected void write(Context context, ArrayList<UpdateSwitchRes> payload) {

    }

    /**
     * Accepts only a byte[], decoded in the platform default charset. The list is filled only when
     * code is 200 and data.ret_code is 0, with all sidebar entries before all other entries. A
     * missing key or malformed JSON stops parsing and returns the entries collected so far.
     */
    @Override
    protected ArrayList<UpdateSwitchRes> resolve0(Context monitor, CacheKey scope, Object raw) {
        ArrayList<UpdateSwitchRes> list = new ArrayList<>();
        if (raw != null && raw instanceof byte[]) {
            try {
                JSONObject json = new JSONObject(new String((byte[]) raw));
                int code = json.getInt("code");
                if (code == 200) {
                    JSONObject data = json.getJSONObject("data");
                    int ret_code = data.getInt("ret_code");
                    if (ret_code == 0) {
                        JSONObject ret_data = data.getJSONObject("ret_data");
                        if (ret_data.has("sidebar")) {
                            JSONArray sidebar_array = ret_data.getJSONArray("sidebar");
                            int sidebar_array_length = sidebar_array.length();
                            for (int i = 0; i < sidebar_array_length; i++) {
                                // Each entry is parsed in its own try, so one bad entry is skipped
                                // without losing the rest of the array.
                                try {
                                    UpdateSwitchRes res = parseSwitchRes(sidebar_array.getJSONObject(i));
                                    if (res != null) {
                                        // Every kept entry gets m_type 4 and switch_type set to
                                        // the name of the array it came from.
                                        res.m_type = 4;
                                        res.switch_type = "sidebar";
                                        list.add(res);
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        }
                        if (ret_data.has("other")) {
                            JSONArray other_array = ret_data.getJSONArray("other");
                            int other_array_length = other_array.length();
                            for (int i = 0; i < other_array_length; i++) {
                                try {
                                    UpdateSwitchRes res = parseSwitchRes(other_array.getJSONObject(i));
                                    if (res != null) {
                                        res.m_type = 4;
                                        res.switch_type = "other";
                                        list.add(res);
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        }

                        ret_data.has("red_dot");
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Copies each field only when its key is present, so absent keys keep the values a new
     * UpdateSwitchRes starts with. A getString failure on any field except art_ids drops the whole
     * entry by returning null.
     */
    private UpdateSwitchRes parseSwitchRes(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            UpdateSwitchRes res = new UpdateSwitchRes();

            if (json.has("title")) {
                res.title = json.getString("title");
            }
            if (json.has("describe")) {
                res.describe = json.getString("describe");
            }
            if (json.has("id")) {
                res.id = json.getString("id");
            }
            if (json.has("tips")) {
                res.tips = json.getString("tips");
            }
            if (json.has("time")) {
                res.time = json.getString("time");
            }

            if (json.has("unlock")) {
                String s = json.getString("unlock");
                // Only the exact string "yes" unlocks. "YES", "true" or an empty value give false.
                res.unlock = !TextUtils.isEmpty(s) && "yes".equals(s);
            }

            // art_ids is a comma-separated decimal list, e.g. "12,34" becomes {12, 34}. Empty text
            // or a parse failure leaves art_ids null.
            if (json.has("art_ids")) {
                int[] ids = null;
                try {
                    String s = json.getString("art_ids");
                    if (!TextUtils.isEmpty(s)) {
                        ids = ResListUtils.parseIntArray(s, 10);
                    }
                } catch (Throwable t) {

                }
                res.art_ids = ids;
            }

            if (json.has("pic_url")) {
                res.pic_url = json.getString("pic_url");
            }

            if (json.has("url")) {
                res.url = json.getString("url");
            }

            return res;
        } catch (Throwable t) {

        }
        return null;
    }

    @Override
    protected ArrayList<UpdateSwitchRes> decodeCached(Context monitor, CacheKey key, Object cached) {
        return null;
    }

    @Override
    protected ArrayList<UpdateSwitchRes> fetchSource(Context monitor, CacheKey key) {
        return null;
    }

    /**
     * persist and readMemoryRaw share this path under ResourceManager's resDir.
     */
    protected String getCacheFilePath(Context monitor) {
        return ResourceManager.getInstance().resDir + "/switch.xxxx";
    }

    @Override
    protected long getExpiryMillis() {
        // 5 * 60 * 1000 = 300,000 ms, which is five minutes.
        return 5 * 60 * 1000L;
    }

    @Override
    public int sizeOf(ArrayList<UpdateSwitchRes> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * All three event id hooks return 0.
     */
    @Override
    protected int getEventIdFetch() {
        return 0;
    }

    @Override
    protected int getEventIdRefresh() {
        return 0;
    }

    @Override
    protected int getEventIdLoad() {
        return 0;
    }

    @Override
    public boolean isExpired() {
        return super.isExpired();
    }
}
