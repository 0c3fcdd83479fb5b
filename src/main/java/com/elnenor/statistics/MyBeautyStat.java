/*
 * Turns save actions into analytics events sent through the inherited onEvent. Each save method
 * copies only non-null enums and non-empty strings into a map keyed by Chinese labels. The ids
 * (filterId, lineId, musicId) go into a second map that is passed separately. The enums supply the
 * logged values through toString, and timeOf maps a whole-number duration onto a TjTime bucket.
 * The SaveInfo holders carry the same fields, so a save can be recorded first and reported later
 * by PendingStats.
 */
package com.elnenor.statistics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.statisticlibs.BeautyStat;

import java.util.EnumSet;
import java.util.HashMap;

public class MyBeautyStat extends BeautyStat
{

    public abstract static class BaseSaveInfo implements StatInfo{
        public String musicId;
        public String filterId;
        public String lineId;
    }

    public static class PictureSaveInfo extends BaseSaveInfo{
    }

    /**
     * Camera and video saves share this record; duration is rounded to an int before timeOf
     * buckets it.
     */
    public static class SaveInfo extends BaseSaveInfo{
        public TjSize size;
        public BeautyStyle style;
        public TjSection section;
        public FaceType faceType;
        public float duration;
        public CameraType cameraType;
    }

    /**
     * With a null or empty filterId the event is still sent, just with an empty map.
     */
    public static void onPictureSave(Context context, String filterId) {
        HashMap<String, String> maps = new HashMap<>();

        if (!TextUtils.isEmpty(filterId))
            maps.put("filterId", filterId);

        onEvent(context, "picture_save", maps);
    }


    /**
     * Size, style, face shape and camera side go in the first map, and filterId and lineId go in
     * the second. A null argument only leaves its key out, so a call with all nulls still sends
     * camera_save with two empty maps.
     */
    public static void onCameraSave(Context context, TjSize size, BeautyStyle beautyStyle, String filterId, FaceType faceType, String lineId, CameraType cameraType) {
        HashMap<String, String> maps = new HashMap<>();
        HashMap<String, String> m = new HashMap<>();

        if (size != null)
            maps.put("画幅", size.toString());
        if (beautyStyle != null)
            maps.put("美颜模式", beautyStyle.toString());
        if (!TextUtils.isEmpty(filterId))
            m.put("filterId", filterId);

        if (faceType != null)
            maps.put("脸型", faceType.toString());

        if (!TextUtils.isEmpty(lineId))
            m.put("lineId", lineId);

        if (cameraType != null)
        {
            maps.put("前后置状态",cameraType.toString());
        }

        onEvent(context, "camera_save", maps, m);
    }

    /**
     * Filled on the first timeOf call. EnumSet iterates in declaration order, and that order
     * decides ties at bucket edges.
     */
    private static EnumSet<TjTime> allTimes;

    @Nullable
    public static TjTime timeOf(int time) {
        if (allTimes == null) {
            allTimes = EnumSet.allOf(TjTime.class);
        }
        if (allTimes != null) {
            for (TjTime tjTime : allTimes) {
                if (tjTime.isTime(time))
                    return tjTime;
            }
        }
        return null;
    }

    /**
     * musicUrl is logged under the musicId key of the second map, and the other values go in the
     * first map, each left out when null.
     */
    public static void onVideoSave(Context context, TjSize size, TjTime time, TjSection cut, String musicUrl, BeautyStyle beautyStyle) {
        HashMap<String, String> maps = new HashMap<>();
        HashMap<String, String> m = new HashMap<>();

        if (size != null)
            maps.put("画幅", size.toString());
        if (time != null)
            maps.put("时长", time.toString());
        if (cut != null)
            maps.put("分段数", cut.toString());
        if (!TextUtils.isEmpty(musicUrl))
            m.put("musicId", musicUrl);
        if (beautyStyle != null)
            maps.put("美颜模式", beautyStyle.toString());
        onEvent(context, "video_save", maps, m);
    }

    public enum TjSize {
        FULL, s9_16, s3_4, s1_1, s2_1, s16_9;

        @NonNull
        @Override
        public String toString() {
            // Removing every lowercase 's' turns s9_16 into "9_16", while FULL has no lowercase
            // 's' and stays "FULL".
            return super.toString().replace("s", "");
        }
    }

    public enum  TjTime implements TimeRange{
        s0_10 {
            @Override
            public boolean isTime(int time){
                return time>=0 && time <=10;
            }
        }, s10_30 {
            @Override
            public boolean isTime(int time){
                return time>=10 && time <=30;
            }
        }, s30_60 {
            @Override
            public boolean isTime(int time){
                return time>=30 && time <=60;
            }
        }, s60_180 {
            @Override
            public boolean isTime(int time){
                // No upper bound, so every value from 60 up lands here.
                return time>=60;
            }
        };

        @NonNull
        @Override
        public String toString() {
            return super.toString().replace("s", "");
        }
    }


    public enum  TjSection {
        s2段, s4段, s6段, 自由;

        @NonNull
        @Override
        public String toString() {
            // s2段 becomes "2段", and 自由 has no 's', so it is logged as its name.
            return super.toString().replace("s", "");
        }
    }

    /**
     * FaceType, CameraType and BeautyStyle keep the default enum toString, so the constant name
     * itself is the logged value.
     */
    public enum FaceType{
        自然脸,圆脸专属,长脸专属,菱形脸专属,心形脸专属,方脸专属;
    }

    public enum  CameraType{
        前置镜头,后置镜头;
    }


    public enum BeautyStyle{
        男生模式,女生模式;
    }

    interface TimeRange{
        boolean isTime(int time);
    }


    public interface StatInfo
    {

    }
}
