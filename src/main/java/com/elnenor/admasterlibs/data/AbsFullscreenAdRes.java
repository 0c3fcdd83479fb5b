/*
 * Represents a fullscreen ad of image or video type that is decoded from JSON and then mapped to
 * local files through a download item. Decode fills the cover, title, description and ad-media
 * URLs, and reads the first entry of the "page" array. OnBuildPath then gives each remote URL a
 * download slot. After the download, OnBuildData copies the local paths back in the same slot
 * order. Both methods work out positions from the lengths of url_adm and url_pageAdm, so those
 * arrays must not change between the two calls.
 */
package com.elnenor.admasterlibs.data;

import app.json.JsonArrays;
import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.DownloadTaskThread;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsFullscreenAdRes extends AbsAdRes
{
    /**
     * The mPage fields and url_pageAdm come only from the first element of "page". The url_ arrays
     * hold remote addresses from Decode, and mAdm and mPageAdm hold the matching local paths set
     * in OnBuildData.
     */
    public String mPageType;
    public String[] mPageShowTjs;
    public String[] mPageClickTjs;
    public String[] url_pageAdm;
    public String[] mPageAdm;
    public String mPageClick;
    public String[] url_adm;
    public String[] mAdm;
    public String mTitle;
    public String mDesc;

    public AbsFullscreenAdRes(int type)
    {
        super(type);
    }

    @Override
    public boolean CanDecodeAdType(String type)
    {
        if("img-fullscreen".equals(type) || "video-fullscreen".equals(type))
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean Decode(JSONObject json)
    {
        // Stays false unless a non-empty "page" array is reached. A missing key throws and also
        // leaves it false, but any field assigned before the failing key keeps its new value.
        boolean out = false;
        DecodeAdType(json);
        if(CanDecodeAdType(mAdType))
        {
            DecodeBaseData(json);
            if(json != null)
            {
                try
                {
                    JSONObject json_data = json.getJSONObject("data");
                    if(json_data != null)
                    {
                        url_adm = JsonArrays.toStringArray(json_data.getJSONArray("adm"));
                        url_thumb = json_data.getString("cover");
                        mTitle = json_data.getString("title");
                        mDesc = json_data.getString("desc");
                        JSONArray list = json_data.getJSONArray("page");
                        // Only the first page object is read; any further entries are ignored.
                        if(list != null && list.length() > 0) {
                            JSONObject object = list.getJSONObject(0);
                            mPageType = object.getString("type");
                            mPageShowTjs = JsonArrays.toStringArray(object.getJSONArray("show_monitor"));
                            mPageClickTjs = JsonArrays.toStringArray(object.getJSONArray("click_monitor"));
                            url_pageAdm = JsonArrays.toStringArray(object.getJSONArray("adm"));
                            mPageClick = object.getString("click");
                            out = true;
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return out;
    }

    @Override
    public void OnBuildData(DownloadTaskThread.DownloadItem item)
    {
        // Needs an item whose arrays were sized by OnBuildPath. An empty URL array means there is
        // nothing to map back.
        if(item != null && item.m_urls.length > 0)
        {
            // Slot 0 is the thumbnail. Each loop pre-increments index, so entry i of mAdm takes
            // slot i + 1. Example: two adm URLs and one page URL give slots 1 and 2 to mAdm and
            // slot 3 to mPageAdm.
            int index = 0;
            if(item.m_paths[0] != null) m_thumb = item.m_paths[0];
            if(url_adm != null)
            {
                mAdm = new String[url_adm.length];
                for(int i = 0; i < mAdm.length; i++)
                {
                    index++;
                    // A slot past the end of m_paths leaves that entry null instead of throwing.
                    if(item.m_paths.length > index) mAdm[i] = item.m_paths[index];
                }
            }
            if(url_pageAdm != null)
            {
                mPageAdm = new String[url_pageAdm.length];
                for(int i = 0; i < mPageAdm.length; i++)
                {
                    index++;
                    if(item.m_paths.length > index) mPageAdm[i] = item.m_paths[index];
                }
            }
            mShowOk = true;
            // Once the files are local, the resource is switched from URL-based to path-based.
            if(m_type == TYPE_NETWORK_URL) m_type = TYPE_LOCAL_PATH;
        }
    }

    @Override
    public void OnBuildPath(DownloadTaskThread.DownloadItem item)
    {
        if(item != null)
        {
            // One slot for the thumbnail plus one for each adm and page-adm URL, for example 1 + 2
            // + 1 = 4.
            int count = 1;
            if(url_adm != null) count += url_adm.length;
            if(url_pageAdm != null) count += url_pageAdm.length;
            item.m_paths = new String[count];
            item.m_urls = new String[count];
            int index = 0;
            String name;
            String path;

            name = AbsDownloadMgr.GetImgFileName(url_thumb);
            // A URL with no usable file name leaves its slot null in both arrays. The index still
            // advances, so later slots keep the positions OnBuildData expects.
            if(name != null && !name.equals(""))
            {
                path = GetSaveParentPath();
                item.m_paths[index] = path + File.separator + name;
                item.m_urls[index] = url_thumb;
            }
            index++;

            if(url_adm != null)
            {
                for(int i = 0; i < url_adm.length; i++)
                {
                    name = AbsDownloadMgr.GetImgFileName(url_adm[i]);
                    if(name != null && !name.equals(""))
                    {
                        path = GetSaveParentPath();
                        item.m_paths[index] = path + File.separator + name;
                        item.m_urls[index] = url_adm[i];
                    }
                    index++;
                }
            }
            if(url_pageAdm != null)
            {
                for(int i = 0; i < url_pageAdm.length; i++)
                {
                    name = AbsDownloadMgr.GetImgFileName(url_pageAdm[i]);
                    if(name != null && !name.equals(""))
                    {
                        path = GetSaveParentPath();
                        item.m_paths[index] = path + File.separator + name;
                        item.m_urls[index] = url_pageAdm[i];
                    }
                    index++;
                }
            }
        }
    }
}
