/*
 * Caches the list of music themes, each holding MusicRes entries, on top of BaseResCache with one
 * cache file and one data file in the music directory, whatever the key. Remote payloads are
 * parsed by readMemoryRaw or readDisk and converted in resolve0 when their version code is 1.
 * fetchSource builds a fallback list from a bundled asset. loadMusicRes combines the remote and
 * local lists, then uses mergeMusicRes to move download details between matching MusicRes entries,
 * including those in MusicResManager's list. A persisted id list, read once, clears the new flag
 * on listed items in resolve and onLoaded.
 */
package com.elnenor.resource2.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.config.AppConfigHolder;
import com.elnenor.config.IResourceConfig;
import com.elnenor.framework.MyApplication;
import com.elnenor.resource.ResListUtils;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource2.AbsThemeRes;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.bean.ThemeMusicBean;
import com.elnenor.resource2.remote.RequestHelper;
import com.elnenor.resource2.remote.ThemeMusicRepository;
import app.cache.CacheKey;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThemeMusicManager extends BaseResCache<ThemeMusicRes, ArrayList<ThemeMusicRes>> {
    private static ThemeMusicManager instance;
    /**
     * Makes the first getNewResIds call the only one that reads the id file.
     */
    protected AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Live list of ids whose items get setNewRes(false). It is returned without copying and edited
     * in place by markAsNew.
     */
    protected ArrayList<Integer> newResIds = new ArrayList<>();

    private ThemeMusicManager() {
    }

    public static ThemeMusicManager getInstance() {
        if (instance == null) {
            instance = new ThemeMusicManager();
        }
        return instance;
    }


    /**
     * Synchronized like markAsNew, so the one-time fill and later edits don't interleave.
     */
    public synchronized ArrayList<Integer> getNewResIds() {
        if (loaded.compareAndSet(false, true)) {
            this.fillNewResIds(this.newResIds);
        }

        return newResIds;
    }

    public ArrayList<ThemeMusicRes> createEmptyList() {
        return new ArrayList<>();
    }

    @Override
    public int sizeOf(ArrayList<ThemeMusicRes> list) {
        return countResources(list);
    }

    /**
     * Returns the stored ids only when the file parses, holds data and carries version code
     * getVersionCode (1); otherwise returns an empty list.
     */
    @NonNull
    protected ArrayList<Integer> loadNewResIds(Context context) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        String filePath = getNewResIdPath(context);
        if (!TextUtils.isEmpty(filePath)) {
            final ResourceResponse<ArrayList<Integer>> resourceResponse = RequestHelper.fromBytes(CommonUtils.ReadFile(filePath), new TypeToken<ResourceResponse<ArrayList<Integer>>>() {
            }.getType());
            if (resourceResponse != null && resourceResponse.getData() != null && resourceResponse.getVersionCode() == getVersionCode(context)) {
                arrayList.addAll(resourceResponse.getData());
            }
        }
        return arrayList;
    }

    /**
     * Same as loadMusicRes without a forced reload, so it carries that method's worker-thread
     * requirement.
     */
    @NonNull
    public ArrayList<ThemeMusicRes> getMusicList(Context context) {
        return loadMusicRes(context, false);
    }

    /**
     * Only a byte[] from the base memory read is parsed, as a ResourceResponse of ThemeMusicBean
     * lists; any other object becomes null.
     */
    @Override
    protected Object readMemoryRaw(Context cx, CacheKey key) {
        final Object o = super.readMemoryRaw(cx, key);
        if (o instanceof byte[]) {
            return RequestHelper.fromBytes((byte[]) o, new TypeToken<ResourceResponse<ListBean<ThemeMusicBean>>>() {
            }.getType());
        }
        return null;
    }

    /**
     * The remote list does not depend on the key. Returns null when no resource config is
     * registered.
     */
    @Override
    protected Object readDisk(Context context, CacheKey key) {
        IResourceConfig config = AppConfigHolder.getResourceConfig();
        if (config == null) {
            return null;
        }
        return ThemeMusicRepository.fetchThemeMusicList(context, config);
    }

    /**
     * The key is ignored here and in getDataFilePath, so every key shares one cache file and one
     * data file.
     */
    @Override
    protected String getCacheFilePath(Context ctx, CacheKey key) {
        return ResListUtils.toDirPath(ResourceManager.getInstance().musicDir) + "theme_music_cache.data";
    }

    @Override
    protected String getDataFilePath(Context ctx, CacheKey key) {
        return ResListUtils.toDirPath(ResourceManager.getInstance().musicDir) + "theme_music.data";
    }

    @Override
    protected void write(Context context, ArrayList<ThemeMusicRes> data) {
        onResourcesLoaded(context, data);
    }

    /**
     * Uses the type_music entry of the config's local data and returns the converted beans of the
     * first bundled asset that parses to a non-empty list. Returns an empty list when the config,
     * local data or a usable asset is missing.
     */
    @Override
    protected ArrayList<ThemeMusicRes> fetchSource(Context context, CacheKey key) {
        ArrayList<ThemeMusicRes> arrayList = createEmptyList();
        final IResourceConfig config = AppConfigHolder.getResourceConfig();
        if (config == null) {
            return arrayList;
        }
        final HashMap<String, Pair<String, String>> localData = config.getResourceLocalData();
        if (localData == null) {
            return arrayList;
        }
        Pair pair;
        String jsonText;
        List<ThemeMusicBean> sourceList;
        for (Map.Entry<String, Pair<String, String>> entry : localData.entrySet()) {
            if (entry == null || !entry.getKey().equals("type_music")) {
                continue;
            }
            pair = entry.getValue();
            // pair.first is the asset path and pair.second goes to the converter. The raw Pair
            // type is why the String casts are needed.
            if (pair == null || TextUtils.isEmpty((String) pair.first) || TextUtils.isEmpty((String) pair.second)) {
                continue;
            }
            if (ResListUtils.isAssetPath((String) pair.first)) {
                jsonText = ResListUtils.readAssetText(context, (String) pair.first);
                if (jsonText == null) {
                    continue;
                }
                sourceList = RequestHelper.fromJson2(jsonText, new TypeToken<List<ThemeMusicBean>>() {
                }.getType());
                if (sourceList != null && sourceList.size() > 0) {
                    // The converter's list is returned directly, not added to arrayList.
                    return ThemeMusicRepository.convertThemeMusicBeans(sourceList, 1, (String) pair.second);
                }
            }
        }
        return arrayList;
    }

    /**
     * Searches each theme's resArr for resId and pairs the matching entry with its theme. With
     * includeLocalCheck, the first match must pass checkValidData, or null comes back at once
     * without trying later themes that hold the same id.
     */
    @Nullable
    public Pair<ThemeMusicRes, MusicRes> findMusic(Context context, int resId, boolean includeLocalCheck) {
        final ArrayList<ThemeMusicRes> musicList = loadMusicRes(context, false);
        if (!musicList.isEmpty()) {
            for (ThemeMusicRes item : musicList) {
                if (item == null || item.getResArr() == null) {
                    continue;
                }
                MusicRes musicRes = ResListUtils.getResById(item.getResArr(), resId);
                if (musicRes != null) {
                    if (includeLocalCheck) {
                        return musicRes.checkValidData() ? new Pair<ThemeMusicRes, MusicRes>(item, musicRes) : null;
                    }

                    return new Pair<ThemeMusicRes, MusicRes>(item, musicRes);
                }
            }
        }
        return null;
    }

    @Override
    protected void onLoaded(Context cx, CacheKey ck, boolean isAsset, ArrayList<ThemeMusicRes> data) {
        markNewFlags(cx, ck, isAsset, data);
    }

    @Override
    protected void merge(ArrayList<ThemeMusicRes> source, ArrayList<ThemeMusicRes> incoming) {
        mergeLists(source, incoming);
    }

    /**
     * Builds the list callers get: remote themes when any exist, else local ones, with download
     * state merged in. forceReload goes through fetchAndStore instead of loadCached.
     */
    @NonNull
    @WorkerThread
    public ArrayList<ThemeMusicRes> loadMusicRes(Context context, boolean forceReload) {
        final ArrayList<ThemeMusicRes> result = new ArrayList<>();
        // Loaded first because both branches below and the merge loop read it.
        final ArrayList<ThemeMusicRes> localList = loadSync(context, null);
        final ArrayList<ThemeMusicRes> remoteList;
        if (forceReload) {
            remoteList = fetchAndStore(context, null, false);
        } else {
            remoteList = loadCached(context, null);
        }
        // With remote data, the local and remote id lists go to ResListUtils.removeIds; if
        // localIds is still non-empty, resolveRes runs on the local list, and the result holds
        // only the remote themes. A null or empty remote list falls back to the local themes.
        if (remoteList != null && !remoteList.isEmpty()) {
            final ArrayList<Integer> remoteIds = ResListUtils.collectIds(remoteList);
            final ArrayList<Integer> localIds = ResListUtils.collectIds(localList);
            ResListUtils.removeIds(remoteIds, localIds);
            if (!localIds.isEmpty()) {
                ResListUtils.resolveRes(localList, localIds);
            }
            result.addAll(remoteList);
        } else {
            result.addAll(localList);
        }
        // For each local theme whose id also appears in the result, mergeMusicRes moves download
        // details between the two themes' entries, passing false so nothing is removed from the
        // local list.
        if (localList != null && !localList.isEmpty()) {
            int index;
            AbsThemeRes tempThemeRes;
            for (ThemeMusicRes item : localList) {
                if (item == null) {
                    continue;
                }
                index = ResListUtils.indexOfRes(result, item.getId());
                if (index >= 0) {
                    tempThemeRes = result.get(index);
                    if (tempThemeRes == null) {
                        continue;
                    }
                    mergeMusicRes(tempThemeRes.getResArr(), item.getResArr(), false);
                }
            }
        }
        // MusicResManager's list is copied because mergeMusicRes with removeTemp true removes
        // matched entries. Once an entry matches a theme's entry by file name, it is gone, so a
        // later theme holding the same id gets nothing from it.
        final ArrayList<MusicRes> musicList = new ArrayList<>(MusicResManager.getInstance().load(context, null));
        if (!musicList.isEmpty() && !result.isEmpty()) {
            for (ThemeMusicRes item : result) {
                if (item == null) {
                    continue;
                }
                mergeMusicRes(item.getResArr(), musicList, true);
            }
        }

        return result;
    }


    /**
     * Returns a new empty list for every payload.
     */
    @Override
    protected ArrayList<ThemeMusicRes> decodeCached(Context context, CacheKey key, Object payload) {
        return new ArrayList<>();
    }

    /**
     * Uses the application context because getNewResIds takes no Context; a null list is left
     * untouched.
     */
    protected void fillNewResIds(ArrayList<Integer> list) {
        final Context context = MyApplication.getInstance();
        final ArrayList<Integer> ids = loadNewResIds(context);
        if (list != null) {
            list.addAll(ids);
        }
    }

    /**
     * Saves the ids as JSON with the current time and getVersionCode, which loadNewResIds checks
     * on read. An empty path, null ids or failed serialization writes nothing, and write errors
     * are printed, not thrown.
     */
    public void saveNewResIds(Context context, ArrayList<Integer> ids) {
        final String filePath = getNewResIdPath(context);
        if (!TextUtils.isEmpty(filePath) && ids != null) {
            final ResourceResponse<ArrayList<Integer>> response = new ResourceResponse<>();
            response.setCacheTime(getCurrentTime());
            response.setVersionCode(getVersionCode(context));
            response.setData(ids);
            final String json = RequestHelper.toJson2(response);
            if (json == null) {
                return;
            }
            try {
                CommonUtils.SaveFile(filePath, json.getBytes());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    // For entries present in both lists: same download file -> copy download info into currentArr
    // (optionally dropping it from tempArr); otherwise refresh the temp entry from the current one.
    private static void mergeMusicRes(ArrayList<MusicRes> currentArr, ArrayList<MusicRes> tempArr, boolean removeTemp) {
        // Does nothing unless both lists are non-empty. It walks tempArr with an explicit Iterator
        // so matched entries can be removed during the walk.
        if ((currentArr != null && tempArr != null && !currentArr.isEmpty() && !tempArr.isEmpty())) {
            MusicRes tempRes, currentRes;
            Integer tempIndex;
            Iterator<MusicRes> it = tempArr.iterator();
            Pair<Integer, MusicRes> pair;
            while (it.hasNext()) {
                tempRes = it.next();
                if (tempRes == null) {
                    continue;
                }
                // Looks up the entry with the same id in currentArr; a missing entry or a negative
                // index skips this temp entry.
                pair = ResListUtils.getResPair(currentArr, tempRes.getId());
                currentRes = pair.second;
                tempIndex = pair.first;
                if (currentRes != null && tempIndex >= 0) {
                    // Compares currentRes's download-url file name with tempRes's download-res
                    // file name. On a match, download res, url and type are copied onto
                    // currentRes; otherwise UpdateFrom refreshes tempRes from currentRes.
                    if (currentRes.getDownloadUrlFileName().equals(tempRes.getDownloadResFileName())) {
                        currentRes.setDownloadRes(tempRes.getDownloadRes());
                        currentRes.setDownload_url(tempRes.getDownload_url());
                        currentRes.setType(tempRes.getType());
                        if (removeTemp) {
                            it.remove();
                        }
                    } else {
                        tempRes.UpdateFrom(currentRes);
                    }
                }
            }
        }
    }

    /**
     * Passes straight to the base implementation; loadMusicRes calls it with a null key and
     * putOnlyNoCallback false.
     */
    @Override
    public ArrayList<ThemeMusicRes> fetchAndStore(Context context, CacheKey key, boolean putOnlyNoCallback) {
        return super.fetchAndStore(context, key, putOnlyNoCallback);
    }

    /**
     * Accepts only a successful ResourceResponse whose version code equals getCacheVersion (1), so
     * a version-2 response yields null.
     */
    @Override
    protected ArrayList<ThemeMusicRes> resolve0(Context context, CacheKey key, Object payload) {
        final ResourceResponse<ListBean<ThemeMusicBean>> token =
                payload instanceof ResourceResponse
                        ? (ResourceResponse<ListBean<ThemeMusicBean>>) payload
                        : null;
        if (RequestHelper.isSuccess(token) && token.getVersionCode() == getCacheVersion(context, key)) {
            return ThemeMusicRepository.convertThemeMusicList(token.getData(), 4);
        }
        return null;
    }

    @Override
    public void updateFavorites(SparseArray favorites) {
    }

    /**
     * Fixed at 1; payload version codes must equal it for resolve0 to convert them.
     */
    @Override
    protected int getCacheVersion(Context context, CacheKey key) {
        return 1;
    }

    @Override
    protected int getDataVersion(Context ctx, CacheKey cacheKey) {
        return 0;
    }

    @Override
    protected String getFavoritesFilePath(Context context, CacheKey key) {
        return null;
    }

    /**
     * The body is empty, so merge leaves both lists unchanged.
     */
    protected void mergeLists(ArrayList<ThemeMusicRes> source, ArrayList<ThemeMusicRes> incoming) {
    }

    protected int getVersionCode(Context context) {
        return 1;
    }

    /**
     * The body is empty; write hands its data here.
     */
    protected void onResourcesLoaded(Context context, ArrayList<ThemeMusicRes> result) {

    }


    /**
     * A null list counts as 0; sizeOf reports this value.
     */
    public int countResources(ArrayList<ThemeMusicRes> list) {
        return null != list ? list.size() : 0;
    }


    /**
     * Drops every existing copy of id and appends it once, so [3, 7] with id 3 becomes [7, 3]. The
     * file is rewritten only when save is true.
     */
    public synchronized void markAsNew(Context context, int id, boolean save) {
        ArrayList<Integer> bindResIdArr = this.getNewResIds();
        ResListUtils.removeAllIds(bindResIdArr, id);
        bindResIdArr.add(id);

        if (save) {
            this.saveNewResIds(context, bindResIdArr);
        }
    }

    /**
     * Stored in the music directory, next to the cache and data files.
     */
    protected String getNewResIdPath(Context context) {
        return ResListUtils.toDirPath(ResourceManager.getInstance().musicDir) + "theme_music_new_res_id_arr.data";
    }


    /**
     * After the base resolution, clears the new flag on each item whose id is in the persisted
     * list; unlisted items are left untouched.
     */
    @Override
    public ArrayList<ThemeMusicRes> resolve(Context context, CacheKey key) {
        final ArrayList<ThemeMusicRes> list = super.resolve(context, key);
        if (null != list) {
            final ArrayList<Integer> bindResIdArr = this.getNewResIds();
            for (ThemeMusicRes item : list) {
                if (item == null || ResListUtils.indexOfId(bindResIdArr, item.getId()) < 0) {
                    continue;
                }
                item.setNewRes(false);
            }
        }
        return list;
    }

    /**
     * Runs the same id check as resolve, on the data handed to onLoaded.
     */
    protected void markNewFlags(Context ctx, CacheKey cacheKey, boolean fromDisk, ArrayList<ThemeMusicRes> data) {
        if (null != data) {
            final ArrayList<Integer> bindResIdArr = getNewResIds();
            for (ThemeMusicRes item : data) {
                if (item == null || ResListUtils.indexOfId(bindResIdArr, item.getId()) < 0) {
                    continue;
                }
                item.setNewRes(false);
            }
        }
    }
}
