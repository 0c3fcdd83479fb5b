/*
 * A static in-memory cache stores values by string key, each with an expiry measured in seconds
 * since the class was loaded. get returns a value only before its expiry and drops a stale entry;
 * put starts a Timer that sweeps expired entries every 60 s and stops when the map is empty. All
 * access is synchronized on the class.
 */
package cn.garmevio.framework2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DataCacheMgr {
    private static HashMap<String, Data> cache = new HashMap<>();
    /**
     * Non-null only while entries may exist; it is cancelled whenever the map becomes empty.
     */
    private static Timer cleanupTimer = null;
    private static TimerTask cleanupTask = null;
    private static final long BASE_SECONDS = System.currentTimeMillis()/1000L;
    static void runCleanup(){
        // Remove expired items
        removeExpired();
    }

    private static synchronized void removeExpired(){
        // computeExpiry(0) is simply the current time on the same seconds-since-load scale.
        int cur_time = computeExpiry(0);
        ArrayList<String> pending_removal_keys = new ArrayList<String>();
        for(Map.Entry<String, Data> entry: cache.entrySet()){
            Data data = entry.getValue();
            if(data != null){
                // An entry expiring exactly now survives this sweep, whereas get already treats it
                // as expired: a put with 0 s is invisible to get within the same second.
                if(data.time < cur_time)
                    pending_removal_keys.add(entry.getKey());
            }
        }
        // Keys are collected first because removing during iteration over entrySet would throw
        // ConcurrentModificationException.
        for(String key: pending_removal_keys)
            cache.remove(key);
        if(cache.size()<=0){
            if(cleanupTimer != null){
                cleanupTimer.cancel();
                cleanupTimer = null;
            }
        }
    }

    public static synchronized void clear(){
        cache.clear();
        if(cleanupTimer != null){
            cleanupTimer.cancel();
            cleanupTimer = null;
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(String key){
        int cur_time = computeExpiry(0);
        Data data = cache.get(key);
        if(data != null){
            if(cur_time < data.time){
                return (T) data.obj;
            }else{
                cache.remove(key);
            }
        }
        return null;
    }

    public static synchronized void put(String key, Object obj, int expiry_after_seconds){
        // Putting an existing key replaces its value and resets its expiry.
        cache.put(key, new Data(computeExpiry(expiry_after_seconds), obj));
        if (cleanupTimer == null){
            cleanupTimer = new Timer();
            // a TimerTask can only be scheduled once, so each new timer gets a fresh task
            cleanupTask = new TimerTask() {
                @Override
                public void run() {
                    runCleanup();
                }
            };
            // The first sweep runs 60 s after the timer starts, then every 60 s on the Timer's own
            // thread.
            cleanupTimer.schedule(cleanupTask, 60000, 60000);
        }
    }

    public static synchronized void remove(String key){
        cache.remove(key);
        if(cache.size()<=0){
            if(cleanupTimer != null){
                cleanupTimer.cancel();
                cleanupTimer = null;
            }
        }
    }

    private static synchronized int computeExpiry(int expiry_after_seconds){
        // The lifetime is clamped to 0..36000 s, which is 10 hours.
        if(expiry_after_seconds > 36000)
            expiry_after_seconds = 36000;
        else if(expiry_after_seconds < 0)
            expiry_after_seconds = 0;
        // Seconds since the class was loaded. For example, 123 s after loading with 60 s added
        // the entry lives until 183. The sum fits in an int for decades of uptime.
        return (int)(System.currentTimeMillis()/1000L - BASE_SECONDS) + expiry_after_seconds;
    }

    private static class Data{
        /**
         * Absolute expiry in seconds since class load, compared against computeExpiry(0).
         */
        public int time;
        public Object obj;
        public Data(int time, Object obj){
            this.time = time;
            this.obj = obj;
        }
    }

}
