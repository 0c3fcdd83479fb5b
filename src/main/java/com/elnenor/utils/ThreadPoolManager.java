/*
 * Lazily created singleton that wraps a fixed pool of five threads. execute hands it non-null
 * tasks, and tasks beyond the five running wait in the pool's unbounded queue.
 */
package com.elnenor.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * desc: 线程池
 */

public class ThreadPoolManager {
    private ThreadPoolExecutor threadPool;
    private static ThreadPoolManager instance = null;


    private ThreadPoolManager() {
        int threadPoolSize = 5;
        threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadPoolSize);
    }

    public static ThreadPoolManager getInstance() {
        // Checks once without the lock and again inside it, so only the first callers contend for
        // the class lock.
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }


    public void execute(Runnable r) {
        if (r != null && threadPool != null && !threadPool.isTerminated()) {
            threadPool.execute(r);
        }
    }


}
