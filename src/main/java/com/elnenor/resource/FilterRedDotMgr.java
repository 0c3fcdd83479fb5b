/*
 * Compares two filter red-dot lists, one built from an HTTP response and one read from a JSON file
 * that write saves. When they differ, it sets the camera_has_new_filter tag and rewrites the file.
 * startLoad runs two BaseCache loads, and each callback stores its list and raises its own
 * AtomicBoolean flag. notifyIfNew compares only once both flags are set, so whichever callback
 * arrives second makes the decision. write produces the same {"data":[...]} shape that fetchSource
 * parses, so the file round-trips.
 */
package com.elnenor.resource;

import android.content.Context;
import android.util.Base64;

import app.cache.BaseCache;
import app.cache.CacheKey;
import app.cache.ResultHolder;
import app.storage.AppPreferences;
import cn.garmevio.holder.IMessageHolder;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.NetCore2;

import com.elnenor.config.ConfigKey;
import com.elnenor.config.ConfigPageType;
import com.elnenor.framework.MyApplication;
import com.elnenor.resource.request.MaterialRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterRedDotMgr extends BaseCache<FilterRedDotRes, ArrayList<FilterRedDotRes>>
{
    private static FilterRedDotMgr instance;

    /**
     * Set by the getStale callback in startLoad; this is the list that write serializes when a
     * change is found.
     */
    private ArrayList<FilterRedDotRes>    newList;
    /**
     * Index 0 is raised by setNewList and index 1 by setCachedList. Neither is ever cleared, so on
     * a later startLoad the first callback to arrive is already compared against the other list
     * from the earlier round.
     */
    private AtomicBoolean[] loadedFlags = new AtomicBoolean[2];
    /**
     * Weak so the manager does not keep the caller's Context alive; if it has been collected,
     * notifyIfNew skips the tag and file update.
     */
    private WeakReference<Context> contextRef;
    /**
     * Set by the loadAsync callback in startLoad and compared against newList.
     */
    private ArrayList<FilterRedDotRes>    cachedList;
    private String cacheFilePath;

    private FilterRedDotMgr()
    {
        loadedFlags[0] = new AtomicBoolean(false);
        loadedFlags[1] = new AtomicBoolean(false);

        // The file lives in ResourceManager's fontDir, which InitData fills from AppPaths'
        // redDotDir.
        cacheFilePath = ResourceManager.getInstance().fontDir + "/sticker_red_dot.xxxx";
        this.invalidate();
    }

    /**
     * Reports a change when the new list exists and the cached one is missing, has a different
     * size, lacks one of the new ids, or holds a different timestamp for a shared id. Example:
     * cached [{1,100},{2,200}] and new [{1,100},{2,250}] gives true at id 2. A null newList always
     * gives false, so a failed fetch never counts as a change.
     */
    private boolean isListChanged() {
            if (newList == null) return false;
            if (cachedList == null) return true;
            if (newList.size() != cachedList.size()) return true;

        for (int i = 0, cnt = newList.size(); i < cnt; i++) {
            boolean found = false;
            for (int j = 0; j < cachedList.size(); j++) {
                // Matching is by id only and stops at the first cached entry with that id.
                if(cachedList.get(j).m_id == newList.get(i).m_id) {
                    if(cachedList.get(j).m_timestamp != newList.get(i).m_timestamp){
                        return true;
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                return true;
            }
        }

            return false;
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static FilterRedDotMgr getInstance()
    {
        if (instance == null)
        {
            instance = new FilterRedDotMgr();
        }
        return instance;
    }

    @Override
    protected Object readMemoryRaw(Context context, CacheKey ck)
    {
        return null;
    }

    @Override
    protected Object readStorage(Context context, CacheKey ck)
    {
        return null;
    }

    @Override
    protected Object readDisk(Context context, CacheKey ck)
    {
        // The network fetch takes the place of a disk read here, so the raw server bytes go
        // through resolve0().
        return fetchRedDotList(context, ConfigPageType.Filter_Red_Dot.getValue(), new int[]{ConfigKey.Page.Group.Recommend.getValue(), ConfigKey.Page.Group.Download.getValue()});
    }

    /**
     * Synchronized so that two callbacks finishing together cannot interleave the flag check,
     * comparison and file write.
     */
    private synchronized void notifyIfNew() {
        boolean notify = false;
        if (loadedFlags[0].get() && loadedFlags[1].get()) {
            notify = isListChanged();
        }
        if (notify) {
            Context c = contextRef.get();
            if (c != null) {
                // The tag is saved through the application context, while write gets the caller's
                // context; write uses the newList field either way.
                TagMgr.SetTagValue(c, "camera_has_new_filter", "1");
                TagMgr.getInstance().Save(MyApplication.getInstance());
                write(c,newList);
            }
        }
    }

    /**
     * Both loads are started back to back and may complete in either order; notifyIfNew waits
     * until both have reported.
     */
    public void startLoad(final Context c) {
        contextRef = new WeakReference<>(c);
        getStale(c,null, new ResultHolder<ArrayList<FilterRedDotRes>>(new IMessageHolder.Callback<ArrayList<FilterRedDotRes>>() {
            @Override
            public void OnHandlerRun(ArrayList<FilterRedDotRes> arrayList) {
                setNewList(arrayList);
                notifyIfNew();
            }
        }));

        loadAsync(c,null, new ResultHolder<ArrayList<FilterRedDotRes>>(new IMessageHolder.Callback<ArrayList<FilterRedDotRes>>() {
            @Override
            public void OnHandlerRun(ArrayList<FilterRedDotRes> arrayList) {
                setCachedList(arrayList);
                notifyIfNew();
            }
        }));

    }

    private void setNewList(ArrayList<FilterRedDotRes> list) {
        this.newList = list;
        loadedFlags[0].set( true);
    }

    private void setCachedList(ArrayList<FilterRedDotRes> list) {
        this.cachedList = list;
        loadedFlags[1].set( true);
    }

    @Override
    protected ArrayList<FilterRedDotRes> resolve0(Context context, CacheKey ck, Object data)
    {
        // Decodes the bytes with the default charset into JSON and pulls out data.ret_data.list.
        // It yields null for null data or unparsable JSON, and an empty list when the list path is
        // absent.
        if(data!= null){
            try
            {
                JSONObject jsonObject = new JSONObject(new String((byte[])data));
                JSONArray red_dots = extractDataArray(jsonObject);
                return parseRedDots(red_dots);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds the RedDotList GET URL for the given sub-branch and page groups, then returns the
     * response body or null.
     */
    private static byte[] fetchRedDotList(Context context, int subBranch, int[] pageGroups)
    {
        byte[] result = null;

        NetCore2 net = null;
        try
        {
            String api = "";

            if(AppPreferences.isDebug(MyApplication.getInstance())){
                api = "http://tw.server.example/beauty/app/api/app_source/biz/beta/api/public/index.php";
            }else{
                api = "http://open.server.example/app_source/biz/prod/api/public/index.php";
            }
            // app.server.url (a setting) points the host at another server, e.g. the loopback stand-in
            String server = System.getProperty("app.server.url");
            if(server != null) api = server + api.substring(api.indexOf('/', 8));

            StringBuilder sb = new StringBuilder();
            sb.append(api);
            sb.append("?r=Switch/RedDotList");
            // The "?r=" just appended makes this check true, so '&' follows, giving
            // "...index.php?r=Switch/RedDotList&req=...".
            if (sb.toString().contains("?"))
            {
                sb.append('&');
            }
            else
            {
                sb.append('?');
            }
            // URL-safe, unwrapped Base64 keeps the encoded parameters free of line breaks, '+' and
            // '/' inside the query string.
            sb.append("req=").append(new String(Base64.encode(MaterialRequest.buildParams(context, subBranch, pageGroups).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE)));

            net = new NetCore2();
            NetCore2.NetMsg msg = net.HttpGet(sb.toString());

            // Only an HTTP 200 with a body is kept; any other outcome leaves result null, which
            // resolve0 turns into null.
            if (msg != null && msg.m_stateCode == HttpURLConnection.HTTP_OK && msg.m_data != null)
            {
                result = msg.m_data;
            }
        }
        catch (Throwable t)
        {
            // Any failure, including runtime errors, is swallowed here and reported as a null
            // result.
            t.printStackTrace();
        }
        finally
        {
            if (net != null)
            {
                // Releases the NetCore2 on every path, including after an exception.
                net.ClearAll();
            }
        }
        return result;
    }

    @Override
    protected ArrayList<FilterRedDotRes> fetchSource(Context context, CacheKey ck)
    {

        // Returns null when no cache file exists, when it lacks a "data" key, or when its JSON
        // does not parse.
        boolean bHaveCache = isCacheFileValid(cacheFilePath);

        if(!bHaveCache){
            return null;
        } else{

            try
            {
                FileInputStream cacheIn = new FileInputStream(cacheFilePath);


                StringBuilder contentSb = new StringBuilder();
                // Decoded with the default charset as one stream, read in chunks of up to 2014 chars.
                InputStreamReader reader = new InputStreamReader(cacheIn);
                char[] buf = new char[2014];
                int len = -1;

                try
                {
                    // If a read fails partway, the error is printed and the partial text is still
                    // parsed, which normally fails as JSON and returns null.
                    while ((len = reader.read(buf)) != -1)
                    {
                        contentSb.append(buf, 0, len);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                try
                {
                    cacheIn.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                try
                {
                    JSONObject jData = new JSONObject(contentSb.toString());

                    if(jData.has("data")){
                        return parseRedDots(jData.getJSONArray("data"));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }

        }

        return null;

    }


    /**
     * Always returns a list, empty for a null array. A missing id keeps the field default, a
     * missing timestamp becomes 0, and missing tips become "".
     */
    private  ArrayList<FilterRedDotRes> parseRedDots(JSONArray red_dots)
    {
        ArrayList<FilterRedDotRes> result = new ArrayList<>();
        if (red_dots == null) return result;

        for (int i = 0, cnt = red_dots.length(); i < cnt; i++)
        {
            FilterRedDotRes res = null;

            try
            {
                Object red_dot = red_dots.get(i);

                res = new FilterRedDotRes();
                // Elements that are not JSON objects are still added, with default fields.
                if (red_dot != null && red_dot instanceof JSONObject)
                {
                    if(((JSONObject) red_dot).has("id")){
                        res.m_id = ((JSONObject) red_dot).getInt("id");
                    }

                    if(((JSONObject) red_dot).has("timestamp")){
                        res.m_timestamp = ((JSONObject) red_dot).getLong("timestamp");
                    }else{
                        res.m_timestamp = 0;
                    }

                    if(((JSONObject) red_dot).has("tips")){
                        res.m_tips = ((JSONObject) red_dot).getString("tips");
                    }else{
                        res.m_tips = "";
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // An element whose id or timestamp cannot be read as a number is dropped, and the
                // rest are kept.
                res = null;
            }
            if (res != null)
            {
                result.add(res);
            }
        }
        return result;
    }

    /**
     * Follows data, then ret_code == 0, then ret_data, then list. Any missing step, nonzero
     * ret_code or parse error yields null.
     */
    private JSONArray extractDataArray(JSONObject data)
    {
        JSONArray result = null;
        try
        {
            if (data != null &&
                    data.has("data"))
            {
                JSONObject root = data.getJSONObject("data");
                if (root.has("ret_code") &&
                        root.getInt("ret_code") == 0 &&
                        root.has("ret_data"))
                {
                    JSONObject ret_data = root.getJSONObject("ret_data");
                    if (ret_data != null && ret_data.has("list"))
                    {
                        result = ret_data.getJSONArray("list");
                    }
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        return result;
    }

    /**
     * Checks only that a regular file exists at the path; the contents are checked later by
     * parsing.
     */
    private boolean isCacheFileValid(String path)
    {
        File file = new File(path);
        if(file.exists() && file.isFile()){
            return true;
        }
        return false;
    }

    /**
     * Stores nothing, and decodeCached returns null, so the only persistence is the file that
     * write produces.
     */
    @Override
    protected void persist(Context context, CacheKey ck, Object data)
    {

    }

    @Override
    protected ArrayList<FilterRedDotRes> decodeCached(Context context, CacheKey ck, Object data)
    {
        return null;
    }

    @Override
    public int sizeOf(ArrayList<FilterRedDotRes> list)
    {
        // Counts entries, with null counting as 0.
        return list == null ? 0 : list.size();
    }

    @Override
    protected int getEventIdLoad()
    {
        return 0;
    }

    @Override
    protected int getEventIdFetch()
    {
        return 0;
    }

    @Override
    protected int getEventIdRefresh()
    {
        return 0;
    }


    /**
     * Ignores the list argument and serializes the newList field; nothing happens while newList is
     * null.
     */
    @Override
    protected void write(Context context, ArrayList<FilterRedDotRes> list)
    {
        if(newList != null){
            File file = new File(cacheFilePath);
            if (file.exists()) {
                // The old file is removed before the new one is written, so a failure afterwards
                // leaves no file or a partial one.
                file.delete();
            }

            FileOutputStream out = null;
            try {
                JSONObject object = new JSONObject();
                JSONArray temp = new JSONArray();
                for(int i = 0, size = newList.size(); i < size; i++) {
                    JSONObject json = new JSONObject();
                    json.put("id",newList.get(i).m_id);
                    json.put("timestamp",newList.get(i).m_timestamp);
                    json.put("tips",newList.get(i).m_tips);
                    temp.put(json);
                }
                object.put("data",temp);

                out = new FileOutputStream(cacheFilePath);
                // Encoded with the platform default charset, matching the default-charset reader
                // in fetchSource.
                out.write(object.toString().getBytes());
                out.flush();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

}
