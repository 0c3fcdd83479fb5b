/*
 * Saves images to the app's album and camera folders, and deletes them, moving the work to the
 * shared executor when called on the main thread. saveImage works out whether a usable watermark
 * is present, then processImage chooses a branch: directSave writes one file, otherwise the
 * album-sync setting decides between the camera folders only and both those folders and the album
 * folder. Album files are also recorded in AlbumManager. The data may be a Bitmap or a file path;
 * a path is copied as is unless a watermark must be drawn, in which case it is decoded first.
 * saveImage and deleteImages call back on the worker thread when they moved there, while
 * deleteImage posts its callback to the main thread.
 */
package com.elnenor.album.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.storage.AppPaths;
import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.album.photodb.AlbumManager;
import com.elnenor.album.photodb.PhotoItem;
import com.elnenor.album.ui.SaveProgressDialog;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.WatermarkManager.WatermarkItem;
import com.elnenor.utils.ExecutorManager;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.MainHandler;
import com.elnenor.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 保存图片, 保存到相册目录的图片同时加入相册数据库
 */
public class ImageSaver {
	public interface OnPathResultCallback {
		void onPathResult(String path);
	}

	public interface OnConfirmCallback {
		void onConfirm();
	}

	public interface OnCompleteCallback {
		void onComplete();
	}

	public static void saveImage(final Context context, final Object data, final String targetPath, @Nullable final WatermarkItem watermark, final boolean applyToPhoto, final OnPathResultCallback callback) {
		saveImage(context, data, targetPath, watermark, applyToPhoto, false, callback);
	}

	/**
	 * 保存照片, 在主线程调用时转到后台线程执行
	 *
	 * @param data        图片数据, Bitmap 或图片路径
	 * @param targetPath  保存路径, 非必填, 为空时自动生成
	 * @param watermark   水印对象, 非必填, 用于合成水印
	 * @param applyToPhoto  为true  相册中保存带水印的图片
	 * @param directSave  为true  直接保存到 targetPath
	 * @param callback    保存后的回调, 返回保存路径
	 */
	public static void saveImage(final Context context, final Object data, final String targetPath, @Nullable final WatermarkItem watermark, final boolean applyToPhoto, final boolean directSave, final OnPathResultCallback callback) {
		// The sync setting is read on the calling thread before any hand-off, so the worker uses
		// the value as it was at call time.
		final boolean syncToAlbum = SettingStorage.isSyncToAlbum();
		// A watermark counts only when it is non-null, has a nonzero id and has a big icon;
		// applyToPhoto is taken on its own.
		boolean hasWatermark = watermark != null && watermark.id != 0 && watermark.bigIcon != null;
		// From the UI thread the work goes to the shared executor and the callback runs on that
		// worker; otherwise everything runs inline and the callback fires before this method
		// returns.
		if (CommonUtils.IsUiThread()) {
			final boolean watermarked = hasWatermark;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					String result = processImage(context, data, targetPath, watermark, syncToAlbum, watermarked, applyToPhoto, directSave);
					if (callback != null) {
						callback.onPathResult(result);
					}
				}
			};
			ExecutorManager.getInstance().execute(runnable);
		} else {
			String result = processImage(context, data, targetPath, watermark, syncToAlbum, hasWatermark, applyToPhoto, directSave);
			if (callback != null) {
				callback.onPathResult(result);
			}
		}
	}

	private static String copyToAlbumDir(final Context context, String sourcePath) {
		String savePath = ImageFileUtils.copyToDir(context, sourcePath, AppPaths.getAlbumDir());
		// Only a file that actually exists is recorded in the album database.
		if (FileUtils2.isFile2(savePath)) {
			insertToAlbum(context, savePath);
		}
		return savePath;
	}

	private static String saveBitmapToCameraPhotoDir(Context context, String sourcePath, Bitmap bitmap) {
		if (bitmap != null) {
			return ImageFileUtils.saveBitmap(context, bitmap, sourcePath, AppPaths.getCameraPhotoDir(), true);
		}
		return null;
	}

	private static String copyToCameraDir(final Context context, String sourcePath) {
		// Plain copies go to the camera dir, not CameraPhoto, and are registered with the system
		// gallery; the result is null when the copy failed.
		String savePath = ImageFileUtils.copyToDir(context, sourcePath, AppPaths.getCameraDir());
		if (FileUtils2.isFile2(savePath)) {
			MediaUtils.addImageToGallery(context, savePath);
			return savePath;
		}
		return null;
	}

	private static String processImage(final Context context, final Object data, final String targetPath, final @Nullable WatermarkItem watermark, final boolean syncToAlbum, final boolean hasWatermark, final boolean applyToPhoto, final boolean directSave) {
		if (data == null) {
			return null;
		}

		String savePath = targetPath;
		// With no target path, the name becomes camera_21_ followed by the current time in
		// milliseconds and .jpg, placed by AppPaths.getEditFilePath.
		if (TextUtils.isEmpty(targetPath)) {
			savePath = AppPaths.getEditFilePath(String.format(Locale.CHINA, "camera_21_%d.jpg", System.currentTimeMillis()));
		}
		// directSave writes a single file at savePath and ignores the album setting; a watermark
		// is drawn if either hasWatermark or applyToPhoto is set.
		if (directSave) {
			Bitmap bitmap = null;
			if (data instanceof Bitmap) {
				bitmap = (Bitmap) data;
			} else if (data instanceof String) {
				int[] img = CommonUtils.GetImgInfo((String) data);
				bitmap = Utils.DecodeFinalImage(context, data, img[0], -1, img[1], -1, -1);
			}
			if (bitmap == null) {
				return null;
			}
			if (hasWatermark || applyToPhoto) {
				bitmap = ImageFileUtils.applyWatermark(context, bitmap, watermark, false);
			}
			// With a null context this branch writes nothing and falls through to the final return
			// of savePath.
			if (context != null && !TextUtils.isEmpty(savePath)) {
				savePath = new File(savePath).getAbsolutePath();
				return MediaUtils.saveBitmapToFile(context, bitmap, savePath, 100, false);
			}

		} else {
			if (syncToAlbum) {
				// 同时保存到相册目录与 CameraPhoto:
				if (data instanceof Bitmap) {
					Bitmap bitmap = (Bitmap) data;
					if (hasWatermark && applyToPhoto) {
						// 两处都保存带水印的图片
						Bitmap watermarkPhoto = ImageFileUtils.applyWatermark(context, bitmap, watermark, false);
						saveBitmapToAlbum(context, savePath, watermarkPhoto);
						return saveBitmapToCameraPhotoDir(context, savePath, watermarkPhoto);
					} else if (!hasWatermark && !applyToPhoto) {
						// 两处都保存原图
						saveBitmapToAlbum(context, savePath, bitmap);
						return saveBitmapToCameraPhotoDir(context, savePath, bitmap);
					} else {
						// 只有一处使用水印, 相册与 CameraPhoto 分别保存有水印/无水印两份照片
						String savePath2 = savePath;
						if (hasWatermark) {
							Bitmap watermarkPhoto = ImageFileUtils.applyWatermark(context, bitmap, watermark, false);
							savePath2 = saveBitmapToCameraPhotoDir(context, savePath, watermarkPhoto);// 有水印的保存到 CameraPhoto 目录
							saveBitmapToAlbum(context, savePath2, bitmap);
						}
						if (applyToPhoto) {
							savePath2 = savePath;
							saveBitmapToAlbum(context, savePath2, ImageFileUtils.applyWatermark(context, bitmap, watermark, false));
							savePath2 = saveBitmapToCameraPhotoDir(context, savePath2, bitmap);
						}
						return savePath2;
					}
				} else if (data instanceof String) {
					String sourcePath = (String) data;
					int[] img = CommonUtils.GetImgInfo((String) data);
					// When nothing is watermarked the file is copied without decoding, and the
					// camera-dir path is returned.
					if (!hasWatermark && !applyToPhoto) {
						// 两处都复制原图
						copyToAlbumDir(context, sourcePath);
						return copyToCameraDir(context, sourcePath);
					} else if (hasWatermark && applyToPhoto) {
						// 两处都保存带水印的图片
						Bitmap bitmap = Utils.DecodeFinalImage(context, data, img[0], -1, img[1], -1, -1);
						// The freshly decoded bitmap is passed to the watermark step directly
						// rather than copied.
						bitmap = ImageFileUtils.applyWatermark(context, bitmap, watermark, true);
						saveBitmapToAlbum(context, savePath, bitmap);
						return saveBitmapToCameraPhotoDir(context, savePath, bitmap);
					} else {
						// With hasWatermark alone, a watermarked decode goes to CameraPhoto and
						// the original file is copied to the album. With applyToPhoto alone, the
						// original is copied to the camera dir and a watermarked decode is saved
						// to the album under that copy's name. The camera-side path is returned.
						String savePath2;
						if (hasWatermark) {
							// 只有一处使用水印, 相册与 CameraPhoto 分别保存有水印/无水印两份照片
							Bitmap bitmap = Utils.DecodeFinalImage(context, data, img[0], -1, img[1], -1, -1);
							bitmap = ImageFileUtils.applyWatermark(context, bitmap, watermark, false);
							savePath2 = saveBitmapToCameraPhotoDir(context, savePath, bitmap);
						} else {
							savePath2 = copyToCameraDir(context, sourcePath);
						}

						if (applyToPhoto) {
							Bitmap bitmap = Utils.DecodeFinalImage(context, data, img[0], -1, img[1], -1, -1);
							bitmap = ImageFileUtils.applyWatermark(context, bitmap, watermark, true);
							saveBitmapToAlbum(context, savePath2, bitmap);
						} else {
							copyToAlbumDir(context, sourcePath);
						}
						return savePath2;
					}
				}

			} else {
				// 只保存照片到 CameraPhoto:
				Bitmap bitmap = null;
				// With album sync off only hasWatermark matters: a path without a watermark is
				// copied as is, and otherwise the image is decoded so the watermark can be drawn.
				if (data instanceof Bitmap) {
					bitmap = (Bitmap) data;
				} else if (data instanceof String) {
					if (!hasWatermark) {
						return copyToCameraDir(context, (String) data);
					} else {
						int[] img = CommonUtils.GetImgInfo((String) data);
						bitmap = Utils.DecodeFinalImage(context, data, img[0], -1, img[1], -1, -1);
					}
				}

				if (bitmap == null) {
					return null;
				}
				if (hasWatermark) {
					bitmap = ImageFileUtils.applyWatermark(context, bitmap, watermark, false);
				}
				return saveBitmapToCameraPhotoDir(context, savePath, bitmap);
			}
		}
		// Reached only for data of another type in the sync branch, or for a direct save with a
		// null context; savePath is returned although no file was written there.
		return savePath;
	}

	/**
	 * 保存到相册目录并加入相册数据库
	 */
	private static String saveBitmapToAlbum(Context context, String path, Bitmap bitmap) {
		// The path only lends its file name, and uniqueFile in the album dir picks the final name.
		String result = ImageFileUtils.saveBitmap(context, bitmap, path, AppPaths.getAlbumDir(), false);
		if (FileUtils2.isFile2(result)) {
			insertToAlbum(context, result);
		}
		return result;
	}

	/**
	 * 将图片加入相册数据库
	 */
	private static void insertToAlbum(Context context, String path) {
		if (context != null && FileUtils2.isFile2(path)) {
			PhotoItem itemEditOutput = new PhotoItem();
			itemEditOutput.setCreateDate(System.currentTimeMillis());
			itemEditOutput.setResUri(path);
			itemEditOutput.setMimeType("image");
			AlbumManager.getInstance(context).addPhoto(itemEditOutput);
		}
	}

	/**
	 * 删除文件并从相册数据库中移除, 在主线程调用时转到后台线程执行
	 *
	 * @param context    上下文
	 * @param list       数据源
	 * @param onComplete 删除完成的回调
	 */
	public static void deleteImages(final Context context, final ArrayList<PhotoItem> list, final OnCompleteCallback onComplete) {
		// Here the main thread is detected through the Looper; invalid input returns in both
		// branches without calling onComplete.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (context == null || list == null || list.size() <= 0) {
				return;
			}
			Runnable runnable = () -> {
				for (int i = 0; i < list.size(); i++) {
					PhotoItem res = list.get(i);
					// Only entries whose URI is a file on disk are deleted, but removePhotos
					// receives the whole list, including entries whose files are missing.
					if (res != null && FileUtils2.isFile2(res.getResUri())) {
						ImageFileUtils.deleteRecursive(res.getResUri());
					}
				}

				AlbumManager.getInstance(context).removePhotos(list);
				if (onComplete != null)
					onComplete.onComplete();
			};
			ExecutorManager.getInstance().execute(runnable);
		} else {
			if (context == null || list == null || list.size() <= 0) {
				return;
			}
			for (int i = 0; i < list.size(); i++) {
				PhotoItem res = list.get(i);
				if (res != null && FileUtils2.isFile2(res.getResUri())) {
					ImageFileUtils.deleteRecursive(res.getResUri());
				}
			}

			AlbumManager.getInstance(context).removePhotos(list);
			if (onComplete != null)
				onComplete.onComplete();
		}
	}

	/**
	 * 在后台复制到 CameraPhoto 目录, 完成后在主线程回调
	 *
	 * @param context   上下文
	 * @param photo     数据源
	 * @param onConfirm 完成后的回调
	 */
	public static void deleteImage(final Context context, PhotoItem photo, final OnConfirmCallback onConfirm) {
		// Returns without calling onConfirm when the photo's file is missing.
		if (context == null || photo == null || !FileUtils2.isFile2(photo.getResUri())) {
			return;
		}

		// Copies the photo's file into the CameraPhoto folder and the gallery on the executor,
		// then posts onConfirm to the main thread whether or not the copy succeeded; the copy's
		// path is not passed on.
		Runnable runnable = () -> {
			ImageFileUtils.copyToCameraPhotoDir(context, photo.getResUri());
			MainHandler.post(() -> {
				if (onConfirm != null)
					onConfirm.onConfirm();
			});
		};
		ExecutorManager.getInstance().execute(runnable);
	}

	public static void showDeleteDialog(Context context, ArrayList<PhotoItem> list, OnConfirmCallback onConfirm) {
		// Off the main thread this returns without showing anything, since Android dialogs must be
		// shown from the UI thread.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			return;
		}
		SaveProgressDialog.create(context, list, onConfirm).show();
	}
}
