/*
 * Decodes channel ads ("img-channel" or "video-channel") from JSON into a cover, image URLs,
 * title, description and an ordered list of typed pages, then plans and maps back their downloads.
 * Decode fills url_adm, url_thumb and mPageData, and DecodePageData picks each page's class from
 * its "type" string. OnBuildPath lays out one flat URL/path array from that state. OnBuildData
 * reads the downloaded paths back by the same positions, so Decode must run before both and the
 * two must agree on order. GetFirst, GetNext and GetPageData then walk the decoded pages by class.
 */
package com.elnenor.admasterlibs.data;

import android.text.TextUtils;

import app.json.JsonArrays;
import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.DownloadTaskThread;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsChannelAdRes extends AbsAdRes
{
	public String[] mAdm;//多张图片本地路径

	/**
	 * Decoded pages in JSON order, with at most one page of each class; OnBuildPath and
	 * OnBuildData index downloads by this order.
	 */
	public ArrayList<PageData> mPageData = new ArrayList<>();

	public AbsChannelAdRes(int adId)
	{
		super(adId);
	}

	@Override
	public boolean CanDecodeAdType(String adType)
	{
		return "img-channel".equals(adType) || "video-channel".equals(adType);
	}

	@Override
	public boolean Decode(JSONObject root)
	{
		// DecodeAdType runs before the type check, which tests the field mAdType rather than root.
		DecodeAdType(root);
		if(CanDecodeAdType(mAdType))
		{
			DecodeBaseData(root);
			if(root != null)
			{
				try
				{
					// getJSONObject, getJSONArray and getString throw when the key is missing, so
					// a root without data, adm, cover, title, desc or page ends in the catch and
					// Decode returns false; fields set before the throw keep their values.
					JSONObject object = root.getJSONObject("data");
					if(object != null)
					{
						url_adm = JsonArrays.toStringArray(object.getJSONArray("adm"));//多张图片地址
						url_thumb = object.getString("cover");//封面
						mTitle = object.getString("title");//标题
						mDesc = object.getString("desc");//描述

						JSONArray array = object.getJSONArray("page");
						if(array != null && array.length() > 0)
						{
							int len = array.length();
							for(int i = 0; i < len; i++)
							{
								JSONObject pageJson = array.getJSONObject(i);
								// A page whose type no parser accepts yields null and is skipped
								// without failing the decode.
								PageData data = DecodePageData(pageJson);
								if(data != null) {
									//同一类型的页面只保留第一个
									boolean needAdd = true;
									// Example: pages gate, frames, gate keep only the first gate
									// and the frames page, so later lookups by class find a single
									// match.
									Class<? extends PageData> clsEx = data.getClass();
									for(PageData old : mPageData) {
										if(clsEx.isInstance(old)) {
											needAdd = false;
										}
									}
									if(needAdd) {
										mPageData.add(data);
									}
								}
							}
						}
						// Returns true even when no page was accepted.
						return true;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Tries each page class in turn and returns the first whose parse accepts the object. Every
	 * parse accepts only its own type string, so at most one can succeed. Returns null for an
	 * unknown type, or when the matching parser rejects the object.
	 */
	protected PageData DecodePageData(JSONObject e) {
		PageData data = null;
		GateData t = new GateData();
		if(t.parse(e)) {
			data = t;
		}
		if(data == null) {
			SelPhotoData t2 = new SelPhotoData();
			if(t2.parse(e)) {
				data = t2;
			}
		}
		if(data == null) {
			FramesData t3 = new FramesData();
			if(t3.parse(e)) {
				data = t3;
			}
		}
		if(data == null) {
			DecoratesData t4 = new DecoratesData();
			if(t4.parse(e)) {
				data = t4;
			}
		}
		if(data == null) {
			Beautify1Data t5 = new Beautify1Data();
			if(t5.parse(e)) {
				data = t5;
			}
		}
		if(data == null) {
			BeautyData t6 = new BeautyData();
			if(t6.parse(e)) {
				data = t6;
			}
		}
		if(data == null) {
			ShareData2 t7 = new ShareData2();
			if(t7.parse(e)) {
				data = t7;
			}
		}
		return data;
	}

	@Override
	public void OnBuildPath(DownloadTaskThread.DownloadItem item)
	{
		if(item == null)
		{
			return;
		}

		// Counts slots: one for the cover and one per ad image, plus, unless only the cover is
		// wanted, one per animation frame, gate image and photo-selection image. Example: 3 ad
		// images, a gate page with 2 images and a sel_photo page with 1 give 1+3+2+1 = 7; with
		// m_onlyThumb the count is 4.
		int len = url_adm != null ? url_adm.length + 1 : 1;// 1是预览图
		if(!item.m_onlyThumb) {
			for(PageData data : mPageData) {
				if(data instanceof Beautify1Data) {
					Beautify1Data td = (Beautify1Data)data;
					if(td.animation != null && td.animation.frames != null) {
						len += td.animation.frames.size();
					}
				}
				else if(data instanceof GateData) {
					GateData td = (GateData)data;
					if(td.adm != null) {
						len += td.adm.length;
					}
				}
				else if(data instanceof SelPhotoData) {
					SelPhotoData td = (SelPhotoData)data;
					if(td.adm != null) {
						len += td.adm.length;
					}
				}
			}
		}
 
		// m_paths and m_urls are parallel arrays. The counting pass above and the fill pass below
		// must visit the same pages with the same null checks, or index would run past len.
		item.m_paths = new String[len];
		item.m_urls = new String[len];
 
		int index = 0;
		//预览图
		String path = AbsDownloadMgr.GetImgFileName(url_thumb);
		// A URL with no usable file name leaves its slot null, but index still advances so every
		// later entry keeps its position.
		if(path != null && !path.equals(""))
		{
			String folder = GetSaveParentPath();
			item.m_paths[index] = folder + File.separator + path;
			item.m_urls[index] = url_thumb;
		}
		index++;

 
		if(url_adm != null)
		{
			//广告图
			int len2 = url_adm.length;
			for(int i = 0; i < len2; i++)
			{
				path = AbsDownloadMgr.GetImgFileName(url_adm[i]);
				if(path != null && !path.equals(""))
				{
					String folder = GetSaveParentPath();
					item.m_paths[index] = folder + File.separator + path;
					item.m_urls[index] = url_adm[i];
				}
				index++;
			}
		}

		// Page assets follow the ad images in mPageData order; in the example above the gate
		// images take slots 4 and 5 and the sel_photo image takes slot 6.
		if(!item.m_onlyThumb) {
			for(PageData data : mPageData) {
				if(data instanceof Beautify1Data) {
					Beautify1Data td = (Beautify1Data)data;
					if(td.animation != null && td.animation.frames != null) {
						int len2 = td.animation.frames.size();
						for(int i = 0; i < len2; i++) {
							path = AbsDownloadMgr.GetImgFileName(td.animation.frames.get(i).imageUrl);
							if(path != null && !path.equals(""))
							{
								String folder = GetSaveParentPath();
								item.m_paths[index] = folder + File.separator + path;
								item.m_urls[index] = td.animation.frames.get(i).imageUrl;
							}
							index++;
						}
					}
				}
				else if(data instanceof GateData) {
					GateData td = (GateData)data;
					if(td.adm != null) {
						int len2 = td.adm.length;
						for(int i = 0; i < len2; i++)
						{
							path = AbsDownloadMgr.GetImgFileName(td.adm[i]);
							if(path != null && !path.equals(""))
							{
								String folder = GetSaveParentPath();
								item.m_paths[index] = folder + File.separator + path;
								item.m_urls[index] = td.adm[i];
							}
							index++;
						}
					}
				}
				else if(data instanceof SelPhotoData) {
					SelPhotoData td = (SelPhotoData)data;
					if(td.adm != null) {
						int len2 = td.adm.length;
						for(int i = 0; i < len2; i++)
						{
							path = AbsDownloadMgr.GetImgFileName(td.adm[i]);
							if(path != null && !path.equals(""))
							{
								String folder = GetSaveParentPath();
								item.m_paths[index] = folder + File.separator + path;
								item.m_urls[index] = td.adm[i];
							}
							index++;
						}
					}
				}
			}
		}
	}

	@Override
	public void OnBuildData(DownloadTaskThread.DownloadItem item)
	{
		// Reads paths back by the layout OnBuildPath wrote: slot 0 is the cover, slots 1 to
		// url_adm.length are the ad images, then page assets follow in mPageData order.
		if(item != null && item.m_urls.length > 0)
		{
			int index = 0;
			if(item.m_paths[index] != null)
			{
				m_thumb = item.m_paths[index];//预览图
			}

			index = 1;
			if(url_adm != null)
			{
				int len2 = url_adm.length;
				mAdm = new String[len2];
				for(int i = 0; i < len2; i++)
				{
					// The length check leaves an entry null when m_paths is shorter than expected,
					// instead of reading past its end.
					if(item.m_paths.length > index)
					{
						mAdm[i] = item.m_paths[index];//广告图
					}
					index++;
				}
			}
			// Set once the cover and ad images are mapped, whether or not page assets follow.
			mShowOk = true;
			if(!item.m_onlyThumb) {
				for(PageData data : mPageData) {
					if(data instanceof Beautify1Data) {
						Beautify1Data td = (Beautify1Data)data;
						if(td.animation != null && td.animation.frames != null) {
							// Frame paths are written into the frame objects themselves, so the
							// parsed pages hold the local files after this call.
							for(AnimSet.AnimFrame m : td.animation.frames) {
								if(item.m_paths.length > index) {
									m.imagePath = item.m_paths[index];
								}
								index++;
							}
						}
					}
					else if(data instanceof GateData) {
						GateData td = (GateData)data;
						if(td.adm != null) {
							int len2 = td.adm.length;
							// A fresh array the size of adm replaces any earlier paths, so entry i
							// lines up with adm[i].
							td.paths = new String[len2];
							for(int i = 0; i < len2; i++) {
								if(item.m_paths.length > index) {
									td.paths[i] = item.m_paths[index];
								}
								index++;
							}
						}
					}
					else if(data instanceof SelPhotoData) {
						SelPhotoData td = (SelPhotoData)data;
						if(td.adm != null) {
							int len2 = td.adm.length;
							td.paths = new String[len2];
							for(int i = 0; i < len2; i++) {
								if(item.m_paths.length > index) {
									td.paths[i] = item.m_paths[index];
								}
								index++;
							}
						}
					}
				}
				// The type changes from TYPE_NETWORK_URL to TYPE_LOCAL_PATH only after a full
				// download, never after a cover-only one.
				if(m_type == TYPE_NETWORK_URL) {
					m_type = TYPE_LOCAL_PATH;
				}
			}
		}
	}

	/**
	 * Returns the first page, in decoded order, that is a beautify1, frames, decorates or beauty
	 * page. Gate, sel_photo and share pages are skipped, and null comes back when none matches.
	 */
	public PageData GetFirst() {
		PageData result = null;
		for(PageData data : mPageData) {
			if(data instanceof Beautify1Data
				|| data instanceof FramesData
				|| data instanceof DecoratesData
				|| data instanceof BeautyData) {
				result = data;
				break;
			}
		}
		return result;
	}

	/**
	 * With cur null, returns the first page, or null if there are none. Otherwise returns the page
	 * right after the first one of class cur, or null when that page is last or no such page
	 * exists. Example: pages gate, frames, share and cur FramesData give the share page.
	 */
	public PageData GetNext(Class<? extends PageData> cur) {
		boolean needNext = false;

		for(PageData data : mPageData) {
			if(cur == null) {
				return data;
			}
			if(needNext) {
				return data;
			}
			if(cur.isInstance(data)) {
				needNext = true;
			}
		}
		return null;
	}

	/**
	 * Returns the first page that is an instance of cur, or null; because Decode keeps one page
	 * per class, this is the only match.
	 */
	public PageData GetPageData(Class<? extends PageData> cur) {
		for(PageData data : mPageData) {
			if(cur.isInstance(data)) {
				return data;
			}
		}
		return null;
	}

	/**
	 * The cast cannot fail, because GetPageData returns only a FramesData or null here.
	 */
	public FramesData GetFramePageData() {
		return (FramesData) GetPageData(FramesData.class);
	}

	public DecoratesData GetDecoratePageData() {
		return (DecoratesData) GetPageData(DecoratesData.class);
	}

	public static abstract class PageData {
		public String type;
	}

	public static class Beautify1Data extends PageData {
		public AnimSet animation;

		/**
		 * Accepts only a "beautify1" object. Each getString throws when its key is missing and
		 * parseInt throws on a non-numeric value, so such a page ends in the catch and parse
		 * returns false.
		 */
		public boolean parse(JSONObject items) {
			if(items != null) {
				try {
					type = items.getString("type");
					if("beautify1".equals(type)) {
						items.getString("beauty_color");//美妆 颜色值
						String transparent = items.getString("transparent");
						//美妆 颜色的透明度
						if(!TextUtils.isEmpty(transparent)) {
							Integer.parseInt(transparent);
						}

						animation = new AnimSet();
						animation.remoteUrl = items.getString("animation_play_type");
						animation.localPath = items.getString("animation_align");

						if(items.has("animation_imgs")) {
							JSONArray array = items.getJSONArray("animation_imgs");
							if(array != null && array.length() > 0) {
								int len = array.length();
								for(int i = 0; i < len; i++) {
									JSONObject e = array.getJSONObject(i);
									// The frame is added before its fields are read, so if a later
									// read throws, the partly filled frame stays in frames while
									// parse returns false.
									AnimSet.AnimFrame frame = new AnimSet.AnimFrame();
									animation.frames.add(frame);

									frame.imageUrl = e.getString("img");	//美妆图
									String times = e.getString("times");
 									if(times != null) {
										// Trimming first means a times value of only spaces counts
										// as empty and skips the number check.
										times = times.trim();
									}
									if(!TextUtils.isEmpty(times)) {
										Integer.parseInt(times);
									}
									// getString throws if stop is absent, so each frame must carry
									// it.
									e.getString("stop").equals("1");//美妆图是否需要停止播放
								}
							}
						}
						return true;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			return false;
		}
	}

	public static class BeautyData extends PageData {
		/**
		 * Accepts a "beauty" object only when beauty_color and transparent are present and
		 * transparent is empty or an integer.
		 */
		public boolean parse(JSONObject items) {
			if(items != null) {
				try {
					type = items.getString("type");
					if("beauty".equals(type)) {
						items.getString("beauty_color");//美妆 颜色值
						String transparent = items.getString("transparent");
						//美妆 颜色的透明度
						if(!TextUtils.isEmpty(transparent)) {
							Integer.parseInt(transparent);
						}
						return true;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			return false;
		}
	}

	public static class DecoratesData extends PageData {
		public boolean parse(JSONObject items) {
			if(items != null) {
				try {
					type = items.getString("type");
					if("decorates".equals(type)) {
						JsonArrays.parseIntArray(items.getString("ids"), 16);
						//装饰列表id
						if(items.has("must_choose")) {
							items.getString("must_choose").equals("1");
						}
						//装饰列表是否必选
						String def = items.getString("default");
						if(!TextUtils.isEmpty(def)) {
							// default is read as hexadecimal, so "1a" passes as 26 while "zz"
							// throws and rejects the page; must_choose is the only optional key.
							Integer.parseInt(def, 16);
						}
						//默认选中的装饰id

						items.getString("beauty_color");//美妆 颜色值
						String transparent = items.getString("transparent");
						//美妆 颜色的透明度
						if(!TextUtils.isEmpty(transparent)) {
							Integer.parseInt(transparent);
						}
						return true;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			return false;
		}
	}

	public static class FramesData extends PageData {
		public boolean parse(JSONObject items) {
			if(items != null) {
				try {
					type = items.getString("type");
					if("frames".equals(type)) {
						JsonArrays.parseIntArray(items.getString("ids"), 16);
						//边框列表id
						if(items.has("must_choose")) {
							items.getString("must_choose").equals("1");
						}
						//边框列表是否必选
						String def = items.getString("default");
						if(!TextUtils.isEmpty(def)) {
							// As in DecoratesData, default must be empty or hexadecimal and
							// must_choose may be missing; every other key is required.
							Integer.parseInt(def, 16);
						}
						//默认选中的边框id

						items.getString("beauty_color");//美妆 颜色值
						String transparent = items.getString("transparent");
						//美妆 颜色的透明度
						if(!TextUtils.isEmpty(transparent)) {
							Integer.parseInt(transparent);
						}
						return true;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			return false;
		}
	}

	public static class SelPhotoData extends PageData {
		public String[] adm;// 广告图地址列表
		public String[] paths;

		public boolean parse(JSONObject items) {
			if(items != null) {
				try {
					type = items.getString("type");
					if("sel_photo".equals(type)) {
						// adm is kept for OnBuildPath and OnBuildData, which download each URL and
						// store the result in paths at the same index.
						adm = JsonArrays.toStringArray(items.getJSONArray("adm"));//广告图地址列表
						JsonArrays.toStringArray(items.getJSONArray("adm_click"));//广告图对应的点击地址列表
						items.getString("title");//标题
						items.getString("take_photo_statistic_link");//进入拍照页统计地址
						items.getString("select_album_statistic_link");//进入相册选图统计地址
						String btn_type = items.getString("btn_type");
						//按钮类型
						if(!TextUtils.isEmpty(btn_type)) {
							// This inner catch keeps a non-numeric btn_type from rejecting the
							// page, unlike a bad transparent value in the other page types.
							try {
								Integer.parseInt(btn_type);
							}
							catch(Exception e) {
								e.printStackTrace();
							}
						}
						return true;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			return false;
		}
	}

	public static class GateData extends PageData {
		public String[] adm;//广告图地址列表
		public String[] paths;
		/**
		 * One entry per element of infos, appended in order.
		 */
		public ArrayList<PlaceholderData> infos = new ArrayList<>();//占位符信息列表

		public boolean parse(JSONObject items) {
			if(items != null) {
				try {
					type = items.getString("type");
					if("gate".equals(type)) {
						adm = JsonArrays.toStringArray(items.getJSONArray("adm"));//广告图地址列表
						JsonArrays.toStringArray(items.getJSONArray("adm_click"));//广告图对应的点击地址列表
						items.getString("title");//标题
						items.getString("join_statistic_link");//进入表单统计链接
						items.getString("join_confirm_statistic_link");//进入表单确定统计链接
						String show_skip_btn = items.getString("show_skip_btn");//是否展示跳过按钮
						if(!TextUtils.isEmpty(show_skip_btn)) {
							// A bad show_skip_btn is caught here and does not reject the gate
							// page.
							try {
								Integer.parseInt(show_skip_btn);
							}
							catch(Exception e) {
								e.printStackTrace();
							}
						}
						items.getString("tip_title");//点击空位子提示标题
						items.getString("tip_content");//点击空位子提示内容

						JSONArray infoAry = items.getJSONArray("infos");
						if(infoAry != null && infoAry.length() > 0) {
							int len = infoAry.length();
							for(int i = 0; i < len; i++) {
								PlaceholderData info = new PlaceholderData();
								JSONObject info_obj = infoAry.getJSONObject(i);

								String name = info_obj.getString("name");
								//占位符名字

								String title = info_obj.getString("type");
								//占位符类型

								String max_length = info_obj.getString("max_length");
								//占位符输入最大长度
								if(!TextUtils.isEmpty(max_length)) {
									// max_length and min_length must be empty or integers.
									// Otherwise the outer catch makes parse return false, leaving
									// entries already added to infos in place.
									Integer.parseInt(max_length);
								}

								String min_length = info_obj.getString("min_length");
								//占位符输入最小长度
								if(!TextUtils.isEmpty(min_length)) {
									Integer.parseInt(min_length);
								}

								if(info_obj.has("input_type")) {
									String input_type = info_obj.getString("input_type");
									//占位符弹窗输入类型 char，number，password，combobox，singlesel，multisel
									int inputType;
									// Maps the input type name to a code from 0 to 5 in the order
									// char, number, password, combobox, singlesel, multisel; any
									// other name gives -1, and input_type itself may be absent.
									switch(input_type) {
										case "char":
											inputType = 0;
											break;
										case "number":
											inputType = 1;
											break;
										case "password":
											inputType = 2;
											break;
										case "combobox":
											inputType = 3;
											break;
										case "singlesel":
											inputType = 4;
											break;
										case "multisel":
											inputType = 5;
											break;
										default:
											inputType = -1;
											break;
									}
								}

								// default, options and important are optional and are checked with
								// has before reading.
								if(info_obj.has("default")) {
									String defaults = info_obj.getString("default");
									//默认值
								}

								if(info_obj.has("options")) {
									String options = info_obj.getString("options");
									//可选项
								}

								if(info_obj.has("important")) {
									String important = info_obj.getString("important");
									//是否重要信息（"1"为重要信息）
								}
								infos.add(info);
							}
						}
						return true;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			return false;
		}
	}

	public static class ShareData2 extends PageData {
		public boolean parse(JSONObject items) {
			if(items != null) {
				try {
					type = items.getString("type");
					if("share".equals(type)) {
						// Every key below is required, so a missing one makes getString throw and
						// parse return false. is_share_link counts as enabled only when it equals
						// "1".
						boolean customSave = items.getString("is_share_link").equals("1");
						//是否启用自定义分享
						String post_api = items.getString("post_api");
						//分享上传接口
						String send_statistic_link = items.getString("send_statistic_link");
						//点击分享统计接口
						String show_statistic_link = items.getString("show_statistic_link");
						//展示分享统计
						String weixin_friend_title = items.getString("weixin_friend_title");
						//微信好友分享标题
						String weixin_friend_content = items.getString("weixin_friend_content");
						//微信好友分享描述
						String weixin_circle_title = items.getString("weixin_circle_title");
						//微信朋友圈分享标题
						String weixin_circle_content = items.getString("weixin_circle_content");
						//微信朋友圈分享描述
						String default_title = items.getString("default_title");
						//默认标题
						String default_content = items.getString("default_content");
						//默认描述内容
						return true;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			return false;
		}
	}

	//图片链接
	public String[] url_adm;
	//标题
	public String mTitle ;
	//描述
	public String mDesc;
}
