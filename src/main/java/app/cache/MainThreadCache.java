/*
 * Extends the base cache with a Handler on the main looper, three more lock objects, an abstract
 * merge of two values and an onLoaded hook that does nothing unless overridden.
 */
package app.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadCache<ResType, ResArrType> extends BaseCache<ResType, ResArrType> {

    public final static Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Object updateLock = new Object();
    public final Object removeLock = new Object();
    public final Object clearLock = new Object();

    protected abstract void merge(ResArrType pack1, ResArrType pack2);

    protected void onLoaded(final Context context, CacheKey key, boolean isPreLoad, ResArrType pack) {
    }
}
