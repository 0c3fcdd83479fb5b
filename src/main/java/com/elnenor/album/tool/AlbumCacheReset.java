/*
 * Clears the app's edit folder, its temporary video files and the general file cache, one after
 * another.
 */
package com.elnenor.album.tool;

import app.storage.AppPaths;
import app.util.FileUtils2;

/**
 * 相册缓存重置
 */
public class AlbumCacheReset {

    public static void resetCaches() {
        AppPaths.clearEditFolder();
        AppPaths.clearVideoTemp();
        FileUtils2.clearCache();
    }
}
