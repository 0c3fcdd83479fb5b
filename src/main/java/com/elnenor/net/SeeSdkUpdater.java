/*
 * Fetches two server JSON configs. saveOutOfDateTag runs its request on the calling thread, as
 * requestServerInfo is marked @WorkerThread, and keeps the face-detection expiry as a saved tag.
 * fetchUpdateInfo runs its request on the ExecutorManager pool, parses the reply into
 * UpdateAppInfo and posts the result back through the given Handler.
 */
package com.elnenor.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.share.ShareConfig;
import app.storage.ApiConfig;

import cn.garmevio.system.TagMgr;

import com.elnenor.content.ResultCallback;
import com.elnenor.utils.ExecutorManager;
import com.elnenor.utils.ServerJsonUtil;

public class SeeSdkUpdater {

    // 保存SeeSdk过期时间

    public static void saveOutOfDateTag(@NonNull Context c) {
        try {
            Context cc = c.getApplicationContext();
            ShareConfig cfg = requestServerInfo(cc);
            // The expiry is stored only when status is 0 and the expiry is nonzero, so any other
            // reply leaves the existing tag as it was.
            if(cfg != null && cfg.status == 0 && cfg.faceDetectionExpires != 0) {
                TagMgr.SetTagValue(cc, "ULSeeSdkOutOfDate", String.valueOf(cfg.faceDetectionExpires));
                TagMgr.getInstance().Save(cc);
            }
        } catch(Throwable t) {
            // Network, parse and storage errors are only printed, so the caller gets no sign that
            // the tag was not saved.
            t.printStackTrace();
        }

    }

    @WorkerThread
    private static ShareConfig requestServerInfo(Context c) {
        ApiConfig apiConfig = ApiConfig.getInstance(c);
        String strUrl = apiConfig.getAppConfigUrl();
        String json = ServerJsonUtil.getJson(strUrl, apiConfig.GetAppVer(), apiConfig.GetAppName(), null);
        return ShareConfig.parse(c, json);
    }

    // 获取更新信息
    public static void fetchUpdateInfo(Context c, Handler h, ResultCallback<UpdateAppInfo> cb) {
        // With no handler or no callback there is nowhere to deliver a result, so no request is
        // started.
        if(h == null || cb == null) return;
        Runnable r = () -> {
            ApiConfig cfg = ApiConfig.getInstance(c);
            String json = ServerJsonUtil.getJson(cfg.getUpdateAppUrl(), cfg.GetAppVer(), cfg.GetAppName(), null);
            if (!TextUtils.isEmpty(json)) {
                UpdateAppInfo info = UpdateAppInfo.parse(json);
                if(info != null) {
                    // The callback runs on the Handler's thread, not the pool thread, and is
                    // called only with a non-null result.
                    h.post(() -> cb.onResult(info));
                }
            }
        };
        ExecutorManager.getInstance().execute(r);
    }
}
