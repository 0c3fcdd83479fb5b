/*
 * Loads app assets and filesystem files as streams, byte arrays or text, and copies an input
 * stream into a file at a filesystem path. getAssetsStream and getSDStream open the sources,
 * stream2String and write2SD consume them, and assets2SD and getSDString simply chain one into the
 * other. The stream2String overloads all funnel into the four-argument form, which fills in UTF-8,
 * closing the stream and chunked reading as defaults. Failures are printed and reported as a null
 * or false return instead of being thrown.
 */
package com.elnenor.gl.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件处理类
 */

public class FileUtils {

    //判断给定字符是否空字符串
    private static boolean isBlank(String str) {
        // Whitespace-only text counts as blank, so a path of "  " is rejected the same as null or
        // "".
        return (str == null || str.trim().isEmpty());
    }

    public static boolean assets2SD(Context context, String assetsPath, String sdPath, boolean replace) {
        // A blank path or an asset that can't be opened gives a null stream, which write2SD
        // answers with false; otherwise the asset stream is closed after copying because
        // closeStream is passed as true.
        return write2SD(getAssetsStream(context,assetsPath),sdPath,replace,true);
    }
    public static byte[] getAssetsByte(Context context, String path) {
        InputStream is = getAssetsStream(context, path);
        byte[] data = null;
        if (is != null) {
            try {
                // The buffer is sized from is.available() and filled by one read call; if
                // available() throws, data stays null, and once the stream is open it is closed in
                // every case.
                data = new byte[is.available()];
                is.read(data);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * 获取assets中文件
     *
     * @param context
     * @param path    assets中文件的路径
     * @return
     */
    public static InputStream getAssetsStream(Context context, String path) {
        InputStream is = null;
        // A blank path returns null without touching the AssetManager, and an asset that fails to
        // open also gives null; the caller owns and must close a returned stream.
        if (path != null && !path.trim().equals("")) {
            AssetManager assetManager = context.getAssets();
            try {
                is = assetManager.open(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return is;
    }

    /**
     * 获取sd卡中文件
     *
     * @param path sd卡文件路径
     * @return
     */
    public static InputStream getSDStream(String path) {
        // Null comes back for a blank path, a path that doesn't exist or a directory, so a
        // non-null result is an open stream on a regular file that the caller must close.
        if (isBlank(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        if (file.isDirectory()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * 读取sd卡上的文本文件
     *
     * @param path
     * @return
     */
    public static String getSDString(String path) {
        // Gives null when getSDStream can't open the file; otherwise the whole file is decoded as
        // UTF-8 and the stream is closed.
        return stream2String(getSDStream(path));
    }

    /**
     * 将流转成字符串
     */
    public static String stream2String(InputStream is) {
        return stream2String(is, true);
    }

    /**
     * 将数据流转换成字符串
     *
     * @param is         数据源流
     * @param closeStream 关闭流
     * @return
     */
    public static String stream2String(InputStream is, boolean closeStream) {
        return stream2String(is, closeStream, false);
    }

    /**
     * 将数据流转换成字符串
     *
     * @param is         数据源流
     * @param closeStream 关闭流
     * @param byLine     是否根据行读取
     * @return
     */
    public static String stream2String(InputStream is, boolean closeStream, boolean byLine) {
        return stream2String(is, "UTF-8", closeStream, byLine);
    }

    /**
     * 将数据流转换成字符串
     *
     * @param is          数据源流
     * @param charsetName 字符集
     * @param closeStream  是否关闭流
     * @param byLine      是否根据行读取
     * @return
     */
    public static String stream2String(InputStream is, String charsetName, boolean closeStream, boolean byLine) {
        // sb stays null only when is is null, which is the sole case that returns null; an
        // IOException part way through still returns the text read so far.
        StringBuffer sb = null;
        if (is != null) {
            try {
                // A null or blank charset name falls back to UTF-8 rather than the platform
                // default.
                if (charsetName == null || charsetName.trim().equals("")) {
                    charsetName = "UTF-8";
                }
                sb = new StringBuffer();
                if (byLine) {
                    // On this path charsetName is not used, and lines are joined with no
                    // separator. Closing the reader also closes is, whatever closeStream says.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    bufferedReader.close();
                } else {
                    // The stream is decoded with charsetName and read in chunks of up to 4096 chars.
                    InputStreamReader reader = new InputStreamReader(is, charsetName);
                    char[] data = new char[4096];
                    int statErr;
                    while ((statErr = reader.read(data, 0, data.length)) != -1) {
                        sb.append(data, 0, statErr);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (closeStream && is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (sb == null) {
            return null;
        }
        return sb.toString();
    }

    /**
     * 将流数据输出到sd卡中
     *
     * @param is         数据源流
     * @param path       sd卡文件路径
     * @param override   覆盖已存在文件
     * @param closeStream 关闭流
     * @return
     */
    public static boolean write2SD(InputStream is, String path, boolean override, boolean closeStream) {
        // written becomes true only after every byte has been copied and flushed; a null stream or
        // blank path skips all work and returns false.
        boolean written = false;
        if (is != null) {
            if (!isBlank(path)) {
                File file = new File(path);
                if (file.isDirectory()) {
                    return false;
                }
                boolean create = false;
                // An existing file with override false counts as success: the method returns true
                // without reading is or changing the file. With override true the old file is
                // deleted and recreated below.
                if (file.exists()) {
                    if (!override) {
                        return true;
                    } else {
                        file.delete();
                    }
                } else {
                    // Missing parent directories are created only when the target file is absent;
                    // a failed mkdirs ends with false.
                    File pFile = file.getParentFile();
                    if (!pFile.exists()) {
                        if (!pFile.mkdirs()) {
                            return false;
                        }
                    }
                }
                try {
                    create = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // createNewFile gives false when the file still exists, for example when the
                // earlier delete failed, so nothing is written then. This return and the earlier
                // ones come before the try block, so is stays open whatever closeStream says.
                if (!create) {
                    return false;
                }
                OutputStream os = null;
                try {
                    try {
                        os = new FileOutputStream(path);
                        // Copies in 4096-byte blocks until read returns -1; a 10000-byte source
                        // takes writes of 4096, 4096 and 1808 bytes.
                        byte[] data = new byte[4096];
                        int readCount;
                        while ((readCount = is.read(data)) != -1) {
                            os.write(data, 0, readCount);
                        }
                        os.flush();
                        written = true;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } finally {
                    // The output file is closed first, then the input only when closeStream is
                    // true; close errors are printed and don't change the result.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (closeStream && is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return written;
    }
}
