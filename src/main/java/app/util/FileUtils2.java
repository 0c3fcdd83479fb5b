/*
 * Static file helpers for recursive delete, directory clearing, move with copy fallback, existence
 * checks and temp paths. A lazily created single instance holds only the cache directory, a files
 * folder under the app video directory. Both createTempPath and clearCache use that directory.
 */
package app.util;

import android.text.TextUtils;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.album.tool.ImageFileUtils;

import app.storage.AppPaths;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class FileUtils2
{
	private final String cacheDir;
	private static FileUtils2 instance;
	private FileUtils2()
	{
		cacheDir = AppPaths.getVideoDir() + File.separator + "files";
	}

	/**
	 * 根据路径删除指定的目录或文件
	 *@param fileName 要删除的目录或文件
	 *@return 删除成功返回 true，否则返回 false。
	 */
	public static boolean deleteRecursive(String fileName)
	{
		if (TextUtils.isEmpty(fileName)) return false;

		File file = new File(fileName);
		if (!file.exists())
		{
			return false;
		}
		if(file.isDirectory())
		{
			// 获取文件夹下的所有文件名
			String[] fileList = file.list();
			if (fileList != null)
			{
				for (String item : fileList)
				{
					// Children are removed first because File.delete fails on a non-empty
					// directory. Their results are ignored, so the return value reflects only the
					// top-level delete.
					deleteRecursive(fileName + "/" + item);
				}
			}
		}
		return file.delete();
	}

	public static void clearCache()
	{
		clearDirectory(getInstance().cacheDir, false);
	}

	public static void copyFile(String srcPath, String dstPath)
	{
		ImageFileUtils.copyFile(new File(srcPath), new File(dstPath));
	}

	/**
	 * Closes the given Closeable and swallows any IOException that may occur.
	 */
	public static void closeQuietly(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			} catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
	}

	public static void moveFile(String src, String dst)
	{
		boolean done = false;
		try
		{
			// renameTo returns false rather than throwing when it cannot move, for example across
			// file systems, and the copy then runs. The outcome of copyFile is not reported.
			done = new File(src).renameTo(new File(dst));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if(!done)
		{
			copyFile(src, dst);
		}
	}

	public static FileUtils2 getInstance()
	{
		if(instance == null)
		{
			instance = new FileUtils2();
		}
		return instance;
	}

	public static boolean fileExists(String path)
	{
		// A null or empty path gives false without touching the file system.
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static String createTempPath(String type)
	{
		CommonUtils.MakeFolder(getInstance().cacheDir);
		// type is appended as is, so the caller must include the dot: ".mp4" yields
		// <cacheDir>/<random UUID>.mp4. The folder is created first so the returned path can be
		// written to.
		return FileUtils2.getInstance().cacheDir + File.separator + UUID.randomUUID() + type;
	}

	/**
	 *清空指定的目录
	 *@param dirName 目录的路径
	 *@param deleteSelf 为 true 时同时删除该目录本身
	 *@return 删除成功返回 true，否则返回 false。
	 */
	public static boolean clearDirectory(String dirName, boolean deleteSelf)
	{
		boolean deleted = false;

		if (TextUtils.isEmpty(dirName)) return deleted;

		File file = new File(dirName);
		if (!file.exists())
		{
			return deleted;
		}
		else
		{
			if (file.isDirectory())
			{
				String[] fileList = file.list();
				if (fileList != null)
				{
					for (String item : fileList)
					{
						deleted = deleteRecursive(dirName + "/" + item);
					}
				}
			}
		}
		if(deleteSelf)
		{
			deleted = file.delete();
		}
		// With deleteSelf false the result is that of the last child deleted, so an empty directory
		// yields false.
		return deleted;
	}
}
