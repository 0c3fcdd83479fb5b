/*
 * A generic cache for a list of records, read lazily from a JSON file and guarded by one lock.
 * getInfos calls loadInfos, which reads the file bytes and passes them to parseInfos. parseInfos
 * keeps the file only when its "version" matches getVersion. It builds each entry with the
 * subclass's parseInfo, filters entries through isValid, and collects them with CacheStore's
 * create and add. The result, which may be null, then goes through refreshInfos, where the
 * subclass can substitute defaults. That result is held in infos until it is null or empty again.
 * saveInfos hands writing to writeInfos under the same lock.
 */
package app.beauty.shape;

import android.content.Context;

import androidx.annotation.Nullable;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.beauty.data.BaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseInfoCache<ResInfoType extends BaseInfo, ResInfoArrType>
	implements CacheStore<ResInfoType, ResInfoArrType> {
	/**
	 * Holds the version read from the last parsed file. It starts at 1 and keeps its previous
	 * value when a file has no "version" key, so subclasses can compare it with getVersion after a
	 * load.
	 */
	public int version = 1;
	protected ResInfoArrType infos;
	public final Object lock = new Object();

	protected abstract int getVersion();

	public ResInfoArrType getInfos(Context context) {
		synchronized(lock) {
			// A null or empty list triggers a fresh file read, so a cache that loads nothing is
			// re-read on every call.
			if(infos == null || size(infos) == 0) {
				infos = refreshInfos(context, loadInfos(context));
			}
		}
		return infos;
	}

	public boolean saveInfos(Context context, ResInfoArrType arr) {
		synchronized(lock) {
			return writeInfos(context, arr);
		}
	}

	/**
	 * A linear scan that skips null entries and returns the first entry whose id matches. It
	 * returns null when the list is null or nothing matches.
	 */
	public static <ResInfoType extends BaseInfo> ResInfoType findById(ArrayList<ResInfoType> list, int id) {
		if (null != list) {
			for (ResInfoType info : list) {
				if (null == info) {
					continue;
				}
				if (info.id == id) {
					return info;
				}
			}
		}
		return null;
	}

	protected ResInfoArrType loadInfos(Context context) {
		byte[] content = CommonUtils.ReadFile(getCacheFilePath(context));
		if(content == null) {
			return null;
		}
		ResInfoArrType result = parseInfos(context, content);
		if(result == null) {
			return null;
		} else {
			return result;
		}
	}

	protected abstract ResInfoArrType refreshInfos(Context context, @Nullable ResInfoArrType arr);

	public boolean isValid(ResInfoType info) {
		return true;
	}

	protected abstract String getCacheFilePath(Context context);

	protected abstract ResInfoType parseInfo(JSONObject data, boolean isCache);

	/**
	 * args must be a byte[]; any other type fails the cast, and the catch returns null. Both a
	 * version mismatch and a file with no accepted entries also yield null rather than an empty
	 * collection.
	 */
	protected ResInfoArrType parseInfos(Context context, Object args) {
		ResInfoArrType results = null;
		byte[] data = null;
		if(args != null) {
			try {
				if(args != null) {
					data = (byte[])args;
					JSONObject root = new JSONObject(new String(data));
					if(root != null && root.length() > 0) {
						if(root.has("version")) {
							version = root.getInt("version");
						}
						if(getVersion() == version) {
							if(root.has("data")) {
								JSONArray arr = root.getJSONArray("data");
								if(arr != null) {
									int len = arr.length();
									Object o = null;
									JSONObject info = null;
									ResInfoType resInfo = null;
									for(int i = 0; i < len; i++) {
										o = arr.get(i);
										if(o instanceof JSONObject) {
											info = (JSONObject)o;

											resInfo = parseInfo(info, true);
											if(resInfo != null && isValid(resInfo)) {
												if(results == null) {
													results = create();
												}
												add(results, resInfo);
											}
										}
									}
								}
							}
						}
					}
				}
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
		return results;
	}

	protected abstract boolean writeInfos(Context context, ResInfoArrType arrType);
}
