/*
 * Decodes "img" and "video" ads from JSON into a cover, image URLs, a click URL, title and
 * description, then plans and maps back their downloads. Decode must run first. OnBuildPath puts
 * the cover at slot 0 and ad images from slot 1 onward, and OnBuildData reads local paths back by
 * those slots into m_thumb and mAdm.
 */
package com.elnenor.admasterlibs.data;

import app.json.JsonArrays;
import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.DownloadTaskThread;

import java.io.File;

import org.json.JSONObject;

public abstract class AbsClickAdRes extends AbsAdRes
{
	public AbsClickAdRes(int adId)
	{
		super(adId);
	}
	
	@Override
	public boolean CanDecodeAdType(String adType)
	{
		return "img".equals(adType) || "video".equals(adType);
	}
	
	@Override
	public boolean Decode(JSONObject root)
	{
		DecodeAdType(root);
		if(CanDecodeAdType(mAdType))
		{
			DecodeBaseData(root);
			if(root != null)
			{
				try
				{
					// A missing data, adm, click, cover, title or desc key throws, so Decode
					// returns false.
					JSONObject object = root.getJSONObject("data");
					if(object != null)
					{
						url_adm = JsonArrays.toStringArray(object.getJSONArray("adm"));//多张图片地址
						mClick = object.getString("click");//点击图片后跳转的url
						url_thumb = object.getString("cover");//封面
						mTitle = object.getString("title");//标题
						mDesc = object.getString("desc");//描述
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
	
	@Override
	public void OnBuildPath(DownloadTaskThread.DownloadItem item)
	{
		if(item == null)
		{
			return;
		}
		
		// Example: 2 ad images give 3 slots, with the cover at 0 and the images at 1 and 2.
		int len = url_adm != null ? url_adm.length + 1:1;// 1是预览图
		item.m_paths = new String[len];
		item.m_urls = new String[len];
		
		int index = 0;
		//预览图
		String path = AbsDownloadMgr.GetImgFileName(url_thumb);
		// A URL with no file name leaves its slot null but still advances index, keeping later
		// images in place.
		if(path != null && !path.equals(""))
		{
			String folder = GetSaveParentPath();
			item.m_paths[index] = folder + File.separator + path;
			item.m_urls[index] = url_thumb;
		}
		index ++;
		
		if(url_adm != null)
		{
			int len2 = url_adm.length;
			//广告图
			for(int i = 0; i < len2; i ++)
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
	}
	
	@Override
	public void OnBuildData(DownloadTaskThread.DownloadItem item)
	{
		if(item != null && item.m_urls.length > 0)
		{
			int index = 0;
			if(item.m_paths[index] != null)
			{
				m_thumb = item.m_paths[index];//预览图
			}
			
			index = 1;
			//广告图
			if(url_adm != null)
			{
				int len2 = url_adm.length;
				mAdm = new String[len2];
				for(int i = 0; i < len2; i++)
				{
					// Skips slots beyond m_paths, so those mAdm entries stay null rather than
					// reading past the array.
					if(item.m_paths.length > index)
					{
						mAdm[i] = item.m_paths[index];
					}
					index++;
				}
			}
			mShowOk = true;
			// Here the type changes from TYPE_NETWORK_URL to TYPE_LOCAL_PATH on every build, since
			// m_onlyThumb is not checked.
			if(m_type == TYPE_NETWORK_URL) {
				m_type = TYPE_LOCAL_PATH;
			}
		}
	}
	
	//图片链接
	public String[] url_adm;
	//点击图片后跳转的url
	public String mClick;
	//标题
	public String mTitle ;
	//描述
	public String mDesc;
	
	public String[] mAdm;//多张图片本地路径
}
