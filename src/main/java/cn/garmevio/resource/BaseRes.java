/*
 * Base for downloadable resources, where a download fetches the thumbnail. OnBuildPath plans one
 * url and target path from url_thumb. After the download, OnBuildData points m_thumb at the saved
 * file and turns a network resource into a local-path one. m_resType is fixed at construction and
 * lets the manager group listener notifications by type.
 */
package cn.garmevio.resource;

import cn.garmevio.resource.DownloadTaskThread.DownloadItem;

import java.io.File;
import java.io.Serializable;

public abstract class BaseRes implements IDownload, Cloneable, Serializable
{
    public static final int NONE_ID = -1;

    public static final int TYPE_LOCAL_RES   = 1;//包内资源
    public static final int TYPE_LOCAL_PATH  = 2;//存在包外文件资源
    public static final int TYPE_NETWORK_URL = 4;

    public int    m_id = NONE_ID;
    public String m_name;//素材名称
    public Object m_thumb;//缩略图
    public int    m_tjId;//统计id
    public int    m_type = TYPE_LOCAL_RES;//资源类型
    public String url_thumb;//缩略图url
    public final int m_resType;

    public BaseRes(int resType)
    {
        m_resType = resType;
    }

    @Override
    public void OnBuildPath(DownloadItem item)
    {
        if(item != null)
        {
            boolean onlyThumb = item.m_onlyThumb;
            // Always a one-slot plan; if url_thumb yields no file name, both slots stay null.
            item.m_paths = new String[1];
            item.m_urls = new String[1];
            int i = 0;

            String fileName = AbsDownloadMgr.GetImgFileName(url_thumb);
            if(fileName != null && !fileName.equals(""))
            {
                String saveRoot = GetSaveParentPath();
                // The saved name comes from GetImgFileName, so "a/b/c.png" is stored as "c.img"
                // under GetSaveParentPath.
                item.m_paths[i] = saveRoot + File.separator + fileName;
                item.m_urls[i] = url_thumb;
            }
        }
    }

    @Override
    public void OnBuildData(DownloadItem item)
    {
        if(item != null)
        {
            if(item.m_urls.length > 0)
            {
                // m_thumb changes only when a path was planned.
                if(item.m_paths[0] != null)
                {
                    m_thumb = item.m_paths[0];
                }

                if(m_type == TYPE_NETWORK_URL)
                {
                    m_type = TYPE_LOCAL_PATH;
                }
            }
        }
    }

    /**
     * Copies the mutable fields only; m_resType is final and set by the copy's own constructor.
     */
    public void CopyTo(BaseRes copy)
    {
        if(copy != null)
        {
            copy.m_id = m_id;
            copy.m_name = m_name;
            copy.m_thumb = m_thumb;
            copy.m_tjId = m_tjId;
            copy.m_type = m_type;
            copy.url_thumb = url_thumb;
        }
    }
}
