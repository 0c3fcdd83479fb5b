/*
 * File helpers for saving images. uniqueFile picks a name not yet taken in a folder, and copyFile
 * copies bytes between two files. The copy and save helpers combine these two, so they write to a
 * name that was free when checked. There is also a watermark step and a recursive delete.
 */
package com.elnenor.album.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.storage.AppPaths;
import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.setting.WatermarkManager.WatermarkItem;
import com.elnenor.utils.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ImageFileUtils {

	/**
	 * The folder is created first. The result is the plain name, or base(1).ext, base(2).ext and
	 * so on; with photo.png and photo(1).png present it is photo(2).png. A name with no dot, or
	 * one ending in a dot, keeps its whole text as the base and takes the extension jpg.
	 */
	public static File uniqueFile(String dir, String name) {
		CommonUtils.MakeFolder(dir);// 创建文件夹
		File targetFile = new File(dir, name);
		String suffix = name;
		int lastDot = name.lastIndexOf('.');
		name = "jpg";
		if (lastDot > -1 && lastDot < suffix.length() - 1) {
			name = suffix.substring(lastDot + 1);
			suffix = suffix.substring(0, lastDot);
		}
		int uniqIndex = 1;
		while (targetFile.exists()) {
			targetFile = new File(dir, suffix + "(" + uniqIndex + ")." + name);

			uniqIndex += 1;
		}
		return targetFile;
	}

	public static void copyFile(File src, File dss) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dss).getChannel();
			// The copy starts at position 0 and asks for the source channel's full size.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e) {
			e.printStackTrace();
			// If the output was opened, a failed copy deletes the partial target, and callers
			// detect the failure through targetFile.exists().
			if (outChannel != null) {
				dss.delete();
			}
		} finally {
			try {
				if (inChannel != null) {
					inChannel.close();
				}
				if (outChannel != null) {
					outChannel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String copyToCameraPhotoDir(Context context, String sourcePath) {
		// Null, empty or whitespace-only paths return null before any folder is made.
		if (sourcePath == null || TextUtils.isEmpty(sourcePath.trim())) {
			return null;
		}
		File sourceFile = new File(sourcePath);
		// 获取具有唯一性的目标文件
		File targetFile = ImageFileUtils.uniqueFile(AppPaths.getCameraPhotoDir(), sourceFile.getName());
		if (targetFile != null) {
			// 复制文件
			ImageFileUtils.copyFile(sourceFile, targetFile);
			// Existence of the target is the success test, so the gallery is only told about a
			// file that is actually there.
			if (!targetFile.exists()) {
				return null;
			}
			MediaUtils.addImageToGallery(context, targetFile.getAbsolutePath());
			return targetFile.getAbsolutePath();
		}
		return null;
	}

	/**
	 * Works like copyToCameraPhotoDir but targets the given folder, requires a context and does
	 * not register the file with the gallery.
	 */
	public static String copyToDir(Context context, String sourcePath, String targetDir) {
		if (context == null || TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetDir)) {
			return null;
		}
		File sourceFile = new File(sourcePath);
		File targetFile = ImageFileUtils.uniqueFile(targetDir, sourceFile.getName());
		if (targetFile != null) {
			ImageFileUtils.copyFile(sourceFile, targetFile);
			if (!targetFile.exists()) {
				return null;
			}
			return targetFile.getAbsolutePath();
		}
		return null;
	}

	public static String saveBitmap(Context context, Bitmap bitmap, String sourcePath, String targetDir, boolean saveSafety) {
		if (context == null || TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetDir)) {
			return null;
		}
		File sourceFile = new File(sourcePath);
		// The source path only lends its file name; its contents are not read.
		File targetFile = ImageFileUtils.uniqueFile(targetDir, sourceFile.getName());
		if (targetFile != null) {
			return MediaUtils.saveBitmapToFile(context, bitmap, targetFile.getAbsolutePath(), 100, saveSafety);
		}
		return null;
	}

	public static Bitmap applyWatermark(Context context, Bitmap bitmap, @Nullable WatermarkItem watermark, boolean forceCopy) {
		// A null or recycled bitmap, or a null context, is returned as given without a watermark.
		if (bitmap == null || bitmap.isRecycled() || context == null) {
			return bitmap;
		}
		Bitmap result = bitmap;
		// When forceCopy is false, the watermark is drawn on a mutable ARGB_8888 copy and the
		// input bitmap is not handed on; when it is true, the input itself is passed to
		// WatermarkUtils.
		if (!forceCopy) {
			result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		return WatermarkUtils.applyWatermark(context, result, watermark);
	}

	/**
	 * 删除文件, 文件夹则递归删除
	 */
	public static boolean deleteRecursive(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		File file = new File(filePath);
		// Children are deleted first, because File.delete fails on a non-empty directory; the
		// return value reports only the top-level delete.
		if (file.isDirectory()) {
			String[] childFiles = file.list();
			for (String childFile : childFiles) {
				deleteRecursive(filePath + "/" + childFile);
			}
		}
		return file.delete();
	}
}
