/*
 * Abstract cache skeleton: subclasses supply the raw reads from memory, storage, disk and source,
 * plus decoding and writing, while this class adds freshness tracking, locking and background
 * tasks. Freshness is a single timestamp, lastUpdate, stamped only when saveLocked persists disk
 * data; it starts at 0, so a new cache counts as expired. getStale returns the memory copy at once
 * and, when it is expired, queues a SyncLoadTask that runs getIfFresh, which reloads from disk
 * through fetchAndStore. The three Runnable tasks share one fixed pool of five threads, post their
 * result to a ResultHolder and, once it reports finished, send an event with a subclass-chosen id.
 */
package app.cache;

import android.content.Context;

import cn.garmevio.framework.EventCenter;
import cn.garmevio.holder.MsgHolder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseCache<ResType, ResArrType> implements Measurable<ResType, ResArrType> {
    /**
     * Serializes submissions to the shared pool across every cache instance, since both this lock
     * and the pool are static.
     */
    protected final static Object staticLock = new Object();
    /**
     * One pool of five threads serves all caches; tasks queue when all five are busy.
     */
    protected static final ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Per-instance monitors: getLock guards fetchSource, putLock guards storage reads and writes,
     * timeLock guards lastUpdate together with memory reads and persists, and loadLock guards the
     * disk reload. Code holding loadLock takes timeLock inside it (isExpired, saveLocked,
     * resolve), so keep that order when adding nested locking.
     */
    public final Object getLock = new Object();
    public final Object putLock = new Object();
    public final Object timeLock = new Object();
    public final Object loadLock = new Object();
    /**
     * Epoch millis of the last successful disk save; 0 means never, which isExpired treats as
     * expired.
     */
    protected long lastUpdate = 0;

    public static void execute(Runnable task) {
        synchronized (staticLock) {
            executor.execute(task);
        }
    }

    /**
     * Default lifetime is 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes; subclasses may
     * override it.
     */
    protected long getExpiryMillis() {
        return 30 * 60 * 1000L;
    }

    protected boolean isExpired() {
        synchronized (timeLock) {
            long diff = System.currentTimeMillis() - lastUpdate;
            // A negative diff means lastUpdate lies in the future, as after the clock is set back,
            // and counts as expired instead of staying fresh for a long time. Example: lastUpdate
            // 0 gives a diff near the current epoch time, far above 1,800,000, so expired.
            return diff < 0 || diff > getExpiryMillis();
        }
    }

    public void invalidate() {
        // Resetting to 0 makes the next isExpired report true, so the next getIfFresh or getStale
        // triggers a disk reload.
        lastUpdate = 0;
    }

    /**
     * Event ids for the fetch, load and refresh tasks; returning 0 suppresses that event.
     */
    protected abstract int getEventIdFetch();

    protected abstract int getEventIdLoad();

    protected abstract int getEventIdRefresh();

    /**
     * Goes straight to fetchSource, ignoring freshness; getLock lets only one such read run per
     * instance at a time.
     */
    public ResArrType loadSync(Context context, CacheKey key) {
        synchronized (getLock) {
            return fetchSource(context, key);
        }
    }

    public ResArrType load(Context context, CacheKey key) {
        // 读取第一级文件流
        Object bytes = readStorageLocked(context, key);
        // Neither the storage read nor decoding checks or changes lastUpdate.
        return decodeCached(context, key, bytes);
    }

    protected Object readMemory(Context context, CacheKey key) {
        synchronized (timeLock) {
            return readMemoryRaw(context, key);
        }
    }

    protected Object readStorageLocked(Context context, CacheKey key) {
        synchronized (putLock) {
            return readStorage(context, key);
        }
    }

    public ResArrType loadCached(Context context, CacheKey key) {
        // With no holder a background reload may still be queued when expired, but its result is
        // not posted anywhere.
        return getStale(context, key, null);
    }

    protected void saveLocked(Context context, CacheKey key, Object bytes) {
        synchronized (timeLock) {
            // Persisting and stamping share one timeLock hold, so a reader holding timeLock sees
            // either both changes or neither.
            persist(context, key, bytes);
            lastUpdate = System.currentTimeMillis();
        }
    }

    public void loadAsync(Context context, CacheKey key, ResultHolder<ResArrType> resultHolder) {
        execute(new FetchTask(context, key, resultHolder));
    }

    public void refreshAsync(Context context, CacheKey key, ResultHolder<ResArrType> resultHolder) {
        execute(new RefreshTask(context, key, resultHolder));
    }

    public void save(Context context, ResArrType target) {
        // 保存磁盘缓存
        synchronized (putLock) {
            // write receives the whole value rather than a key; putLock keeps it from overlapping
            // readStorageLocked.
            write(context, target);
        }
    }

    /**
     * fetchAndStore re-enters loadLock, which Java monitors allow. When the cache is fresh,
     * reloadIfExist true returns null instead of the cached value.
     */
    public ResArrType getIfFresh(Context context, CacheKey key, boolean reloadIfExist) {
        // Because expiry is checked inside loadLock, a caller that waited on another's reload then
        // sees the new timestamp and takes the fresh branch instead of reading disk again.
        synchronized (loadLock) {
            if (isExpired()) {
                return fetchAndStore(context, key, reloadIfExist);
            } else {
                if (reloadIfExist) return null;
                return resolve(context, key);
            }
        }
    }

    public ResArrType getStale(Context context, CacheKey key, ResultHolder<ResArrType> resultHolder) {
        // Expiry is sampled before the memory read, and the caller always gets the memory value,
        // stale or null, without waiting for disk.
        boolean isExpired = isExpired();
        ResArrType result = resolve(context, key);
        if (isExpired) {
            // reloadIfExist false, so the background getIfFresh decodes the reloaded bytes and
            // posts them to the holder.
            fetchAsync(context, key, false, resultHolder);
        }
        return result;
    }

    public ResArrType fetchAndStore(Context context, CacheKey key, boolean load) {
        ResArrType result;
        synchronized (loadLock) {
            Object bytes = readDisk(context, key);
            // A null disk read leaves lastUpdate unchanged, so the cache stays expired and the
            // next call tries again.
            if (bytes == null) {
                result = null;
            } else {
                saveLocked(context, key, bytes);
                // With load true the bytes are persisted and the timestamp set, but nothing is
                // decoded and null is returned.
                if (load) {
                    result = null;
                } else {
                    // 读取成功，生成result
                    result = resolve0(context, key, bytes);
                }
            }
        }
        return result;
    }

    public ResArrType resolve(Context context, CacheKey key) {
        Object bytes = readMemory(context, key);
        // resolve0 receives whatever readMemoryRaw returned, null included.
        return resolve0(context, key, bytes);
    }

    public void fetchAsync(Context context, CacheKey key, boolean reloadIfExist, ResultHolder<ResArrType> resultHolder) {
        execute(new SyncLoadTask(context, key, reloadIfExist, resultHolder));
    }

    protected abstract ResArrType fetchSource(Context context, CacheKey key);

    protected abstract Object readMemoryRaw(Context context, CacheKey key);  // First Cache Object in Memory

    protected abstract Object readDisk(Context context, CacheKey key);

    protected abstract Object readStorage(Context context, CacheKey key);

    protected abstract ResArrType decodeCached(Context context, CacheKey key, Object bytes);

    protected abstract void write(Context context, ResArrType bytes);

    protected abstract void persist(Context context, CacheKey key, Object bytes);

    protected abstract ResArrType resolve0(Context context, CacheKey key, Object bytes);

    /**
     * Background wrapper for loadSync, reporting with the load event id.
     */
    protected class FetchTask implements Runnable {
        private Context context;
        private CacheKey key;
        private ResultHolder<ResArrType> resultHolder;

        public FetchTask(Context context, CacheKey key, ResultHolder<ResArrType> resultHolder) {
            this.context = context;
            this.key = key;
            this.resultHolder = resultHolder;
        }

        @Override
        public void run() {
            ResArrType pack = loadSync(context, key);

            // Without a holder the result is dropped and no event is sent, even when an id is set.
            if (this.resultHolder != null) {
                this.resultHolder.PostMsg(pack);

                // The event fires only after the holder reports finished; an id of 0 means no
                // event.
                if (resultHolder.isFinished()) {
                    int id = getEventIdLoad();
                    if (id != 0) {
                        EventCenter.sendEvent(id, pack);
                    }
                }
            }
        }

    }

    /**
     * Background wrapper for load, the storage-then-decode path, reporting with the refresh event
     * id.
     */
    protected class RefreshTask implements Runnable {
        private Context context;
        private CacheKey key;
        private ResultHolder<ResArrType> resultHolder;

        public RefreshTask(Context context, CacheKey key, ResultHolder<ResArrType> resultHolder) {
            this.context = context;
            this.key = key;
            this.resultHolder = resultHolder;
        }

        @Override
        public void run() {
            ResArrType pack = load(context, key);
            if (this.resultHolder != null) {
                this.resultHolder.PostMsg(pack);

                if (resultHolder.isFinished()) {
                    int id = getEventIdRefresh();
                    if (id != 0) {
                        EventCenter.sendEvent(id, pack);
                    }
                }
            }
        }
    }

    /**
     * Background wrapper for getIfFresh; its load flag becomes reloadIfExist, so with true the
     * posted value is always null, whether or not a reload happened.
     */
    protected class SyncLoadTask implements Runnable {
        private Context context;
        private CacheKey key;
        private boolean load;
        private ResultHolder<ResArrType> resultHolder;

        public SyncLoadTask(Context context, CacheKey key, boolean load, ResultHolder<ResArrType> resultHolder) {
            this.context = context;
            this.key = key;
            this.load = load;
            this.resultHolder = resultHolder;
        }

        @Override
        public void run() {
            ResArrType pack = getIfFresh(context, key, load);
            if (resultHolder != null) {
                resultHolder.PostMsg(pack);
                if (resultHolder.isFinished()) {
                    int id = getEventIdFetch();
                    if (id != 0) {
                        EventCenter.sendEvent(id, pack);
                    }
                }
            }
        }
    }
}
