/*
 * Groups BelriNorRes items as one theme of type ResType.TEACH_LINE_GROUP and saves into the same
 * ResourceManager sticker directory as the single items; everything else is inherited from
 * AbsThemeRes.
 */
package com.elnenor.resource2;

import cn.garmevio.resource.DownloadTaskThread;

import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceManager;

/**
 * 辅助线套装资源
 */
public class ThemeBelriNorRes extends AbsThemeRes<BelriNorRes> {

    private static final long serialVersionUID = 1548798774843375440L;

    public ThemeBelriNorRes() {
        super(ResType.TEACH_LINE_GROUP.GetValue());
    }

    @Override
    public String GetSaveParentPath() {
        return ResourceManager.getInstance().stickerDir;
    }

    @Override
    public void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean isAllDownloaded) {

    }
}
