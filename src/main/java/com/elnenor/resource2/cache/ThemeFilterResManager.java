/*
 * Caches theme filter resources per user mode, with separate data, cache and favorites files for
 * male and female in the temp directory; any key other than a male UserModeContext falls back to
 * female. Lists come from a bundled asset JSON named in the resource config (fetchSource), from
 * ThemeResourceLoader's template fetch (readDisk), or from stored bytes that readStorage and
 * readMemoryRaw parse and decodeCached and resolve0 convert after a version-code check. The public
 * methods combine the list from resolve or loadSync with the saved list from load, whose entries
 * carry filter ids and unlock state. Updates copy that state onto incoming filters, saves put a
 * filter at the head of the saved list, and getFilters merges saved, favorite and selected
 * entries.
 */
package com.elnenor.resource2.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.elnenor.config.AppConfigHolder;
import com.elnenor.config.ConfigKey;
import com.elnenor.config.IResourceConfig;
import com.elnenor.resource.ResListUtils;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.UserModeContext;
import com.elnenor.resource2.ThemeFilterRes;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.bean.ThemeBeanLocal;
import com.elnenor.resource2.bean.ThemeBeanNetwork;
import com.elnenor.resource2.remote.RequestHelper;
import com.elnenor.resource2.remote.ThemeResourceLoader;
import com.elnenor.setting.AppUserMode;
import com.google.gson.reflect.TypeToken;

import app.cache.BaseCache;
import app.cache.CacheKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 主题滤镜资源缓存管理器
 <p>
 * 资源文件（位于temp目录）：
 - theme_filter_male.data   : 男版本数据
 - theme_filter_female.data : 女版本数据
 - theme_filter_male_cache.data   : 男版本缓存
 - theme_filter_female_cache.data : 女版本缓存
 - order_male.data  : 男版本收藏列表
 - order_female.data: 女版本收藏列表
 *
 * @see ThemeFilterRes 滤镜资源模型
 */
public class ThemeFilterResManager extends BaseResCache<ThemeFilterRes, ArrayList<ThemeFilterRes>> {

	// region 单例
	private static ThemeFilterResManager s_inst;

	public static ThemeFilterResManager getInstance() {
		if (s_inst == null) {
			s_inst = new ThemeFilterResManager();
		}
		return s_inst;
	}

	private ThemeFilterResManager() {
	}
	// endregion

	// region BaseResCache abstract methods
	public ArrayList<ThemeFilterRes> newList() {
		return new ArrayList<>();
	}

	/**
	 * write stamps this code into each saved response and decodeCached compares against it;
	 * getCacheVersion plays the same role for responses checked in resolve0.
	 */
	protected int getVersionCode(Context context, CacheKey userMode) {
		if (userMode instanceof UserModeContext) {
			AppUserMode mode = ((UserModeContext) userMode).getAppUserMode();
			if (mode == AppUserMode.male) {
                return 1;
            }
		}
		return 1;
	}

	@Override
	protected int getCacheVersion(Context context, CacheKey userMode) {
		if (userMode instanceof UserModeContext) {
			AppUserMode mode = ((UserModeContext) userMode).getAppUserMode();
			if (mode == AppUserMode.male) {
                return 1;
            }
		}
		return 1;
	}

	@Override
	protected int getDataVersion(Context context, CacheKey userMode) {
		return 1;
	}

	@Override
	protected ArrayList<ThemeFilterRes> resolve0(Context context, CacheKey userMode, Object raw) {
		ResourceResponse<ListBean<ThemeBeanNetwork>> response = raw instanceof ResourceResponse ? (ResourceResponse<ListBean<ThemeBeanNetwork>>) raw : null;
		// Anything that is not a successful ResourceResponse carrying the cache version gives
		// null, whereas decodeCached gives an empty list on a mismatch.
		if (RequestHelper.isSuccess(response) && response.getVersionCode() == getCacheVersion(context, userMode)) {
            return ThemeResourceLoader.toThemeFilterResList(response.getData(), 4);
        }else {
            return null;
        }
	}

	@Override
	protected ArrayList<ThemeFilterRes> decodeCached(Context context, CacheKey userMode, Object raw) {
		if (raw instanceof ResourceResponse) {
			ResourceResponse<ListBean<ThemeBeanLocal>> response = (ResourceResponse<ListBean<ThemeBeanLocal>>) raw;
			if (response.getVersionCode() == getVersionCode(context, userMode)) {
                return ThemeResourceLoader.toThemeFilterResList(response.getData(), 2);
            }
		}
		return newList();
	}

	@Override
	protected ArrayList<ThemeFilterRes> fetchSource(Context context, CacheKey userMode) {
		ArrayList<ThemeFilterRes> list = newList();
		IResourceConfig config = AppConfigHolder.getResourceConfig();
		// A missing config or local-data map gives the empty list created above.
		HashMap<String, Pair<String, String>> local = config!= null ? config.getResourceLocalData() : null;
		if (local != null) {
			// Without a UserModeContext key the female entry is used.
			AppUserMode appUserMode = AppUserMode.female;
			if(userMode instanceof UserModeContext){
				appUserMode = ((UserModeContext) userMode).getAppUserMode();
			}
			String dataType = appUserMode == AppUserMode.female ? "type_filter_female" : "type_filter_male";
			for(Map.Entry<String, Pair<String, String>> e : local.entrySet()){
				// Only the entry keyed by dataType matches; its first value must be a non-empty
				// asset path to a JSON array of local beans, and its non-empty second value is
				// handed to the converter. An unreadable asset, failed parse or empty array falls
				// through to the empty list.
				if(e != null && e.getKey().equals(dataType)){
					Pair<String, String> pathPair = e.getValue();
					if (pathPair != null && !TextUtils.isEmpty(pathPair.first) && !TextUtils.isEmpty(pathPair.second) && ResListUtils.isAssetPath(pathPair.first)) {
						String text = ResListUtils.readAssetText(context, pathPair.first);
						if (text != null) {
							List<ThemeBeanLocal> beans = RequestHelper.fromJson2(text, new TypeToken<List<ThemeBeanLocal>>() {
							}.getType());
							if (beans != null && beans.size() > 0) {
								return ThemeResourceLoader.convertToThemeFilterRes(beans, 1, pathPair.second);
							}
						}
					}
				}
			}
		}
		return list;
	}

	@Override
	protected Object readStorage(Context context, CacheKey userMode) {
		Object src = super.readStorage(context, userMode);
		if(src instanceof byte[]){
			// Stored bytes are read as local beans, the form write produces, while readMemoryRaw
			// below reads network beans; any non-byte result becomes null.
			return RequestHelper.fromBytes((byte[])src, new TypeToken<ResourceResponse<ListBean<ThemeBeanLocal>>>(){}.getType());
		}
		return null;
	}

	@Override
	protected Object readMemoryRaw(Context context, CacheKey param) {
		Object src = super.readMemoryRaw(context, param);
		if(src instanceof byte[]){
			return RequestHelper.fromBytes((byte[])src, new TypeToken<ResourceResponse<ListBean<ThemeBeanNetwork>>>(){}.getType());
		}
		return null;
	}

	@Override
	protected Object readDisk(Context context, CacheKey param) {
		IResourceConfig config = AppConfigHolder.getResourceConfig();
		if (config == null) {
			return null;
		}
		// Without a config nothing is fetched; a key that is not a UserModeContext fetches the
		// female list.
		return ThemeResourceLoader.fetchTemplateListSync(context, config,
				param instanceof UserModeContext ? ((UserModeContext) param).getAppUserMode() : AppUserMode.female);
	}

	@Override
	protected void write(Context context, ArrayList<ThemeFilterRes> data) {
		ResourceResponse<ListBean<ThemeBeanLocal>> response = new ResourceResponse<>();
		ListBean<ThemeBeanLocal> listBean = new ListBean<>();
		listBean.setList(ThemeResourceLoader.toLocalThemeBeans(data));
		response.setData(listBean);
		response.setCacheTime(getCurrentTime());
		// write takes no key, so the file and version code follow the current user mode.
		CacheKey appUserMode = new UserModeContext(getUserMode());
		response.setVersionCode(getVersionCode(context, appUserMode));

		String json = RequestHelper.toJson2(response);
		writeStringToFile(context, json, appUserMode);
	}

	@Override
	protected String getCacheFilePath(Context context, CacheKey userMode) {
		// Male files are chosen only for a male UserModeContext; every other key, null included,
		// gets the female file, and the two path methods below follow the same rule.
		if (userMode instanceof UserModeContext && ((UserModeContext) userMode).getAppUserMode() == AppUserMode.male) {
			return ResListUtils.toDirPath(ResourceManager.getInstance().tempDir) + "theme_filter_male_cache.data";
		}
		return ResListUtils.toDirPath(ResourceManager.getInstance().tempDir) + "theme_filter_female_cache.data";
	}

	@Override
	protected String getFavoritesFilePath(Context context, CacheKey userMode) {
		if (userMode instanceof UserModeContext && ((UserModeContext) userMode).getAppUserMode() == AppUserMode.male) {
			return ResListUtils.toDirPath(ResourceManager.getInstance().tempDir) + "order_male.data";
		}
		return ResListUtils.toDirPath(ResourceManager.getInstance().tempDir) + "order_female.data";
	}

	@Override
	protected String getDataFilePath(Context context, CacheKey userMode) {
		if (userMode instanceof UserModeContext && ((UserModeContext) userMode).getAppUserMode() == AppUserMode.male) {
			return ResListUtils.toDirPath(ResourceManager.getInstance().tempDir) + "theme_filter_male.data";
		}
		return ResListUtils.toDirPath(ResourceManager.getInstance().tempDir) + "theme_filter_female.data";
	}
	// endregion

	// region BaseCache hooks

	@Override
	protected void merge(ArrayList<ThemeFilterRes> source, ArrayList<ThemeFilterRes> incoming) {
	}
	// endregion
	// region 滤镜管理


	/**
	 * 更新内存中滤镜的信息
	 */
	public void updateFilterInfo(Context context, ThemeFilterRes data, @NonNull AppUserMode userMode){
		if(data == null){
			return;
		}

		UserModeContext appUserMode = new UserModeContext(userMode);
		ArrayList<ThemeFilterRes> filters = resolve(context, appUserMode);
		ArrayList<ThemeFilterRes> items = load(context, appUserMode);
		// data takes the place of the same-id entry in the list from resolve, then inherits filter
		// ids and unlock state from the saved entry with that id, so fresh metadata keeps local
		// download and unlock state; with no saved entry data keeps its own values.
		ResListUtils.replaceRes(filters, data);
		ThemeFilterRes item = ResListUtils.getResById(items, data.getId());
		if(item != null){
			// 重置滤镜下载情况
			data.setFilterIds(item.getFilterIds());
			data.setUnlock(item.getUnlock());
		}
	}

	public void saveFilter(@NonNull Context context, ThemeFilterRes filter, @NonNull AppUserMode userMode) {
		if (filter == null) {
            return;
        }
		// 添加或更新收藏id
		addFavorite(context, filter.getId());
		filter.setType(2);
		UserModeContext appUserMode = new UserModeContext(userMode);
		ArrayList<ThemeFilterRes> filters = getInstance().load(context, appUserMode);
		if(filters != null){
			// Any saved entry with the same id is removed first, so saving a filter twice moves it
			// to the head instead of listing it twice.
			ResListUtils.removeResById(filters, filter.getId());
			// 插入到头部
			filters.add(0, filter);
			getInstance().save(context, filters);
		}
	}

	/**
	 * 获取滤镜列表
	 */
	@NonNull
	public ArrayList<ThemeFilterRes> getFilters(Context context, @NonNull AppUserMode userMode) {
		UserModeContext appUserMode = new UserModeContext(userMode);
		ArrayList<ThemeFilterRes> filters = new ArrayList<>();
		ArrayList<ThemeFilterRes> cachedList = loadSync(context, appUserMode);
		ArrayList<ThemeFilterRes> savedList = loadCached(context, appUserMode);
		if(savedList != null && !savedList.isEmpty()){
			// After removeIds, cacheIds holds only ids from the loadSync list that are missing
			// from the saved list; resolveRes runs only when such ids exist.
			ArrayList<Integer> cacheIds = ResListUtils.collectIds(cachedList);
			ArrayList<Integer> savedIds = ResListUtils.collectIds(savedList);
			// 移除已保存过的id，剩下的需要解析
			ResListUtils.removeIds(savedIds, cacheIds);
			if(!cacheIds.isEmpty()){
				ResListUtils.resolveRes(cachedList, cacheIds);
			}
			// 加入已收藏列表
			filters.addAll(savedList);

			// 获取收藏列表id
			ArrayList<Integer> favoriteIds = getFavoriteIds();
			// 本地分组的资源加入收藏列表id
			if(favoriteIds != null){
				// Saved filters in the local group have their ids appended to the favorite ids
				// without duplicates, so they take part in the selection below.
				ArrayList<Integer> items = new ArrayList<>();
				for (ThemeFilterRes item : savedList) {
					if(item != null && item.getGroup() == ConfigKey.Page.Group.Local.getValue()){
						items.add(item.getId());
					}
				}
				if(!items.isEmpty()){
					ResListUtils.removeIds(items, favoriteIds);
					favoriteIds.addAll(items);
				}
			}
			// 提取资源补充收藏信息
			cachedList = ResListUtils.selectResByIds(cachedList, load(context, appUserMode), favoriteIds);
			if(cachedList != null && !cachedList.isEmpty()){
				// A selected entry survives only if its id is already in the result and it has
				// filter ids; it then replaces that saved entry, which moves it to the end. E.g.
				// saved [A, B] and selected [B with ids, C] give [A, B from the selection], while
				// a B without ids leaves [A, B].
				for(Iterator<ThemeFilterRes> iter = cachedList.iterator(); iter.hasNext();){
					ThemeFilterRes item = iter.next();
					if(item == null){
						continue;
					}
					int pos = ResListUtils.indexOfRes(filters, item.getId());
					if(pos >= 0){
						if(item.getFilterIds() != null && item.getFilterIds().length > 0){
							// 有滤镜数据时移除列表中的同id项
							ResListUtils.removeResAt(filters, pos);
						} else {
							iter.remove();
						}
					} else {
						iter.remove();
					}
				}
				// 加入未移除的资源
				filters.addAll(cachedList);
			}
		} else {
			// 提取资源补充收藏信息
			cachedList = ResListUtils.selectResByIds(cachedList, load(context, appUserMode), getFavoriteIds());
			// With no saved list the selected entries make up the whole result.
			filters.addAll(cachedList);
		}
		return filters;
	}

	@Override
	public void updateFavorites(SparseArray<ArrayList<Integer>> favorites) {
		// Uses the current user mode, puts its favorite ids into the given array under the mode's
		// id, and saves them again only when mergeIds returns true.
		Context context = AppConfigHolder.getAppContext();
		AppUserMode userMode = getUserMode();
		ArrayList<Integer> favoriteIds = loadFavoriteIds(context, new UserModeContext(userMode));
		if(favorites != null){
			favorites.put(userMode.id(), favoriteIds);
		}
		UserModeContext appUserMode = new UserModeContext(getUserMode());
		ArrayList<ThemeFilterRes> cachedList = loadSync(context, appUserMode);
		ArrayList<ThemeFilterRes> savedFilters = load(context, appUserMode);
		if(ResListUtils.mergeIds(cachedList, savedFilters, favoriteIds)){
			saveFavoriteIds(context, favoriteIds);
		}
	}

	/**
	 * 更新内存中的滤镜信息
	 * @param filters 数据源
	 * @param userMode 用户模式
	 */
	public void updateFilters(Context context, ArrayList<ThemeFilterRes> filters, @NonNull AppUserMode userMode){
		if(filters == null || filters.isEmpty()){
			return;
		}
		UserModeContext appUserMode = new UserModeContext(userMode);
		ArrayList<ThemeFilterRes> cachedList = resolve(context, appUserMode);
		// The loaded list is copied, so removing matched entries leaves the loaded list itself
		// untouched and each saved entry matches at most one incoming filter.
		ArrayList<ThemeFilterRes> savedList = new ArrayList<>(load(context, appUserMode));
		for (ThemeFilterRes filter : filters) {
			// Each filter replaces its same-id entry in the list from resolve and, as in
			// updateFilterInfo, takes over the saved filter ids and unlock state.
			ResListUtils.replaceRes(cachedList, filter);
			// 重置滤镜下载情况、解锁情况
			ThemeFilterRes item = ResListUtils.removeResById(savedList, filter.getId());
			if(item != null){
				filter.setFilterIds(item.getFilterIds());
				filter.setUnlock(item.getUnlock());
			}
		}
	}

	// 异步保存滤镜数据
	public void saveFilterAsync(@NonNull final Context context, final ThemeFilterRes data, @NonNull final AppUserMode userMode){
		if(data == null){
			return;
		}

		// Hands saveFilter to BaseCache.execute; the null check here keeps work that would do
		// nothing from being queued.
		BaseCache.execute(()->saveFilter(context, data, userMode));
	}

	// 异步更新滤镜数据
	public void updateFilterAsync(@NonNull final Context context, final ThemeFilterRes data, final boolean overwrite, @NonNull final AppUserMode userMode){
		if(data == null){
			return;
		}

		// A saved entry with the same id has its filter ids, thumbnail, share and unlock fields
		// overwritten from data and the list is saved again. Without such an entry data is saved
		// as new only when overwrite is true; otherwise nothing changes.
		BaseCache.execute(()->{
			UserModeContext appUserMode = new UserModeContext(userMode);
			ArrayList<ThemeFilterRes> filters = getInstance().load(context, appUserMode);
			ThemeFilterRes item = ResListUtils.getResById(filters, data.getId());
			if(item != null){
				item.setFilterIds(ResListUtils.copyIntArray(data.getFilterIds()));
				item.setThumb(data.getThumb());
				item.setShareImg(data.getShareImg());
				item.setShareStr(data.getShareStr());
				item.setShareUrl(data.getShareUrl());
				item.setShareTitle(data.getShareTitle());
				item.setUnlockStr(data.getUnlockStr());
				item.setUnlock(data.getUnlock());
				item.setUnlockImg(data.getUnlockImg());
				item.setUnlockUrl(data.getUnlockUrl());
				item.setUnlockTitle(data.getUnlockTitle());
				getInstance().save(context, filters);
			} else if(overwrite){
				saveFilter(context, data, userMode);
			}
		});
	}

	/**
	 * 获取数据源总数
	 */
	@Override
	public int sizeOf(ArrayList<ThemeFilterRes> themes) {
		// A null list counts as zero entries.
		return themes != null ? themes.size() : 0;
	}

	// endregion
}
