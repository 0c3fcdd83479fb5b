/*
 * Groups MusicRes items into one theme of type ResType.MUSIC_GROUP and stores its downloads under
 * the ResourceManager music directory; all other behavior is inherited from AbsThemeRes.
 */
package com.elnenor.resource2;

import cn.garmevio.resource.DownloadTaskThread;

import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceManager;

/**
 * description ：音乐套装资源
 */
public class ThemeMusicRes extends AbsThemeRes<MusicRes> {

    private static final long serialVersionUID = -2652130097027353794L;

    public ThemeMusicRes() {
        super(ResType.MUSIC_GROUP.GetValue());
    }

    @Override
    public String GetSaveParentPath() {
        return ResourceManager.getInstance().musicDir;
    }

    @Override
    public void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean isAllDownloaded) {

    }
}
