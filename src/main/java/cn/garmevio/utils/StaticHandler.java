/*
 * A Handler that holds one object until Clear() drops it; setting, clearing and reading the
 * reference are synchronized, so GetObj returns null after Clear.
 */
package cn.garmevio.utils;

import android.os.Handler;

/**
 * 使用不被内部类持有的Handler
 */
@Deprecated
public class StaticHandler<T> extends Handler {

    protected T mObj;

    public StaticHandler(T obj) {
        this.mObj = obj;
    }

    public synchronized void Clear() {
        this.mObj = null;
    }

    public synchronized T GetObj() {
        return mObj;
    }

    public interface Callback<T> {
        void OnHandlerRun(T obj);
    }

}
