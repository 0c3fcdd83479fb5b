/*
 * One red-dot entry: an inherited id, a timestamp that FilterRedDotMgr uses to detect changes, and
 * tips text. It has no save path and takes no action when a download completes.
 */
package com.elnenor.resource;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.DownloadTaskThread;

public class FilterRedDotRes extends BaseRes
{
    private static final long serialVersionUID = -1257161718440481390L;
    public boolean m_show_new = false;
    public long m_timestamp;
    public long m_last_timestamp;
    public String m_tips;

    public FilterRedDotRes()
    {
        super(ResType.RESOURCE_REDDOT.GetValue());
    }

    @Override
    public String GetSaveParentPath()
    {
        return null;
    }

    @Override
    public void OnDownloadComplete(DownloadTaskThread.DownloadItem task, boolean succeeded)
    {

    }

}
