/*
 * Fetches the theme-music list over Retrofit and converts between music beans and
 * MusicRes/ThemeMusicRes objects in both directions. fetchThemeMusicList checks connectivity,
 * finds the page type with type string "type_music", builds parameters through the inherited
 * buildTemplateParams and runs a blocking call against the beta or production endpoint.
 * convertThemeMusicList unwraps that response for convertThemeMusicBeans, which builds one
 * ThemeMusicRes per group and uses convertMusicBeans for its tracks. convertMusicResToBeans writes
 * MusicRes objects back into bean form, turning numbers and flags into the string or int forms the
 * reading side parses.
 */
package com.elnenor.resource2.remote;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.config.ConfigKey;
import com.elnenor.config.IResourceConfig;
import com.elnenor.resource.ResListUtils;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.resource2.converter.GsonConverterFactory;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.MusicBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.bean.ThemeMusicBean;
import com.elnenor.utils.MediaUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 远程网络数据请求仓库
 */
public class ThemeMusicRepository extends RequestHelper {

    // 模版列表接口
    public static ResourceResponse<ListBean<ThemeMusicBean>> fetchThemeMusicList(@NonNull Context context
            , @NonNull IResourceConfig config) {
        // 检查网络状态
        boolean networkConnected = MediaUtils.NetworkUtils.isAnyNetworkConnected(context);
        // When offline, the method skips the request and returns null.
        if (networkConnected) {
            // 基础url
            String baseUrl = getBaseUrl(config);
            // 接口列表
            ApiService apiService = RetrofitManager.getInstance().createService(baseUrl, ApiService.class, GsonConverterFactory.create());
            // 请求的分页和列表类型
            HashMap<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>> typeMap = config.getResourcePageTypeMap();
            EnumSet<ConfigKey.Page.Group> groups = null;
            // If no key has type "type_music", pageType stays -1 and groups stays null when passed
            // to buildTemplateParams.
            int pageType = -1;
            Set<Map.Entry<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>>> entries = typeMap.entrySet();
            for (Map.Entry<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>> entry : entries) {
                ConfigKey.Page.PageType type = entry.getKey();
                if (type != null && type.getType() != null) {
                    if (type.getType().equals("type_music")) {
                        pageType = type.getValue();
                        groups = entry.getValue();
                        break;
                    }
                }
            }
            Map<String, String> params = buildTemplateParams(config, pageType, groups);
            Call<ResourceResponse<ListBean<ThemeMusicBean>>> listCall;
            // The path string is shared; the debug flag only picks the beta or production service
            // method.
            if (config.isDebug()) {
                listCall = apiService.getBetaMusic("Template/GetTemplateList", params);
            } else {
                listCall = apiService.getProdMusic("Template/GetTemplateList", params);
            }
            Response<ResourceResponse<ListBean<ThemeMusicBean>>> response = null;
            try {
                // execute() is synchronous, and the catch below swallows any Throwable, so a
                // failed call ends in a null return.
                response = listCall.execute();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // A non-2xx response returns null, the same result as no network.
            if (response != null && response.isSuccessful()) {
                return response.body();
            }
        }
        return null;
    }

    /**
     * 转换网络实体结构为类型数据
     */
    @NonNull
    public static ArrayList<ThemeMusicRes> convertThemeMusicBeans(List<ThemeMusicBean> themeMusicBeans, int type, @Nullable String assetRootPath) {
        ArrayList<ThemeMusicRes> res = new ArrayList<>();
        if (themeMusicBeans != null) {
            // The root is converted once so every group and track uses the same prefix value.
            assetRootPath = ResListUtils.toAssetDirPath(assetRootPath);
            // 提取分组信息
            for (ThemeMusicBean group : themeMusicBeans) {
                if (group == null) {
                    continue;
                }
                ThemeMusicRes musicRes = new ThemeMusicRes();
                // Added before population; fields are set afterwards through the same reference.
                res.add(musicRes);
                musicRes.setType(type);
                // The randomId() fallback is evaluated for each group whether or not the art id
                // parses, because arguments are evaluated before the call.
                int artId = ResListUtils.parseIntOr(group.getArtId(), ResListUtils.randomId());
                musicRes.setId(artId);
                int tjId = ResListUtils.parseIntSafe(group.getStatId());
                musicRes.setTjId(tjId);
                musicRes.setName(group.getName());
                // 下面提取音乐数组
                List<MusicBean> contents = group.getContents();
                if (contents != null) {
                    // Every track receives the group's type, and the track ids collected here
                    // become the group's music id array.
                    ArrayList<MusicRes> musicList = convertMusicBeans(contents, type, assetRootPath);
                    musicRes.setResArr(musicList);
                    // 更新id列表
                    musicRes.setMusicIds(ResListUtils.toIdArray(musicList));
                }
            }
        }
        return res;
    }

    /**
     * Returns null for a null list, while null entries are skipped, so the result can be shorter
     * than the initial capacity given by list.size().
     */
    @Nullable
    public static ArrayList<MusicRes> convertMusicBeans(List<MusicBean> list, int type, @Nullable String assetRootPath) {
        if (list == null) {
            return null;
        }
        // 音乐列表
        ArrayList<MusicRes> resList = new ArrayList<>(list.size());
        for (MusicBean musicBean : list) {
            if (musicBean == null) {
                continue;
            }
            // 音乐
            MusicRes musicRes = new MusicRes();
            resList.add(musicRes);
            musicRes.setId(ResListUtils.parseIntOr(musicBean.getMusicId(), ResListUtils.randomId()));
            musicRes.setType(type);
            musicRes.setName(musicBean.getName());
            musicRes.setTjId(ResListUtils.parseIntSafe(musicBean.getStatId()));
            // The search key is parsed as a long, unlike the int ids around it.
            musicRes.setSearch_key(ResListUtils.parseLongSafe(musicBean.getSearchKey()));
            String coverPath = musicBean.getCover();
            if (ResListUtils.isAssetPath(assetRootPath)) {
                coverPath = assetRootPath + coverPath;
            }
            musicRes.setCover(coverPath);
            musicRes.setCopyright(musicBean.getCopyright());
            musicRes.setDesc(musicBean.getDesc());
            // Seconds come as a string, are parsed as a float and scaled to milliseconds, with the
            // cast truncating: "3.5" gives 3500 and "2.0004" gives 2000.
            musicRes.setDuration((long) (ResListUtils.parseFloatSafe(musicBean.getSeconds()) * 1000));
            // In asset mode, both download fields come from the prefixed download URL and are set
            // only when it is non-empty, and getMusicRes is ignored. Otherwise, the URL and the
            // resource come from their own bean fields.
            if (ResListUtils.isAssetPath(assetRootPath)) {
                if (!TextUtils.isEmpty(musicBean.getDownloadUrl())) {
                    musicRes.setDownloadRes(assetRootPath + musicBean.getDownloadUrl());
                    musicRes.setDownload_url(assetRootPath + musicBean.getDownloadUrl());
                }
            } else {
                musicRes.setDownload_url(musicBean.getDownloadUrl());
                musicRes.setDownloadRes(musicBean.getMusicRes());
            }
            // isScript is a string that must parse to 1, while isNodeMusic is already an int
            // compared directly.
            musicRes.setIsScript(ResListUtils.parseIntSafe(musicBean.getIsScript()) == 1);
            musicRes.setIsNodeMusic(musicBean.getIsNodeMusic() == 1);
        }
        return resList;
    }

    /**
     * 转换资源数据为网络实体结构
     */
    @NonNull
    public static ArrayList<MusicBean> convertMusicResToBeans(List<MusicRes> musicbeans) {
        // Reverses convertMusicBeans. Null entries are skipped, and the result is empty, not null,
        // for null input.
        ArrayList<MusicBean> res = new ArrayList<>();
        if (musicbeans != null) {
            for (MusicRes music : musicbeans) {
                if (music == null) {
                    continue;
                }
                MusicBean musicBeans = new MusicBean();
                res.add(musicBeans);
                // Ids are written back as decimal strings, including any random id produced when
                // the original failed to parse.
                musicBeans.setMusicId(Integer.toString(music.getId()));
                musicBeans.setSearchKey(Long.toString(music.getSearch_key()));
                musicBeans.setStatId(Integer.toString(music.getTjId()));
                musicBeans.setCover(music.getCover());
                musicBeans.setName(music.getName());
                musicBeans.setCopyright(music.getCopyright());
                musicBeans.setDesc(music.getDesc());
                // Milliseconds go back to seconds with float division: 3500 becomes "3.5".
                musicBeans.setSeconds(Float.toString(music.getDuration() * 1.0f / 1000));
                musicBeans.setDownloadUrl(music.getDownload_url());
                musicBeans.setMusicRes(music.getDownloadRes());
                musicBeans.setIsNodeMusic(music.isNodeMusic()? 1:0);
                // isScript is written as the string "1" or "0" and isNodeMusic as the int 1 or 0,
                // matching how convertMusicBeans reads each one.
                musicBeans.setIsScript(Integer.toString(music.isScript()? 1:0));
            }
        }
        return res;
    }

    /**
     * 转换网络实体结构为类型数据
     */
    @NonNull
    public static ArrayList<ThemeMusicRes> convertThemeMusicList(ListBean<ThemeMusicBean> list, int type) {
        ArrayList<ThemeMusicRes> resList = new ArrayList<>();
        // A null wrapper, null list or empty list gives a new empty list rather than null.
        if (list == null || list.getList() == null || list.getList().size() == 0) {
            return resList;
        }
        // Passes a null asset root, so download paths follow whichever branch isAssetPath selects
        // for the converted null.
        return convertThemeMusicBeans(list.getList(), type, null);
    }

}
