/*
 * Builds the app's directory layout from the root given by AppPreferences.getAppRootDir and
 * exposes it through a lazily created singleton. The constructor only computes strings. Most
 * static getters fetch the singleton with the application Context, create the folder with
 * CommonUtils.MakeFolder, then return it, so callers receive a directory that has been created.
 * The camera and video save directories are not stored; they are probed on external storage on
 * each call. Paths are computed once per instance, so later changes to the stored SD path or
 * folder name do not reach the singleton.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.framework.MyApplication;
import com.elnenor.resource.ResListUtils;
import com.elnenor.utils.FileUtils2;

import java.io.File;

/**
 * App中的路径管理类.
 */
public class AppPaths {
    public final String   appDataDir;
    public final String   resourceDir;
    public final String   tempDir;
    public final String   themeDir;
    public final String   filterDir;
    public final String   belriNorDir;
    public final String   musicDir;
    // 缓存文件夹
    public final String   rCacheDir;
    public final String   shapeDataDir;
    public final String   videoLogoDir;
    public final String   switchDir;
    public final String   redDotDir;

    // 文件夹
    public final    String imgCacheDir;      // 图片缓存文件夹
    public final    String editFolderDir;    // 编辑文件保存路径所在文件夹
    public final    String videoDir;
    public final    String videoTempDir;
    public final    String albumDir;

    private static AppPaths instance;

    public AppPaths(Context context) {
        // sd卡下存放APP数据的路径
        String appSdDir = AppPreferences.getAppRootDir(context);

        // 非根目录.
        appDataDir = ResListUtils.toDirPath(appSdDir) + "appdata/";
        // appDataDir and resourceDir end with '/', so children are appended directly. Leaf
        // directories such as these carry no trailing separator.
        resourceDir = appDataDir + "resource/";
        tempDir = resourceDir + ".temp";
        themeDir = resourceDir + ".theme";
        filterDir = resourceDir + ".filter";
        belriNorDir = resourceDir + ".belrinor";
        musicDir = resourceDir + ".music";

        rCacheDir = appDataDir + ".rcache";
        shapeDataDir = appDataDir + ".shape_data";
        videoLogoDir = appDataDir + "video_logo";
        switchDir = appDataDir + "switch";
        redDotDir = appDataDir + "red_dot";

        // 缓存文件夹
        imgCacheDir = appSdDir + "/.imgcache";
        // These sit directly under the app root and are joined with '/', because getAppRootDir has
        // no trailing separator. For example, root /storage/emulated/0/Camera21Lite gives
        // /storage/emulated/0/Camera21Lite/.EditFolder.
        editFolderDir = appSdDir + "/.EditFolder";

        // 视频保存路径
        videoDir = appSdDir + "/.Video";
        videoTempDir = videoDir + "/temp";
        albumDir = appSdDir + "/.MyAlbum";      // 本地保存的相册
    }

    /**
     * A null or empty name is replaced by the current epoch milliseconds as a decimal string. The
     * edit folder is created by getEditFolder before the path is built.
     */
    public static String getEditFilePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = Long.toString(System.currentTimeMillis());
        }
        return getEditFolder() + File.separator + fileName;
    }

    /**
     * Uses the same naming fallback, but places the file in the directory chosen by
     * getVideoSaveDir, not in videoTempDir.
     */
    public static String getVideoTempFilePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = Long.toString(System.currentTimeMillis());
        }
        return getVideoSaveDir() + File.separator + fileName;
    }

    public static String getAlbumDir() {
        AppPaths appPaths = getInstance(MyApplication.getInstance());
        CommonUtils.MakeFolder(appPaths.albumDir);
        return appPaths.albumDir;
    }

    public static String getEditFolder() {
        AppPaths appPaths = getInstance(MyApplication.getInstance());
        CommonUtils.MakeFolder(appPaths.editFolderDir);
        return appPaths.editFolderDir;
    }

    public static String getImgCacheDir() {
        AppPaths appPaths = getInstance(MyApplication.getInstance());
        CommonUtils.MakeFolder(appPaths.imgCacheDir);
        return appPaths.imgCacheDir;
    }

    public static String getRCacheDir() {
        AppPaths appPaths = getInstance(MyApplication.getInstance());
        CommonUtils.MakeFolder(appPaths.rCacheDir);
        return appPaths.rCacheDir;
    }

    /**
     * Tries candidates in order. First is the external-storage Camera folder, only under
     * FileUtils2's device check. Next is the 相机 folder, kept only if FileUtils2.exists reports it.
     * Otherwise it falls back to Camera under the public DCIM directory, or under external
     * storage's DCIM when that lookup returns null. The chosen folder is created before returning.
     */
    public static String getCameraDir() {
        String path = null;
        if (FileUtils2.isMeizu()) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Camera";
        }
        if (!FileUtils2.exists(path)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "相机";
            if (!FileUtils2.exists(path)) {
                path = null;
            }
        }

        if (path == null) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (dir != null) {
                path = dir.getAbsolutePath() + File.separator + "Camera";
            } else {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "Camera";
            }
        }

        CommonUtils.MakeFolder(path);
        return path;
    }

    public static String getCameraPhotoDir() {
        return AppPaths.getCameraDir();
    }

    public static String getVideoDir() {
        AppPaths appPaths = getInstance(MyApplication.getInstance());
        CommonUtils.MakeFolder(appPaths.videoDir);
        return appPaths.videoDir;
    }

    /**
     * Follows the same order as getCameraDir, but the device-specific first choice is DCIM/Video.
     * When neither it nor the 相机 folder exists, the result is DCIM/Camera, so videos then share
     * the photo directory.
     */
    public static String getVideoSaveDir() {
        // 视频保存路径
        String path = null;
        if (FileUtils2.isMeizu()) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (dir != null) {
                path = dir.getAbsolutePath() + File.separator + "Video";
            } else {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "Video";
            }
        }
        if (!FileUtils2.exists(path)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "相机";
            if (!FileUtils2.exists(path)) {
                path = null;
            }
        }

        if (path == null) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (dir != null) {
                path = dir.getAbsolutePath() + File.separator + "Camera";
            } else {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "Camera";
            }
        }

        CommonUtils.MakeFolder(path);
        return path;
    }

    public static String getVideoTempDir() {
        AppPaths appPaths = getInstance(MyApplication.getInstance());
        CommonUtils.MakeFolder(appPaths.videoTempDir);
        return appPaths.videoTempDir;
    }

    /**
     * Reads the field directly, so unlike clearVideoTemp and clearEditFolder it does not create
     * the folder before clearing it.
     */
    public static void clearImgCache() {
        AppPaths appPaths = getInstance(MyApplication.getInstance());
        FileUtils2.clearFolder(appPaths.imgCacheDir);
    }

    public static void clearVideoTemp() {
        FileUtils2.clearFolder(AppPaths.getVideoTempDir());
    }

    public static void clearEditFolder() {
        FileUtils2.clearFolder(AppPaths.getEditFolder());
    }

    /**
     * Synchronized so concurrent first calls build a single instance. The context is used only on
     * that first call; later contexts are ignored.
     */
    public static synchronized AppPaths getInstance(Context context) {
        if (instance == null) {
            instance = new AppPaths(context);
        }

        return instance;
    }

    /**
     * This is a substring test, so any path containing the rCacheDir string matches, including
     * files in its subfolders. A null path returns false.
     */
    public boolean isCachedPath(String path) {
        return path != null ? path.contains(rCacheDir) : false;
    }
}
