/*
 * Static startup hooks meant for worker threads. One starts the filter red-dot check. The other
 * warms the shape, extra-shape and make-up caches by requesting their info lists.
 */
package com.elnenor.resource;

import android.content.Context;

import androidx.annotation.WorkerThread;

import app.beauty.shape.MakeUpsCache;
import app.beauty.shape.resource.ExtraShapeResource;
import app.beauty.shape.ShapeResource;

/**
 * 预初始化一些资源
 */
public class ResInitializer
{
    @WorkerThread
    public static void preloadRedDot(Context context)
    {
        FilterRedDotMgr.getInstance().startLoad(context);
    }

    @WorkerThread
    public static void initEffectManagers(Context context)
    {
        ShapeResource.getInstance().getInfos(context);
        ExtraShapeResource.getInstance().getInfos(context);
        MakeUpsCache.getInstance().getInfos(context);
    }
}
