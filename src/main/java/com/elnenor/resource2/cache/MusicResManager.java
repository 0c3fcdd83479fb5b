/*
 * Keeps the music resource list in a JSON cache under the music directory and unpacks single music
 * packages. readStorage parses stored bytes into a response of MusicBean lists. decodeCached turns
 * that response into MusicRes objects only when its version code matches getVersionCode. write
 * runs the reverse path, wrapping converted beans with a cache time and that version code and
 * writing JSON for the current user mode. removeMissingFiles prunes entries whose files are gone,
 * and prepareMusic unzips a package and fills the resource's mp3 path and node list from its
 * music.json.
 */
package com.elnenor.resource2.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.zip.Zip;

import com.elnenor.resource.ResListUtils;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.UserModeContext;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.MusicBean;
import com.elnenor.resource2.bean.MusicNodeResDetail;
import com.elnenor.resource2.bean.MusicNodeResDetailList;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.remote.RequestHelper;
import com.elnenor.resource2.remote.ThemeMusicRepository;
import com.elnenor.utils.FileUtils2;
import com.google.gson.reflect.TypeToken;

import app.cache.CacheKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 音乐资源缓存管理器
 * <p>
 * 资源文件（位于音乐目录）：
 * - res_music.data : 数据文件
 * - res_music_cache.data : 缓存文件
 *
 * @see MusicRes 音乐资源模型
 */
public class MusicResManager extends BaseResCache<MusicRes, ArrayList<MusicRes>> {

	// region 单例
	private static MusicResManager s_inst;

	public static MusicResManager getInstance() {
		if (s_inst == null) {
			s_inst = new MusicResManager();
		}
		return s_inst;
	}

	private MusicResManager() {
	}
	// endregion

	// region BaseResCache abstract methods
	public ArrayList<MusicRes> newList() {
		return new ArrayList<>();
	}

	/**
	 * 移除本地文件缺失的资源
	 */
	public static ArrayList<MusicRes> removeMissingFiles(ArrayList<MusicRes> list){
		// Works on the given list in place and returns it; a null list comes back as null, and
		// null entries are skipped and kept.
		if (list == null) {
            return list;
        }
		Iterator<MusicRes> it = list.iterator();
		while (it.hasNext()) {
			MusicRes res = it.next();
			if (res == null) {
                continue;
            }
			String filePath = res.getDownloadRes();
			// An entry is dropped when its download path is empty, or when the path is not an
			// asset path and no file exists there; asset paths are kept without a file check. Its
			// save folder is cleared before removal.
			if (TextUtils.isEmpty(filePath) ||
					(!ResListUtils.isAssetPath(filePath) && !new File(filePath).exists())) {
				// 本地文件包含的普通音乐：如果文件不存在，则删除文件夹，并从列表中移除
				FileUtils2.clearFolder(res.GetResSaveFolderPath());
				it.remove();
			}
		}
		return list;
	}

	@Override
	protected ArrayList<MusicRes> resolve0(Context context, CacheKey userMode, Object raw) {
		return null;
	}

	@Override
	protected ArrayList<MusicRes> decodeCached(Context context, CacheKey userMode, Object raw) {
		if (raw instanceof ResourceResponse) {
			ResourceResponse<ListBean<MusicBean>> response = (ResourceResponse<ListBean<MusicBean>>) raw;
			// A response saved under a different version code decodes to an empty list rather than
			// to stale objects.
			if (response.getVersionCode() == getVersionCode(context, userMode)) {
                return ThemeMusicRepository.convertMusicBeans(response.getData().getList(), 2, null);
            }
		}
		return newList();
	}

	@Override
	protected ArrayList<MusicRes> fetchSource(Context context, CacheKey userMode) {
		return null;
	}

	@Override
	protected Object readStorage(Context context, CacheKey userMode) {
		Object src = super.readStorage(context, userMode);
		if (src instanceof byte[]) {
			// The TypeToken subclass carries the full generic type so Gson builds MusicBean
			// elements; a non-byte base result gives null.
			return RequestHelper.fromBytes((byte[]) src, new TypeToken<ResourceResponse<ListBean<MusicBean>>>(){}.getType());
		}
		return null;
	}

	@Override
	protected Object readDisk(Context context, CacheKey param) {
		return null;
	}

	@Override
	protected int getCacheVersion(Context context, CacheKey userMode) {
		return 1;
	}

	@Override
	protected int getDataVersion(Context context, CacheKey userMode) {
		return 0;
	}

	/**
	 * write stores this value in every response and decodeCached compares against it, so both must
	 * agree for a saved list to be read back.
	 */
	protected int getVersionCode(Context context, CacheKey userMode) {
		return 1;
	}

	@Override
	protected String getCacheFilePath(Context context, CacheKey userMode) {
		// Data and cache files sit directly in the music directory, so clearing that directory
		// removes them too.
		return ResListUtils.toDirPath(ResourceManager.getInstance().musicDir) + "res_music_cache.data";
	}

	@Override
	protected String getFavoritesFilePath(Context context, CacheKey userMode) {
		return null;
	}

	@Override
	protected String getDataFilePath(Context context, CacheKey userMode) {
		return ResListUtils.toDirPath(ResourceManager.getInstance().musicDir) + "res_music.data";
	}

	@Override
	public void updateFavorites(SparseArray<ArrayList<Integer>> favorites) {
	}

	@Override
	protected void merge(ArrayList<MusicRes> source, ArrayList<MusicRes> incoming) {
	}

	@Override
	public int sizeOf(ArrayList<MusicRes> list) {
		return list != null ? list.size() : 0;
	}

	@Override
	protected void write(Context context, ArrayList<MusicRes> data) {
		// 转换成bean格式
		List<MusicBean> list = ThemeMusicRepository.convertMusicResToBeans(data);
		ListBean<MusicBean> listBean = new ListBean<>();
		listBean.setList(list);
		ResourceResponse<ListBean<MusicBean>> response = new ResourceResponse<>();
		response.setData(listBean);
		response.setCacheTime(getCurrentTime());
		// write gets no key, so the current user mode picks the version code and the target file.
		CacheKey userMode = new UserModeContext(getUserMode());
		response.setVersionCode(getVersionCode(context, userMode));

		String json = RequestHelper.toJson2(response);
		writeStringToFile(context, json, userMode);
	}
	// endregion

	// region MusicRes prepare
	public static void prepareMusic(Context context, MusicRes res) {
		// Does nothing for a null resource or empty download path; any failure while unzipping or
		// reading music.json is printed and swallowed, keeping fields already set.
		if (res == null) {
            return;
        }
		String downloadUrl = res.getDownloadRes();
		if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }

		String fileName = AbsDownloadMgr.GetFileName(downloadUrl);

		String filePath = downloadUrl;
		// An asset package is first copied into the resource's save folder under its own file
		// name, and that copy is what gets unzipped below.
		if (ResListUtils.isAssetPath(downloadUrl)) {
			// 如果是asset目录，先复制到文件夹中
			filePath = ResListUtils.toDirPath(res.GetResSaveFolderPath()) + fileName;
			FileUtils2.copyAssetToFile(context, downloadUrl, filePath, true);
		}
		if (FileUtils2.isFile2(filePath)) {
			// 解压
			String targetDir = ResListUtils.toDirPath(res.GetResSaveFolderPath()) + ".zip";
			FileUtils2.clearFolder(targetDir);
			CommonUtils.MakeFolder(targetDir);

			int dotIndex = fileName.lastIndexOf(".");
			// The archive is expected to unpack into a folder named after it without the
			// extension, e.g. "song.zip" gives targetDir/song; a name without a dot is used whole.
			String musicDir = targetDir + File.separator + (dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName);
			FileUtils2.clearFolder(musicDir);
			try {
				Zip.UnZipFolder(filePath, targetDir, false);
				// 读取解压目录中的 music.json
				String jsonPath = musicDir + File.separator + "music.json";
				MusicNodeResDetailList list = readJsonFile(jsonPath, MusicNodeResDetailList.class);
				if (list != null) {
					if (!TextUtils.isEmpty(list.music)) {
						// The music entry is a file name inside that folder; an empty value leaves
						// the current mp3 path unchanged.
						res.setMp3Res(musicDir + File.separator + list.music);
					}
					if (list.node != null && list.node.size() > 0) {
						res.m_node = new ArrayList<>();
						for (MusicNodeResDetail node : list.node) {
							MusicRes.MusicNode musicNode = new MusicRes.MusicNode();
							if (node != null) {
								if (!TextUtils.isEmpty(node.second)) {
									try {
										// A second value that is not an integer is printed and
										// m_second keeps its default, yet the node is still added.
										musicNode.m_second = Integer.parseInt(node.second);
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
								musicNode.m_node_length = node.node_length;

								if (node.node_item != null && node.node_item.size() > 0) {
									musicNode.m_node_item = new ArrayList<>();
									for (MusicNodeResDetail.NodeItem item : node.node_item) {
										MusicRes.MusicNode.NodeItem nodeItem = new MusicRes.MusicNode.NodeItem();
										if (item != null) {
											// start_time arrives as text and goes through
											// parseFloatSafe; delay_time and tips are copied as
											// they are, and null items are left out.
											nodeItem.m_start_time = ResListUtils.parseFloatSafe(item.start_time);
											nodeItem.m_delay_time = item.delay_time;
											nodeItem.m_tips = item.tips;
											musicNode.m_node_item.add(nodeItem);
										}
									}
								}

								res.m_node.add(musicNode);
							}
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	// endregion
}
