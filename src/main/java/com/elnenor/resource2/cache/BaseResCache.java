/*
 * Caches resource lists in memory maps keyed by user mode id, backed by JSON files whose paths and
 * version numbers subclasses supply. Each read path has its own map: load fills sharedCache from
 * the data file via decodeCached, resolve fills refreshedCache from the cache file via resolve0,
 * and loadSync fills cachedRes from fetchSource. fetchAndStore reads through readDisk, persists
 * the result, stamps a load time that isCacheExpired compares with a ten-minute window, and swaps
 * the decoded list into refreshedCache on the main thread. Favorite ids live per mode in a
 * separate versioned file, and an EventBus subscription follows user mode changes.
 */
package com.elnenor.resource2.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseLongArray;

import androidx.annotation.NonNull;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.framework.MessageEvent;
import com.elnenor.resource.ResListUtils;
import com.elnenor.resource.UserModeContext;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.remote.RequestHelper;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.AppUserModeListener;
import com.elnenor.setting.SettingStorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.cache.CacheKey;
import app.cache.MainThreadCache;
import app.cache.ResultHolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseResCache<ResType extends BaseRes, ResArrType> extends MainThreadCache<ResType, ResArrType> implements AppUserModeListener {

    /**
     * Last load time in milliseconds per mode id; 0 or a missing entry means never loaded or
     * cleared, which isCacheExpired treats as expired.
     */
    protected SparseLongArray loadTimes = new SparseLongArray();
    protected SparseArray<ResArrType> cachedRes = new SparseArray<>();
    /**
     * Filled by load; any non-null value, even an empty list, is kept and returned on later calls
     * without rereading.
     */
    protected SparseArray<ResArrType> sharedCache = new SparseArray<>();
    /**
     * Filled by resolve and replaced on the main thread after fetchAndStore; an empty or missing
     * entry makes resolve read the cache file again.
     */
    protected SparseArray<ResArrType> refreshedCache = new SparseArray<>();

    /**
     * Per-mode guard for updateFavorites; the constructor creates entries only for the female and
     * male ids.
     */
    protected SparseArray<AtomicBoolean> refreshingFlags = new SparseArray<>(2);
    //收藏相关
    protected SparseArray<ArrayList<Integer>> favoriteIds = new SparseArray<>();

    //key:UserMode
    @NonNull
    private volatile AppUserMode userMode = SettingStorage.getAppUserMode();

    /**
     * Registers with EventBus so that onAppUserModeChangeEventReceive gets mode-change events; the
     * isRegistered check prevents registering the same instance twice.
     */
    protected BaseResCache() {
        refreshingFlags.put(AppUserMode.female.id(), new AtomicBoolean(false));
        refreshingFlags.put(AppUserMode.male.id(), new AtomicBoolean(false));
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Deprecated
    @Override
    protected boolean isExpired() {
        return super.isExpired();
    }

    @Deprecated
    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Only the first caller for a mode triggers updateFavorites, because nothing in this class
     * resets the flag. A mode id without an entry gets a fresh default flag on each call, so
     * updateFavorites runs every time. The result is the live list stored in favoriteIds, or null
     * when none was stored.
     */
    public synchronized ArrayList<Integer> getFavoriteIds() {
        AtomicBoolean flag = refreshingFlags.get(getUserMode().id(), new AtomicBoolean(false));
        if (flag.compareAndSet(false, true)) {
            updateFavorites(favoriteIds);
        }
        return favoriteIds.get(getUserMode().id());
    }

    protected long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public abstract void updateFavorites(SparseArray<ArrayList<Integer>> array);

    protected abstract String getCacheFilePath(Context context, CacheKey key);

    protected abstract String getDataFilePath(Context context, CacheKey key);

    protected abstract String getFavoritesFilePath(Context context, CacheKey key);

    protected abstract int getCacheVersion(Context context, CacheKey key);

    protected abstract int getDataVersion(Context context, CacheKey key);

    @NonNull
    public AppUserMode getUserMode() {
        return userMode;
    }

    @Override
    public void onAppUserModeChanged(@NonNull AppUserMode which) {
        // The stored mode selects the favorites list used by getFavoriteIds and saveFavoriteIds,
        // while the per-mode maps take their mode from each CacheKey.
        AppUserMode oldMode = getUserMode();
        setUserMode(which);
        int oldSub = oldMode.id();
        int newSub = which.id();
        //模式改变时只记录新模式，缓存保持不变
    }

    public void setUserMode(@NonNull AppUserMode which) {
        userMode = which;
    }


    /**
     * The load time is stamped only for a non-null response, so a null read leaves expiry
     * unchanged. The stamp is set even when persist skipped a response whose code was not 0. Keys
     * that are not UserModeContext count as the female mode, as in every per-mode lookup here.
     */
    @Override
    protected void saveLocked(Context context, CacheKey key, Object resp) {
        synchronized (timeLock) {
            persist(context, key, resp);
            if (resp != null) {
                AppUserMode which = AppUserMode.female;
                if (key instanceof UserModeContext) {
                    which = ((UserModeContext) key).getAppUserMode();
                }
                loadTimes.put(which.id(), System.currentTimeMillis());
            }
        }
    }

    /**
     * Only a ResourceResponse with code 0 is written. It is stamped with the subclass cache
     * version and the current time, serialized, and saved to the cache file; failures are printed
     * and dropped.
     */
    @Override
    public void persist(Context context, CacheKey key, Object data) {
        if (data instanceof ResourceResponse) {
            ResourceResponse response = (ResourceResponse) data;
            if (response.getCode() == 0) {
                response.setVersionCode(getCacheVersion(context, key));
                response.setCacheTime(getCurrentTime());
                String json = RequestHelper.toJson2(response);
                if (json != null && !json.isEmpty()) {
                    try {
                        CommonUtils.SaveFile(getCacheFilePath(context, key), json.getBytes());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Raw bytes of the cache file that persist writes, or null if the read fails.
     */
    @Override
    protected Object readMemoryRaw(Context context, CacheKey key) {
        byte[] data = null;
        try {
            data = CommonUtils.ReadFile(getCacheFilePath(context, key));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Raw bytes of the data file, or null on failure; subclasses parse them.
     */
    @Override
    protected Object readStorage(Context context, CacheKey key) {
        byte[] data = null;
        try {
            data = CommonUtils.ReadFile(getDataFilePath(context, key));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reacts only to code 104 and takes the new mode from SettingStorage rather than from the
     * event.
     */
    @Subscribe(priority = 101, threadMode = ThreadMode.MAIN)
    public void onAppUserModeChangeEventReceive(MessageEvent event) {
        if (!(event == null || event.getCode() != 104)) {
            AppUserModeListener listener = BaseResCache.this;
            listener.onAppUserModeChanged(SettingStorage.getAppUserMode());
        }
    }

    /**
     * Returns an empty list when there is no path, the file does not parse, or its version differs
     * from getDataVersion, so a version change discards old favorites.
     */
    @NonNull
    protected ArrayList<Integer> loadFavoriteIds(Context context, CacheKey key) {
        ArrayList<Integer> result = new ArrayList<>();
        String favPath = getFavoritesFilePath(context, key);
        if (!TextUtils.isEmpty(favPath)) {
            ResourceResponse<ArrayList<Integer>> response = RequestHelper.fromBytes(CommonUtils.ReadFile(favPath), new TypeToken<ResourceResponse<ArrayList<Integer>>>() {
            }.getType());
            if (response != null && response.getData() != null && response.getVersionCode() == getDataVersion(context, key)) {
                result.addAll(response.getData());
            }
        }
        return result;
    }

    /**
     * A time of 0 makes the next isCacheExpired call for this mode return true.
     */
    protected void clearLoadTime(CacheKey key) {
        AppUserMode which = AppUserMode.female;
        if (key instanceof UserModeContext) {
            which = ((UserModeContext) key).getAppUserMode();
        }
        loadTimes.put(which.id(), 0L);
    }


    /**
     * A delta that is negative (clock moved back) or larger than the window counts as expired. For
     * example, a load at 1,000,000 checked at 1,700,000 gives 700,000 > 600,000, so the cache is
     * expired.
     */
    protected boolean isCacheExpired(CacheKey key) {
        synchronized (timeLock) {
            //取出上次的加载时间，判断是否已经过期
            AppUserMode which = AppUserMode.female;
            if (key instanceof UserModeContext) {
                which = ((UserModeContext) key).getAppUserMode();
            }
            long cachedTime = loadTimes.get(which.id(), 0L);
            long delta = System.currentTimeMillis() - cachedTime;
            return delta < 0L || delta > getExpiryMillis();
        }
    }

    /**
     * Reloads when expired; otherwise returns null if forceRefresh is set, else the resolved data.
     */
    @Override
    public ResArrType getIfFresh(Context context, CacheKey key, boolean forceRefresh) {
        // forceRefresh is passed as putOnlyNoCallback, so a forced call returns null in both
        // branches.
        synchronized (loadLock) {
            if (isCacheExpired(key)) {
                return fetchAndStore(context, key, forceRefresh);
            } else if (forceRefresh) {
                return null;
            } else {
                return resolve(context, key);
            }
        }
    }

    @Override
    public ResArrType getStale(Context context, CacheKey key, ResultHolder<ResArrType> callback) {
        return loadWithCallback(context, key, false, callback);
    }

    @Override
    public ResArrType load(Context context, CacheKey key) {
        // Under removeLock the data file is decoded at most once per mode.
        synchronized (removeLock) {
            AppUserMode which = AppUserMode.female;
            if (key instanceof UserModeContext) {
                which = ((UserModeContext) key).getAppUserMode();
            }
            ResArrType list = sharedCache.get(which.id(), null);
            if (list == null) {
                Object resp = readStorageLocked(context, key);
                list = decodeCached(context, key, resp);
                sharedCache.put(which.id(), list);
            }
            return list;
        }
    }

    /**
     * Reads, saves and decodes the data; the decoded result replaces the refreshed cache on the main thread.
     */
    @Override
    public ResArrType fetchAndStore(Context context, CacheKey key, boolean putOnlyNoCallback) {
        synchronized (loadLock) {
            // The response is persisted and its load time stamped before decoding, and onLoaded
            // runs before refreshedCache changes.
            Object resp = readDisk(context, key);
            saveLocked(context, key, resp);
            ResArrType data;
            if (!putOnlyNoCallback) {
                data = resolve0(context, key, resp);
            } else {
                data = null;
            }
            onLoaded(context, key, putOnlyNoCallback, data);
            synchronized (clearLock) {
                if (!putOnlyNoCallback) {
                    AppUserMode which = AppUserMode.female;
                    if (key instanceof UserModeContext) {
                        which = ((UserModeContext) key).getAppUserMode();
                    }
                    // previous is captured now but merged later on the main thread, so this method
                    // returns before refreshedCache holds the new value.
                    ResArrType previous = refreshedCache.get(which.id(), null);
                    final ResArrType curValue = data;
                    final AppUserMode mode = which;
                    mainHandler.post(() -> {
                        synchronized (clearLock) {
                            merge(previous, curValue);
                            refreshedCache.put(mode.id(), curValue);
                        }
                    });
                }
            }
            return data;

        }
    }

    /**
     * Returns the current data and starts an asynchronous fetch when forced or expired.
     */
    public ResArrType loadWithCallback(Context context, CacheKey key, boolean forceRefresh, ResultHolder<ResArrType> holder) {
        boolean needsFetch;
        // Zeroing the load time keeps later expiry checks stale until a fetch stamps a new time.
        if (forceRefresh) {
            needsFetch = true;
            clearLoadTime(key);
        } else {
            needsFetch = isCacheExpired(key);
        }
        // The current value returns at once; the fetch result reaches callers through holder.
        ResArrType result = resolve(context, key);
        if (needsFetch) {
            fetchAsync(context, key, false, holder);
        }
        return result;
    }

    @Override
    public ResArrType loadSync(Context context, CacheKey key) {
        // A null result from fetchSource is stored too, so the next call fetches again.
        synchronized (updateLock) {
            AppUserMode mode = AppUserMode.female;
            if (key instanceof UserModeContext) {
                mode = ((UserModeContext) key).getAppUserMode();
            }
            ResArrType data = cachedRes.get(mode.id(), null);
            if (data == null) {
                data = fetchSource(context, key);
                cachedRes.put(mode.id(), data);
            }
            return data;
        }
    }

    @Override
    public ResArrType resolve(Context context, CacheKey key) {
        // A stored value is reused only when sizeOf is at least 1; otherwise the cache file is
        // decoded again and replaces the entry, even if the result is empty.
        synchronized (clearLock) {
            AppUserMode mode = AppUserMode.female;
            if (key instanceof UserModeContext) {
                mode = ((UserModeContext) key).getAppUserMode();
            }
            ResArrType value = refreshedCache.get(mode.id(), null);
            if (value == null || sizeOf(value) <= 0) {
                Object data = readMemory(context, key);
                value = resolve0(context, key, data);
                refreshedCache.put(mode.id(), value);
            }
            return value;

        }
    }

    /**
     * Moves id to the front without duplicates: [5, 3, 7] with id 3 becomes [3, 5, 7]. The list is
     * edited in place, then saved for the current mode.
     */
    public synchronized void addFavorite(Context context, int id) {
        ArrayList<Integer> list = getFavoriteIds();
        ResListUtils.removeAllIds(list, id);
        //插入首位
        if (list != null) {
            list.add(0, id);
        }
        saveFavoriteIds(context, list);
    }

    /**
     * Wrapping with the current data version lets loadFavoriteIds reject the file after a version
     * change. Nothing is written for an empty path, a null list or null JSON.
     */
    public void saveFavoriteIds(Context context, ArrayList<Integer> favorites) {
        CacheKey key = new UserModeContext(getUserMode());
        String favPath = getFavoritesFilePath(context, key);
        if (TextUtils.isEmpty(favPath)) {
            return;
        }
        if (favorites == null) {
            return;
        }
        ResourceResponse response = new ResourceResponse<ArrayList<Integer>>();
        response.setCacheTime(getCurrentTime());
        response.setVersionCode(getDataVersion(context, key));
        response.setData(favorites);
        String content = RequestHelper.toJson2(response);
        if (content == null) {
            return;
        }
        try {
            CommonUtils.SaveFile(favPath, content.getBytes());
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Empty contents return false and leave the file untouched; otherwise the data file is
     * overwritten in the default charset, and the stream is closed whatever happens.
     */
    protected boolean writeStringToFile(Context context, String contents, CacheKey key) {
        boolean success = false;
        if (!TextUtils.isEmpty(contents)) {
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(getDataFilePath(context, key));
                os.write(contents.getBytes());
                os.flush();
                success = true;
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    /**
     * Returns null for an empty path, a null class, or any read or parse failure.
     */
    public static <T> T readJsonFile(String filePath, Class<T> cls) {
        if (TextUtils.isEmpty(filePath) || cls == null) {
            return null;
        }
        T result = null;

        try {
            byte[] content = CommonUtils.ReadFile(filePath);
            String json = new String(content);
            result = new Gson().fromJson(json, cls);
        } catch (Throwable tr) {
            tr.printStackTrace();
            result = null;
        }
        return result;
    }


    /**
     * 10 × 60 × 1000 = 600,000 ms, the window used by isCacheExpired.
     */
    @Override
    protected long getExpiryMillis() {
        return 10L * 60L * 1000L;
    }

    @Override
    protected int getEventIdLoad() {
        return 0;
    }

    @Override
    protected int getEventIdRefresh() {
        return 0;
    }

    @Override
    protected int getEventIdFetch() {
        return 0;
    }
}
