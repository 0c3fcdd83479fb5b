package cn.garmevio.resource;

import cn.garmevio.resource.DownloadTaskThread.DownloadItem;

/**
 * A resource the download manager can fetch: it names its urls and paths, takes the downloaded
 * data back and is told when its download ends.
 */
public interface IDownload
{
    void OnBuildPath(DownloadItem item);

    void OnBuildData(DownloadItem item);

    void OnDownloadComplete(DownloadItem item, boolean isSuccess);

    String GetSaveParentPath();
}
