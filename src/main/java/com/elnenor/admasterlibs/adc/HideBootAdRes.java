/*
 * Boot-ad record that decodes the same fields as its base class and also keeps a target project
 * name. It supplies no save directory and does nothing when a download completes.
 */
package com.elnenor.admasterlibs.adc;

import cn.garmevio.resource.DownloadTaskThread;

import com.elnenor.admasterlibs.data.AbsBootAdRes;

import org.json.JSONObject;

public class HideBootAdRes extends AbsBootAdRes
{
    public String mDstProject;

    public HideBootAdRes()
    {
        super(-16);
    }

    @Override
    public boolean Decode(JSONObject json)
    {
        boolean result = super.Decode(json);

        if(result)
        {
            try
            {
                // A missing or malformed "ads_project_name" is only logged: the base result is
                // still returned and mDstProject stays null.
                mDstProject = json.getString("ads_project_name");
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public String GetSaveParentPath() {
        return null;
    }

    @Override
    public void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean isRealTime) {

    }
}
