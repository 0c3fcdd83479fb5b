/*
 * Progress callbacks for BelriNorCache.loadAsync, annotated as worker-thread calls.
 */
package app.line.theme;

import androidx.annotation.WorkerThread;

public interface LoadCallback {
    @WorkerThread
    void onLoadStart();
    @WorkerThread
    void onLoadFinish(boolean result);
}
