/*
 * Stores photo records in one SQLite table, Photo, kept in a hidden .DB folder under the album
 * directory when external storage is mounted. It supplies the file, name, version and create
 * statement that DbContextWrapper needs. Each synchronized data method takes the shared handle
 * from acquireDatabase and converts between PhotoItem and table rows. queryPhotos reads a page
 * newest first and deletes rows whose file no longer exists, so countPhotos can report fewer rows
 * after a query.
 */
package com.elnenor.album.photodb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.storage.AppPaths;

import com.elnenor.utils.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * create table if not exists Photo(id integer primary key autoincrement,
 * create_date integer ,res_path text not null,mime_type text not null)
 */

public class PhotoDatabase extends DbContextWrapper<PhotoItem> implements Cacheable
{

	public PhotoDatabase(Context context)
	{
		super(context);
	}

	@Nullable
	@Override
	public File resolveDatabaseFile(String dbPath, String dbName)
	{
		boolean success = false;
		File dbFile = null;
		//判断sd卡是否正常加载到系统
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			// The dbPath argument is not read; the directory always comes from getDatabaseDir.
			String dbDirPath = getDatabaseDir();
			String strFile = dbDirPath + File.separator + dbName;

			// An empty directory yields null, which makes the wrapper use the default database
			// location.
			if (TextUtils.isEmpty(dbDirPath))
			{
				return null;
			}

			File dbDir = new File(dbDirPath);
			// The result of mkdirs is not checked; if the folder is still missing, createNewFile
			// throws and the method returns null.
			if (!dbDir.exists())
			{
				dbDir.mkdirs();
			}

			dbFile = new File(strFile);
			if (!dbFile.exists())
			{
				try
				{
					success = dbFile.createNewFile();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				success = true;
			}
			// Null when the file could not be created or storage is not mounted, which the wrapper
			// treats as "use the default location".
			dbFile = success ? dbFile : null;
		}//end if
		return dbFile;
	}

	@NonNull
	@Override
	public ArrayList<String> getCreateStatements()
	{
		ArrayList<String> statements = new ArrayList<>();
		/**
		 * 创建图片存放表
		 * id                  主键
		 * create_date         创建时间
		 * res_path            存储文件地址
		 * mime_type           媒体资源类型
		 */
		String create = "create table if not exists Photo(" +
				"id integer primary key autoincrement," +
				"create_date integer ," +
				"res_path text not null," +
				"mime_type text not null)";
		statements.add(create);
		return statements;
	}

	public ContentValues toContentValues(PhotoItem photo)
	{
		ContentValues values = new ContentValues();
		if (photo != null)
		{
			// id is left out so the autoincrement key assigns it; a null create date is stored as
			// SQL NULL.
			values.put("create_date", photo.getCreateDate());
			values.put("res_path", photo.getResUri());
			values.put("mime_type", photo.getMimeType());
		}
		return values;
	}

	@Override
	public int getDatabaseVersion()
	{
		// Only version 1 exists and onUpgrade does nothing, so changing the create statement does
		// not alter a table that already exists.
		return 1;
	}

	@NonNull
	@Override
	public String getDatabaseName()
	{
		return "MyAlbum.db";
	}

	@Nullable
	@Override
	public String getDatabaseDir()
	{
		return AppPaths.getAlbumDir() + File.separator + ".DB";
	}

	/**
	 * 查询相关信息
	 */

	public synchronized int countPhotos()
	{
		Cursor cursor = null;
		int count = 0;
		try
		{
			SQLiteDatabase database = acquireDatabase();
			if (database != null)
			{
				String sql = "SELECT count(*) FROM Photo";
				cursor = database.rawQuery(sql, null);
				if (cursor != null)
				{
					// count(*) returns one row, so its first column is the total.
					if (cursor.moveToFirst())
					{
						count = cursor.getInt(0);
					}
					// Closed and nulled here so the finally block closes the cursor only when an
					// exception cut this path short.
					cursor.close();
					cursor = null;
				}//end if
			}//end if
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return count;
	}

	public synchronized long insertPhoto(PhotoItem photo)
	{
		// Stays -1 for a null photo, a missing database or an exception.
		long rowId = -1;
		try
		{
			if (photo != null)
			{
				SQLiteDatabase database = acquireDatabase();
				if (database != null)
				{
					rowId = database.insert("Photo", null, toContentValues(photo));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rowId;
	}

	public PhotoItem readPhoto(Cursor cursor)
	{
		PhotoItem photo = new PhotoItem();
		if (cursor != null)
		{
			photo.setResUri(cursor.getString(cursor.getColumnIndex("res_path")));
			photo.setPhotoId(cursor.getLong(cursor.getColumnIndex("id")));
			photo.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_date")));
			photo.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
		}
		return photo;
	}

	public synchronized int deletePhoto(PhotoItem photo)
	{
		// -1 means nothing was attempted or the delete failed; 0 means no row had that id.
		int result = -1;
		try
		{
			if (photo != null)
			{
				SQLiteDatabase database = acquireDatabase();
				if (database != null)
				{
					String where = "id = ?";
					String[] args = {String.valueOf(photo.getPhotoId())};
					result = database.delete("Photo", where, args);
				}
			}//end if
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public synchronized int[] deletePhotos(List<PhotoItem> photos)
	{
		// Null for a null or empty list; otherwise there is one count per input position, left at
		// 0 for null items.
		int[] deleteArr = null;
		SQLiteDatabase database = null;
		try
		{
			if (photos != null && photos.size() > 0)
			{
				int size = photos.size();
				deleteArr = new int[size];
				database = acquireDatabase();
				if (database != null)
				{
					// One transaction wraps all the deletes so they commit together; an exception
					// skips setTransactionSuccessful, and endTransaction in the catch then rolls
					// the deletes back.
					database.beginTransaction();
					for (int i = 0; i < size; i++)
					{
						PhotoItem photo = photos.get(i);
						if (photo != null)
						{
							String where = "id= ?";
							String[] args = {String.valueOf(photo.getPhotoId())};
							deleteArr[i] = database.delete("Photo", where, args);
						}
					}//end for
					database.setTransactionSuccessful();
					database.endTransaction();
				}
			}//end if
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (database != null && database.isOpen())
			{
				database.endTransaction();
			}
		}
		return deleteArr;
	}

	public synchronized ArrayList<PhotoItem> queryPhotos(int offset, int limit)
	{
		ArrayList<PhotoItem> photoItems = new ArrayList<>();
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = acquireDatabase();
			// Limit and offset ride on the orderBy argument; for offset 40 and limit 20 the SQL
			// ends "ORDER BY create_date DESC limit 20 offset 40".
			cursor = db.query("Photo", null, null, null, null, null, "create_date DESC limit " + limit + " offset " + offset);
			List<PhotoItem> deletes = new ArrayList<>();
			if (cursor.moveToFirst())
			{
				do
				{
					PhotoItem photo = readPhoto(cursor);
					// Rows whose file is gone are collected rather than returned, so a page can
					// hold fewer than limit items even when more rows exist.
					if (!FileUtils2.isFile2(photo.getResUri()))
					{
						deletes.add(photo);
					}
					else
					{
						photoItems.add(photo);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			cursor = null;
			// Runs after the cursor is closed; the nested synchronized call re-enters the lock
			// this method already holds, and an empty list makes it do nothing.
			deletePhotos(deletes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return photoItems;
	}


}
