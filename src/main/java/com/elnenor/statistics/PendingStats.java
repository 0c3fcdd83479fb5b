/*
 * Keeps at most one unreported save per kind (camera, video, picture) in static fields. A set call
 * overwrites whatever was waiting. A flush takes the record, clears the slot and, if there was
 * one, reports it through MyBeautyStat. All methods synchronize on the class, so a record is
 * reported only once.
 */
package com.elnenor.statistics;

import android.content.Context;

import androidx.annotation.Nullable;

public class PendingStats
{
    @Nullable
    private static MyBeautyStat.SaveInfo pendingCamera;
    @Nullable
    private static MyBeautyStat.SaveInfo pendingVideo;
    @Nullable
    private static MyBeautyStat.PictureSaveInfo pendingPicture;

    public static synchronized void setCameraInfo(MyBeautyStat.SaveInfo statInfo) {
        PendingStats.pendingCamera = statInfo;
    }


    public static synchronized void setVideoInfo(MyBeautyStat.SaveInfo statInfo) {
        PendingStats.pendingVideo = statInfo;
    }


    public static synchronized void flushVideo(Context context) {
        MyBeautyStat.SaveInfo info = pendingVideo;
        pendingVideo = null;
        if (info != null) {
            // Duration is rounded before bucketing: 29.6 rounds to 30, which timeOf places in
            // s10_30. The musicId field is passed as the musicUrl argument.
            MyBeautyStat.onVideoSave(context, info.size, MyBeautyStat.timeOf(Math.round(info.duration)), info.section, info.musicId,info.style);
        }
    }

    public static synchronized void flushCamera(Context context) {
        MyBeautyStat.SaveInfo info = pendingCamera;
        pendingCamera = null;
        if (info != null) {
            MyBeautyStat.onCameraSave(context, info.size, info.style, info.filterId, info.faceType, info.lineId, info.cameraType);
        }
    }

    public static synchronized void flushPicture(Context context) {
        MyBeautyStat.PictureSaveInfo info = pendingPicture;
        pendingPicture = null;
        if (info != null) {
            MyBeautyStat.onPictureSave(context, info.filterId);
        }
    }

    public static synchronized void setPictureInfo(MyBeautyStat.PictureSaveInfo statInfo) {
        PendingStats.pendingPicture = statInfo;
    }
}
