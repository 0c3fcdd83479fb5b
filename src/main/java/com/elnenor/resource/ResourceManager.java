/*
 * Singleton download manager. It plugs download threads into AbsDownloadMgr, and their downloaders
 * each get a fresh NetCore2. InitData copies resource directory paths from AppPaths into public
 * fields and creates those folders. Other classes read the fields: FilterRedDotMgr builds its
 * cache file path from fontDir, and UpdateSwitchRes saves pictures under resDir.
 */
package com.elnenor.resource;

import android.content.Context;

import app.storage.AppPaths;
import app.storage.AppPreferences;
import cn.garmevio.framework2.permission.PermissionFactory;
import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.DownloadTaskThread;
import cn.garmevio.resource.ResourceDownloader;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import com.elnenor.framework.MyApplication;
import com.elnenor.utils.FileUtils2;

public class ResourceManager extends AbsDownloadMgr
{
    private static ResourceManager instance;

    public String cacheDir;
    public String tempDir;
    public String stickerDir;
    public String musicDir;
    public String filterDir;
    public String resDir;
    public String templateDir;
    /**
     * Holds AppPaths' redDotDir, whatever the field name suggests. Each directory field keeps the
     * AppPaths value assigned in InitData.
     */
    public String fontDir;

    /**
     * Exists only to make every download task use NetResourceDownloader.
     */
    private static class DownloadTaskThreadImpl extends DownloadTaskThread
    {

        public DownloadTaskThreadImpl(Context context, String down_dir, int max_down_thread, DownloadTaskThread.CallbackHandler callback)
        {
            super(context, down_dir, max_down_thread, callback);
        }

        @Override
        protected ResourceDownloader MakeResourceDownloader(Context context, String down_dir, ResourceDownloader.CallbackHandler callback)
        {
            return new NetResourceDownloader(context, down_dir, callback);
        }
    }

    private static class NetResourceDownloader extends ResourceDownloader
    {
        public NetResourceDownloader(Context context, String down_dir, ResourceDownloader.CallbackHandler callback)
        {
            super(context, down_dir, callback);
        }

        @Override
        protected NetCore2 MakeNetCore(Context context)
        {
            return new NetCore2();
        }
    }

    /**
     * Creates the instance only when both external storage permissions are granted. Without them
     * it returns the current instance, which is null if none has been created yet.
     */
    public static synchronized ResourceManager getInstance()
    {
        //判断权限
        if(instance == null)
        {
            String[] permission = { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" };
            if(!PermissionFactory.CheckState(MyApplication.getInstance(), permission))
            {
                return instance;
            }
            createInstance(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * Creates the instance with no permission check and leaves an existing one in place.
     */
    public static synchronized void createInstance(Context context)
    {
        if(instance == null)
        {
            instance = new ResourceManager(context);
        }
    }

    public ResourceManager(Context context)
    {
        // Downloads go to AppPaths' tempDir, which is a different path from the tempDir field set
        // in InitData.
        super(context, AppPaths.getInstance(context).tempDir);
    }

    @Override
    protected DownloadTaskThread MakeDownloadTaskThread(Context context, String down_dir, int max_down_thread, DownloadTaskThread.CallbackHandler callback)
    {
        return new DownloadTaskThreadImpl(context, down_dir, max_down_thread, callback);
    }

    @Override
    protected void InitData(Context context)
    {
        FileUtils2.ensureNoMediaFolder(AppPreferences.getAppRootDir(context));

        cacheDir = AppPaths.getInstance(context).themeDir;
        tempDir  = AppPaths.getInstance(context).filterDir;
        stickerDir = AppPaths.getInstance(context).belriNorDir;
        musicDir   = AppPaths.getInstance(context).musicDir;
        filterDir  = AppPaths.getInstance(context).videoLogoDir;
        templateDir= AppPaths.getInstance(context).shapeDataDir;
        resDir     = AppPaths.getInstance(context).switchDir;
        fontDir    = AppPaths.getInstance(context).redDotDir;

        // Every folder is made after all paths are read, so each directory field is set before any
        // folder is created.
        CommonUtils.MakeFolder(cacheDir);
        CommonUtils.MakeFolder(tempDir);
        CommonUtils.MakeFolder(stickerDir);
        CommonUtils.MakeFolder(musicDir);
        CommonUtils.MakeFolder(filterDir);
        CommonUtils.MakeFolder(templateDir);
        CommonUtils.MakeFolder(resDir);
        CommonUtils.MakeFolder(fontDir);

    }
}
