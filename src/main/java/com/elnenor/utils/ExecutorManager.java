/*
 * Process-wide holder of bounded thread pools sized from the processor count, built once on the
 * first getInstance call. executeSingle feeds the single-thread pool, which runs tasks one at a
 * time in submission order; execute feeds the normal pool, where tasks run in parallel. Every pool
 * has a bounded queue. A task that finds no free thread and a full queue is not run, because the
 * rejection handler only logs a warning.
 */
package com.elnenor.utils;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorManager {
    private TraceThreadPoolExecutor fixedPool;
    private ExecutorService singleThreadPool;
    private TraceThreadPoolExecutor normalPool;

    /**
     * The holder class is loaded on the first getInstance call, so the constructor runs lazily and
     * exactly once under the JVM's class-initialization locking.
     */
    private static class SingletonHolder {
        private static ExecutorManager instance = new ExecutorManager();
    }

    public static ExecutorManager getInstance() {
        return SingletonHolder.instance;

    }

    private ExecutorManager() {
        // With 4 processors, capacity is 8, which bounds the queues of the fixed and single pools.
        int corePoolSize = Runtime.getRuntime().availableProcessors();
        int capacity = corePoolSize * 2;


        // With 4 processors: core 4, max 6 threads, 40 s idle timeout. Because core threads may
        // also time out, an idle pool shrinks to no threads.
        fixedPool = new TraceThreadPoolExecutor(corePoolSize,
                corePoolSize + 2,
                40,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<>(capacity),
                new ThreadFactory() {
                    private AtomicInteger counter = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "fixed-thread-pool : thread-" + counter.getAndIncrement());
                    }
                },
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                        Log.w("pool", "FixedThread pool task is discarded");
                    }
                });
        fixedPool.allowCoreThreadTimeOut(true);


        // Exactly one thread and a queue of capacity tasks, so tasks run serially in order. With 4
        // processors, a task submitted while one runs and 8 wait is dropped.
        singleThreadPool = new TraceThreadPoolExecutor(
                1,
                1,
                0,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<>(capacity),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "single thread : thread-1");
                    }
                },
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                        Log.w("pool", "single thread pool task is discarded");
                    }
                });


        // With 4 processors: core 5, queue 6, max 9. Threads beyond 5 are added only once the
        // queue is full, so up to 15 tasks can be running or waiting, and the 16th is dropped.
        normalPool = new TraceThreadPoolExecutor(
                corePoolSize + 1,
                capacity + 1,
                40,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<>(corePoolSize + 2),
                new ThreadFactory() {
                    private AtomicInteger counter = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "normal-thread-pool: thread-" + counter.getAndIncrement());
                    }
                },
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                        Log.w("pool", "MyThread pool task is discarded");
                    }
                });
        normalPool.allowCoreThreadTimeOut(true);


        TraceThreadPoolExecutor msgPool = new TraceThreadPoolExecutor(
                corePoolSize,
                capacity,
                60,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<>(capacity),
                new ThreadFactory() {
                    private AtomicInteger counter = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "msg-thread-pool: thread-" + counter.getAndIncrement());
                    }
                },
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                        Log.w("pool", "MsgThread pool task is discarded");
                    }
                });

    }

    public void executeSingle(Runnable runnable) {
        // Submission is skipped silently once the pool is terminated, and a rejected task is only
        // logged, so the caller gets no signal either way.
        if (singleThreadPool != null && !singleThreadPool.isTerminated()) {
            singleThreadPool.execute(runnable);
        }
    }

    public void execute(Runnable runnable) {
        // Same rules as executeSingle, but tasks may run in parallel and finish in any order.
        if (normalPool != null && !normalPool.isTerminated()) {
            normalPool.execute(runnable);
        }
    }

}
