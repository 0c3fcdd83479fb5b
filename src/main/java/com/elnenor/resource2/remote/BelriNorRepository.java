/*
 * Fetches a template list over Retrofit and turns the returned beans into ThemeBelriNorRes and
 * BelriNorRes objects. fetchBelriNorList checks connectivity, picks the page type whose type
 * string matches the user mode, builds parameters through the inherited buildTemplateParams and
 * runs a blocking call against the beta or production endpoint. convertThemeBelriNorList unwraps
 * the response list for convertThemeBelriNorBeans, which builds one ThemeBelriNorRes per group and
 * calls convertBelriNorBeans for that group's items. The group id is passed down so each item
 * records its parent theme. All methods are static and keep no state between calls.
 */
package com.elnenor.resource2.remote;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.config.ConfigKey;
import com.elnenor.config.IResourceConfig;
import com.elnenor.resource.ResListUtils;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.resource2.ThemeBelriNorRes;
import com.elnenor.resource2.converter.GsonConverterFactory;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.bean.BelriNorBean;
import com.elnenor.resource2.bean.ThemeBelriNorBean;
import com.elnenor.setting.AppUserMode;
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
public class BelriNorRepository extends RequestHelper {

    // 模版列表接口
    public static ResourceResponse<ListBean<ThemeBelriNorBean>> fetchBelriNorList(@NonNull Context context
            , @NonNull IResourceConfig config, @NonNull AppUserMode userMode) {
        // 检查网络状态
        boolean networkConnected = MediaUtils.NetworkUtils.isAnyNetworkConnected(context);
        // When no network is connected, nothing is requested and the method falls through to
        // return null.
        if (networkConnected) {
            // 基础url
            String baseUrl = getBaseUrl(config);
            // 接口列表
            ApiService apiService = RetrofitManager.getInstance().createService(baseUrl, ApiService.class, GsonConverterFactory.create());
            // 请求的分页和列表类型
            HashMap<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>> typeMap = config.getResourcePageTypeMap();
            // If no map entry matches, pageType stays -1 and groups stays null, and both go to
            // buildTemplateParams unchanged.
            EnumSet<ConfigKey.Page.Group> groups = null;
            int pageType = -1;
            Set<Map.Entry<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>>> entries = typeMap.entrySet();
            // HashMap iteration order is unspecified, so if two keys share the wanted type string,
            // which one wins is not fixed; the break keeps only the first one seen.
            for (Map.Entry<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>> entry : entries) {
                ConfigKey.Page.PageType type = entry.getKey();
                if (type != null && type.getType() != null) {
                    // Only AppUserMode.female selects the female key; every other mode, not just
                    // male, selects "teach_line_male".
                    if (type.getType().equals(userMode == AppUserMode.female ? "teach_line_female" : "teach_line_male")) {
                        pageType = type.getValue();
                        groups = entry.getValue();
                        break;
                    }
                }
            }
            Map<String, String> params = buildTemplateParams(config, pageType, groups);
            Call<ResourceResponse<ListBean<ThemeBelriNorBean>>> listCall;
            // Both branches use the same path string; config.isDebug() only switches between the
            // beta and production service methods.
            if (config.isDebug()) {
                listCall = apiService.getBetaTeachLines("Template/GetTemplateList", params);
            } else {
                listCall = apiService.getProdTeachLines("Template/GetTemplateList", params);
            }
            Response<ResourceResponse<ListBean<ThemeBelriNorBean>>> response = null;
            try {
                // execute() runs the request synchronously and blocks the calling thread until it
                // completes or throws.
                response = listCall.execute();
            } catch (Throwable e) {
                // Any Throwable, including runtime errors, is caught here, so a failed call leaves
                // response null and the method returns null.
                e.printStackTrace();
            }
            // A response with a non-2xx status also ends in null, so callers cannot tell it apart
            // from being offline.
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
    public static ArrayList<ThemeBelriNorRes> convertThemeBelriNorList(ListBean<ThemeBelriNorBean> list, int type, @NonNull AppUserMode mode) {
        ArrayList<ThemeBelriNorRes> resList = new ArrayList<>();
        // A null wrapper, null list or empty list all give a new empty list rather than null.
        if (list == null || list.getList() == null || list.getList().size() == 0) {
            return resList;
        }
        // Passes a null asset root, so item paths are prefixed only if isAssetPath accepts what
        // toAssetDirPath makes of null.
        return convertThemeBelriNorBeans(list.getList(), type, null, mode);
    }

    /***
     * 将list转化为资源类
     */
    @NonNull
    public static ArrayList<ThemeBelriNorRes> convertThemeBelriNorBeans(List<ThemeBelriNorBean> list, int type, @Nullable String assetRootPath, @NonNull AppUserMode userMode) {
        ArrayList<ThemeBelriNorRes> res = new ArrayList<>();
        if (list != null) {
            // The root is converted once before the loop so every group and item below uses the
            // same prefix value.
            assetRootPath = ResListUtils.toAssetDirPath(assetRootPath);
            // 提取分组信息
            for (ThemeBelriNorBean group : list) {
                if (group == null) {
                    continue;
                }
                ThemeBelriNorRes belriNorRes = new ThemeBelriNorRes();
                // The result is added before its fields are set; it is filled in afterwards
                // through the same reference.
                res.add(belriNorRes);
                // ResListUtils.randomId() is evaluated for every group, even when the art id
                // parses, because Java evaluates arguments before the call.
                int groupId = ResListUtils.parseIntOr(group.getArtId(), ResListUtils.randomId());
                belriNorRes.setId(groupId);
                belriNorRes.setName(group.getName());
                int tjId = ResListUtils.parseIntSafe(group.getStatId());
                belriNorRes.setTjId(tjId);
                // 下面提取资源数组
                List<BelriNorBean> contents = group.getGroup();
                // Without a group list, resArr and belriNorIds are left unset.
                if (contents != null) {
                    // groupId goes down as each item's themeId, which links the item back to this
                    // group.
                    ArrayList<BelriNorRes> lineResList = convertBelriNorBeans(contents, groupId, type, assetRootPath, userMode);
                    belriNorRes.setResArr(lineResList);
                    // 更新id列表
                    belriNorRes.setBelriNorIds(ResListUtils.toIdArray(lineResList));
                }
            }
        }
        return res;
    }

    /**
     * 转换网络实体结构为类型数据
     */
    @Nullable
    public static ArrayList<BelriNorRes> convertBelriNorBeans(List<BelriNorBean> list, int groupId, int groupType, @Nullable String assetRootPath, @NonNull AppUserMode userMode) {
        // Unlike the theme-level converters, a null list gives null here; the only call above is
        // guarded by contents != null.
        if (list == null) {
            return null;
        }
        // 资源列表
        ArrayList<BelriNorRes> resList = new ArrayList<>();
        for (BelriNorBean belriNorBean : list) {
            if (belriNorBean == null) {
                continue;
            }
            // 资源对象
            BelriNorRes belriNorRes = new BelriNorRes();
            // Every item gets the caller's groupType and the user mode's id, not values from its
            // own bean.
            belriNorRes.setType(groupType);
            belriNorRes.setAppuserModeType(userMode.id());
            belriNorRes.setId(ResListUtils.parseIntOr(belriNorBean.getId(), ResListUtils.randomId()));
            belriNorRes.setName(belriNorBean.getName());
            belriNorRes.setTjId(ResListUtils.parseIntSafe(belriNorBean.getTj_id()));
            belriNorRes.setRatio(BelriNorRes.ConvertRatio(belriNorBean.getRatio()));
            belriNorRes.setThemeId(groupId);
            String coverPath = belriNorBean.getCover();
            // The same asset-root check is repeated for cover, source and prompt picture, so
            // either all three get the prefix or none do.
            if (ResListUtils.isAssetPath(assetRootPath)) {
                coverPath = assetRootPath + coverPath;
            }
            belriNorRes.setCover(coverPath);
            String sourcePath = belriNorBean.getSource();
            if (ResListUtils.isAssetPath(assetRootPath)) {
                sourcePath = assetRootPath + sourcePath;
            }
            belriNorRes.setSource(sourcePath);
            String promptPath = belriNorBean.getPrompt_pic();
            if (ResListUtils.isAssetPath(assetRootPath)) {
                promptPath = assetRootPath + promptPath;
            }
            belriNorRes.setPromptPic(promptPath);
            belriNorRes.setDifficulty(belriNorBean.getDifficulty());
            // The flag is true only for the exact string "1"; values such as "true", "01" or " 1"
            // give false. is_hot on the next line follows the same rule.
            belriNorRes.setPrompt(!TextUtils.isEmpty(belriNorBean.getIs_prompt()) && belriNorBean.getIs_prompt().equals("1"));
            belriNorRes.setHot(!TextUtils.isEmpty(belriNorBean.getIs_hot()) && belriNorBean.getIs_hot().equals("1"));
            List<BelriNorBean.Tag> tags = belriNorBean.getTags();
            // A null or empty tag list leaves tags unset rather than empty; null tag entries are
            // skipped, so the built list can be shorter than the source.
            if (tags != null && !tags.isEmpty()) {
                ArrayList<BelriNorRes.LineTag> tagArrayList = new ArrayList<>();
                belriNorRes.setTags(tagArrayList);
                for (BelriNorBean.Tag tag : tags) {
                    if (tag == null) {
                        continue;
                    }
                    BelriNorRes.LineTag lineTag = new BelriNorRes.LineTag();
                    lineTag.setId(ResListUtils.parseIntSafe(tag.getId()));
                    lineTag.setContent(tag.getContent());
                    tagArrayList.add(lineTag);
                }
            }
            List<BelriNorBean.Prompt> prompts = belriNorBean.getPrompt();
            // Prompts follow the same rule as tags: set only when the source list is non-empty,
            // with null entries dropped.
            if (prompts != null && !prompts.isEmpty()) {
                ArrayList<BelriNorRes.LinePrompt> promptArrayList = new ArrayList<>();
                belriNorRes.setPrompts(promptArrayList);
                for (BelriNorBean.Prompt prompt : prompts) {
                    if (prompt == null) {
                        continue;
                    }
                    BelriNorRes.LinePrompt linePrompt = new BelriNorRes.LinePrompt();
                    linePrompt.setId(ResListUtils.parseIntSafe(prompt.getId()));
                    linePrompt.setContent(prompt.getContent());
                    linePrompt.setTitle(prompt.getTitle());
                    promptArrayList.add(linePrompt);
                }
            }
            BelriNorBean.UserInfo userInfo = belriNorBean.getUser_info();
            // User info is copied only when the bean has it; otherwise the field on BelriNorRes
            // stays unset.
            if (userInfo != null) {
                BelriNorRes.UserInfo userInfoBean = new BelriNorRes.UserInfo();
                userInfoBean.setUserName(userInfo.getUser_name());
                userInfoBean.setUserPic(userInfo.getUser_pic());
                belriNorRes.setUserInfo(userInfoBean);
            }
            // Unlike the group converter, an item is added only after all of its fields are
            // filled.
            resList.add(belriNorRes);
        }
        return resList;
    }

}
