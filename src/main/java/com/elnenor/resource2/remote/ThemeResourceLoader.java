/*
 * Fetches theme template lists from a remote service through Retrofit, and converts between
 * network or local theme beans and the in-app ThemeFilterRes and FilterRes models. Every fetch
 * first checks connectivity and builds an ApiService from the config's base URL. The template
 * fetches also pick the page type and group set that match the user mode. The debug or normal
 * endpoint is then chosen by config.isDebug(). loadTemplateList and requestTheme enqueue
 * asynchronously through CallbackAdapter, while fetchTemplateListSync blocks. The converters in
 * each direction share a field-by-field mapping, turning string ids into ints on the way in and
 * back into decimal strings on the way out.
 */
package com.elnenor.resource2.remote;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.WorkerThread;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.zip.Zip;

import com.elnenor.config.ConfigKey;
import com.elnenor.config.IResourceConfig;
import com.elnenor.framework.MyApplication;
import com.elnenor.gl.filter.data.filter.IFilterData;
import com.elnenor.resource.ResListUtils;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource2.AbsThemeRes;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.ThemeFilterRes;
import com.elnenor.resource2.bean.FilterBean;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.bean.ThemeBean;
import com.elnenor.resource2.bean.ThemeBeanImpl;
import com.elnenor.resource2.bean.ThemeBeanLocal;
import com.elnenor.resource2.bean.ThemeBeanNetwork;
import com.elnenor.resource2.cache.FilterResCache;
import com.elnenor.resource2.converter.GsonConverterFactory;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * All members are static and the class keeps no state of its own; the Retrofit service comes from
 * the RetrofitManager singleton on each call.
 */
public class ThemeResourceLoader extends RequestHelper {
	/**
	 * Asynchronous paged template fetch. localPages goes to buildPagedTemplateParams. When offline
	 * the callback gets onFinish without onStart; when online it gets onStart before the request
	 * is enqueued.
	 */
	public static void loadTemplateList(@NonNull Context context, @NonNull IResourceConfig config, @Nullable @Size(2) int[] localPages, @NonNull AppUserMode userMode, ResultCallback<ResourceResponse<ListBean<ThemeBeanNetwork>>> callback) {
		
		// Offline requests end here, so a caller waiting on onFinish is still released even though
		// no request is made.
		if (!MediaUtils.NetworkUtils.isAnyNetworkConnected(context)) {
			if (callback != null) {
				callback.onFinish();
			}
			return;
		}
		if (callback != null) {
			callback.onStart();
		}
		
		ApiService apiService = RetrofitManager.getInstance().createService(RequestHelper.getBaseUrl(config), ApiService.class, GsonConverterFactory.create());
		
		// The page type and group set come from the first map entry whose type string matches the
		// user mode: "type_filter_female" for AppUserMode.female and "type_filter_male" for any
		// other mode. HashMap order is unspecified, so with several matching keys the pick is
		// arbitrary.
		HashMap<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>> map = config.getResourcePageTypeMap();
		
		// If no entry matches, -1 and a null group set are what reach the parameter builder.
		int curPageType = -1;
		EnumSet<ConfigKey.Page.Group> enumSetStr = null;
		for (Map.Entry<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>> entry : map.entrySet()) {
			ConfigKey.Page.PageType type = entry.getKey();
			if (type != null && type.getType() != null && type.getType().equals(userMode == AppUserMode.female ? "type_filter_female" : "type_filter_male")) {
				curPageType = type.getValue();
				enumSetStr = entry.getValue();
				break;
			}
		}
		// Both branches hit the same "Template/GetTemplateList" path with the same parameters and
		// differ only in the ApiService method used.
		Call<ResourceResponse<ListBean<ThemeBeanNetwork>>> call = config.isDebug() ?
				apiService.getTemplateListDebug("Template/GetTemplateList",
						buildPagedTemplateParams(config, curPageType, enumSetStr, localPages)) :
				apiService.getTemplateList("Template/GetTemplateList", buildPagedTemplateParams
						(config, curPageType, enumSetStr, localPages));
		
		call.enqueue(new CallbackAdapter<>(callback));
	}
	
	@NonNull
	public static <T extends ThemeBeanImpl> ArrayList<ThemeFilterRes> toThemeFilterResList(ListBean<T> bean, int type) {
		ArrayList<ThemeFilterRes> themes = new ArrayList<>();
		
		if (bean != null && bean.getList() != null && bean.getList().size() != 0) {
			themes = convertToThemeFilterRes(bean.getList(), type, null);
		}
		return themes;
	}

	@NonNull
	public static ArrayList<ThemeBeanLocal> toLocalThemeBeans(List<ThemeFilterRes> themes) {
		ArrayList<ThemeBeanLocal> themeBeans = new ArrayList<>();
		
		if (themes != null) {
			for (ThemeFilterRes theme : themes) {
				if (theme == null) {
					continue;
				}
				ThemeBeanLocal beanLocal = new ThemeBeanLocal();
				themeBeans.add(beanLocal);
				beanLocal.setArtId(Integer.toString(theme.getId()));
				beanLocal.setSearchKey(Integer.toString(theme.getSearchKey()));
				beanLocal.setName(theme.getName());
				beanLocal.setThumb(theme.getThumb() instanceof String ? (String) theme.getThumb() : "");
				beanLocal.setStatId(Integer.toString(theme.getTjId()));
				beanLocal.setIcon(theme.getIcon());
				beanLocal.setThemeType(theme.getThemeType());
				beanLocal.setTagColor(theme.getTagColor());
				beanLocal.setDesc(theme.getDesc());
				beanLocal.setGroup(Integer.toString(theme.getGroup()));
				beanLocal.setUnlockTitle(theme.getUnlockTitle());
				beanLocal.setUnlockUrl(theme.getUnlockUrl());
				beanLocal.setUnlockStr(theme.getUnlockStr());
				beanLocal.setUnlockImg(theme.getUnlockImg());
				beanLocal.setShareTitle(theme.getShareTitle());
				beanLocal.setShareUrl(theme.getShareUrl());
				beanLocal.setShareStr(theme.getShareStr());
				beanLocal.setShareImg(theme.getShareImg());
				beanLocal.setUnlock(theme.getUnlock());
				beanLocal.setHas_tips(theme.isHasTips());
				beanLocal.setFilterIds(ResListUtils.copyIntArray(theme.getFilterIds()));
				
				if (theme.getTags() != null) {
					// convertTags returns null for an empty tag list, in which case the bean's
					// tags are left as they were.
					List<ThemeBean.Tag> tags = convertTags(theme.getTags());
					if (tags != null) {
						beanLocal.setTags(tags);
					}
				}
				// Each filter id becomes a ZipData with an empty zip name. Converting such a bean
				// back with type 1 therefore unpacks nothing, because of the isEmpty check on the
				// zip path below.
				int[] ids = theme.getFilterIds();
				if (ids != null && ids.length > 0) {
					List<ThemeBeanLocal.ZipData> zipDataList = new ArrayList<>(ids.length);
					beanLocal.setContents(zipDataList);
					for (int id : ids) {
						ThemeBeanLocal.ZipData zipData = new ThemeBeanLocal.ZipData();
						zipDataList.add(zipData);
						zipData.setId(Integer.toString(id));
						zipData.setZip("");
					}
				}
			}
		}
		return themeBeans;
	}
	
	
	/**
	 * Blocking variant for a worker thread. It uses buildTemplateParams with no paging. It returns
	 * null when offline, when execute throws, or when the HTTP status is not successful; otherwise
	 * it returns Retrofit's parsed body.
	 */
	@Nullable
	@WorkerThread
	public static ResourceResponse<ListBean<ThemeBeanNetwork>> fetchTemplateListSync(@NonNull Context context, @NonNull IResourceConfig config, @NonNull AppUserMode userMode) {
		
		if (!MediaUtils.NetworkUtils.isAnyNetworkConnected(context)) {
			
			return null;
		}

		ApiService apiService = RetrofitManager.getInstance().createService(RequestHelper.getBaseUrl(config), ApiService.class, GsonConverterFactory.create());
		int curPageType = -1;
		EnumSet<ConfigKey.Page.Group> enumSetStr = null;
		HashMap<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>> map = config.getResourcePageTypeMap();
		for (Map.Entry<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>> entry : map.entrySet()) {
			ConfigKey.Page.PageType type = entry.getKey();
			if (type != null && type.getType() != null
					&& type.getType().equals(userMode == AppUserMode.female ? "type_filter_female" : "type_filter_male")) {
				curPageType = type.getValue();
				enumSetStr = entry.getValue();
				break;
			}
		}
		Call<ResourceResponse<ListBean<ThemeBeanNetwork>>> call = config.isDebug() ?
				apiService.getTemplateListDebug("Template/GetTemplateList",
						buildTemplateParams(config, curPageType, enumSetStr)) :
				apiService.getTemplateList("Template/GetTemplateList", buildTemplateParams
						(config, curPageType, enumSetStr));
		Response<ResourceResponse<ListBean<ThemeBeanNetwork>>> wrapper = null;
		try {
			// Catching Throwable turns any network or conversion error into a null wrapper, which
			// the check below maps to a null result.
			wrapper = call.execute();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (wrapper == null || !wrapper.isSuccessful()) {
			return null;
		}
		
		ResourceResponse<ListBean<ThemeBeanNetwork>> response = wrapper.body();
		
		return response;
	}
	
	/**
	 * Fetches article info for a category and author pair. Unlike loadTemplateList, onStart is
	 * sent only after the Call is built. Offline still gives onFinish alone.
	 */
	public static void requestTheme(@NonNull Context context, @NonNull IResourceConfig config, @Nullable String curCategoryId, Pair<Integer, Integer> authorID, @Nullable ResultCallback<ResourceResponse<ListBean<ThemeBeanNetwork>>> callback) {
		
		if (!MediaUtils.NetworkUtils.isAnyNetworkConnected(context)) {
			if (callback != null) {
				callback.onFinish();
			}
			return;
		}
		ApiService apiService = RetrofitManager.getInstance().createService(RequestHelper.getBaseUrl(config), ApiService.class, GsonConverterFactory.create());
		Call call =
				config.isDebug() ?
						apiService.getArticleInfoDebug("Article/GetArticleInfo", buildArtParams(config, curCategoryId, authorID)) :
						apiService.getArticleInfo("Article/GetArticleInfo",
								buildArtParams(config, curCategoryId, authorID));
		
		if (callback != null) {
			callback.onStart();
		}
		call.enqueue(new CallbackAdapter<>(callback));
	}
	
	
	@NonNull
	public static <T extends ThemeBeanImpl> ArrayList<ThemeFilterRes> convertToThemeFilterRes(List<T> themeBeans, int type, @Nullable String assetDir) {
		
		ArrayList<ThemeFilterRes> themeFilterReses = new ArrayList<>();
		
		if (themeBeans != null) {
			String assetDirPath = ResListUtils.toAssetDirPath(assetDir);
			// Type 1 resources come from assets: paths get the asset dir prefix and zips are unpacked from assets
			for (T theme : themeBeans) {
				if (theme == null) {
					continue;
				}
				ThemeFilterRes filterRes = new ThemeFilterRes();
				filterRes.setType(type);
				// ResListUtils.randomId() is evaluated on every call as a plain Java argument,
				// even when artId parses, and its value is used only as the fallback.
				filterRes.setId(ResListUtils.parseIntOr(theme.getArtId(), ResListUtils.randomId()));
				filterRes.setName(theme.getName());
				String thumFilePath = theme.getThumb();
				// Plain concatenation with no separator added here: an asset dir path "a/" and
				// thumb "t.png" give "a/t.png".
				if (type == 1 && !TextUtils.isEmpty(assetDirPath)) {
					thumFilePath = assetDirPath + thumFilePath;
				}
				filterRes.setThumb(thumFilePath);
				filterRes.setTjId(ResListUtils.parseIntSafe(theme.getStatId()));
				String iconFilePath = theme.getIcon();
				if (type == 1 && !TextUtils.isEmpty(assetDirPath)) {
					iconFilePath = assetDirPath + iconFilePath;
				}
				filterRes.setHasTips(theme.isHas_tips());
				filterRes.setIcon(iconFilePath);
				filterRes.setSearchKey(ResListUtils.parseIntSafe(theme.getSearchKey()));
				filterRes.setThemeType(theme.getThemeType());
				filterRes.setTagColor(theme.getTagColor());
				filterRes.setDesc(theme.getDesc());
				filterRes.setGroup(ResListUtils.parseIntSafe(theme.getGroup()));
				filterRes.setUnlockTitle(theme.getUnlockTitle());
				filterRes.setUnlockUrl(theme.getUnlockUrl());
				filterRes.setUnlockStr(theme.getUnlockStr());
				filterRes.setUnlockImg(theme.getUnlockImg());
				filterRes.setShareTitle(theme.getShareTitle());
				filterRes.setShareUrl(theme.getShareUrl());
				filterRes.setShareStr(theme.getShareStr());
				filterRes.setShareImg(theme.getShareImg());
				filterRes.setUnlock(theme.getUnlock());
				// For network beans with filters, these copied ids are replaced below by ids taken
				// from the converted filters.
				filterRes.setFilterIds(ResListUtils.copyIntArray(theme.getFilterIds()));
				if (theme.getTags() != null) {
					ArrayList<AbsThemeRes.Tag> tags = new ArrayList<>();
					filterRes.setTags(tags);
					for (ThemeBean.Tag tag : theme.getTags()) {
						if (tag == null) {
							continue;
						}
						AbsThemeRes.Tag tagItem = new AbsThemeRes.Tag();
						tagItem.setContent(tag.getContent());
						tagItem.setId(ResListUtils.parseIntSafe(tag.getId()));
						tags.add(tagItem);
					}
				}
				// A network bean with contents but null filters keeps the copied ids and gets no
				// resource list.
				if (theme instanceof ThemeBeanNetwork && ((ThemeBeanNetwork) theme).getContents() != null) {
					ThemeBeanNetwork themeBeanNetwork = (ThemeBeanNetwork) theme;
					if (themeBeanNetwork.getContents().getFilters() != null) {
						ArrayList<FilterRes> list = new ArrayList<>();
						filterRes.setResArr(list);
						for (FilterBean filterBean : themeBeanNetwork.getContents().getFilters()) {
							if (filterBean == null) {
								continue;
							}
							FilterRes res = convertFilterBean(filterBean, type);
							if (res != null) {
								res.setThemeId(filterRes.getThemeId());
							}
							list.add(res);
						}
						// The ids now follow the converted FilterRes list, so they match the
						// filters actually attached.
						filterRes.setFilterIds(ResListUtils.toIdArray(list));
					}
				} else if (theme instanceof ThemeBeanLocal) {
					ThemeBeanLocal localTmpl = (ThemeBeanLocal) theme;
					if (localTmpl.getContents() != null) {
						ArrayList<FilterRes> resList = new ArrayList<>();
						ArrayList<Integer> integers = new ArrayList<>();
						// An id is recorded for every non-null ZipData whatever the type. A
						// FilterRes is produced only for type 1 entries with a non-empty zip name.
						for (ThemeBeanLocal.ZipData zipData : localTmpl.getContents()) {
							if (zipData == null) {
								continue;
							}
							int id = ResListUtils.parseIntSafe(zipData.getId());
							integers.add(id);
							if (type == 1) {
								String zipFilePath = zipData.getZip();
								if (!TextUtils.isEmpty(zipFilePath)) {
									// Each zip is unpacked into its own folder named by the filter
									// id under the temp dir. For example, id 12 unpacks to the
									// temp dir path followed by "12".
									String zipDecompressPath = ResListUtils.toDirPath(ResourceManager.getInstance().tempDir) + id;
									CommonUtils.MakeFolder(zipDecompressPath);
									String curZip = ResListUtils.stripAssetPrefix(assetDirPath + zipFilePath);
									try {
										// An unzip failure is only printed, and loading from the
										// expected directory still runs afterwards.
										Zip.UnZipAssetsFolder(MyApplication.getInstance().getApplicationContext(), curZip, zipDecompressPath, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The folder inside is taken as the zip name minus its
									// extension, so "warm.zip" gives zipDecompressPath + "/warm".
									// A zip name with no "." makes lastIndexOf return -1, and
									// substring then throws.
									String zipDecompressDir = zipDecompressPath + File.separator + zipData.getZip().substring(0, zipData.getZip().lastIndexOf("."));
									FilterRes res = new FilterRes();
									FilterResCache.loadFilterFromDir(zipDecompressDir, res);
									res.setThemeId(filterRes.getThemeId());
									res.setType(type);
									resList.add(res);
								}
							}
						}
						filterRes.setResArr(resList);
						// These ids can include filters with no matching FilterRes in resList,
						// such as entries of another type or with an empty zip name.
						filterRes.setFilterIds(ResListUtils.toIntArray(integers));
					}
				}
				
				themeFilterReses.add(filterRes);
			}
		}
		return themeFilterReses;
	}
	
	@Nullable
	protected static List<ThemeBean.Tag> convertTags(List<AbsThemeRes.Tag> tags) {
		if (tags == null || tags.size() == 0) {
			return null;
		}
		List<ThemeBean.Tag> tagList = new ArrayList<>();
		for (AbsThemeRes.Tag tag : tags) {
			if (tag == null) {
				continue;
			}
			ThemeBean.Tag itemTag = new ThemeBean.Tag();
			itemTag.setId(Integer.toString(tag.getId()));
			itemTag.setContent(tag.getContent());
			tagList.add(itemTag);
		}
		return tagList;
		
	}
	
	@NonNull
	public static ArrayList<FilterRes> convertFilterBeans(ListBean<FilterBean> beans, int type) {
		ArrayList<FilterRes> resList = new ArrayList<>();
		
		if (beans != null) {
			if (beans.getList() != null && !beans.getList().isEmpty()) {
				for (FilterBean bean : beans.getList()) {
					if (bean == null) {
						continue;
					}
					FilterRes res = convertFilterBean(bean, type);
					resList.add(res);
				}
			}
		}
		return resList;
	}
	
	@Nullable
	public static FilterRes convertFilterBean(FilterBean bean, int type) {
		if (bean != null) {
			FilterRes res = new FilterRes();
			res.setType(type);
			
			res.setId(ResListUtils.parseIntOr(bean.getId(), ResListUtils.randomId()));
			res.setTjId(ResListUtils.parseIntSafe(bean.getStatId()));
			res.setStatShareId(ResListUtils.parseIntSafe(bean.getStatShareId()));
			res.setName(bean.getTitle());
			res.setDownloadUrl(bean.getDownloadUrl());
			res.setUnlockTitle(bean.getUnlockTitle());
			res.setUnlockUrl(bean.getUnlockUrl());
			res.setUnlockStr(bean.getUnlockStr());
			res.setUnlockImg(bean.getUnlockImg());
			res.setShareTitle(bean.getShareTitle());
			res.setShareUrl(bean.getShareUrl());
			res.setShareStr(bean.getShareStr());
			res.setShareImg(bean.getShareImg());
			res.setUnlock(bean.getUnlock());
			res.setListThumb(bean.getCover());
			res.setThumb(bean.getThumb());
			res.setVignette(bean.isVignette());
			res.setSkipFace(bean.isSkipFace());
			res.setWatermark(bean.isWatermark());
			res.setWatermarkPic(bean.getWatermarkPic());
			res.setCamera(bean.isCamera());
			res.setFilterResType(bean.getResType());
			res.setAlpha(bean.getAlpha());
			if (bean.getRes() != null) {
				// The array has one slot per input item, and a null item leaves its slot null.
				// Indexes therefore stay aligned with bean.getRes().
				FilterRes.FilterData[] dataArr = new FilterRes.FilterData[bean.getRes().size
						()];
				for (int i = 0; i < bean.getRes().size(); i++) {
					FilterBean.Res item = bean.getRes().get(i);
					if (item != null) {
						FilterRes.FilterData filterData = new FilterRes.FilterData();
						filterData.setIsSkipFace(item.isSkipFace());
						filterData.setRes(item.getImg());
						filterData.setParams(item.getParams());
						dataArr[i] = filterData;
					}
				}
				res.setFilterDatas(dataArr);
			}
			return res;
		}
		return null;
	}
	
	@NonNull
	public static List<FilterBean> toFilterBeans(ArrayList<FilterRes> filters) {
		ArrayList<FilterBean> beans = new ArrayList<>();
		if (filters != null) {
			for (FilterRes res : filters) {
				if (res == null) {
					continue;
				}
				FilterBean bean = new FilterBean();
				beans.add(bean);
				bean.setId(Integer.toString(res.getId()));
				bean.setStatId(Integer.toString(res.getTjId()));
				bean.setStatShareId(Integer.toString(res.getStatShareId()));
				bean.setTitle(res.getName());
				bean.setDownloadUrl(res.getDownloadUrl());
				bean.setUnlockTitle(res.getUnlockTitle());
				bean.setUnlockUrl(res.getUnlockUrl());
				bean.setUnlockStr(res.getUnlockStr());
				bean.setUnlockImg(res.getUnlockImg());
				bean.setShareTitle(res.getShareTitle());
				bean.setShareUrl(res.getShareUrl());
				bean.setShareStr(res.getShareStr());
				bean.setShareImg(res.getShareImg());
				bean.setUnlock(res.getUnlock());
				bean.setVignette(res.hasVignette());
				bean.setSkipFace(res.isSkipFace());
				bean.setWatermark(res.isWatermark());
				bean.setWatermarkPic(res.getWatermarkPic() instanceof String ? (String) res.getWatermarkPic() : "");
				bean.setCamera(res.isCamera());
				bean.setResType(res.getFilterResType());
				bean.setAlpha(res.getAlpha());
				bean.setCover(res.getListThumb() instanceof String ? (String) res.getListThumb() : "");
				bean.setThumb(res.getThumb() instanceof String ? (String) res.getThumb() : "");
				
				if (res.getFilterData() != null) {
					List<FilterBean.Res> list = new ArrayList<>();
					bean.setRes(list);
					// Null filter data entries are skipped here rather than kept as placeholders,
					// so the Res list can be shorter than the source array.
					for (IFilterData data : res.getFilterData()) {
						if (data != null) {
							FilterBean.Res resBean = new FilterBean.Res();
							resBean.setImg(data.getRes() instanceof String ? (String) data.getRes() : "");
							resBean.setParams(data.getParams());
							resBean.setSkipFace(data.isSkipFace());
							list.add(resBean);
						}
					}
				}
				
			}
		}
		
		return beans;
	}
	
}
