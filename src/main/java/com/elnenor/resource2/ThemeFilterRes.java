/*
 * Groups FilterRes items as a theme of type ResType.FILTER_GROUP and exposes it through
 * IThemeFilterRes. Its files go under the ResourceManager temp directory, not a dedicated folder.
 * The IThemeFilterRes getters simply forward the inherited m_id, m_tjId and getUnlock() values, so
 * the interface reports whatever the base theme holds.
 */
package com.elnenor.resource2;

import androidx.annotation.Nullable;

import cn.garmevio.resource.DownloadTaskThread;

import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource2.data.IThemeFilterRes;

public class ThemeFilterRes extends AbsThemeRes<FilterRes> implements IThemeFilterRes {

    private static final long serialVersionUID = 2757252097917442549L;

    public ThemeFilterRes() {
        super(ResType.FILTER_GROUP.GetValue());
    }

    @Override
    public void OnBuildPath(DownloadTaskThread.DownloadItem item) {

    }

    @Override
    public void OnDownloadComplete(@Nullable DownloadTaskThread.DownloadItem item, boolean isAllDownloaded) {

    }

    @Override
    public void OnBuildData(DownloadTaskThread.DownloadItem item) {

    }

    @Override
    public String GetSaveParentPath() {
        return ResourceManager.getInstance().tempDir;
    }

    @Override
    public int getThemeId() {
        return m_id;
    }

    @Override
    public int getThemeTjId() {
        return m_tjId;
    }

    @Override
    public String getUnlockType() {
        return getUnlock();
    }
}
