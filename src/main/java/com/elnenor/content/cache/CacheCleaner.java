/*
 * Clears and measures the app's cache storage. That covers the internal cache directory, the
 * external one when storage is mounted, the temp folders managed by AppPaths and, when clearing,
 * Glide's disk cache. Both public methods do blocking file I/O and are marked for a worker thread.
 * The size report sums the same directories the cleaner empties, but not the WebView databases it
 * deletes.
 */
package com.elnenor.content.cache;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.storage.AppPaths;
import com.elnenor.utils.FileUtils2;
import com.bumptech.glide.Glide;

import java.io.File;

public class CacheCleaner
{
    @WorkerThread
    public static void clearCache(@NonNull Context context)
    {
        try {
            // /data/data/包名/cache 清理（内部存储）
            File internalCache = context.getCacheDir();
            FileUtils2.deleteFileOrDir(internalCache, false);

            // /storage/emulated/0/Android/data/包名/cache 清理（外部存储）
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File externalCache = context.getExternalCacheDir();
                FileUtils2.deleteFileOrDir(externalCache, false);

                context.deleteDatabase("webview.db");
                context.deleteDatabase("webviewCache.db");
            }

            AppPaths.clearVideoTemp();
            AppPaths.clearImgCache();
            AppPaths.clearEditFolder();
            AppPaths.clearImgCache();
        }
        catch (Throwable error)
        {
            // A failure here skips the remaining deletes in this block. The Glide clear below
            // still runs because it has its own try.
            error.printStackTrace();
        }

        try {
            // Glide's clearDiskCache has to be called off the main thread, which matches the
            // WorkerThread annotation.
            Glide.get(context).clearDiskCache();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @WorkerThread
    public static String getCacheSizeText(@NonNull Context context)
    {
        try {
            long totalSize = 0;

            // /data/data/包名/cache
            File internalCache = context.getCacheDir();
            totalSize += computeDirSize(internalCache);

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // /storage/emulated/0/Android/data/包名/cache
                File externalCache = context.getExternalCacheDir();
                totalSize += computeDirSize(externalCache);
            }

            totalSize += computeDirSize(new File(AppPaths.getVideoTempDir()));
            totalSize += computeDirSize(new File(AppPaths.getImgCacheDir()));
            totalSize += computeDirSize(new File(AppPaths.getEditFolder()));

            return FileUtils2.formatFileSize(context, totalSize);

        } catch (Throwable error)
        {
            error.printStackTrace();
            // Any failure yields the formatted size of zero instead of a partial total.
            return FileUtils2.formatFileSize(context, 0L);
        }
    }

    /**
     * Sums file lengths recursively. listFiles returns null for a non-directory or an unreadable
     * one, which gives 0. For example, a folder holding a 10-byte file and a subfolder with a
     * 5-byte file gives 15. An exception partway through returns the sum counted so far.
     */
    public static long computeDirSize(@NonNull File directory)
    {
        long totalSize = 0;
        try {
            File[] files = directory.listFiles();
            if (files == null) return 0;

            for (File file : files) {
                if (file != null) {
                    if (file.isDirectory()) {
                        totalSize += computeDirSize(file);
                    } else {
                        totalSize += file.length();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return totalSize;
    }
}
