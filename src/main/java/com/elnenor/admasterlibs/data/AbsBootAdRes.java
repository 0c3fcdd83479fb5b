/*
 * Parses an "img-boot" or "video-boot" ad from JSON into remote URLs and display settings, then
 * maps those URLs to download slots and back to local paths. The expected order is Decode, then
 * OnBuildPath to fill a DownloadItem's url and path arrays, then OnBuildData once the files are
 * fetched. Both build methods share one slot layout: index 0 is the cover, index 1 is the replay
 * button, and index 2 onward holds the adm entries in order.
 */
package com.elnenor.admasterlibs.data;

import android.text.TextUtils;

import app.json.JsonArrays;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.DownloadTaskThread;

import java.io.File;

import org.json.JSONObject;

/**
 * 广告资源基类
 */
public abstract class AbsBootAdRes extends AbsAdRes
{

    /**
     * url_replayBtn and url_adm hold remote URLs from Decode; mReplayBtn and mAdm receive the
     * matching local paths in OnBuildData.
     */
    public String url_replayBtn;
    public String[] url_adm;

    public String mReplayBtn;
    public String[] mAdm;

    public String mClick;
    public String mTitle;
    public String mDesc;
    public int mPlayTimes;
    public int mPlayType;
    public int mShowTime;
    /**
     * Stays "default_mode" unless the data object has a content_mode key.
     */
    public String mContentMode = "default_mode";

    public AbsBootAdRes(int type)
    {
        super(type);
    }

    @Override
    public boolean CanDecodeAdType(String ad_type)
    {
        if("img-boot".equals(ad_type) || "video-boot".equals(ad_type)) return true;
        return false;
    }

    @Override
    public boolean Decode(JSONObject json)
    {
        DecodeAdType(json);
        // Only the two boot ad types are decoded; any other type returns false without filling
        // these fields.
        if(CanDecodeAdType(mAdType))
        {
            DecodeBaseData(json);
            if(json != null)
            {
                try
                {
                    JSONObject data = json.getJSONObject("data");
                    if(data != null)
                    {
                        if(data.has("content_mode")){
                            mContentMode = data.getString("content_mode");
                        }
                        // Every key read below with getString or getJSONArray is required. A
                        // missing one throws, the catch logs it and Decode returns false, and
                        // fields already assigned keep their new values.
                        url_adm = JsonArrays.toStringArray(data.getJSONArray("adm"));
                        mClick = data.getString("click");
                        mTitle = data.getString("title");
                        mDesc = data.getString("desc");
                        // The three counters arrive as strings. An empty string leaves the int at
                        // its previous value, while a non-numeric one throws NumberFormatException
                        // and fails the decode.
                        String tmp = data.getString("play_times");
                        if(!TextUtils.isEmpty(tmp)) mPlayTimes = Integer.parseInt(tmp);
                        tmp = data.getString("play_type");
                        if(!TextUtils.isEmpty(tmp)) mPlayType = Integer.parseInt(tmp);
                        tmp = data.getString("show_time");
                        if(!TextUtils.isEmpty(tmp)) mShowTime = Integer.parseInt(tmp);

                        url_replayBtn = data.getString("replay_btn_icon");
                        url_thumb = data.getString("cover");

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
    public void OnBuildData(DownloadTaskThread.DownloadItem info)
    {
        // Needs the arrays that OnBuildPath allocated. An item with no url slots changes nothing,
        // so mShowOk keeps its old value.
        if(info != null && info.m_urls.length > 0)
        {
            //数组长度 1(封面图)
            if(info.m_paths[0] != null)
            {
                m_thumb = info.m_paths[0];
            }
            //数组长度 2(封面图，播放按钮)
            if(info.m_paths.length > 1)
            {
                mReplayBtn = info.m_paths[1];
            }
            //数组长度 2 + ?(封面图，播放按钮，adm资源)
            if(url_adm != null)
            {
                // Sized by url_adm, not by the path array, so an adm entry without a slot stays
                // null. For example, with 3 URLs and m_paths of length 4, mAdm[2] is null.
                mAdm = new String[url_adm.length];
                for(int i = 0, imax = url_adm.length; i < imax; i++)
                {
                    if(info.m_paths.length > i + 2)
                    {
                        mAdm[i] = info.m_paths[i + 2];
                    }
                }
            }

            mShowOk = true;
            //类型 4 下载完成后改为类型 2
            if(m_type == TYPE_NETWORK_URL)
            {
                m_type = TYPE_LOCAL_PATH;
            }
        }
    }

    @Override
    public void OnBuildPath(DownloadTaskThread.DownloadItem info)
    {
        if(info != null)
        {
            //数组长度 1(封面图)
            //数组长度 2(封面图，播放按钮)
            //数组长度 2 + ?(封面图，播放按钮，adm资源)
            int len = 2;
            // Two fixed slots plus one per adm URL, so 3 adm URLs give len 5.
            if(url_adm != null)
            {
                len += url_adm.length;
            }
            info.m_paths = new String[len];
            info.m_urls = new String[len];

            //下载封面图
            {
                String filename = AbsDownloadMgr.GetImgFileName(url_thumb);
                // If a URL yields a null or empty file name, its slot stays null in both arrays.
                // Later slots keep their fixed indices.
                if(filename != null && !filename.equals(""))
                {
                    String path = GetSaveParentPath();
                    info.m_paths[0] = path + File.separator + filename;
                    info.m_urls[0] = url_thumb;
                }
            }
            //下载播放按钮
            {
                String filename = AbsDownloadMgr.GetImgFileName(url_replayBtn);
                if(filename != null && !filename.equals(""))
                {
                    String path = GetSaveParentPath();
                    info.m_paths[1] = path + File.separator + filename;
                    info.m_urls[1] = url_replayBtn;
                }
            }
            if(url_adm != null)
            {
                for(int i = 0, imax = url_adm.length; i < imax; i++)
                {
                    String filename = AbsDownloadMgr.GetImgFileName(url_adm[i]);
                    if(filename != null && !filename.equals(""))
                    {
                        String path = GetSaveParentPath();
                        // The offset of 2 matches the layout that OnBuildData reads back, so
                        // url_adm[0] lands in slot 2.
                        info.m_paths[i + 2] = path + File.separator + filename;
                        info.m_urls[i + 2] = url_adm[i];
                    }
                }
            }
        }
    }

}
