/*
 * Front door for album data: one shared instance pairs a lazily created PhotoDatabase, which keeps
 * photo records in SQLite, with the MediaCenter library, which lists device albums and media.
 * Photo-record calls pass straight to the database and fall back to 0, null, -1 or a no-op when no
 * database is held. Album and media calls first set MediaCenter's options, then fetch its Album or
 * Media lists and turn each media entry into a PhotoItem or VideoItem. getInstance must come
 * first; release closes the database and clears MediaCenter's caches, so the next getInstance
 * builds everything again.
 */
package com.elnenor.album.photodb;

import android.content.Context;

import cn.garmevio.albumlibs.MediaCenter;
import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.albumlibs.model.Media;

import com.elnenor.camera21lite.R;
import com.elnenor.resource.ResListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册管理业务类
 */
public class AlbumManager
{
	/**
	 * Double-checked locking reads this outside the lock, so it is volatile; it is written only
	 * inside the lock or in release.
	 */
	private static volatile AlbumManager instance;
	/**
	 * Static and created in the same locked block as the instance, so the Context from the first
	 * getInstance call is the one the database keeps until release.
	 */
	private static PhotoDatabase photoDatabase;

	private AlbumManager()
	{
	}

	public static AlbumManager getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (AlbumManager.class)
			{
				// The second check under the lock stops two racing first calls from building two
				// databases.
				if (instance == null)
				{
					photoDatabase = new PhotoDatabase(context);
					instance = new AlbumManager();
				}//end if
			}
		}// end if

		return instance;
	}

	/**
	 * 返回数据库中的图片数量
	 */
	public int getPhotoCount()
	{
		if (photoDatabase != null)
		{
			return photoDatabase.countPhotos();
		}

		return 0;
	}

	/**
	 * 从数据库中分页查询,按创建时间降序
	 *
	 * @param offset 起始位置下标
	 * @param size   返回数量
	 *               1. 比如查询前n条, List list = queryPhotos(0,n);
	 *               2. 查询两个页码:pageNo,pageNum. List list = queryPhotos(pageNo*pageNum,pageNum);
	 */
	public ArrayList<PhotoItem> getPhotos(int offset, int size)
	{
		// With zero-based page 2 and 20 items per page, the offset is 2*20 = 40, so rows 41 to 60
		// in newest-first order come back.
		if (photoDatabase != null)
		{
			return photoDatabase.queryPhotos(offset, size);
		}

		// Callers must handle null here, whereas the media methods below return an empty list.
		return null;
	}

	/**
	 * 移除记录
	 */
	public void removePhoto(PhotoItem photo)
	{
		if (photoDatabase != null)
		{
			photoDatabase.deletePhoto(photo);
		}
	}

	/**
	 * 批量删除
	 */
	public void removePhotos(ArrayList<PhotoItem> photoList)
	{
		if (photoDatabase != null)
		{
			photoDatabase.deletePhotos(photoList);
		}
	}

	public ArrayList<Album> loadAlbumList(Context context, int mediaType, boolean isRefresh, boolean addAll, String allAlbumName)
	{
		MediaCenter mediaManager = MediaCenter.getInstance(context);
		// These options are pushed on every call so that each request's media type and all-album
		// settings are in place before getAlbums runs.
		mediaManager.setAddAllAlbum(addAll);
		mediaManager.setAllAlbumName(allAlbumName);
		mediaManager.setMediaType(mediaType);
		// A refresh empties MediaCenter's cache and album list first, so getAlbums runs against
		// emptied state.
		if (isRefresh)
		{
			mediaManager.clearCache();
			mediaManager.clearAlbum();
		}//end if

		List<Album> albums = mediaManager.getAlbums();

		// Copied into a new ArrayList to give the promised type; a null from MediaCenter stays
		// null.
		return albums != null ? new ArrayList<>(albums) : null;
	}

	/**
	 * 将图片插入数据库
	 */
	public long addPhoto(PhotoItem photo)
	{
		if (photoDatabase != null)
		{
			return photoDatabase.insertPhoto(photo);
		}

		// -1 matches what insertPhoto and SQLiteDatabase.insert return on failure.
		return -1;
	}

	/**
	 * Same Media-to-item conversion as getMediaItems, but over one window of start and count;
	 * media that is neither image nor video is dropped, so the list can be shorter than count.
	 */
	public ArrayList<AlbumItem> loadMoreMediaItems(Context context, Album album, int start, int count)
	{
		List<Media> mediaList = MediaCenter.getInstance(context).loadMoreMedias(album, start, count);
		ArrayList<AlbumItem> itemList = new ArrayList<>();
		if (mediaList != null)
		{
			for (Media media : mediaList)
			{
				if (media.isImage())
				{
					PhotoItem photo = new PhotoItem();
					// The stored type is just the word "image", which is what a PhotoItem carries
					// into the not-null mime_type column if it is later saved with addPhoto.
					photo.setMimeType("image");
					photo.setPhotoId(media.id);
					photo.setResUri(media.path);
					itemList.add(photo);

				}
				else if (media.isVideo())
				{
					VideoItem video = new VideoItem();
					video.setVideoId(media.id);
					video.setDuration(media.duration);
					video.setResUri(media.path);
					video.setMimeType("video");
					itemList.add(video);
				}
			}//end for
		}
		return itemList;
	}

	/**
	 * 加载相册
	 */
	public ArrayList<Album> loadAlbums(Context context, int mediaType, boolean isRefresh)
	{
		// Always asks for the combined album, with its name taken from a string resource.
		return loadAlbumList(context, mediaType, isRefresh, true, ResListUtils.getStringFormat(context, R.string.SystemAlbums));
	}

	/**
	 * 获取媒体资源集合
	 *
	 * @param album 相册
	 * @return 媒体资源集合集合
	 */
	public ArrayList<AlbumItem> getMediaItems(Context context, Album album, int sortType, int mediaType)
	{
		List<Media> mediaList = MediaCenter.getInstance(context).getMedias(album, sortType, mediaType);
		ArrayList<AlbumItem> itemList = new ArrayList<>();
		if (mediaList != null)
		{
			for (Media media : mediaList)
			{
				if (media.isImage())
				{
					PhotoItem photo = new PhotoItem();
					photo.setMimeType("image");
					photo.setPhotoId(media.id);
					photo.setResUri(media.path);
					itemList.add(photo);

				}
				else if (media.isVideo())
				{
					VideoItem video = new VideoItem();
					video.setVideoId(media.id);
					video.setDuration(media.duration);
					video.setResUri(media.path);
					video.setMimeType("video");
					itemList.add(video);
				}
			}//end for
		}
		return itemList;
	}

	/**
	 * 释放
	 */
	public static synchronized void release(Context context)
	{
		// Clearing the instance first means the next getInstance builds a fresh manager and
		// database; an AlbumManager reference already held still works, but its database calls
		// then fall back to 0, null, -1 or a no-op.
		instance = null;

		if (photoDatabase != null)
		{
			photoDatabase.closeHelper();
			photoDatabase = null;
		}

		// Empties the same MediaCenter cache and album list that a refresh in loadAlbumList
		// clears.
		MediaCenter mediaManager = MediaCenter.getInstance(context);
		mediaManager.clearCache();
		mediaManager.clearAlbum();
	}

}
