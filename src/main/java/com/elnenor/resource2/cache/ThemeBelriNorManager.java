/*
 * Caches themed resource lists for two user modes, female and male, on top of BaseResCache, each
 * keyed by a UserModeContext. Raw memory bytes and disk payloads are parsed into a
 * ResourceResponse. resolve0 turns that response into ThemeBelriNorRes items only when its version
 * code is 1. When nothing usable is cached, fetchSource builds a list from a bundled asset named
 * in the app's resource config. A persisted list of resource ids, read once on first use, is
 * shared by resolve, onLoaded and markAsNew, and every item whose id is in it has its new flag
 * cleared.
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
import com.elnenor.resource.UserModeContext;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.resource2.ThemeBelriNorRes;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.bean.ThemeBelriNorBean;
import com.elnenor.resource2.remote.RequestHelper;
import com.elnenor.resource2.remote.BelriNorRepository;
import com.elnenor.setting.AppUserMode;
import app.cache.CacheKey;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThemeBelriNorManager extends BaseResCache<ThemeBelriNorRes, ArrayList<ThemeBelriNorRes>> {
    /**
     * Created lazily by getInstance; the private constructor means callers reach the cache only
     * through that method.
     */
    private static ThemeBelriNorManager instance;

    /**
     * Ids read from the new-res-id file; items whose id appears here get setNewRes(false). It is
     * filled once by getNewResIds and then edited in place by markAsNew, so every caller sees this
     * same list object.
     */
    protected ArrayList<Integer> newResIds = new ArrayList<>();

    /**
     * Guards the one-time fill of newResIds: compareAndSet turns it true on the first getNewResIds
     * call, so later calls skip the file read even when that read produced nothing.
     */
    protected AtomicBoolean loaded = new AtomicBoolean(false);

    private ThemeBelriNorManager() {
    }

    public static ThemeBelriNorManager getInstance() {
        if (instance == null) {
            instance = new ThemeBelriNorManager();
        }
        return instance;
    }


    /**
     * Synchronized like markAsNew, so the lazy fill and later edits of the shared list don't
     * interleave. It returns the live list, not a copy.
     */
    public synchronized ArrayList<Integer> getNewResIds() {
        if (loaded.compareAndSet(false, true)) {
            this.fillNewResIds(this.newResIds);
        }

        return newResIds;
    }

    public ArrayList<ThemeBelriNorRes> createEmptyList() {
        return new ArrayList<>();
    }

    @Override
    public int sizeOf(ArrayList<ThemeBelriNorRes> list) {
        return countResources(list);
    }

    /**
     * The stored ids are used only when the file parses, carries data and has a version code equal
     * to getVersionCode (1). Otherwise an empty list comes back; for example, a file written with
     * version 2 yields [].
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
     * Only a byte[] from the base memory read is accepted, and it is parsed as a ResourceResponse
     * of ThemeBelriNorBean lists for resolve0. Any other object type becomes null.
     */
    @Override
    protected Object readMemoryRaw(Context cx, CacheKey key) {
        final Object o = super.readMemoryRaw(cx, key);
        if (o instanceof byte[]) {
            return RequestHelper.fromBytes((byte[]) o, new TypeToken<ResourceResponse<ListBean<ThemeBelriNorBean>>>() {
            }.getType());
        }
        return null;
    }

    /**
     * Fetches the list through BelriNorRepository for the key's user mode, using female when the
     * key is not a UserModeContext. Returns null when no resource config is registered.
     */
    @Override
    protected Object readDisk(Context context, CacheKey key) {
        IResourceConfig config = AppConfigHolder.getResourceConfig();
        if (config == null) {
            return null;
        }
        return BelriNorRepository.fetchBelriNorList(context, config, key instanceof UserModeContext ? ((UserModeContext) key).getAppUserMode() : AppUserMode.female);
    }

    @Override
    protected Object readStorage(Context context, CacheKey key) {
        return null;
    }

    /**
     * Returns 1 for every key, whichever the user mode. resolve0 rejects any payload whose version
     * code differs from this value.
     */
    @Override
    protected int getCacheVersion(Context context, CacheKey key) {
        if (key instanceof UserModeContext && ((UserModeContext) key).getAppUserMode() == AppUserMode.male) {
        }
        return 1;
    }

    /**
     * Male and female lists live in separate cache files under the sticker directory, so one mode
     * never reads the other's data. Any key that is not a UserModeContext falls to the female
     * file.
     */
    @Override
    protected String getCacheFilePath(Context ctx, CacheKey key) {
        if (key instanceof UserModeContext && ((UserModeContext) key).getAppUserMode() == AppUserMode.male) {
            return ResListUtils.toDirPath(ResourceManager.getInstance().stickerDir) + "theme_teach_line_male_cache.data";
        }
        return ResListUtils.toDirPath(ResourceManager.getInstance().stickerDir) + "theme_teach_line_female_cache.data";
    }

    @Override
    protected String getDataFilePath(Context ctx, CacheKey key) {
        return null;
    }

    @Override
    protected String getFavoritesFilePath(Context context, CacheKey key) {
        return null;
    }

    @Override
    protected int getDataVersion(Context ctx, CacheKey cacheKey) {
        return 0;
    }

    /**
     * Passes the data to onResourcesLoaded, whose body is empty here.
     */
    @Override
    protected void write(Context context, ArrayList<ThemeBelriNorRes> data) {
        onResourcesLoaded(context, data);
    }

    /**
     * Builds the fallback list from bundled asset JSON named in the config's local data. It
     * returns an empty list when the config or its local-data map is missing.
     */
    @Override
    protected ArrayList<ThemeBelriNorRes> fetchSource(Context context, CacheKey key) {
        ArrayList<ThemeBelriNorRes> arrayList = createEmptyList();
        final IResourceConfig config = AppConfigHolder.getResourceConfig();
        if (config == null) {
            return arrayList;
        }
        final AppUserMode userMode = key instanceof UserModeContext ? ((UserModeContext) key).getAppUserMode() : AppUserMode.female;
        final HashMap<String, Pair<String, String>> localData = config.getResourceLocalData();
        if (localData == null) {
            return arrayList;
        }

        for (Map.Entry<String, Pair<String, String>> entry : localData.entrySet()) {
            if (entry == null) {
                continue;
            }
            // Only the entry for the current mode is used, either teach_line_female or
            // teach_line_male.
            if (!entry.getKey().equals(userMode == AppUserMode.female ? "teach_line_female" : "teach_line_male")) {
                continue;
            }
            final Pair<String, String> pair = entry.getValue();
            // pair.first is the asset path and pair.second is handed to the converter, so both
            // must be non-empty.
            if (pair == null || TextUtils.isEmpty(pair.first) || TextUtils.isEmpty(pair.second)) {
                continue;
            }
            // Entries whose path is not an asset path are skipped entirely.
            if (ResListUtils.isAssetPath(pair.first)) {
                String jsonText = ResListUtils.readAssetText(context, pair.first);
                if (jsonText == null) {
                    continue;
                }
                List<ThemeBelriNorBean> sourceList = RequestHelper.fromJson2(jsonText, new TypeToken<List<ThemeBelriNorBean>>() {
                }.getType());
                // The first entry that yields a non-empty bean list wins and ends the loop. An
                // empty or unparseable asset lets the loop keep looking.
                if (sourceList != null && sourceList.size() > 0) {
                    arrayList.addAll(BelriNorRepository.convertThemeBelriNorBeans(sourceList, 1, pair.second, userMode));
                    break;
                }
            }
        }

        return arrayList;
    }

    /**
     * Resolves the current mode's list and walks each theme's resArr. It returns the first
     * BelriNorRes whose id equals resId, or null when nothing matches or the list is empty.
     */
    @Nullable
    public BelriNorRes findBelriNor(Context context, int resId) {
        final ArrayList<ThemeBelriNorRes> list = resolve(context, new UserModeContext(getUserMode()));
        if (list != null && !list.isEmpty()) {
            for (ThemeBelriNorRes item : list) {
                if (item != null && item.getResArr() != null && !item.getResArr().isEmpty()) {
                    for (BelriNorRes belriNorRes : item.getResArr()) {
                        if (belriNorRes == null || belriNorRes.getId() != resId) {
                            continue;
                        }

                        return belriNorRes;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Applies the persisted id list to freshly loaded data, the same step resolve performs.
     */
    @Override
    protected void onLoaded(Context cx, CacheKey ck, boolean isAsset, ArrayList<ThemeBelriNorRes> data) {
        markNewFlags(cx, ck, isAsset, data);
    }

    /**
     * Forwards to mergeLists, whose body is empty, so incoming is never merged into source.
     */
    @Override
    protected void merge(ArrayList<ThemeBelriNorRes> source, ArrayList<ThemeBelriNorRes> incoming) {
        mergeLists(source, incoming);

    }

    /**
     * Prefers the list from loadCached and falls back to loadSync only when that result is null or
     * empty. Items are copied into a new ArrayList, so callers can reorder or trim it without
     * touching the cached list, though the item objects are shared.
     */
    @NonNull
    @WorkerThread
    public ArrayList<ThemeBelriNorRes> loadTeachLines(Context context, @NonNull AppUserMode appUserMode) {
        final UserModeContext modeContext = new UserModeContext(appUserMode);
        final ArrayList<ThemeBelriNorRes> result = new ArrayList<>();
        final ArrayList<ThemeBelriNorRes> remoteList = loadCached(context, modeContext);
        if (remoteList != null && !remoteList.isEmpty()) {
            result.addAll(remoteList);
        } else {
            final ArrayList<ThemeBelriNorRes> localList = loadSync(context, modeContext);
            if (localList != null) {
                result.addAll(localList);
            }
        }
        return result;
    }

    /**
     * Converts the payload only when it is a ResourceResponse that RequestHelper.isSuccess accepts
     * and whose version code matches getCacheVersion; a version-2 response returns null. The key's
     * user mode goes to the converter, with female as the default.
     */
    @Override
    protected ArrayList<ThemeBelriNorRes> resolve0(Context context, CacheKey key, Object payload) {
        final ResourceResponse<ListBean<ThemeBelriNorBean>> token =
                payload instanceof ResourceResponse
                        ? (ResourceResponse<ListBean<ThemeBelriNorBean>>) payload
                        : null;
        if (RequestHelper.isSuccess(token) && token.getVersionCode() == getCacheVersion(context, key)) {
            return BelriNorRepository.convertThemeBelriNorList(
                    token.getData(),
                    4,
                    (key instanceof UserModeContext
                            ? ((UserModeContext) key).getAppUserMode()
                            : AppUserMode.female));
        }
        return null;
    }

    @Override
    public void updateFavorites(SparseArray favorites) {
    }

    /**
     * Returns null for every payload.
     */
    @Override
    protected ArrayList<ThemeBelriNorRes> decodeCached(Context context, CacheKey key, Object payload) {
        return null;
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
     * Writes the ids as JSON together with the current time and getVersionCode, the version that
     * loadNewResIds checks on read. An empty path, null ids or failed serialization writes
     * nothing, and write errors are printed, not thrown.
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

    protected void mergeLists(ArrayList<ThemeBelriNorRes> source, ArrayList<ThemeBelriNorRes> incoming) {
    }

    protected int getVersionCode(Context context) {
        return 1;
    }

    protected void onResourcesLoaded(Context context, ArrayList<ThemeBelriNorRes> result) {

    }

    /**
     * A null list counts as 0; sizeOf reports this value.
     */
    public int countResources(ArrayList<ThemeBelriNorRes> list) {
        return null != list ? list.size() : 0;
    }

    /**
     * Removes every existing copy of id before appending it, so the id appears once, at the end:
     * [5, 9] with id 5 becomes [9, 5]. The file is rewritten only when save is true; otherwise the
     * change lives only in memory.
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
     * One file under the sticker directory, shared by both user modes, unlike the per-mode cache
     * files.
     */
    protected String getNewResIdPath(Context context) {
        return ResListUtils.toDirPath(ResourceManager.getInstance().stickerDir) + "theme_teach_line_new_res_id_arr.data";
    }

    /**
     * After the base resolution, clears the new flag on each item whose id is in the persisted
     * list. Unlisted items are left as they were, not set to new.
     */
    @Override
    public ArrayList<ThemeBelriNorRes> resolve(Context context, CacheKey key) {
        final ArrayList<ThemeBelriNorRes> list = super.resolve(context, key);
        if (null != list) {
            final ArrayList<Integer> bindResIdArr = this.getNewResIds();
            for (ThemeBelriNorRes item : list) {
                if (item == null || ResListUtils.indexOfId(bindResIdArr, item.getId()) < 0) {
                    continue;
                }
                item.setNewRes(false);
            }
        }
        return list;
    }

    /**
     * Runs the same id check as resolve, here on the data handed to onLoaded.
     */
    protected void markNewFlags(Context ctx, CacheKey cacheKey, boolean fromDisk, ArrayList<ThemeBelriNorRes> data) {
        if (null != data) {
            final ArrayList<Integer> bindResIdArr = getNewResIds();
            for (ThemeBelriNorRes item : data) {
                if (item == null || ResListUtils.indexOfId(bindResIdArr, item.getId()) < 0) {
                    continue;
                }
                item.setNewRes(false);
            }
        }
    }
}
