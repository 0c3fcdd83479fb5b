/*
 * Describes one update-switch item whose picture is downloaded into ResourceManager's resDir.
 * OnBuildPath sets the single URL and target file for the download task from pic_url. OnBuildData
 * then stores the downloaded file path in pic.
 */
package com.elnenor.resource;

import android.text.TextUtils;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.DownloadTaskThread;

import java.io.File;

public class UpdateSwitchRes extends BaseRes
{
    private static final long serialVersionUID = 1001898065899928036L;

    public String switch_type;

    public int[] art_ids;
    public String title;
    public String describe;
    public String time;
    public String pic_url;
    public String url;
    public String tips;
    public boolean unlock;
    public String id;

    public Object pic;

    public UpdateSwitchRes()
    {
        super(ResType.UPDATE_SWITCH.GetValue());
    }

    @Override
    public String GetSaveParentPath()
    {
        // Needs ResourceManager.getInstance() to have created the manager, which depends on
        // storage permissions.
        return ResourceManager.getInstance().resDir;
    }

    @Override
    public void OnDownloadComplete(DownloadTaskThread.DownloadItem task, boolean succeeded)
    {

    }

    @Override
    public void OnBuildData(DownloadTaskThread.DownloadItem task)
    {
        // Runs only when the task has at least one URL. pic receives the first path as a String.
        if(task != null && task.m_urls != null && task.m_urls.length > 0)
        {
            if(task.m_paths != null && task.m_paths.length > 0)
            {
                if(task.m_paths[0] != null)
                {
                    pic = task.m_paths[0];
                }
            }
            if(m_type == 4)
            {
                m_type = 2;
            }
        }
    }

    @Override
    public void OnBuildPath(DownloadTaskThread.DownloadItem task)
    {
        if(task != null)
        {
            // Both arrays always get one slot. They stay null when pic_url gives no file name, so
            // the task has nothing to fetch.
            task.m_urls = new String[1];
            task.m_paths = new String[1];
            String fileName = AbsDownloadMgr.GetImgFileName(pic_url);

            if (!TextUtils.isEmpty(fileName))
            {
                String save_path = GetSaveParentPath();
                // For example, if GetImgFileName returns "a.png", the target is resDir + "/a.png"
                // on Android.
                String temp_path = save_path + File.separator + fileName;
                task.m_paths[0] = temp_path;
                task.m_urls[0] = pic_url;
            }
        }
    }
}
