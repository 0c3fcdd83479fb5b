/*
 * Singleton filter cache, split by user mode, that supplies the base cache with per-mode file
 * paths in the resource manager's temp directory. Callers get filter lists through load: the data
 * file is parsed into a ResourceResponse, accepted only at version 1, and converted into FilterRes
 * objects, while write stores the reverse for the current mode. The fetch, resolve and favorites
 * hooks return empty or null results. Two static helpers read a folder's filter.json into a
 * FilterRes and prune filters whose resource files are gone.
 */
package com.elnenor.resource2.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.gl.filter.data.filter.IFilterData;
import com.elnenor.resource.ResListUtils;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.UserModeContext;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.bean.FilterBean;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.remote.RequestHelper;
import com.elnenor.resource2.remote.ThemeResourceLoader;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.FileUtils2;
import com.google.gson.reflect.TypeToken;

import app.cache.CacheKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterResCache extends BaseResCache<FilterRes, ArrayList<FilterRes>> {

    /**
     * Created lazily by the first getInstance call.
     */
    private static FilterResCache instance;

    private FilterResCache() {
    }

    public static FilterResCache getInstance() {
        if (instance == null) {
            instance = new FilterResCache();
        }
        return instance;
    }

    /**
     * Returned for rejected data so that callers get a mutable empty list instead of null.
     */
    public ArrayList<FilterRes> createEmptyList() {
        return new ArrayList<>();
    }

    /**
     * Parses the raw bytes into a response of filter beans; a failed read yields null, which
     * decodeCached turns into an empty list.
     */
    @Override
    protected Object readStorage(Context context, CacheKey key) {
        Object data = super.readStorage(context, key);
        ResourceResponse<ListBean<FilterBean>> response = null;
        if (data instanceof byte[]) {
            response = RequestHelper.fromBytes((byte[]) data, new TypeToken<ResourceResponse<ListBean<FilterBean>>>() {
            }.getType());
        }
        return response;
    }

    /**
     * 1 for every key; persist stamps it into cache-file responses.
     */
    @Override
    protected int getCacheVersion(Context context, CacheKey key) {
        if (key instanceof UserModeContext) {
            UserModeContext userModeKey = (UserModeContext) key;
            if (userModeKey.getAppUserMode() == AppUserMode.male) {
            }
        }
        return 1;
    }

    /**
     * Cache file used by persist and readMemoryRaw; male keys get their own file, and all other
     * keys, including non-UserModeContext ones, use the female file.
     */
    @Override
    protected String getCacheFilePath(Context context, CacheKey key) {
        if (key instanceof UserModeContext) {
            UserModeContext userModeKey = (UserModeContext) key;
            if (userModeKey.getAppUserMode() == AppUserMode.male) {
                return ResListUtils.toDirPath(ResourceManager.getInstance().tempDir) + "res_filter_male_cache.data";
            }
        }
        return ResListUtils.toDirPath(ResourceManager.getInstance().tempDir) + "res_filter_female_cache.data";
    }

    /**
     * Data file read by load and written by write, chosen by mode in the same way as the cache
     * file.
     */
    @Override
    protected String getDataFilePath(Context context, CacheKey key) {
        if (key instanceof UserModeContext) {
            UserModeContext userModeKey = (UserModeContext) key;
            if (userModeKey.getAppUserMode() == AppUserMode.male) {
                return ResListUtils.toDirPath(ResourceManager.getInstance().tempDir) + "res_filter_male.data";
            }
        }
        return ResListUtils.toDirPath(ResourceManager.getInstance().tempDir) + "res_filter_female.data";
    }

    /**
     * Version that decodeCached requires and write stamps; 1 for every key.
     */
    protected int getFilterCacheVersion(Context context, CacheKey key) {
        if (key instanceof UserModeContext) {
            UserModeContext userModeKey = (UserModeContext) key;
            if (userModeKey.getAppUserMode() == AppUserMode.male) {
            }
        }
        return 1;
    }

    @NonNull
    public ArrayList<FilterRes> getFilters(Context context, @NonNull AppUserMode userMode, int[] filterIds) {
        return getFiltersByIds(context, userMode, filterIds);
    }

    /**
     * Picks the filters with the given ids from the loaded list.
     */
    @NonNull
    public ArrayList<FilterRes> getFiltersByIds(@NonNull Context context, @NonNull AppUserMode userMode, int[] filterIds) {
        // Null or empty ids return early without loading; otherwise the per-mode list from load is
        // filtered by id.
        ArrayList<FilterRes> result = new ArrayList<>();
        if (filterIds == null || filterIds.length == 0) {
            return new ArrayList<>();
        }
        ArrayList<FilterRes> filters = load(context, new UserModeContext(userMode));
        if (filters != null) {
            result = ResListUtils.getResByIds(filters, filterIds);
        }
        return result;
    }

    /**
     * Data that is not a response, or has any version other than getFilterCacheVersion, decodes to
     * an empty list, and load then keeps that list for the mode.
     */
    @Override
    protected ArrayList<FilterRes> decodeCached(Context context, CacheKey key, Object data) {
        if (data instanceof ResourceResponse) {
            ResourceResponse<ListBean<FilterBean>> response = (ResourceResponse<ListBean<FilterBean>>) data;
            if (response.getVersionCode() == getFilterCacheVersion(context, key)) {
                ListBean<FilterBean> list = response.getData();
                return ThemeResourceLoader.convertFilterBeans(list, 2);
            }
        }
        return createEmptyList();
    }

    /**
     * The file and version come from the current user mode, not from a key, so after a mode switch
     * the data goes to the new mode's file.
     */
    @Override
    protected void write(Context context, ArrayList<FilterRes> data) {
        ResourceResponse<ListBean<FilterBean>> response = new ResourceResponse<>();
        ListBean<FilterBean> list = new ListBean<>();
        list.setList(ThemeResourceLoader.toFilterBeans(data));
        response.setData(list);
        response.setCacheTime(getCurrentTime());
        UserModeContext key = new UserModeContext(getUserMode());
        response.setVersionCode(getFilterCacheVersion(context, key));
        String json = RequestHelper.toJson2(response);
        writeStringToFile(context, json, key);
    }

    /**
     * Null counts as 0, which makes resolve reload.
     */
    @Override
    public int sizeOf(ArrayList<FilterRes> data) {
        return data != null ? data.size() : 0;
    }

    /**
     * Always empty, so resolve rereads the cache file on each call and fetchAndStore returns an
     * empty list.
     */
    @Override
    protected ArrayList<FilterRes> resolve0(Context context, CacheKey key, Object data) {
        return createEmptyList();
    }

    /**
     * No merging happens, so fetchAndStore's main-thread step just replaces the refreshed list.
     */
    @Override
    protected void merge(ArrayList<FilterRes> origin, ArrayList<FilterRes> incoming) {

    }

    @Override
    protected ArrayList<FilterRes> fetchSource(Context context, CacheKey key) {
        return null;
    }

    /**
     * Because this returns null, saveLocked neither writes a file nor stamps a load time during
     * fetchAndStore.
     */
    @Override
    protected Object readDisk(Context context, CacheKey key) {
        return null;
    }

    @Override
    protected int getDataVersion(Context context, CacheKey key) {
        return 0;
    }

    /**
     * With no path, loadFavoriteIds returns an empty list and saveFavoriteIds writes nothing.
     */
    @Override
    protected String getFavoritesFilePath(Context context, CacheKey key) {
        return null;
    }

    @Override
    public void updateFavorites(SparseArray<ArrayList<Integer>> map) {
        //Stub
    }

    /**
     * Reads filter.json in the folder into the given item.
     *
     * @return the given item
     */
    public static FilterRes loadFilterFromDir(@NonNull String folder, FilterRes item) {
        // The folder gets a trailing separator so relative names join directly: "/a/b" with "img":
        // "x.png" gives "/a/b/x.png".
        String path = folder;

        try {
            if (!folder.endsWith(File.separator)) {
                path += File.separator;
            }
            byte[] bytes = CommonUtils.ReadFile(path + "filter.json");
            JSONArray jary;
            // A missing or unreadable filter.json leaves item unchanged.
            if (bytes != null) {
                String json = new String(bytes);
                JSONObject jobj = new JSONObject(json);
                // Each present key sets one field; if a later key fails, the fields already set
                // stay and the item is still returned.
                try {
                    if (jobj.has("id")) {
                        // ResListUtils.randomId() is passed as the fallback along with the "id"
                        // string.
                        item.setId(ResListUtils.parseIntOr(jobj.getString("id"), ResListUtils.randomId()));
                    }
                    if (jobj.has("pushID")) {
                        item.setTjId(ResListUtils.parseIntSafe(jobj.getString("pushID")));
                    }
                    if (jobj.has("name")) {
                        item.setName(jobj.getString("name"));
                    }
                    // Empty names are skipped so the thumbnail is never set to the bare folder
                    // path.
                    if (jobj.has("listThumb") && !TextUtils.isEmpty(jobj.getString("listThumb"))) {
                        item.setListThumb(path + jobj.getString("listThumb"));
                    }
                    if (jobj.has("alpha")) {
                        item.setAlpha(ResListUtils.parseIntSafe(jobj.getString("alpha")));
                    }
                    if (jobj.has("thumb") && !TextUtils.isEmpty(jobj.getString("thumb"))) {
                        item.m_thumb = path + jobj.getString("thumb");
                    }
                    if (jobj.has("detail")) {
                        item.setDesc(jobj.getString("detail"));
                    }

                    if (jobj.has("resType")) {
                        item.setFilterResType(ResListUtils.parseIntSafe(jobj.getString("resType")));
                    }

                    if (jobj.has("camera")) {
                        item.setCamera(jobj.getBoolean("camera"));
                    }
                    if (jobj.has("watermark")) {
                        item.setWatermark(jobj.getBoolean("watermark"));
                    }
                    if (jobj.has("watermark_pic") && !TextUtils.isEmpty(jobj.getString("watermark_pic"))) {
                        item.setWatermarkPic(path + jobj.getString("watermark_pic"));
                    }
                    if (jobj.has("vignette")) {
                        item.setVignette(jobj.getBoolean("vignette"));
                    }
                    if (jobj.has("skipFace")) {
                        item.setSkipFace(jobj.getBoolean("skipFace"));
                    }
                    if (jobj.has("res")) {
                        jary = jobj.getJSONArray("res");
                        if (jary != null && jary.length() > 0) {
                            // The array is sized before filling, so a failure in one entry leaves
                            // that slot and later slots null.
                            item.m_datas = new FilterRes.FilterData[jary.length()];
                            for (int i = 0; i < jary.length(); i++) {
                                JSONObject dataJson = jary.getJSONObject(i);
                                FilterRes.FilterData data = new FilterRes.FilterData();
                                if (dataJson.has("img")) {
                                    data.setRes(path + dataJson.get("img"));
                                }
                                // Params are read only when "params" is a JSON array.
                                if (dataJson.has("params") && dataJson.get("params") instanceof JSONArray) {
                                    JSONArray paramsJson = dataJson.getJSONArray("params");
                                    int[] params = new int[paramsJson.length()];
                                    for (int j = 0; j < params.length; j++) {
                                        params[j] = paramsJson.getInt(j);
                                    }
                                    data.setParams(params);
                                }
                                if (dataJson.has("skipFace")) {
                                    data.setIsSkipFace(dataJson.getBoolean("skipFace"));
                                }

                                // The first entry's skipFace overrides the top-level value read
                                // earlier.
                                if (i == 0) {
                                    item.setSkipFace(data.isSkipFace());
                                }
                                item.m_datas[i] = data;
                            }
                        }
                    }
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return item;
    }

    /**
     * Removes filters whose resource files are missing.
     *
     * @param filterList the filters to check
     * @return filterList
     */
    public static ArrayList<FilterRes> removeMissingFiles(ArrayList<FilterRes> filterList) {
        // A null list returns null; otherwise filterList is edited in place and returned.
        if (filterList == null) {
            return null;
        }

        Iterator<FilterRes> it = filterList.iterator();

        while (it.hasNext()) {
            FilterRes filter = it.next();
            boolean remove = false;
            // Null filters and filters without filter data are kept.
            if (filter != null && filter.getFilterData() != null) {
                IFilterData[] data = filter.getFilterData();
                for (IFilterData iData : data) {
                    // Only String resources are checked; asset paths count as present, and any
                    // other path must exist on disk.
                    if (iData.getRes() instanceof String) {
                        String resPath = (String) iData.getRes();
                        if (!ResListUtils.isAssetPath(resPath) && !new File((String) iData.getRes()).exists()) {
                            remove = true;
                            break;
                        }
                    }
                }
            }
            //If remove an invalid filter, then clear its folder.
            if (remove) {
                FileUtils2.clearFolder(filter.GetResSaveFolderPath());
                // Removing through the iterator avoids the ConcurrentModificationException that
                // removing from the list directly would throw.
                it.remove();
            }
        }
        return filterList;
    }

}
