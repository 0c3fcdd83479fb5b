/*
 * Groups file and storage helpers: reading and copying assets, checking paths, deleting trees,
 * writing a stream to a file and checking free space on external storage. Failures are mostly
 * reported through return values (null, false or 0) after logging or printing the exception,
 * rather than thrown. copyAssetToFile chains openAsset into writeStreamToFile, clearFolder and
 * deletePath go through the recursive deleteFileOrDir, and checkStorageSpace and hasEnoughSpace
 * both read getAvailableStorage.
 */
package com.elnenor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.album.tool.AlbumTool;
import com.elnenor.camera21lite.R;

import app.storage.AppPaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件工具类
 */

public class FileUtils2 {

    private static final String TAG = "com.elnenor.utils.l";

    public static String formatFileSize(Context context, long sizeInBytes) {
        return Formatter.formatFileSize(context, sizeInBytes);
    }

    /**
     * 打开assets文件
     *
     * @param context
     * @param resName assets文件名（如果是子目录以子目录名开头）
     * @return
     */
    public static InputStream openAsset(Context context, String resName) {
        // Blank names return null without touching AssetManager; a missing asset raises
        // IOException, which is logged and also gives null. The caller owns the returned stream
        // and must close it.
        if (resName == null || resName.trim().equals("")) {
            Log.i(TAG, "resName is null or empty");
            return null;
        }
        AssetManager asMng = context.getAssets();
        InputStream is = null;
        try {
            is = asMng.open(resName);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "IOException");
            return null;
        }
        return is;
    }

    public static String toAssetUrl(String assetName) {
        if (isBlank(assetName)) {
            return null;
        }
        return "file:///android_asset/" + assetName;
    }

    public static boolean isAssetUrl(String path) {
        if (isBlank(path)) {
            return false;
        }
        return path.startsWith("file:///android_asset/");
    }

    /**
     * True only for an existing regular file, so a directory path gives false, while exists
     * accepts both.
     */
    public static boolean isFile2(String filePath) {
        if (isBlank(filePath)) {
            return false;
        }
        if (!new File(filePath).exists()) {
            return false;
        }
        return new File(filePath).isFile();
    }

    public static boolean exists(String filePath) {
        if (isBlank(filePath)) {
            return false;
        }
        if (!new File(filePath).exists()) {
            return false;
        }
        return true;
    }

    private static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean ensureNoMediaFolder(@NonNull String folder) {
        if (TextUtils.isEmpty(folder)) {
            return false;
        }
        // The folder is made before the marker file, since createNewFile fails when the parent is
        // missing. A .nomedia file tells the Android media scanner to skip the folder's contents.
        CommonUtils.MakeFolder(folder);

        File noMediaFile = new File(folder, ".nomedia");
        boolean exists = false;
        // Returns true when the marker already existed or was just created; any Throwable along
        // the way leaves false.
        try {
            exists = noMediaFile.exists();
            if (!exists) {
                exists = noMediaFile.createNewFile();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return exists;
    }

    /**
     * 判断sdcard是否挂在
     *
     * @return
     */
    public static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 获取 assets 文件中的内容
     *
     * @param context
     * @param filePath
     * @return
     */
    public static byte[] readAssetBytes(Context context, String filePath) {
        byte[] data = null;
        InputStream in = openAsset(context, filePath);
        if (in != null) {
            try {
                // The buffer is sized from available(), taken as the asset's full length; data
                // stays null when the asset can't be opened, and once opened the stream is closed
                // in the finally block.
                int len = in.available();
                data = new byte[len];
                in.read(data);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * 清空文件夹,但不删除自己
     *
     * @param path 文件夹路径
     * @return
     */
    public static boolean clearFolder(String path) {
        // Passes canDeleteSelf=false so the folder's contents go but the folder stays; a path that
        // doesn't exist counts as success.
        return deletePath(path, false);
    }

    /**
     * 判断 SD卡可用空间，若不满足要求，toast提示用户
     *
     * @param mContext
     * @param needSpace 预计执行操作所需的空间大小(KB)
     */
    public static boolean checkStorageSpace(final Context mContext, int needSpace, boolean toastTips) {
        boolean result = false;

        //可用空间大小,单位KB
        float availableSize = getAvailableStorage() / 1024f;
        if (availableSize > needSpace) {
            result = true;
        }

        //检查是否真正有权限,尝试创建一个文件
        File file = new File(AppPaths.getEditFolder() + "/sb.txt");
        try {
            file.createNewFile();
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        if (!result && toastTips) {
            ((Activity) mContext).runOnUiThread(() -> {
                if (!MediaUtils.isContextInvalid(mContext)) {
                    ToastUtil.show(mContext, mContext.getString(R.string.cannot_writer));
                }
            });
        }

        return result;
    }

    public static boolean isMeizu() {
        String MANUFACTURER = Build.MANUFACTURER;
        if (MANUFACTURER == null)
            return false;
        // Lower-cased before the substring test, so the match ignores letter case; a null
        // manufacturer counts as no match.
        if (MANUFACTURER.toLowerCase(Locale.getDefault()).contains("meizu")) {
            return true;
        }
        return false;
    }

    /**
     * 获取SD卡可用内存大小
     *
     * @return 返回可用内存大小，单位byte
     */
    public static long getAvailableStorage() {
        long blockSizeLong = 0;
        long availableBlocksLong = 0;

        try {
            // Returns 0 when external storage is not mounted or StatFs throws, so callers read 0
            // as no room. Otherwise free bytes are available blocks times block size, e.g. 1000
            // blocks of 4096 bytes = 4,096,000.
            if (isExternalStorageMounted()) {
                File file = Environment.getExternalStorageDirectory();
                StatFs statFs = new StatFs(file.getPath());
                blockSizeLong = statFs.getBlockSizeLong();
                availableBlocksLong = statFs.getAvailableBlocksLong();
            } else {
                return 0;
            }

            return availableBlocksLong * blockSizeLong;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }


    public static boolean hasEnoughSpace(Context context) {
        long realSpace = getAvailableStorage();
        long nMB = 1024 * 1024;
        // Whole megabytes by integer division, so more than 3 means at least 4 MB: 4,194,303 bytes
        // gives 3 and fails, 4,194,304 gives 4 and passes; the album permission check must also
        // pass.
        long mb = realSpace / nMB;
        return mb > 3 && AlbumTool.isPermissionGranted(context);
    }

    public static boolean deletePath(String path, boolean canDeleteSelf) {
        if (isBlank(path)) {
            Log.i(TAG, "path is null or empty");
            return false;
        }
        File file = new File(path);
        // A missing path counts as deleted and returns true; only a blank path returns false here.
        if (!file.exists()) {
            Log.i(TAG, "path not exists");
            return true;//path已经不存在，就算删除成功
        }
        return deleteFileOrDir(file, canDeleteSelf);
    }

    /**
     * 删除文件或路径
     *
     * @param file
     * @return
     */
    public static boolean deleteFileOrDir(File file, boolean canDeleteSelf) {
        if (file == null) {
            Log.i(TAG, "file is null");
            return false;
        }
        boolean result = true;
        // Children are always deleted with canDeleteSelf true, so the flag only spares the top
        // directory, and a plain file is deleted whatever the flag. The first child that fails
        // stops the walk and returns false, and what was already removed stays gone. A null
        // listFiles result is treated as no children.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null && children.length > 0) {
                for (int i = 0; i < children.length; i++) {
                    result = deleteFileOrDir(children[i], true);
                    if (!result) {
                        return false;
                    }
                }
            }
            if (canDeleteSelf) {
                result = file.delete();
            }
        } else {
            result = file.delete();
        }
        return result;
    }


    /**
     * 将输入流Stream写入文件
     *
     * @param is                 输入流Stream
     * @param path               目标文件路径
     * @param overwrite          路径存在是否覆盖
     * @param inputStreamNeedClz 调用该方法的地方是否需要关闭输入流
     * @return
     */
    public static boolean writeStreamToFile(InputStream is, String path, boolean overwrite, boolean inputStreamNeedClz) {
        if (is == null || isBlank(path)) {
            Log.i(TAG, "InputStream is null or path is (null or empty)");
            return false;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            Log.i(TAG, "path is directory");
            return false;
        }
        // An existing file with overwrite false returns true at once, leaving the file and the
        // stream untouched; with overwrite it is deleted and created anew. For a new file, missing
        // parent directories are made first.
        if (file.exists()) {
            if (!overwrite) {
                return true;
            }
            file.delete();
        } else {
            if (!file.getParentFile().exists()) {
                if (!file.getParentFile().mkdirs()) {
                    Log.i(TAG, "path's parent not exists");
                    return false;
                }
            }
        }

        try {
            if (!file.createNewFile()) {
                Log.i(TAG, "file(path) create new file error");
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "IOException");
            return false;
        }
        //打开输出流
        OutputStream os = null;
        try {
            os = new FileOutputStream(path);
            // Copies in 4 KB chunks until read returns -1, writing only count bytes of each chunk
            // since a read may fill it only part way.
            byte[] buff = new byte[4096];
            int count;
            while ((count = is.read(buff)) != -1) {
                os.write(buff, 0, count);
            }
            os.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i(TAG, "FileNotFoundException");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "IOException");
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The output stream is always closed here; the input stream only when
            // inputStreamNeedClz is true, otherwise the caller still owns it.
            if (inputStreamNeedClz && is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 拷贝assets目录下文件内容到目标路径
     *
     * @param context
     * @param assetsPath assets目录下文件路径
     * @param path       输出目标文件路径
     * @param overwrite  目标文件路径存在是否覆盖
     * @return
     */
    public static boolean copyAssetToFile(Context context, String assetsPath, String path, boolean overwrite) {
        // openAsset gives null for a blank or missing asset, which writeStreamToFile rejects with
        // false; the asset stream is opened here, so true is passed to have it closed there.
        return writeStreamToFile(openAsset(context, assetsPath), path, overwrite, true);
    }
}
