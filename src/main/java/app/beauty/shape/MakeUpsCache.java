/*
 * Singleton cache of makeup settings, stored as a version-3 JSON file under the resource template
 * directory. writeInfos turns each MakeUpsInfo into one JSON object: lip, eyebrow and blusher args
 * from slots 26, 28 and 27 become nested objects, and the shadow args become an array. parseInfo
 * rebuilds the same objects from that JSON. After every load, refreshInfos decides whether to
 * discard the file, fall back to a one-entry default list, and reset ShapeSPConfig. The decision
 * depends on a tag tied to the app version code and on the version read from the file.
 */
package app.beauty.shape;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.beauty.data.BeautyDefaults;
import com.elnenor.beauty.data.MakeUpsInfo;
import com.elnenor.beauty.data.ShapeDataUtils;
import com.elnenor.beauty.data.base.AbsShapeArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.camera.beautyShape.ShapeSPConfig;
import com.elnenor.resource.ResourceManager;
import com.elnenor.utils.FileUtils2;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MakeUpsCache extends BaseInfoCache<MakeUpsInfo, ArrayList<MakeUpsInfo>> {

	/**
	 * Assigned only by the synchronized getInstance, so every caller shares one cache and its
	 * lock.
	 */
	public static MakeUpsCache instance;
	private MakeUpsCache() {
		super();
	}

	private String dataPath;

	@Override
	protected String getCacheFilePath(Context context) {
		// The path is built once from templateDir and then reused, so later changes to templateDir
		// are not seen.
		if(dataPath == null) {
			dataPath = ResourceManager.getInstance().templateDir + "/makeups_data.xxxx";
		}
		return dataPath;
	}

	/**
	 * Builds a single entry filled from BeautyDefaults; refreshInfos uses it whenever no file data
	 * survives.
	 */
	public ArrayList<MakeUpsInfo> createDefaultList(Context context) {
		ArrayList<MakeUpsInfo> list = create();
		MakeUpsInfo info = new MakeUpsInfo();
		info.setData(BeautyDefaults.createMakeUpsData());
		list.add(info);
		return list;
	}


	public static synchronized MakeUpsCache getInstance() {
		if(instance == null) {
			instance = new MakeUpsCache();
		}
		return instance;
	}

	@Override
	protected int getVersion() {
		// This value is written into the file and required by parseInfos. Raising it makes older
		// files parse to null, so refreshInfos falls back to defaults and resets ShapeSPConfig.
		return 3;
	}

	@Override
	protected boolean writeInfos(Context context, ArrayList<MakeUpsInfo> arrayList) {
		boolean result = false;
		FileOutputStream os = null;
		try {
			JSONObject root = new JSONObject();
			root.put("version", getVersion());
			JSONArray data = new JSONArray();
			JSONObject info = null;
			if (null != arrayList) {
				for (MakeUpsInfo makeUpsInfo : arrayList) {
					if (null == makeUpsInfo) {
						continue;
					}
					info = new JSONObject();
					MakeUpsArgs.AbsMakeUpsArgs makeUpsArgs;
					// 口红
					makeUpsArgs = makeUpsInfo.getData().getArgs(26);
					if (null != makeUpsArgs) {
						JSONObject makeLip = new JSONObject();
						makeLip.put("lip_alpha", makeUpsArgs.getStrength());
						makeLip.put("lip_res_type_index", makeUpsArgs.getMakeUpsTypeIndex());
						info.put("makeups_lip", makeLip);
					}
					// 眉毛
					makeUpsArgs = makeUpsInfo.getData().getArgs(28);
					// The eyebrow slot is checked with instanceof rather than for null, because
					// its color type can only be read after casting to MakeUpEyeBrowArgs.
					if (makeUpsArgs instanceof MakeUpsArgs.MakeUpEyeBrowArgs) {
						JSONObject makeEyeBrow = new JSONObject();
						makeEyeBrow.put("eyebrow_alpha", makeUpsArgs.getStrength());
						makeEyeBrow.put("eyebrow_color_type", ((MakeUpsArgs.MakeUpEyeBrowArgs) makeUpsArgs).getEyeBrowColorType());
						makeEyeBrow.put("eyebrow_color_index", makeUpsArgs.getMakeUpsTypeIndex());
						info.put("makeups_eyebrow", makeEyeBrow);
					}
					// 腮红
					makeUpsArgs = makeUpsInfo.getData().getArgs(27);
					if (null != makeUpsArgs) {
						JSONObject makeBlusher = new JSONObject();
						makeBlusher.put("blusher_alpha", makeUpsArgs.getStrength());
						makeBlusher.put("blusher_color_type_index", makeUpsArgs.getMakeUpsTypeIndex());
						info.put("makeups_blusher", makeBlusher);
					}
					// 阴影
					SparseArray<MakeUpsArgs.AbsMakeUpsArgs> shadows;
					shadows = makeUpsInfo.getData().getData();
					// Only MakeUpShadowArgs whose shape type is 30 to 35 are written; any other
					// entries in the array are skipped. The "makeups_shadows" key is still written
					// when no entry qualifies, giving an empty array.
					if(shadows != null && shadows.size() > 0) {
						int len = shadows.size();
						JSONArray shadowArr = new JSONArray();
						JSONObject shadowObj = null;
						AbsShapeArgs temp = null;
						int id;
						int makeUpRaw;
						for(int i = 0; i < len; i++) {
							temp = shadows.valueAt(i);
							if(temp instanceof MakeUpsArgs.MakeUpShadowArgs) {
								makeUpRaw = temp.getShapeType();
								if(makeUpRaw == 30 || makeUpRaw == 31 || makeUpRaw == 32 || makeUpRaw == 33 || makeUpRaw == 34 || makeUpRaw == 35) {
									shadowObj = new JSONObject();
									shadowObj.put("shadow_alpha", temp.getStrength());
									shadowObj.put("shadow_type", ((MakeUpsArgs.MakeUpShadowArgs) temp).getShadowType());
									id = ((MakeUpsArgs.MakeUpShadowArgs) temp).getShadowId();
									shadowObj.put("shadow_id", id);
									shadowArr.put(shadowObj);
								}
							}
						}
						info.put("makeups_shadows", shadowArr);
					}
					// Each non-null info adds one object, even when none of its sections were
					// present.
					data.put(info);
				}
			}
			root.put("data", data);
			// The whole file is replaced. result becomes true only after the write and flush
			// succeed, and the finally block closes the stream either way.
			os = new FileOutputStream(getCacheFilePath(context));
			// getBytes here and new String in parseInfos both use the default charset, so what is
			// written reads back the same way.
			os.write(root.toString().getBytes());
			os.flush();
			result = true;
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (null != os) {
				try {
					os.close();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		return result;
	}

	public ArrayList<MakeUpsInfo> getInfosForMode(Context context, UserModeConfig mode) {
		return getInfos(context);
	}

	@Override
	protected ArrayList<MakeUpsInfo> refreshInfos(Context context, @Nullable ArrayList<MakeUpsInfo> arr) {
		// The tag is checked first and then overwritten with the current app version code, so the
		// next check compares against this run's value.
		boolean update = TagMgr.CheckTag(context, "resource_makeups_version");
		TagMgr.GetTagIntValue(context, "resource_makeups_version");
		TagMgr.SetTagValue(context, "resource_makeups_version", String.valueOf(CommonUtils.GetAppVerCode(context)));

		if (update) {
			// When the tag check reports an update, the file at the cache path is cleared and any
			// loaded data is dropped in favour of defaults.
			FileUtils2.clearFolder(getCacheFilePath(context));
			arr = null;
		}

		boolean isNull = false;

		if (arr == null) {
			isNull = true;
			arr = createDefaultList(context);
		}

		// Example: a file saved with version 2 sets version to 2, and parseInfos returns null. arr
		// then becomes the default list, and ShapeSPConfig is reset. A missing file also resets,
		// because no data was loaded.
		if (update || isNull || (version != getVersion())) {
			ShapeSPConfig.getInstance(context).reset();
		}

		return arr;
	}

	@Override
	protected MakeUpsInfo parseInfo(JSONObject data, boolean isCache) {
		MakeUpsInfo makeUpsInfo = null;
		if(data != null) {
			try {
				makeUpsInfo = new MakeUpsInfo();
				JSONObject temp;
				// 口红数据
				if(data.has("makeups_lip")) {
					temp = data.getJSONObject("makeups_lip");
					MakeUpsArgs.MakeUpLipArgs lipArgs;
					if(temp != null) {
						lipArgs = new MakeUpsArgs.MakeUpLipArgs(26);
						if(temp.has("lip_alpha")) {
							lipArgs.setStrength((float)(temp.getDouble("lip_alpha")));
						}
						if(temp.has("lip_res_type_index")) {
							lipArgs.setMakeUpsTypeIndex(temp.getInt("lip_res_type_index"));
						}
						makeUpsInfo.getData().setArgs(26, lipArgs);
					}
				}
				// 眉毛数据
				if(data.has("makeups_eyebrow")) {
					temp = data.getJSONObject("makeups_eyebrow");
					MakeUpsArgs.MakeUpEyeBrowArgs eyebrowArgs;
					if(temp != null) {
						eyebrowArgs = new MakeUpsArgs.MakeUpEyeBrowArgs(28);
						if(temp.has("eyebrow_alpha")) {
							eyebrowArgs.setStrength((float)(temp.getDouble("eyebrow_alpha")));
						}
						if(temp.has("eyebrow_color_type")) {
							eyebrowArgs.setEyeBrowColorType(temp.getInt("eyebrow_color_type"));
						}
						if(temp.has("eyebrow_color_index")) {
							eyebrowArgs.setMakeUpsTypeIndex(temp.getInt("eyebrow_color_index"));
						}
						makeUpsInfo.getData().setArgs(28, eyebrowArgs);
					}
				}
				// 腮红
				if(data.has("makeups_blusher")) {
					temp = data.getJSONObject("makeups_blusher");
					MakeUpsArgs.MakeUpBlusherArgs blusherArgs;
					if(temp != null) {
						blusherArgs = new MakeUpsArgs.MakeUpBlusherArgs(27);
						if(temp.has("blusher_alpha")) {
							blusherArgs.setStrength((float)(temp.getDouble("blusher_alpha")));
						}
						if(temp.has("blusher_color_type_index")) {
							blusherArgs.setMakeUpsTypeIndex(temp.getInt("blusher_color_type_index"));
						}
						makeUpsInfo.getData().setArgs(27, blusherArgs);
					}
				}
				// 阴影
				if(data.has("makeups_shadows")) {
					JSONArray shadows = data.getJSONArray("makeups_shadows");
					MakeUpsArgs.MakeUpShadowArgs shadowArgs = null;
					if(shadows != null) {
						int length = shadows.length();
						int shadowId;
						for(int i = 0; i < length; i++) {
							temp = shadows.getJSONObject(i);
							if(temp != null) {
								// A shadow without "shadow_id", or with -1, is skipped. Otherwise
								// the slot comes from ShapeDataUtils.getMakeUpIndex(shadowId), so
								// the id alone decides where the args are stored.
								shadowId = -1;
								if(temp.has("shadow_id")) {
									shadowId = temp.getInt("shadow_id");
								}
								if(shadowId == -1) {
									continue;
								}
								int makeUpRaw = ShapeDataUtils.getMakeUpIndex(shadowId);
								shadowArgs = new MakeUpsArgs.MakeUpShadowArgs(makeUpRaw);
								shadowArgs.setShadowId(shadowId);
								if(temp.has("shadow_alpha")) {
									shadowArgs.setStrength((float)(temp.getDouble("shadow_alpha")));
								}
								if(temp.has("shadow_type")) {
									shadowArgs.setShadowType(temp.getInt("shadow_type"));
								}
								// The shadow resource is not stored in the file; it is looked up
								// again from the id on every load.
								shadowArgs.setShadowRes(BeautyDefaults.getShadowResource(shadowArgs.getShadowId()));
								makeUpsInfo.getData().setArgs(shadowArgs.getShapeType(), shadowArgs);
							}
						}
					}
				}
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
		return makeUpsInfo;
	}


	@Override
	public int size(ArrayList<MakeUpsInfo> arr) {
		// A null list counts as size 0, which makes getInfos reload.
		return null == arr ? 0 : arr.size();
	}

	@Override
	public ArrayList<MakeUpsInfo> create() {
		return new ArrayList<>();
	}

	@Override
	public boolean add(ArrayList<MakeUpsInfo> arr, MakeUpsInfo makeUpsInfo) {
		// Returns false without adding when the list is null.
		return null != arr && arr.add(makeUpsInfo);
	}
}
