/*
 * Turns clicks on beauty-panel items into statistics events: each of the three static methods maps
 * a panel item id to a string resource id and passes it to BeautyStat.onClickByRes. Each method
 * returns at once when isReport is false. Each uses -1 to mean "no mapping", so an id it does not
 * know is silently dropped. Only reportBeautyClick also looks at the user mode, picking between
 * two resource sets. The methods share no state, so they can be called in any order.
 */
package com.elnenor.camera.beautyShape;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.garmevio.statisticlibs.BeautyStat;

import com.elnenor.camera21lite.R;
import com.elnenor.setting.AppUserMode;

/**
 * 美形面板埋点上报统一封装。
 * isReport 为 false 时不上报。
 */
public class BeautyStatReporter {

    /**
     * Only ids 26 to 29 and 36 have a resource here. Any other id, for example 30, leaves rid at
     * -1 and nothing is sent.
     */
    public static void reportMakeupClick(Context ctx, int id, boolean isReport) {
        if (!isReport) return;
        int rid = -1;
        switch (id) {
            case 36: rid = R.string.补妆_无; break;
            case 26: rid = R.string.补妆_口红; break;
            case 27: rid = R.string.补妆_腮红; break;
            case 28: rid = R.string.补妆_眉毛; break;
            case 29: rid = R.string.补妆_修容; break;
        }
        // -1 is the "not mapped" marker, so an unknown id never reaches onClickByRes as a resource
        // id.
        if (rid != -1) BeautyStat.onClickByRes(ctx, rid);
    }

    /**
     * Ids 9 and 16 fall through to the same resource, so both report one identical event. Ids 17
     * to 22 map one to one.
     */
    public static void reportStyleClick(Context ctx, int id, boolean isReport) {
        if (!isReport) return;
        int rid = -1;
        switch (id) {
            case 9:
            case 16: rid = R.string.风格_无; break;
            case 17: rid = R.string.风格_自然脸; break;
            case 18: rid = R.string.风格_圆脸专属; break;
            case 19: rid = R.string.风格_长脸专属; break;
            case 20: rid = R.string.风格_心形脸专属; break;
            case 21: rid = R.string.风格_菱形脸专属; break;
            case 22: rid = R.string.风格_方脸专属; break;
        }
        if (rid != -1) BeautyStat.onClickByRes(ctx, rid);
    }

    /**
     * mode is compared with ==, so any mode other than AppUserMode.female takes the second
     * resource of each pair.
     */
    public static void reportBeautyClick(Context ctx, int id, boolean isReport, @NonNull AppUserMode mode) {
        if (!isReport) return;
        boolean female = mode == AppUserMode.female;
        int rid = -1;
        switch (id) {
            case 0:  rid = female ? R.string.美颜_女_瘦脸 : R.string.美颜_男_瘦脸; break;
            case 1:  rid = female ? R.string.美颜_女_小脸 : R.string.美颜_男_小脸; break;
            case 2:  rid = female ? R.string.美颜_女_削脸 : R.string.美颜_男_削脸; break;
            case 3:  rid = female ? R.string.美颜_女_大眼 : R.string.美颜_男_大眼; break;
            case 4:  rid = female ? R.string.美颜_女_瘦鼻 : R.string.美颜_男_瘦鼻; break;
            case 5:  rid = female ? R.string.美颜_女_下巴 : R.string.美颜_男_下巴; break;
            case 6:  rid = female ? R.string.美颜_女_嘴型 : R.string.美颜_男_嘴型; break;
            case 7:  rid = female ? R.string.美颜_女_额头 : R.string.美颜_男_发际线; break;
            case 8:  rid = female ? R.string.美颜_女_颧骨 : R.string.美颜_男_颧骨; break;
            case 9:  rid = female ? R.string.美颜_女_眼角 : R.string.美颜_男_眼角; break;
            case 10: rid = female ? R.string.美颜_女_眼距 : R.string.美颜_男_眼距; break;
            case 11: rid = female ? R.string.美颜_女_鼻翼 : R.string.美颜_男_鼻翼; break;
            case 12: rid = female ? R.string.美颜_女_鼻高度 : R.string.美颜_男_鼻高度; break;
            case 13: rid = female ? R.string.美颜_女_嘴高度 : R.string.美颜_男_嘴高度; break;
            case 14: rid = female ? R.string.美颜_女_微笑 : R.string.美颜_男_微笑; break;
            case 15: rid = female ? R.string.美颜_女_美肤 : R.string.美颜_男_清洁; break;
            case 16: rid = female ? R.string.美颜_女_美牙 : R.string.美颜_男_美牙; break;
            case 17: rid = female ? R.string.美颜_女_肤色 : R.string.美颜_男_肤色; break;
            case 18: rid = female ? R.string.美颜_女_清晰度 : R.string.美颜_男_清晰; break;
            case 19: rid = female ? R.string.美颜_女_亮眼 : R.string.美颜_男_亮眼; break;
            case 20: rid = female ? R.string.美颜_女_祛眼袋 : R.string.美颜_男_祛眼袋; break;
            case 21: rid = female ? R.string.美颜_女_鼻尖 : R.string.美颜_男_鼻尖; break;
            case 22: rid = female ? R.string.美颜_女_鼻立体 : R.string.美颜_男_鼻立体; break;
            case 23: rid = female ? R.string.美颜_女_丰唇 : R.string.美颜_男_丰唇; break;
            case 24: rid = female ? R.string.美颜_女_嘴宽 : R.string.美颜_男_嘴宽; break;
            // Some ids exist for only one mode. Ids 25, 28 and 30 map only when the mode is not
            // female, while 39 to 44, 102 and 103 map only for female. For example, id 25 with
            // female mode yields -1 and is not reported.
            case 25: rid = female ? -1 : R.string.美颜_男_鼻梁; break;
            case 28: rid = female ? -1 : R.string.美颜_男_眉毛; break;
            case 30: rid = female ? -1 : R.string.美颜_男_立体; break;
            case 39: rid = female ? R.string.美颜_女_自然脸 : -1; break;
            case 40: rid = female ? R.string.美颜_女_圆脸专属 : -1; break;
            case 41: rid = female ? R.string.美颜_女_长脸专属 : -1; break;
            case 42: rid = female ? R.string.美颜_女_心形脸专属 : -1; break;
            case 43: rid = female ? R.string.美颜_女_菱形脸专属 : -1; break;
            case 44: rid = female ? R.string.美颜_女_方脸专属 : -1; break;
            case 65: rid = female ? R.string.美颜_女_下颔角 : R.string.美颜_男_下颔角; break;
            // Id 66 maps to the same two resources as id 17, so both ids produce the same event.
            case 66: rid = female ? R.string.美颜_女_肤色 : R.string.美颜_男_肤色; break;
            case 101: rid = female ? R.string.美颜_女_眼睛 : R.string.美颜_男_眼睛; break;
            case 102: rid = female ? R.string.美颜_女_鼻子 : -1; break;
            case 103: rid = female ? R.string.美颜_女_嘴巴 : -1; break;
        }
        if (rid != -1) BeautyStat.onClickByRes(ctx, rid);
    }
}
